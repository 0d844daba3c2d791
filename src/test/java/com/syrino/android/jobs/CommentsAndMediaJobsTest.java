/*
 * Drives the signed-up app under Robolectric through three jobs on a post made over the backend's
 * API: cheering and un-cheering a comment in the post's detail, opening a post's image large, and
 * downloading a post's file. Each test starts with postAndShow, which signs a member up, posts as
 * that member and refreshes until the feed shows the post. Views are then found by their text, and
 * rowHolding climbs from a text to its list row so that taps land on that row's buttons. Cheer
 * counts are read back from the same API, so each check compares the screen with the server.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.syrino.android.R;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.ViewImageDialog;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.MainFeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Cheering a comment in a post's detail; a post's image shown large and its file downloaded. */
@RunWith(RobolectricTestRunner.class)
public class CommentsAndMediaJobsTest extends AppHarness
{
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void cheerOnACommentCountsAndASecondTapTakesItBack() throws Exception
    {
        long post = postAndShow("{\"type\":\"tip\",\"text\":\"Which mulch?\"}", "Which mulch?");
        // The comment is posted before the detail opens, so the detail's own fetch of comments
        // brings it in.
        call("POST", "networks/" + networkId + "/posts/" + post + "/comments", CommandUtil.getUserAuth(), "{\"text\":\"Straw works\"}");
        clickText(shown(MainFeedFragment.class).getView(), "Which mulch?");
        waitUntil("the comment in the post's detail", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Straw works"));
        // Opening the detail also sends an analytics event; the wait matches it by its name and by
        // the post's id, quoted as object_id in the event's JSON text.
        waitUntil("the view sent with the post's id", () -> backend.analyticsEvents().stream().anyMatch(e -> e.toString().contains("viewed post")
                && e.toString().contains("\"object_id\":\"" + post + "\"")));
        // The tap reaches the comment's own cheer_layout, because rowHolding stops at the detail
        // list's row that holds the comment.
        tap(rowHolding(shown(FeedDetailFragment.class).getView(), "Straw works"), R.id.cheer_layout);
        waitUntil("the cheer counted", () -> commentCheers(post) == 1);
        waitUntil("the cheer shown", () -> showsText(cheerOfComment(), "1"));

        // a tap while the cheer's answer is still on its way is ignored by the app: a person taps again
        waitUntil("the cheer taken back", () -> {
            // Tapping only while the view still shows 1 stops a later poll from cheering again
            // once the count has dropped; the condition holds only when the server reports no
            // cheers.
            if (showsText(cheerOfComment(), "1"))
            {
                tap(cheerOfComment());
            }
            return commentCheers(post) == 0;
        });
    }

    @Test
    public void tappedImageShowsLarge() throws Exception
    {
        String image = "http://localhost:" + backend.port() + "/backgrounds/default.png";
        postAndShow("{\"type\":\"tip\",\"text\":\"Our roses\",\"main_image_url\":\"" + image + "\"}", "Our roses");
        tap(rowHolding(shown(MainFeedFragment.class).getView(), "Our roses"), R.id.tip_image_view);
        waitUntil("the large image", () -> shown(ViewImageDialog.class) != null);
        // startsWith rather than equals, so the dialog's image_url argument may carry more after
        // the posted URL.
        assertTrue(shown(ViewImageDialog.class).getArguments().getString("image_url").startsWith(image));
    }

    @Test
    public void tappedFileDownloadsOnceStorageIsAllowed() throws Exception
    {
        String file = "http://localhost:" + backend.port() + "/assets/7";
        postAndShow("{\"type\":\"tip\",\"text\":\"Planting plan\",\"files\":[{\"id\":7,\"asset_url\":\"" + file
                + "\",\"original_filename\":\"plan.pdf\",\"mime_type\":\"application/pdf\"}]}", "plan.pdf");
        clickText(shown(MainFeedFragment.class).getView(), "plan.pdf");
        // Tapping the file makes the activity ask for permissions; Robolectric records the request
        // instead of showing a system dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // the system's part: the member allows storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The callback is made by hand, because Robolectric does not answer the request itself;
        // the array holds two grants, one for each permission the request is expected to carry.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued, and its URI is the asset_url exactly as posted.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(file, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    /** Signs a member up, who posts over the backend's API as from another device, and pulls the feed until it shows the text. */
    private long postAndShow(String post, String text) throws Exception
    {
        signUp("Rosa", "rosa@example.org", "seedlings");
        waitUntil("the main feed", () -> shown(MainFeedFragment.class) != null);
        long id = call("POST", "networks/" + networkId + "/posts", CommandUtil.getUserAuth(), post).get("id").getAsLong();
        refreshUntilShown(text);
        return id;
    }

    private long commentCheers(long post)
    {
        try
        {
            // Reads cheer_count from the first item, here the post's only comment; checked
            // failures become AssertionError because the method declares no exception and is
            // called from wait conditions.
            return call("GET", "networks/" + networkId + "/posts/" + post + "/comments", CommandUtil.getUserAuth(), null)
                    .getAsJsonArray("items").get(0).getAsJsonObject().get("cheer_count").getAsLong();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** The list's row (a card or a comment) that shows the text. */
    private View cheerOfComment()
    {
        // Looked up afresh on each call, since a list may rebind or reuse its row views after the
        // cheer's answer arrives.
        return rowHolding(shown(FeedDetailFragment.class).getView(), "Straw works").findViewById(R.id.cheer_layout);
    }

    private static View rowHolding(View list, String text)
    {
        View row = find(list, text);
        // Climbs parent by parent until the parent is a RecyclerView or an AbsListView, so the
        // result is the list's row; the text must lie inside such a list.
        while (!(row.getParent() instanceof RecyclerView || row.getParent() instanceof AbsListView))
        {
            row = (View) row.getParent();
        }
        return row;
    }
}
