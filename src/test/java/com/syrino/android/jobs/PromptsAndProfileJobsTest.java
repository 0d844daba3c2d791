/*
 * Drives the app under Robolectric through prompts shown in the feed or as dialogs and through
 * profile and account settings, and checks each outcome on screen and through the backend API.
 * Backend state such as features, prompts, segments, topics and single sign-on is set through
 * backend. relaunch is called where the app has to read that state again as it starts. me and
 * meQuietly call the API as the signed-in member, and meQuietly turns a failure into null so it
 * can sit inside a waitUntil condition. refreshUntil refreshes the feed while waiting, and the
 * view helpers climb from a found text to its list row or clickable badge.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.syrino.android.R;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.SearchLocationFragment;
import com.syrino.android.views.fragments.SearchSegmentFragment;
import com.syrino.android.views.fragments.navigation.ProfileContainerFragment;
import com.syrino.android.views.fragments.profile.ProfileEditFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.fragments.settings.SettingsRootFragment;
import com.syrino.android.views.fragments.settings.legacy.AccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A profile prompt in the feed, the rating prompt, location and profession, hiding a topic, syncing an SSO profile. */
@RunWith(RobolectricTestRunner.class)
public class PromptsAndProfileJobsTest extends AppHarness
{
    @Test
    public void profilePromptDismissedForGoodLeavesTheFeed() throws Exception
    {
        // Two prompts are added and only bio is dismissed, so the avatar prompt must still be in
        // the feed afterwards.
        backend.addProfilePrompts(networkId, "bio", "avatar");
        signUp("Ann", "ada@example.org", "secret1");
        waitUntil("the bio prompt", () -> shown(MainFeedFragment.class) != null && showsText(shown(MainFeedFragment.class).getView(), "Add a short bio"));
        tap(cardHolding("Add a short bio"), R.id.builder_dismiss_prompt_button);
        // The dismiss menu is recognised by its stop-showing option, and that same option is then
        // clicked inside it.
        waitUntil("the dismiss menu", () -> dialogShowing(text(R.string.stop_showing_this)) != null);
        clickText(dialogShowing(text(R.string.stop_showing_this)).getView(), text(R.string.stop_showing_this));
        waitUntil("the prompt gone", () -> !showsText(shown(MainFeedFragment.class).getView(), "Add a short bio"));
        // The feed's JSON must lose the bio prompt's item and keep the avatar's, which shows the
        // dismissal was stored on the server and not only applied on screen.
        String feed = me("GET", "spaces/" + networkId + "/feed").toString();
        assertFalse(feed.contains("profile_builder_bio"));
        assertTrue(feed.contains("profile_builder_avatar"));
    }

    @Test
    public void ratingPromptOpensTheStorePage() throws Exception
    {
        signUp("Ann", "ida@example.org", "secret1");
        long post = me("POST", "posts", "{\"type\":\"tip\",\"text\":\"First peas\"}").get("id").getAsLong();
        // Another member, created over the API, cheers the member's own post.
        call("POST", "networks/" + networkId + "/posts/" + post + "/cheers", "Bearer " + otherMember(), null);
        // what the rule engine counted on this device before: ten starts on three days
        Context app = RuntimeEnvironment.getApplication();
        // The preferences file is named after the package; commit writes before it returns, so the
        // values are in place when relaunch starts the app.
        app.getSharedPreferences(app.getPackageName() + ".irr_default_rule_engine", Context.MODE_PRIVATE).edit()
           .putInt("app_starts", 10).putInt("distinct_days", 3).commit();
        relaunch();
        // The newest dialog must be showing and must hold the question about enjoying the app.
        waitUntil("the question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.enjoying_app)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer leads to the rating request, which is checked on the newest dialog.
        waitUntil("the rating request", () -> showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.rate_app_store)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it found, because a local captured
        // by a lambda must be effectively final.
        Intent[] store = {null};
        waitUntil("the store page", () -> (store[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        assertEquals("market://details?id=" + app.getPackageName(), store[0].getDataString());
        // After the rating the review rule engine no longer evaluates to true.
        assertFalse(controller.get().getReviewRuleEngine().evaluate());
    }

    @Test
    public void locationAndProfessionPickedInTheEditorAreSaved() throws Exception
    {
        backend.enableFeatures(networkId, "location", "segments");
        // The id of the new segment, compared at the end with the id of the member's
        // primary_segment.
        long botanist = backend.addSegment(networkId, "Botanist");
        signUp("Ann", "mary@example.org", "secret1");
        relaunch();    // the app reads the network's features as it starts
        waitUntil("the main feed", () -> shown(MainFeedFragment.class) != null);
        tap(controller.get().getWindow().getDecorView(), R.id.bottom_tab_profile);
        waitUntil("my profile tab", () -> shown(ProfileContainerFragment.class) != null
                && shown(ProfileContainerFragment.class).getView().findViewById(R.id.userProfileButton).isShown());
        tap(shown(ProfileContainerFragment.class).getView(), R.id.userProfileButton);
        waitUntil("the own profile", () -> shown(ProfileFragment.class) != null && showsText(shown(ProfileFragment.class).getView(), "Edit profile"));
        clickText(shown(ProfileFragment.class).getView(), "Edit profile");
        // The profession group's title is the network's own segment silo name, read from
        // Community.current and not written in the test.
        String profession = Community.current().getSegmentSiloName();
        waitUntil("the profession", () -> shown(ProfileEditFragment.class) != null && showsText(shown(ProfileEditFragment.class).getView(), profession));
        tap(badgeUnder(shown(ProfileEditFragment.class).getView(), profession));
        waitUntil("the professions", () -> shown(SearchSegmentFragment.class) != null && showsText(shown(SearchSegmentFragment.class).getView(), "Botanist"));
        clickText(shown(SearchSegmentFragment.class).getView(), "Botanist");
        waitUntil("the editor again", () -> shown(SearchSegmentFragment.class) == null && shown(ProfileEditFragment.class) != null
                && find(shown(ProfileEditFragment.class).getView(), text(R.string.location)) != null);
        tap(badgeUnder(shown(ProfileEditFragment.class).getView(), text(R.string.location)));
        waitUntil("the places", () -> shown(SearchLocationFragment.class) != null && showsText(shown(SearchLocationFragment.class).getView(), "Lisbon"));
        clickText(shown(SearchLocationFragment.class).getView(), "Lisbon");
        // SAVE sits in the full-screen dialog around the editor, so that dialog's view is checked
        // apart from the editor fragment's; the editor must also show Lisbon again.
        waitUntil("the editor's Save, the form filled again", () -> shown(SearchLocationFragment.class) == null && showsText(FullScreenContainerDialog.getInstance().getView(), "SAVE")
                && shown(ProfileEditFragment.class) != null && showsText(shown(ProfileEditFragment.class).getView(), "Lisbon"));
        tap(FullScreenContainerDialog.getInstance().getView(), R.id.right_button_view);
        waitUntil("the place and profession saved", () -> {
            // null while the API call fails, which keeps the wait going instead of failing the
            // test.
            JsonObject member = meQuietly();
            // isJsonObject guards the getAsJsonObject call that follows.
            return member != null && member.toString().contains("\"location\":\"Lisbon\"") && member.get("primary_segment").isJsonObject()
                    && member.getAsJsonObject("primary_segment").get("id").getAsLong() == botanist;
        });
        relaunch();
        // After relaunch the current user is read again and must carry exactly latitude 38.72 and
        // longitude -9.14, since the doubles are compared with ==.
        waitUntil("the member read again, placed in Lisbon", () -> shown(MainFeedFragment.class) != null
                && User.current().getLatitude() == 38.72 && User.current().getLongitude() == -9.14);
    }

    /** A tall screen, where both posts of the feed show at once. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void hiddenTopicsPostsLeaveTheFeed() throws Exception
    {
        // The topic's id goes into the first post's tags and is used later to check the blacklist.
        long topic = backend.addSpace(networkId, "topic", "Compost", "Heaps and bins", "public");
        signUp("Ann", "rachel@example.org", "secret1");
        me("POST", "posts", "{\"type\":\"tip\",\"text\":\"Turn the heap weekly\",\"tags\":[{\"id\":" + topic + ",\"type\":\"Topic\",\"name\":\"Compost\"}]}");
        me("POST", "posts", "{\"type\":\"tip\",\"text\":\"Water at dawn\"}");
        refreshUntil("both posts", () -> showsText(shown(MainFeedFragment.class).getView(), "Turn the heap weekly")
                && showsText(shown(MainFeedFragment.class).getView(), "Water at dawn"));
        tap(cardHolding("Turn the heap weekly"), R.id.more_button);
        // The post's menu is recognised by its hide-topic option, and the confirmation that
        // follows by its Hide button.
        waitUntil("the post's menu", () -> dialogShowing(text(R.string.hide_topic)) != null);
        clickText(dialogShowing(text(R.string.hide_topic)).getView(), text(R.string.hide_topic));
        waitUntil("the confirmation", () -> dialogShowing(text(R.string.hide)) != null);
        clickText(dialogShowing(text(R.string.hide)).getView(), text(R.string.hide));
        // The topic counts as hidden once the current user records it as blacklisted and the menu
        // is closed.
        waitUntil("the topic hidden", () -> User.current().hasBlacklistedTopic(topic) && dialogShowing(text(R.string.hide_topic)) == null);
        // The untagged post must show and the tagged one must not, so an empty feed does not pass.
        refreshUntil("the feed without the topic's post", () -> showsText(shown(MainFeedFragment.class).getView(), "Water at dawn")
                && !showsText(shown(MainFeedFragment.class).getView(), "Turn the heap weekly"));
        assertFalse(me("GET", "spaces/" + networkId + "/feed").toString().contains("Turn the heap weekly"));
    }

    @Test
    public void ssoSyncTakesTheProvidersProfile() throws Exception
    {
        signUp("Ann", "kim@example.org", "secret1");
        // Single sign-on is turned on after sign-up, with a provider profile stored for this
        // member's id; relaunch makes the app read it.
        backend.makeSso(networkId, "Campus ID");
        backend.setSsoProfile(User.current().getId(), "Annabel", "Kim", "kim@campus.example.org");
        relaunch();
        openDrawerItem(text(R.string.personal_settings));
        waitUntil("the settings screen", () -> shown(SettingsRootFragment.class) != null
                && showsText(shown(SettingsRootFragment.class).getView(), text(R.string.settings_account)));
        clickText(shown(SettingsRootFragment.class).getView(), text(R.string.settings_account));
        waitUntil("the account screen", () -> shown(AccountFragment.class) != null);
        assertTrue(showsText(shown(AccountFragment.class).getView(), "Sync with Campus ID"));
        assertTrue(showsText(shown(AccountFragment.class).getView().findViewById(R.id.sso_email_layout), text(R.string.change_email)));
        tap(shown(AccountFragment.class).getView(), R.id.sync_sso_layout);
        // The name is checked on the local user and the email on the server.
        waitUntil("the synced profile", () -> showsText(shown(AccountFragment.class).getView(), text(R.string.synced)));
        assertEquals("Annabel Kim", User.current().getFullName());
        assertEquals("kim@campus.example.org", me("GET", "current_user").get("email").getAsString());
    }

    @Test
    public void suggestedMembersCardFollowsTheTappedFace() throws Exception
    {
        backend.addSuggestedMembersPrompt(networkId);
        // Six more members are signed up; the wait below needs a shown avatar_6.
        for (String name : new String[] {"bea", "cal", "dot", "eve", "fay", "gus"})
        {
            backend.addSignedUpMember(networkId, name + "@example.org", "secret1");
        }
        signUp("Ann", "zoe@example.org", "secret1");
        waitUntil("the suggested members", () -> shown(MainFeedFragment.class) != null
                && shownWithId(shown(MainFeedFragment.class).getView(), R.id.avatar_6) != null);
        View card = shownWithId(shown(MainFeedFragment.class).getView(), R.id.face_explore_layout);
        // avatar_2 is the face whose name must then read cal.
        tap(card, R.id.avatar_2);
        waitUntil("the member's name and Follow", () -> showsText(card.findViewById(R.id.detail_layout), "cal")
                && find(card.findViewById(R.id.action_layout), text(R.string.follow)) != null);
        tap(card, R.id.action_button);
        waitUntil("the member followed", () -> showsText(card.findViewById(R.id.action_layout), text(R.string.say_hello)));
        // The tapped face's tag holds its MemberData, whose id is then looked for in the followed
        // list.
        long cal = ((MemberData) card.findViewById(R.id.avatar_2).getTag()).id;
        waitUntil("the follow saved", () -> {
            JsonObject follows = meQuietly("members/" + User.current().getId() + "/followed_members");
            // The comma after the id keeps an id such as 12 from matching 123.
            return follows != null && follows.toString().contains("\"id\":" + cal + ",");
        });
    }

    /** Refreshes the feed, as pulling it down does, until the condition holds. */
    private void refreshUntil(String what, java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        // tick counts checks made while the feed is shown, and a refresh runs when the count
        // before the increment is a multiple of 40, so on checks 0, 40, 80 and so on, not on every
        // check.
        int[] tick = {0};
        waitUntil(what, () -> {
            if (shown(MainFeedFragment.class) != null && tick[0]++ % 40 == 0)
            {
                pullToRefresh(shown(MainFeedFragment.class).getView().findViewById(R.id.pull_refresh_layout));
            }
            return shown(MainFeedFragment.class) != null && condition.getAsBoolean();
        });
    }

    /** The first badge of the editor's group under that title. */
    private static View badgeUnder(View editor, String title)
    {
        // Climbs from the title's view until the group holds a clickable view, then returns the
        // first one that first finds in it.
        View group = find(editor, title);
        while (clickableIn(group) == null)
        {
            group = (View) group.getParent();
        }
        return clickableIn(group);
    }

    /** The feed's card (its list row) that shows the text. */
    private View cardHolding(String text)
    {
        // Searches from the feed fragment's view, and only a RecyclerView parent marks the row, so
        // the text must be in the feed's list.
        View card = find(shown(MainFeedFragment.class).getView(), text);
        while (!(card.getParent() instanceof RecyclerView))
        {
            card = (View) card.getParent();
        }
        return card;
    }

    private static View shownWithId(View view, int id)
    {
        // The view must be shown as well as carry the id, so a view with that id that is not on
        // screen does not count.
        return first(view, v -> v.getId() == id && v.isShown());
    }

    private static View clickableIn(View group)
    {
        return first(group, View::hasOnClickListeners);
    }

    /** Another member signs up over the API, as another member's app would; returns its token. */
    private String otherMember() throws Exception
    {
        // Uses the app's access token to create a member with a fixed email and returns that
        // member's user_token.
        return call("POST", "networks/" + networkId + "/current_user", "Bearer " + appAccessToken(),
                "{\"email\":\"bea@example.com\",\"password\":\"secret2\",\"first_name\":\"Bea\",\"last_name\":\"Stone\"}")
                .get("user_token").getAsString();
    }

    private JsonObject me(String method, String path, String... body) throws Exception
    {
        return call(method, "networks/" + networkId + "/" + path, CommandUtil.getUserAuth(), body.length > 0 ? body[0] : null);
    }

    private JsonObject meQuietly(String... path)
    {
        try
        {
            // Without an argument the member's own current_user is read; any exception becomes
            // null.
            return me("GET", path.length > 0 ? path[0] : "current_user");
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
