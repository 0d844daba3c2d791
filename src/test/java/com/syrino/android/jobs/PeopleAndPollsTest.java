/*
 * Robolectric tests that drive the app's screens and then check the server's counts and fields
 * through call(). A second member, Bea, is created over the API by otherMembersPost. It stores her
 * id and token in fields that later steps read, such as member(beaId) and the cover PUT, so it has
 * to run before them and before the test member signs up. Each test then signs up its own member
 * and waits for the feed or profile. It acts through taps and clicks, and confirms the result with
 * member(), post() or tally(), which each fetch fresh JSON with the auth from
 * CommandUtil.getUserAuth().
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.navigation.ProfileContainerFragment;
import com.syrino.android.views.fragments.profile.ProfileEditFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.fragments.profile.UserFragment;
import com.syrino.android.views.fragments.settings.SettingsRootFragment;

import java.time.Duration;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Members, follows, polls and RSVPs; another member ("Bea", as the web app would) makes the content. */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndPollsTest extends AppHarness
{
    @Test
    public void profileShowsTheMembersName() throws Exception
    {
        // Bea's tip gives the feed a post carrying her name, which openBeasProfile needs to find.
        // The waits inside it are this test's whole check, and fail if her profile never shows her
        // name.
        otherMembersPost(tip("Tomatoes are in"));
        signUp("Ann", "ann@example.com", "secret1");
        openBeasProfile();
    }

    @Test
    public void membersActivityPageShowsNoRowsOfTheOwnAccount() throws Exception
    {
        otherMembersPost(tip("Tomatoes are in"));
        signUp("Hal", "hal@example.com", "secret1");
        // The see-more arrow on her profile is the way to her full activity page.
        clickText(openBeasProfile().getView(), text(R.string.see_more_arrow));
        // her page's header, under the title "Bea's activity"
        View[] header = {null};
        // A one-slot array holds the match because a lambda can capture only effectively final
        // locals. The condition both searches for the shown userProfileButton with her name and
        // stores it.
        waitUntil("Bea's activity page", () -> (header[0] = first(controller.get().getWindow().getDecorView(),
                v -> v.getId() == R.id.userProfileButton && v.isShown() && showsText(v, "Bea Green"))) != null);
        // Waiting for quiet before the absence checks keeps the assertFalse lines from passing on
        // a page whose rows have not arrived yet.
        waitUntilQuiet();
        // The header's parent is taken as the page. Rows such as purchases and network settings
        // belong to one's own account and must not appear on another member's page.
        View page = (View) header[0].getParent();
        assertFalse(showsText(page, text(R.string.purchases)));
        assertFalse(showsText(page, text(R.string.network_settings)));
    }

    @Test
    public void followAndUnfollowCountOnTheMember() throws Exception
    {
        otherMembersPost(tip("Tomatoes are in"));
        signUp("Cal", "cal@example.com", "secret1");
        View profile = openBeasProfile().getView();
        clickText(profile, RuntimeEnvironment.getApplication().getString(R.string.follow));
        // The button's label changing to the following text shows the app finished the request,
        // and only then is the server's count read.
        waitUntil("the follow", () -> find(profile, RuntimeEnvironment.getApplication().getString(R.string.following)) != null);
        // Bea starts with no followers, so one follow gives 1, and the unfollow below brings it
        // back to 0.
        assertEquals(1, member(beaId).get("follower_count").getAsInt());

        clickText(profile, RuntimeEnvironment.getApplication().getString(R.string.following));
        waitUntil("the unfollow", () -> find(profile, RuntimeEnvironment.getApplication().getString(R.string.follow)) != null);
        assertEquals(0, member(beaId).get("follower_count").getAsInt());
    }

    @Test
    public void voteInAPollCountsInItsTally() throws Exception
    {
        // A swipe poll with two choices, whose order fixes the tally indexes: Roma at 0 and Cherry
        // at 1.
        JsonObject poll = new JsonObject();
        poll.addProperty("type", "poll");
        poll.addProperty("poll_treatment", "swipe");
        poll.addProperty("title", "Best tomato?");
        JsonArray choices = new JsonArray();
        for (String text : new String[] {"Roma", "Cherry"})
        {
            JsonObject choice = new JsonObject();
            choice.addProperty("text", text);
            choices.add(choice);
        }
        poll.add("choices", choices);
        long postId = otherMembersPost(poll);
        signUp("Dee", "dee@example.com", "secret1");
        waitUntil("the poll in the feed", () -> shown(MainFeedFragment.class) != null
                && find(shown(MainFeedFragment.class).getView(), "Cherry") != null);
        // The card is taken as the title view's grandparent, and the cheer button is looked up
        // inside it.
        View card = (View) find(shown(MainFeedFragment.class).getView(), "Best tomato?").getParent().getParent();
        tap(card, R.id.cheer_button);
        // The cheer button's text showing 1 confirms the app updated, and the server's cheer_count
        // must then match.
        waitUntil("the cheer", () -> showsText(card.findViewById(R.id.cheer_button), "1"));
        assertEquals(1, post(postId).get("cheer_count").getAsInt());
        // Clicking Cherry casts the vote. Tally index 1 must reach 1 while Roma at index 0 stays
        // 0, and the post then reports show_poll_results as true.
        clickText(shown(MainFeedFragment.class).getView(), "Cherry");
        waitUntil("the vote", () -> tally(postId, 1) == 1);
        assertEquals(0, tally(postId, 0));
        assertTrue(post(postId).get("show_poll_results").getAsBoolean());
    }

    @Test
    public void rsvpCountsOnTheEvent() throws Exception
    {
        JsonObject event = new JsonObject();
        event.addProperty("type", "event");
        event.addProperty("title", "Seed swap");
        event.addProperty("rsvp_enabled", true);
        // starts_at is a week ahead, in the ISO-8601 form that Instant.toString gives, so the
        // event is upcoming.
        event.addProperty("starts_at", Instant.now().plus(Duration.ofDays(7)).toString());
        long postId = otherMembersPost(event);
        signUp("Eve", "eve@example.com", "secret1");
        waitUntil("the event in the feed", () -> shown(MainFeedFragment.class) != null
                && showsText(shown(MainFeedFragment.class).getView(), "Seed swap"));
        clickText(shown(MainFeedFragment.class).getView(), "Seed swap");
        String going = RuntimeEnvironment.getApplication().getString(R.string.going);
        waitUntil("the event's detail", () -> shown(FeedDetailFragment.class) != null
                && find(shown(FeedDetailFragment.class).getView(), going) != null);
        clickText(shown(FeedDetailFragment.class).getView(), going);
        // The local user's RSVP status turning to yes marks the request as done before the
        // server's rsvp_yes_count is read.
        waitUntil("the RSVP", () -> "yes".equals(User.current().getRsvpStatus(postId)));
        assertEquals(1, post(postId).get("rsvp_yes_count").getAsInt());
    }

    @Test
    public void profileTabShowsMyNameAndMyPosts() throws Exception
    {
        signUp("Fay", "fay@example.com", "secret1");
        // Fay's tip is posted over the API with her own auth, not through the composer, so the
        // profile tab must fetch it from the server to show it.
        call("POST", "networks/" + networkId + "/posts", CommandUtil.getUserAuth(), tip("Mulch the beds in May").toString());
        tap(controller.get().getWindow().getDecorView(), R.id.bottom_tab_profile);
        waitUntil("my profile tab", () -> shown(UserFragment.class) != null
                && showsText(shown(ProfileContainerFragment.class).getView(), "Fay Tester")
                && showsText(shown(ProfileContainerFragment.class).getView(), "Mulch the beds in May"));
        // The personal settings button on the profile tab must lead to the settings root.
        tap(shown(ProfileContainerFragment.class).getView(), R.id.personalSettingsButton);
        waitUntil("my personal settings", () -> shown(SettingsRootFragment.class) != null);
    }

    @Test
    public void editProfileSavesTheNewFirstName() throws Exception
    {
        signUp("Gus", "gus@example.com", "secret1");
        tap(controller.get().getWindow().getDecorView(), R.id.bottom_tab_profile);
        waitUntil("my profile tab", () -> shown(ProfileContainerFragment.class) != null
                && showsText(shown(ProfileContainerFragment.class).getView(), "Gus Tester"));
        tap(shown(ProfileContainerFragment.class).getView(), R.id.userProfileButton);
        String edit = RuntimeEnvironment.getApplication().getString(R.string.edit_profile);
        waitUntil("my profile", () -> shown(ProfileFragment.class) != null && find(shown(ProfileFragment.class).getView(), edit) != null);
        clickText(shown(ProfileFragment.class).getView(), edit);
        waitUntil("the edit form", () -> shown(ProfileEditFragment.class) != null
                && find(shown(ProfileEditFragment.class).getView(), "Gus") != null);
        ((EditText) find(shown(ProfileEditFragment.class).getView(), "Gus")).setText("Gustav");
        Dialog editor = FullScreenContainerDialog.getInstance().getDialog();    // left without saving: the edit is dropped
        // A back press, sent as key down then key up, on the editor's dialog brings up the
        // question of whether to save.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        String dontSave = text(R.string.dont_save);
        waitUntil("the save question", () -> dialogShowing(dontSave) != null);
        clickText(dialogShowing(dontSave).getView(), dontSave);
        waitUntil("the editor closed", () -> shown(ProfileEditFragment.class) == null);
        // Discarding leaves the stored first name as Gus.
        assertEquals("Gus", User.current().getFirstName());
        // The same edit is made a second time, and this time it is saved.
        waitUntil("my profile again", () -> shown(ProfileFragment.class) != null && find(shown(ProfileFragment.class).getView(), edit) != null);
        clickText(shown(ProfileFragment.class).getView(), edit);
        waitUntil("the edit form", () -> shown(ProfileEditFragment.class) != null
                && find(shown(ProfileEditFragment.class).getView(), "Gus") != null);
        ((EditText) find(shown(ProfileEditFragment.class).getView(), "Gus")).setText("Gustav");
        tap(FullScreenContainerDialog.getInstance().getView(), R.id.right_button);    // Save
        // isDirty turning false marks the save as finished before the server's first_name is read
        // back.
        waitUntil("the save", () -> !User.current().isDirty());
        assertEquals("Gustav", member(User.current().getId()).get("first_name").getAsString());
    }

    /** Taps Bea's name on her post in the feed, as a member opens her profile. */
    private ProfileFragment openBeasProfile() throws InterruptedException
    {
        waitUntil("Bea's post in the feed", () -> shown(MainFeedFragment.class) != null
                && find(shown(MainFeedFragment.class).getView(), "Bea Green") != null);
        clickText(shown(MainFeedFragment.class).getView(), "Bea Green");
        waitUntil("Bea's profile", () -> shown(ProfileFragment.class) != null
                && showsText(shown(ProfileFragment.class).getView(), "Bea Green"));
        // Returning the fragment lets callers reach its view, as the follow test does.
        return shown(ProfileFragment.class);
    }

    /**
     * Fetches a member's JSON with the auth from CommandUtil.getUserAuth(), and the tests call it
     * only after signUp.
     */
    private JsonObject member(long memberId) throws Exception
    {
        return call("GET", "networks/" + networkId + "/members/" + memberId, CommandUtil.getUserAuth(), null);
    }

    private JsonObject post(long postId) throws Exception
    {
        return call("GET", "networks/" + networkId + "/posts/" + postId, CommandUtil.getUserAuth(), null);
    }

    /**
     * Reads one choice's tally from a fresh copy of the post, where choice is the index in the
     * choices array. Any failure is rethrown as an unchecked AssertionError, so tally declares no
     * exceptions and can run inside the condition at the vote wait.
     */
    private long tally(long postId, int choice)
    {
        try
        {
            return post(postId).getAsJsonArray("choices").get(choice).getAsJsonObject().get("tally").getAsLong();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    private static JsonObject tip(String text)
    {
        JsonObject tip = new JsonObject();
        tip.addProperty("type", "tip");
        tip.addProperty("text", text);
        return tip;
    }

    /**
     * Set by otherMembersPost. The follow test reads beaId, and the cover test uses beaToken to
     * act as Bea.
     */
    private long beaId;
    private String beaToken;

    /** Bea signs up over the server's API, as the web app does, and posts there. */
    private long otherMembersPost(JsonObject post) throws Exception
    {
        // The app's access token authorizes creating Bea's account. The response carries her id
        // and user_token, and the token is then used to post as her.
        String appToken = appAccessToken();
        JsonObject bea = call("POST", "networks/" + networkId + "/current_user", "Bearer " + appToken,
                "{\"email\":\"bea@example.com\",\"password\":\"secret2\",\"first_name\":\"Bea\",\"last_name\":\"Green\"}");
        beaId = bea.get("id").getAsLong();
        beaToken = bea.get("user_token").getAsString();
        // Returns the new post's id, which tests pass to post() and tally().
        return call("POST", "networks/" + networkId + "/posts", "Bearer " + bea.get("user_token").getAsString(), post.toString()).get("id").getAsLong();
    }

    /** A cover image that can't be fetched leaves the profile without it, not stuck on its spinner. */
    @Test
    public void profileShowsAMemberWhoseCoverFailsToLoad() throws Exception
    {
        otherMembersPost(tip("Tomatoes are in"));
        // Bea's own token from otherMembersPost lets this PUT set her profile's
        // background_image_id before Ida signs up and opens the profile.
        call("PUT", "networks/" + networkId + "/current_user", "Bearer " + beaToken, "{\"background_image_id\":424242}");
        signUp("Ida", "ida@example.com", "secret1");
        // Her name showing on the profile is the whole check.
        openBeasProfile();
    }
}
