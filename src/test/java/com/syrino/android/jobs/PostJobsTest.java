/*
 * Drives the app under Robolectric through post flows in the feed, from the composer and menus to
 * notifications, pinned lists, announcements and the signed-in web page, and checks each result on
 * screen and often also through the API. Every test calls signUpWithBea, which signs the app's
 * member up through the UI and a second member up over the API, and keeps that member's token in
 * beaToken. Because bea reads that token, signUpWithBea must run before any bea call. The test
 * then mixes API calls made as either member with UI steps, each gated by a waitUntil condition.
 * tapIgnoringCase and cardHolding walk the view tree to reach the control or list row to act on.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.syrino.android.R;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.TagPickerFragment;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.fragments.AnnouncementFragment;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.FilteredPostsFragment;
import com.syrino.android.views.fragments.GeneralMembersListFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.NotificationFragment;
import com.syrino.android.views.fragments.PostFragment;
import com.syrino.android.views.fragments.WebUiFragment;
import com.syrino.android.views.fragments.content.FeedQueryFragment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Filtering the feed, publishing (with a mention and a file), the web pages, dismissing, editing a comment, sharing, post lists and notifications. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest extends AppHarness
{
    /**
     * Set by signUpWithBea from the user_token in the second member's sign-up response, and sent
     * by bea as a Bearer token, so it stays null until that sign-up has run.
     */
    private String beaToken;

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void questionsFilterLeavesOnlyQuestionsInTheFeed() throws Exception
    {
        signUpWithBea("ada@example.org");
        bea("POST", "posts", "{\"type\":\"tip\",\"text\":\"Tomatoes are in\"}");
        // Only this second post carries a tag, with type and name Question, while the first has
        // none, so the two posts differ only in what the Questions filter looks at.
        bea("POST", "posts", "{\"type\":\"tip\",\"text\":\"Which mulch?\",\"tags\":[{\"id\":-3,\"type\":\"Question\",\"name\":\"Question\"}]}");
        // Both posts must be on screen before filtering, so the later absence of the tip shows the
        // filter removed it and does not just mean it never loaded.
        refreshUntilShown("Which mulch?");
        refreshUntilShown("Tomatoes are in");

        shown(MainFeedFragment.class).getView().findViewById(R.id.filter_button).performClick();
        waitUntil("the filters", () -> shown(FeedQueryFragment.class) != null && showsText(shown(FeedQueryFragment.class).getView(), "Questions"));
        clickText(shown(FeedQueryFragment.class).getView(), "Questions");
        // Searched from the root view, so a DONE label outside the filter fragment's own view is
        // found too.
        clickText(shown(FeedQueryFragment.class).getView().getRootView(), "DONE");
        // The filter screen must be closed, the question shown and the tip gone; the question's
        // presence keeps an empty feed from passing.
        waitUntil("only the question", () -> shown(FeedQueryFragment.class) == null
                && showsText(shown(MainFeedFragment.class).getView(), "Which mulch?") && !showsText(shown(MainFeedFragment.class).getView(), "Tomatoes are in"));
    }

    @Test
    public void composedPostIsPublishedToTheFeed() throws Exception
    {
        // The topics feature and a public topic are set up before sign-up, so the topic picker
        // opened below has the topic to list.
        backend.enableFeatures(networkId, "topics");
        backend.addSpace(networkId, "topic", "Pruning", "When and how to cut", "public");
        signUpWithBea("grace@example.org");
        shown(MainFeedFragment.class).getView().findViewById(R.id.add_post_button).performClick();
        waitUntil("the composer", () -> shown(PostFragment.class) != null);
        tap(shown(PostFragment.class).getView(), R.id.tag_button);    // the topic picker lists the network's topics
        waitUntil("the topic to pick", () -> shown(TagPickerFragment.class) != null && find(shown(TagPickerFragment.class).getView(), "Pruning") != null);
        clickText(shown(TagPickerFragment.class).getView(), "Pruning");
        // The composer must be back before its content field is looked up, or setText would not
        // reach the composer's field.
        waitUntil("the composer again", () -> shown(TagPickerFragment.class) == null && shown(PostFragment.class) != null);
        ((EditText) shown(PostFragment.class).getView().findViewById(R.id.content_edit_text)).setText("Peas are up");
        tapIgnoringCase(shown(PostFragment.class).getView().getRootView(), "Post");
        waitUntil("the post in the feed", () -> shown(PostFragment.class) == null
                && showsText(shown(MainFeedFragment.class).getView(), "Peas are up"));
        // Read back as the second member through the network's feed, which shows the post reached
        // the server and not only the local list.
        assertTrue(bea("GET", "spaces/" + networkId + "/feed", null).toString().contains("Peas are up"));
    }

    @Test
    public void mentionedMemberIsNamedInThePost() throws Exception
    {
        signUpWithBea("emmy@example.org");
        shown(MainFeedFragment.class).getView().findViewById(R.id.add_post_button).performClick();
        waitUntil("the composer", () -> shown(PostFragment.class) != null);
        EditText content = shown(PostFragment.class).getView().findViewById(R.id.content_edit_text);
        // Inserting one character at a time at the cursor sends each change through the field's
        // text watchers, as typing does; setting the whole text at once would be a single change.
        for (char c : "Thanks @Bea".toCharArray())
        {
            content.getText().insert(content.getSelectionStart(), String.valueOf(c));    // typed, the cursor after each letter
        }
        View mentions = shown(PostFragment.class).getView().findViewById(R.id.mentions_recylerview);
        // The mentions list is looked up once and then polled until the matching member appears in
        // it.
        waitUntil("Bea among the mentions", () -> find(mentions, "Bea Stone") != null);
        clickText(mentions, "Bea Stone");
        tapIgnoringCase(shown(PostFragment.class).getView().getRootView(), "Post");
        waitUntil("the post in the feed", () -> shown(PostFragment.class) == null
                && showsText(shown(MainFeedFragment.class).getView(), "Thanks Bea Stone"));
        // The stored text holds the mention as markup ending in the member's name and a closing a
        // tag, so the check is for that markup and not the bare name.
        assertTrue(me("GET", "spaces/" + networkId + "/feed").toString().contains("Bea Stone</a>"));
    }

    @Test
    public void attachedFileShowsOnThePostsCard() throws Exception
    {
        signUpWithBea("rosalind@example.org");
        // Sets the bytes that the Gallery provider of SpaceAndPeopleJobsTest serves; they start
        // with a PDF header.
        SpaceAndPeopleJobsTest.Gallery.image = "%PDF-1.4 plan".getBytes(StandardCharsets.UTF_8);
        // Registers the provider under the gallery.example authority, which matches the content
        // URI handed back from the picker below.
        Robolectric.setupContentProvider(SpaceAndPeopleJobsTest.Gallery.class, "gallery.example");
        shown(MainFeedFragment.class).getView().findViewById(R.id.add_post_button).performClick();
        waitUntil("the composer", () -> shown(PostFragment.class) != null);
        ((EditText) shown(PostFragment.class).getView().findViewById(R.id.content_edit_text)).setText("Our planting plan");
        tap(shown(PostFragment.class).getView(), R.id.file_button);
        // the system's part: the member picks the file in the picker
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Answers with RESULT_OK and a content URI whose last segment, plan.pdf, is the name the
        // composer and the card must then show.
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/files/plan.pdf")));
        waitUntil("the file in the composer", () -> showsText(shown(PostFragment.class).getView(), "plan.pdf"));
        tapIgnoringCase(shown(PostFragment.class).getView().getRootView(), "Post");
        waitUntil("the post's file on its card", () -> shown(PostFragment.class) == null
                && showsText(cardHolding(shown(MainFeedFragment.class).getView(), "Our planting plan"), "plan.pdf"));
        // The server's copy of the post must carry the attachment with the PDF MIME type.
        assertTrue(me("GET", "spaces/" + networkId + "/feed").toString().contains("\"mime_type\":\"application/pdf\""));
    }

    @Test
    public void dismissedPostLeavesTheFeed() throws Exception
    {
        signUpWithBea("hedy@example.org");
        bea("POST", "posts", "{\"type\":\"tip\",\"text\":\"Buy my seeds\"}");
        refreshUntilShown("Buy my seeds");
        // The menu opened is that of the post's own card, reached by walking up from its text to
        // the list row.
        cardHolding(shown(MainFeedFragment.class).getView(), "Buy my seeds").findViewById(R.id.more_button).performClick();
        waitUntil("the post's menu", () -> shown(SmallDialog.class) != null);
        clickText(shown(SmallDialog.class).getView(), "Dismiss");
        // The confirmation is found by its Cancel label, and its own Dismiss is then clicked; that
        // is a different control from the menu item clicked just before.
        waitUntil("the confirmation", () -> dialogShowing("Cancel") != null);
        clickText(dialogShowing("Cancel").getView(), "Dismiss");
        waitUntil("the post gone", () -> !showsText(shown(MainFeedFragment.class).getView(), "Buy my seeds"));

        // A pull to refresh reloads the feed, so the second wait shows the post stays away after a
        // reload and was not just hidden from the row.
        pullToRefresh(shown(MainFeedFragment.class).getView().findViewById(R.id.pull_refresh_layout));
        waitUntil("the feed again, without it", () -> !showsText(shown(MainFeedFragment.class).getView(), "Buy my seeds"));
        // The app member's own API feed no longer holds the post either.
        assertTrue(!me("GET", "spaces/" + networkId + "/feed").toString().contains("Buy my seeds"));
    }

    /** A tall screen, where the new comment shows without the list's smooth scroll, which never ends under Robolectric. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void editedCommentShowsItsNewText() throws Exception
    {
        signUpWithBea("karen@example.org");
        // The new post's id is kept to comment on it and to read its comments back at the end.
        long post = bea("POST", "posts", "{\"type\":\"tip\",\"text\":\"Which mulch?\"}").get("id").getAsLong();
        bea("POST", "posts/" + post + "/comments", "{\"text\":\"Bark\"}");
        refreshUntilShown("Which mulch?");
        clickText(shown(MainFeedFragment.class).getView(), "Which mulch?");
        // Bea's comment shows once the detail's first fetch of comments has settled; a comment posted before that is replaced by the fetched list.
        waitUntil("the post's detail with its comment", () -> shown(FeedDetailFragment.class) != null && shown(FeedDetailFragment.class).isResumed()
                && showsText(shown(FeedDetailFragment.class).getView().findViewById(R.id.content_list_view), "Bark"));
        // The detail view is held once, so every later step and condition looks at this same
        // screen.
        View detail = shown(FeedDetailFragment.class).getView();
        ((EditText) detail.findViewById(R.id.comment_edit_text)).setText("Strw works");
        detail.findViewById(R.id.post_button).performClick();
        waitUntil("the comment", () -> showsText(detail.findViewById(R.id.content_list_view), "Strw works"));

        // The options button on the comment's own row opens that comment's menu.
        cardHolding(detail.findViewById(R.id.content_list_view), "Strw works").findViewById(R.id.options_button).performClick();
        waitUntil("the comment's menu", () -> shown(SmallDialog.class) != null);
        clickText(shown(SmallDialog.class).getView(), "Edit");
        ((EditText) detail.findViewById(R.id.comment_edit_text)).setText("Straw works");
        detail.findViewById(R.id.post_button).performClick();
        // The new text must show and the old one must be gone; the new text alone would also match
        // a second comment added next to the first.
        waitUntil("the edited comment", () -> showsText(detail.findViewById(R.id.content_list_view), "Straw works")
                && !showsText(detail.findViewById(R.id.content_list_view), "Strw works"));
        // The comments read back from the server as the second member hold the new text.
        assertTrue(bea("GET", "posts/" + post + "/comments", null).toString().contains("Straw works"));
    }

    @Test
    public void sharedPostCarriesItsLink() throws Exception
    {
        signUpWithBea("frances@example.org");
        long post = bea("POST", "posts", "{\"type\":\"tip\",\"text\":\"Free compost\"}").get("id").getAsLong();
        refreshUntilShown("Free compost");
        cardHolding(shown(MainFeedFragment.class).getView(), "Free compost").findViewById(R.id.more_button).performClick();
        waitUntil("the post's menu", () -> shown(SmallDialog.class) != null);
        clickText(shown(SmallDialog.class).getView(), "Share");
        // The share intent is taken from the activities the application's shadow recorded as
        // started.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A chooser wraps the real share intent in EXTRA_INTENT; either form is accepted, and the
        // inner intent is the one whose text is checked.
        Intent sent = share.hasExtra(Intent.EXTRA_INTENT) ? share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        // The shared text is also the failure message; it must contain the path /spaces/<network
        // id>/posts/<post id>.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("/spaces/" + networkId + "/posts/" + post));
    }

    @Test
    public void pinnedPostsLinkListsThePinnedPost() throws Exception
    {
        signUpWithBea("mary@example.org");
        // Only this post has pinned_type welcome, the same word as the last segment of the link
        // opened below.
        bea("POST", "posts", "{\"type\":\"tip\",\"text\":\"Welcome, gardeners\",\"pinned_type\":\"welcome\"}");
        bea("POST", "posts", "{\"type\":\"tip\",\"text\":\"Slugs again\"}");
        openLink("community://spaces/" + networkId + "/spaces/" + networkId + "/posts/welcome");
        waitUntil("the pinned post", () -> shown(FilteredPostsFragment.class) != null
                && showsText(shown(FilteredPostsFragment.class).getView(), "Welcome, gardeners"));
        // The unpinned post must not be in the filtered list.
        assertTrue(!showsText(shown(FilteredPostsFragment.class).getView(), "Slugs again"));
    }

    @Test
    public void tappedNotificationOpensItsPost() throws Exception
    {
        signUpWithBea("rachel@example.org");
        // The app's member writes the post through the API, and the second member then comments on
        // it, which gives the notification the test taps.
        long post = me("POST", "posts", "{\"type\":\"tip\",\"text\":\"Silent spring\"}").get("id").getAsLong();
        bea("POST", "posts/" + post + "/comments", "{\"text\":\"So true\"}");
        tap(shown(MainFragment.class).getView(), R.id.bottom_tab_notifications);
        waitUntil("the comment notification", () -> shown(NotificationFragment.class) != null
                && showsText(shown(NotificationFragment.class).getView(), "Bea Stone commented on your post"));
        // The notification row itself is tapped, and that must open the commented post's detail.
        clickText(shown(NotificationFragment.class).getView(), "Bea Stone commented on your post");
        waitUntil("the post opened", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Silent spring"));
    }

    @Test
    public void newArticleLinkOpensTheWebPageSignedIn() throws Exception
    {
        signUpWithBea("ida@example.org");
        openLink("community://spaces/" + networkId + "/spaces/" + networkId + "/articles/new");
        // getLastLoadedUrl is null until the web view has loaded something, so the wait is for any
        // URL at all.
        waitUntil("the web page", () -> shown(WebUiFragment.class) != null && shadowOf((WebView) shown(WebUiFragment.class).getView()
                .findViewById(R.id.web_view)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) shown(WebUiFragment.class).getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL must hold the articles/new path with a muat query parameter, and the literal
        // $MUAT$ must no longer be in it.
        assertTrue(url, url.contains("/web/spaces/" + networkId + "/articles/new?muat=") && !url.contains("$MUAT$"));
        // Fetches the same URL with a new Java HTTP client, which by default keeps no cookies, so
        // the signed-in page must follow from the URL alone.
        String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
        // The page must name the app's member as the one signed in.
        assertTrue(page, page.contains("Signed in as Ann Tester"));
    }

    @Test
    public void notificationMembersLinkListsWhoActed() throws Exception
    {
        signUpWithBea("lise@example.org");
        // The second member follows the app's member, whose id is read from current_user, and that
        // follow produces the notification used below.
        bea("POST", "current_user/follows", "{\"id\":" + me("GET", "current_user").get("id").getAsLong() + "}");
        // The first item of the notifications list is taken, so the follow just made must be that
        // first item.
        long notification = me("GET", "notifications").getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsLong();
        openLink("community://spaces/" + networkId + "/notifications/" + notification + "/members");
        waitUntil("Bea listed", () -> shown(GeneralMembersListFragment.class) != null
                && showsText(shown(GeneralMembersListFragment.class).getView(), "Bea Stone"));
    }

    @Test
    public void announcementOfItsOwnIsTitledAsTheHostsMessage() throws Exception
    {
        signUpWithBea("frost@example.org");
        long announcement = bea("POST", "posts", "{\"type\":\"announcement\",\"text\":\"Frost tonight: cover the seedlings\"}").get("id").getAsLong();
        openLink("community://spaces/" + networkId + "/announcements/" + announcement);
        waitUntil("the announcement", () -> shown(AnnouncementFragment.class) != null
                && showsText(shown(AnnouncementFragment.class).getView(), "Frost tonight: cover the seedlings"));
        // The host message title is looked for from the root view, so a title outside the
        // fragment's own view is found as well.
        assertTrue(showsText(shown(AnnouncementFragment.class).getView().getRootView(), text(R.string.message_host)));    // the title is in the top bar around the screen
    }

    /** The member signs up in the app; Bea signs up over the API, as another member's app would. */
    private MainFeedFragment signUpWithBea(String email) throws Exception
    {
        signUp("Ann", email, "secret1");
        waitUntil("the main feed", () -> shown(MainFeedFragment.class) != null);
        // The app's access token authorizes creating the second member under
        // networks/<id>/current_user.
        String appToken = appAccessToken();
        beaToken = call("POST", "networks/" + networkId + "/current_user", "Bearer " + appToken,
                "{\"email\":\"bea@example.com\",\"password\":\"secret2\",\"first_name\":\"Bea\",\"last_name\":\"Stone\"}")
                .get("user_token").getAsString();
        // No test uses the returned fragment.
        return shown(MainFeedFragment.class);
    }

    private JsonObject bea(String method, String path, String body) throws Exception
    {
        // Paths are relative to the current network, so callers pass paths such as posts or
        // spaces/<id>/feed.
        return call(method, "networks/" + networkId + "/" + path, "Bearer " + beaToken, body);
    }

    private JsonObject me(String method, String path, String... body) throws Exception
    {
        // Authorizes with the header the app itself uses for its signed-in member; the varargs
        // body lets GET calls leave it out, and only its first element is sent.
        return call(method, "networks/" + networkId + "/" + path, CommandUtil.getUserAuth(), body.length > 0 ? body[0] : null);
    }

    /** Taps the control around the text, written in any case (a header button shows its text in capitals). */
    private static void tapIgnoringCase(View view, String text)
    {
        // A TextView whose text equals the label in any case counts as a match; the walk then
        // climbs to the nearest ancestor with a click listener, since the label itself may not be
        // clickable, so such an ancestor must exist.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equalsIgnoreCase(text))
        {
            View target = view;
            while (!target.hasOnClickListeners())
            {
                target = (View) target.getParent();
            }
            target.performClick();
        }
        // The search carries on through all children after a match, so every matching control in
        // the tree is tapped, not only the first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            tapIgnoringCase(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The list row (a child of a RecyclerView or list view) that shows the text. */
    private static View cardHolding(View view, String text)
    {
        // Starts at find's match and climbs until the parent is a RecyclerView or an AdapterView;
        // the view reached is the row, so the text must sit inside such a list.
        View row = find(view, text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView || row.getParent() instanceof android.widget.AdapterView))
        {
            row = (View) row.getParent();
        }
        return row;
    }
}
