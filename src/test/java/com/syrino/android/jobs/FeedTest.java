/*
 * Checks the main feed, a post's detail, cheers, deletion and search against the test backend.
 * Posts are made over the API with the member's auth through write, so the app sees them only
 * after a pull to refresh, which writeAndReload does and then waits on. Each test begins with
 * signUpToTheFeed and finds views by their text. Results are checked both on screen and on the
 * server through readPost or the feed endpoint. cardHolding climbs from a text to its row in the
 * feed's RecyclerView so that taps hit that card's buttons.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.syrino.android.R;
import com.syrino.android.models.data.FeedsContainer;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.SearchAllFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main feed and its posts (made over the backend's API; composing is PostJobsTest's), comments and replies typed in the post's detail; search. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppHarness
{
    @Test
    public void mainFeedShowsTheNetworksPostsNewestFirst() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("rosa@example.org");
        write("Tomatoes are in");
        write("Beans are up");

        // Posts made over the API reach the app only on a refresh, hence the pull.
        pullToRefresh(feed.getView().findViewById(R.id.pull_refresh_layout));
        // The app's model is read directly: index 0 must hold the second post written, which makes
        // the order newest first.
        waitUntil("both posts in the feed", () -> AppModel.getInstance().getFeeds().size() == 2);
        FeedsContainer feeds = AppModel.getInstance().getFeeds();
        assertEquals("Beans are up", feeds.getFeed(0).getPostText());
        assertEquals("Tomatoes are in", feeds.getFeed(1).getPostText());
        waitUntil("the newest post shown", () -> showsText(feed.getView(), "Beans are up"));
    }

    @Test
    public void openedPostShowsInItsDetail() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("lily@example.org");
        writeAndReload(feed, "Frost tonight");
        clickText(feed.getView(), "Frost tonight");
        waitUntil("the post's detail", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Frost tonight"));
    }

    /** A tall screen, where a new comment shows without the list's smooth scroll, which never ends under Robolectric. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void commentAndItsReplyShowInTheDetailAndAreCounted() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("fern@example.org");
        long post = writeAndReload(feed, "Which mulch?");
        // The comment is made over the API with the member's own auth before the detail opens.
        call("POST", "networks/" + networkId + "/posts/" + post + "/comments", CommandUtil.getUserAuth(), "{\"text\":\"Bark\"}");
        clickText(feed.getView(), "Which mulch?");
        // The first comment shows once the detail's fetch of comments has settled; a comment posted before that is replaced by the fetched list.
        waitUntil("the post's detail with its comment", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView().findViewById(R.id.content_list_view), "Bark"));
        View detail = shown(FeedDetailFragment.class).getView();
        type(detail, "Straw works");
        waitUntil("the comment", () -> showsText(detail.findViewById(R.id.content_list_view), "Straw works"));

        // Both comments belong to the member, so whichever Reply is found first, the reply banner
        // names the member.
        clickText(detail, "Reply");
        waitUntil("replying to the comment", () -> showsText(detail, "Replying to Rosa"));
        type(detail, "Thanks, straw it is");
        waitUntil("the reply", () -> showsText(detail.findViewById(R.id.content_list_view), "Thanks, straw it is"));

        // Three comments in all (the API's, the typed one and the reply), but only two at the
        // root, since the reply hangs under a comment.
        assertEquals(3, readPost(post).get("comment_count").getAsInt());
        assertEquals(2, readPost(post).get("root_comment_count").getAsInt());
    }

    @Test
    public void cheerCountsOnTheCardAndASecondTapTakesItBack() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("daisy@example.org");
        long post = writeAndReload(feed, "Look at these roses");
        // The card is found afresh for every tap and check, since a RecyclerView may rebind or
        // replace its row views when the count changes.
        tap(cardHolding(feed.getView(), "Look at these roses"), R.id.cheer_button);
        waitUntil("the cheer", () -> showsText(cardHolding(feed.getView(), "Look at these roses").findViewById(R.id.cheer_button), "1"));
        assertEquals(1, readPost(post).get("cheer_count").getAsInt());

        tap(cardHolding(feed.getView(), "Look at these roses"), R.id.cheer_button);
        waitUntil("the cheer taken back", () -> !showsText(cardHolding(feed.getView(), "Look at these roses").findViewById(R.id.cheer_button), "1"));
        assertEquals(0, readPost(post).get("cheer_count").getAsInt());
    }

    @Test
    public void deletedPostLeavesTheFeed() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("ivy@example.org");
        // A second post stays behind, so the wait can tell that the deleted post left without the
        // whole feed emptying.
        write("Seeds to swap");
        writeAndReload(feed, "Wrong garden");
        tap(cardHolding(feed.getView(), "Wrong garden"), R.id.more_button);
        waitUntil("the post's menu", () -> dialogShowing("Delete") != null);
        clickText(dialogShowing("Delete").getView(), "Delete");
        waitUntil("the post gone", () -> !showsText(feed.getView(), "Wrong garden") && showsText(feed.getView(), "Seeds to swap"));
        // The network's id is also used as its space id here; the server's feed is checked as
        // plain text.
        String left = call("GET", "networks/" + networkId + "/spaces/" + networkId + "/feed", CommandUtil.getUserAuth(), null).toString();
        assertTrue(left.contains("Seeds to swap") && !left.contains("Wrong garden"));
    }

    @Test
    public void searchFindsThePostsThatHoldTheWordAndOpensOne() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("hazel@example.org");
        write("Seed potatoes are in");
        write("Seed swap on Sunday");
        write("Rain tomorrow");
        tap(feed.getView(), R.id.right_button_view);
        waitUntil("the search screen", () -> shown(SearchAllFragment.class) != null);
        View search = shown(SearchAllFragment.class).getView();
        ((EditText) search.findViewById(R.id.search_edittext)).setText("seed");
        waitUntil("both posts found", () -> showsText(search, "Seed potatoes are in") && showsText(search, "Seed swap on Sunday"));
        assertFalse(showsText(search, "Rain tomorrow"));

        clickText(search, "Seed swap on Sunday");
        waitUntil("the post's detail", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Seed swap on Sunday"));
    }

    /** Types into the detail's comment field and taps Post, once it has slid in. */
    private void type(View detail, String text) throws Exception
    {
        ((EditText) detail.findViewById(R.id.comment_edit_text)).setText(text);
        // isShown needs the button and every ancestor to be visible, so the wait also covers the
        // comment bar being on screen.
        waitUntil("the post button", () -> detail.findViewById(R.id.post_button).isShown());
        tap(detail, R.id.post_button);
    }

    private MainFeedFragment signUpToTheFeed(String email) throws Exception
    {
        signUp("Rosa", email, "seedlings");
        waitUntil("the main feed", () -> shown(MainFeedFragment.class) != null);
        return shown(MainFeedFragment.class);
    }

    /** The member's post, made over the backend's API as the member's other device would, answering its id. */
    private long write(String text) throws Exception
    {
        // Gson's JsonObject escapes any quotes in the text, so the body stays valid JSON whatever
        // the text holds.
        JsonObject post = new JsonObject();
        post.addProperty("type", "tip");
        post.addProperty("text", text);
        return call("POST", "networks/" + networkId + "/posts", CommandUtil.getUserAuth(), post.toString()).get("id").getAsLong();
    }

    /** Writes a post and pulls the feed down until it shows the post. */
    private long writeAndReload(MainFeedFragment feed, String text) throws Exception
    {
        long post = write(text);
        pullToRefresh(feed.getView().findViewById(R.id.pull_refresh_layout));
        waitUntil("the post in the feed", () -> showsText(feed.getView(), text));
        return post;
    }

    private JsonObject readPost(long post) throws Exception
    {
        return call("GET", "networks/" + networkId + "/posts/" + post, CommandUtil.getUserAuth(), null);
    }

    /** The feed's card (a row of its list) that shows the text. */
    private static View cardHolding(View feed, String text)
    {
        View row = find(feed, text);
        // Climbs from the view showing the text to the RecyclerView's direct child; the text must
        // be inside the feed's list.
        while (!(row.getParent() instanceof RecyclerView))
        {
            row = (View) row.getParent();
        }
        return row;
    }
}
