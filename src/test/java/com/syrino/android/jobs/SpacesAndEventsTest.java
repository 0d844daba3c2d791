package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.threads.AsyncExecutor;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.fragments.EventsFragment;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.GroupsFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.TopicsFollowFragment;
import com.syrino.android.views.fragments.about.AboutCircleFragment;
import com.syrino.android.views.fragments.about.AboutNetworkFragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Circles, a circle's and the network's About pages, asking into a private one from it, joining one, events and topics, as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SpacesAndEventsTest extends AppHarness
{
    @Test
    public void moreDetailsOpensTheCirclesAboutPage() throws Exception
    {
        // openCircles seeds "Rose growers" with the description "Old roses and their keeping", so
        // finding that text on the About page proves the click opened that circle's page.
        openCircles("harold@example.org");
        clickText(shown(GroupsFragment.class).getView(), "More details");
        // The predicate checks for null before calling getView, because the About fragment does
        // not exist until the click has been handled.
        waitUntil("the About page", () -> shown(AboutCircleFragment.class) != null
                && showsText(shown(AboutCircleFragment.class).getView(), "Old roses and their keeping"));
    }

    @Test
    public void networksAboutPageCountsItsMembers() throws Exception
    {
        signUp("Wangari", "maathai@example.org", "greenbelt1977");
        waitUntil("the main feed", () -> shown(MainFeedFragment.class) != null);
        waitUntilQuiet();
        // the app read the network before the member joined; a pull on the feed reads it afresh
        pullToRefresh(shown(MainFeedFragment.class).getView().findViewById(R.id.pull_refresh_layout));
        waitUntilQuiet();
        // The expected "1 member" can only appear after the refresh above, since it counts the
        // member who signed up on this network.
        tap(shown(MainFeedFragment.class).getView(), R.id.title_layout);
        waitUntil("the member counted on the About page", () -> shown(AboutNetworkFragment.class) != null
                && showsText(shown(AboutNetworkFragment.class).getView(), "1 member"));
    }

    @Test
    public void privateCirclesAboutPageTakesARequestToJoin() throws Exception
    {
        // The circle is created before sign-up so it is already there when the circles list first
        // loads; the "private" setting is what makes the About page ask for a request instead of
        // offering Join.
        long circle = backend.addSpace(networkId, "circle", "Seed bank", "Rare seeds kept safe", "private");
        signUp("Vita", "sackville@example.org", "sissinghurst");
        openDrawerItem("Circles");
        waitUntil("the circle in the circles screen", () -> shown(GroupsFragment.class) != null
                && showsText(shown(GroupsFragment.class).getView(), "Seed bank"));
        clickText(shown(GroupsFragment.class).getView(), "More details");
        waitUntil("the About page asking for a request", () -> shown(AboutCircleFragment.class) != null
                && showsText(shown(AboutCircleFragment.class).getView(), "Seed bank is a private circle. Request access to join."));
        clickText(shown(AboutCircleFragment.class).getView(), "Request access");
        // Both conditions must hold: the confirmation is shown and the Request access button is
        // gone.
        waitUntil("the request sent", () -> showsText(shown(AboutCircleFragment.class).getView(), "Request sent. Host will review it.")
                && find(shown(AboutCircleFragment.class).getView(), "Request access") == null);
        // Reads the circle back from the server with the member's auth, so the request is
        // confirmed outside the UI through the has_pending_invite_request flag.
        assertTrue(call("GET", "networks/" + networkId + "/circles/" + circle, CommandUtil.getUserAuth(), null).get("has_pending_invite_request").getAsBoolean());
    }

    @Test
    public void joiningAFreeCircleMakesTheMemberOne() throws Exception
    {
        long circle = openCircles("gertrude@example.org");
        clickText(shown(GroupsFragment.class).getView(), "Join");
        // Succeeds once the current user record reports membership of the seeded circle, with the
        // same second argument that the Yours test uses.
        waitUntil("the membership", () -> User.current().isMemberOf(circle, 1));
    }

    @Test
    public void yoursTabShowsTheMembersOwnCircle() throws Exception
    {
        long circle = backend.addSpace(networkId, "circle", "Seed bank", "Rare seeds kept safe", "public");
        // A second circle that the member never joins, so the Yours tab must list Seed bank and
        // leave this one out.
        backend.addSpace(networkId, "circle", "Rose growers", "Old roses and their keeping", "public");
        signUp("Vita", "sackville@example.org", "sissinghurst");
        openDrawerItem("Circles");
        waitUntil("the circle in the circles screen", () -> shown(GroupsFragment.class) != null
                && showsText(shown(GroupsFragment.class).getView(), "Seed bank"));
        // the Join of the row that names the circle: joining opens its feed
        View row = find(shown(GroupsFragment.class).getView(), "Seed bank");
        // Climbs from the "Seed bank" text until some ancestor contains a Join button, which gives
        // that circle's row; a search of the whole screen could find Rose growers' Join first. The
        // loop relies on such an ancestor existing.
        while (find(row, "Join") == null)
        {
            row = (View) row.getParent();
        }
        clickText(row, "Join");
        waitUntil("the circle's feed", () -> User.current().isMemberOf(circle, 1) && shown(FilteredFeedFragment.class) != null);
        // Back to the circles screen, whose pager shows the tab pages it kept. Answers come in any order: here the
        // last asked comes first, so the member's refresh, asked by the first page, answers after the Yours list
        Field executor = AsyncExecutor.class.getDeclaredField("executor");
        executor.setAccessible(true);
        Object pool = executor.get(null);
        List<Runnable> asked = new ArrayList<>();
        // Swaps in an Executor that only queues tasks, so nothing the back press starts runs yet.
        executor.set(null, (Executor) asked::add);
        try
        {
            controller.get().onBackPressed();
            waitUntilQuiet();
        }
        finally
        {
            // Restoring in finally puts the real pool back even if the back press throws, so the
            // replayed tasks and later work use it again.
            executor.set(null, pool);
        }
        // Reversing the queue runs the last task asked first, on this thread, which produces the
        // answer order described above.
        Collections.reverse(asked);
        asked.forEach(Runnable::run);
        // yours() returns null until that tab has a view, so this waits for the pager to rebuild
        // the page.
        waitUntil("the circles screen", () -> shown(GroupsFragment.class) != null && yours() != null);
        clickText(shown(GroupsFragment.class).getView(), "Yours");
        waitUntil("the member's circle in Yours", () -> showsText(yours().getView(), "Seed bank")
                && !showsText(yours().getView(), "Rose growers"));
        // the title brings the shown tab's list to its top (it reached for a page the pager never showed, and crashed)
        clickText(shown(GroupsFragment.class).getView().findViewById(R.id.top_bar_layout), "Circles");
        // Lets any work the title tap started finish before the final check.
        waitUntilQuiet();
        assertTrue(showsText(yours().getView(), "Seed bank"));
    }

    @Test
    public void eventsMenuItemListsAnUpcomingEvent() throws Exception
    {
        signUp("Beth", "beth@example.org", "chatto-garden");
        // Instant's toString gives an ISO-8601 instant, and three days ahead keeps the event
        // upcoming whenever the test runs.
        postOnTheWeb("{\"type\": \"event\", \"title\": \"Seed swap\", \"starts_at\": \""
                + Instant.now().plus(3, ChronoUnit.DAYS) + "\"}");
        openDrawerItem("Events");
        // The text is searched only in the pager's selected page, not in pages it keeps off
        // screen.
        waitUntil("the events screen", () -> shown(EventsFragment.class) != null
                && showsText(selectedPage(shown(EventsFragment.class).getView()), "Seed swap"));
        // the member taps the card beside its title and text, which have their own taps
        View card = find(selectedPage(shown(EventsFragment.class).getView()), "Seed swap");
        // The loop stops at the list's direct child, the item view, so the tap lands on the card
        // itself.
        while (!(card.getParent() instanceof RecyclerView))
        {
            card = (View) card.getParent();
        }
        tap(card);
        waitUntil("the event opened", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Seed swap"));
    }

    @Test
    public void topicsLinkFollowsATopic() throws Exception
    {
        long topic = backend.addSpace(networkId, "topic", "Pruning", "When and how to cut", "public");
        signUp("Christopher", "lloyd@example.org", "great-dixter");
        openLink("community://spaces/" + networkId + "/spaces/" + networkId + "/topics");
        waitUntil("the topic in the topics screen", () -> shown(TopicsFollowFragment.class) != null
                && showsText(shown(TopicsFollowFragment.class).getView(), "Pruning"));
        clickText(shown(TopicsFollowFragment.class).getView(), "Follow");
        // Waits for the membership record and for the button to change to Following, so both the
        // model and the UI must update.
        waitUntil("the topic followed", () -> User.current().isMemberOf(topic, 3)
                && showsText(shown(TopicsFollowFragment.class).getView(), "Following"));
    }

    /** Signs a member up, with a public circle in the network, and opens the circles screen from the drawer. */
    private long openCircles(String email) throws Exception
    {
        // Creates the circle before sign-up so it is in the first list the circles screen loads;
        // its id is returned for membership checks.
        long circle = backend.addSpace(networkId, "circle", "Rose growers", "Old roses and their keeping", "public");
        signUp("Vita", email, "sissinghurst");
        openDrawerItem("Circles");
        waitUntil("the circle in the circles screen", () -> shown(GroupsFragment.class) != null
                && showsText(shown(GroupsFragment.class).getView(), "Rose growers"));
        return circle;
    }

    /** The circles screen's "Yours" tab. */
    private Fragment yours()
    {
        // Only tabs that currently have a view are matched, and null is returned when there are
        // none, so callers inside waitUntil keep polling. Each child fragment is expected to carry
        // arguments with a "target" int.
        for (Fragment tab : shown(GroupsFragment.class).getChildFragmentManager().getFragments())
        {
            if (tab.getArguments().getInt("target") == GroupsFragment.Target.YOURS && tab.getView() != null)
            {
                return tab;
            }
        }
        return null;
    }

    /** A post the member made on the web pages (events are made there), with the member's token. */
    private void postOnTheWeb(String json) throws Exception
    {
        // URI.resolve replaces the last path segment of server_url unless it ends with a slash.
        // The post is sent with the member's Authorization header, so the server records it as the
        // member's own.
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url))
                   .resolve("networks/" + networkId + "/posts"))
                .header("Authorization", CommandUtil.getUserAuth())
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
        // Only status 200 passes, and the response body is used as the failure message so the
        // server's reply is shown.
        assertEquals(answer.body(), 200, answer.statusCode());
    }
}
