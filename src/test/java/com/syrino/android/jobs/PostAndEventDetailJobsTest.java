/*
 * Robolectric tests that act as a member in the app's UI and check both the screens and, where a
 * change is stored, the server through call(). openEvent prepares the event tests. It creates Bea
 * over the API with the app token and posts an event as her, spanning two hours from the given
 * start with extra JSON fields. It optionally RSVPs her yes, then signs up Eve and opens the
 * event's detail from the feed. The tests then read FeedDetailFragment's view and inspect started
 * intents, permission requests or the WebView's last loaded URL through Robolectric shadows.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.syrino.android.R;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.GeneralMembersListFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.PostFragment;
import com.syrino.android.views.fragments.WebUiFragment;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Editing a post from its card's menu; who is going to an event and its calendar entry, map and live chat, from its detail. */
@RunWith(RobolectricTestRunner.class)
public class PostAndEventDetailJobsTest extends AppHarness
{
    @Test
    public void editedPostShowsItsNewTextInTheFeed() throws Exception
    {
        signUp("Ann", "ann@example.org", "secret1");
        waitUntil("the main feed", () -> shown(MainFeedFragment.class) != null);
        // The post is created over the API after the feed has loaded, so a pull to refresh is
        // needed before it can appear.
        long post = call("POST", "networks/" + networkId + "/posts", CommandUtil.getUserAuth(),
                "{\"type\":\"tip\",\"text\":\"Peas are up\"}").get("id").getAsLong();
        pullToRefresh(shown(MainFeedFragment.class).getView().findViewById(R.id.pull_refresh_layout));
        waitUntil("the post in the feed", () -> showsText(shown(MainFeedFragment.class).getView(), "Peas are up"));
        // The menu is opened from the card that cardHolding finds for the text, so the tap hits
        // this post's more button.
        tap(cardHolding(shown(MainFeedFragment.class).getView(), "Peas are up"), R.id.more_button);
        waitUntil("the post's menu", () -> dialogShowing("Edit") != null);
        clickText(dialogShowing("Edit").getView(), "Edit");
        // The composer must show the post's current text before that text is replaced.
        waitUntil("the composer with the post's text", () -> shown(PostFragment.class) != null
                && ((EditText) shown(PostFragment.class).getView().findViewById(R.id.content_edit_text)).getText().toString().equals("Peas are up"));
        ((EditText) shown(PostFragment.class).getView().findViewById(R.id.content_edit_text)).setText("Peas and beans are up");
        tap(FullScreenContainerDialog.getInstance().getView(), R.id.right_button);    // Save
        // Both conditions must hold: the composer closed and the feed showing the new text. The
        // server's copy is then checked as well.
        waitUntil("the new text in the feed", () -> shown(PostFragment.class) == null
                && showsText(shown(MainFeedFragment.class).getView(), "Peas and beans are up"));
        assertEquals("Peas and beans are up", call("GET", "networks/" + networkId + "/posts/" + post, CommandUtil.getUserAuth(), null)
                .get("text").getAsString());
    }

    @Test
    public void goingCountListsTheMembersGoing() throws Exception
    {
        // beaGoes is true, so Bea's RSVP makes the going count 1. The fields string starts with a
        // comma because openEvent splices it in after ends_at.
        openEvent(Instant.now().plus(7, ChronoUnit.DAYS), ",\"rsvp_enabled\":true,\"event_type\":\"live_chat\"", true);
        View detail = shown(FeedDetailFragment.class).getView();
        // The start a week ahead is why the message that the chat has not opened is shown.
        assertTrue(showsText(detail, "The event chat opens when the event begins."));    // its chat not open yet
        waitUntil("one going", () -> ((TextView) detail.findViewById(R.id.going_count_textview)).getText().toString().equals("1"));
        // Tapping the count opens the list of members going, which must include Bea.
        tap(detail, R.id.going_count_textview);
        waitUntil("Bea in the list", () -> shown(GeneralMembersListFragment.class) != null
                && showsText(shown(GeneralMembersListFragment.class).getView(), "Bea Green"));
    }

    @Test
    public void eventTimeAddsToTheCalendarAndItsPlaceOpensTheMap() throws Exception
    {
        openEvent(Instant.now().plus(7, ChronoUnit.DAYS), ",\"event_type\":\"local_meetup\",\"location\":\"Town hall\",\"street\":\"1 Elm Road\",\"city\":\"Leeds\"", false);
        View detail = shown(FeedDetailFragment.class).getView();
        tap(detail, R.id.event_location_layout);
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The expected geo URI queries the street and city, percent-encoded and joined with a
        // plus, and leaves out the location name Town hall.
        assertEquals("geo:0,0?q=1%20Elm%20Road+Leeds", map.getData().toString());

        tap(detail, R.id.detail_time_layout);
        // Tapping the time makes the activity ask for permissions. The test grants them in the
        // shadow app and replays the result with two grants.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // the system's part: the member allows the calendar
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first permission asked for must be READ_CALENDAR. The intent started after the grant
        // must edit a calendar event titled after the event.
        assertEquals(Manifest.permission.READ_CALENDAR, request.requestedPermissions[0]);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Seed swap", calendar.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void liveChatButtonOfAnEventUnderwayOpensItsChatPage() throws Exception
    {
        // The live chat link points at the test backend's chat page, with a $MUAT$ placeholder
        // after muat=.
        String chat = "http://localhost:" + backend.port() + "/web/spaces/" + networkId + "/chat?muat=";
        // Starting an hour ago with a two-hour span, the event is underway and ends an hour from
        // now, so the join button is offered.
        openEvent(Instant.now().minus(1, ChronoUnit.HOURS), ",\"event_type\":\"live_chat\",\"live_chat_link\":\"" + chat + "$MUAT$\"", false);
        clickText(shown(FeedDetailFragment.class).getView(), text(R.string.join_live_chat));
        waitUntil("the live chat page", () -> shown(WebUiFragment.class) != null && showsText(FullScreenContainerDialog.getInstance().getView(), text(R.string.live_chat))
                && shadowOf((WebView) shown(WebUiFragment.class).getView().findViewById(R.id.web_view)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) shown(WebUiFragment.class).getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        // The loaded URL must keep the link's prefix and have the placeholder replaced, and the
        // URL serves as the assertion's message on failure.
        assertTrue(url, url.startsWith(chat) && !url.contains("$MUAT$"));
    }

    /** Bea posts the event on the web (and says she goes); the member signs up and opens it from the feed. */
    private void openEvent(Instant start, String fields, boolean beaGoes) throws Exception
    {
        String appToken = appAccessToken();
        String bea = "Bearer " + call("POST", "networks/" + networkId + "/current_user", "Bearer " + appToken,
                "{\"email\":\"bea@example.com\",\"password\":\"secret2\",\"first_name\":\"Bea\",\"last_name\":\"Green\"}")
                .get("user_token").getAsString();
        // ends_at is start plus two hours, so a start of 10:00 gives 12:00. fields is appended raw
        // before the closing brace.
        JsonObject event = call("POST", "networks/" + networkId + "/posts", bea, "{\"type\":\"event\",\"title\":\"Seed swap\",\"starts_at\":\""
                + start + "\",\"ends_at\":\"" + start.plus(2, ChronoUnit.HOURS) + "\"" + fields + "}");
        if (beaGoes)
        {
            // Bea's yes RSVP goes to the post's rsvps endpoint with her token.
            call("POST", "networks/" + networkId + "/posts/" + event.get("id").getAsLong() + "/rsvps", bea, "{\"status\":\"yes\"}");
        }
        signUp("Eve", "eve@example.com", "secret1");
        waitUntil("the event in the feed", () -> shown(MainFeedFragment.class) != null
                && showsText(shown(MainFeedFragment.class).getView(), "Seed swap"));
        clickText(shown(MainFeedFragment.class).getView(), "Seed swap");
        waitUntil("the event's detail", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Seed swap"));
    }

    /** The feed's card (a row of its list) that shows the text. */
    private static View cardHolding(View feed, String text)
    {
        View row = find(feed, text);
        // Climbs from the matched view until its parent is the RecyclerView, which gives the whole
        // row. The text must lie inside such a list.
        while (!(row.getParent() instanceof RecyclerView))
        {
            row = (View) row.getParent();
        }
        return row;
    }
}
