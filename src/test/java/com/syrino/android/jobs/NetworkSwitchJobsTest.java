/*
 * Checks switching between networks saved on the device, that a network signed out of still shows
 * at launch, and that a locale-change broadcast makes the app fetch the network and the member
 * again. The first test plants a second network's token straight into the app's shared preferences
 * under the key the app keeps its tokens in, then relaunches so the app loads it. The other tests
 * change state on the server or on the device behind the app's back, and then wait for the screens
 * to catch up.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrino.android.R;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.drawer.pages.SwitcherPageFragment;
import com.syrino.android.views.fragments.onboarding.search.SelectCommunityFragment;
import com.syrino.android.views.fragments.onboarding.signin.SignInEmailFragment;
import com.syrino.android.views.fragments.settings.SettingsRootFragment;

import java.time.Instant;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A member of two networks picks the other saved one, a network signed out of stays saved; a change of the system's locale loads the network again. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSwitchJobsTest extends AppHarness
{
    @Test
    public void pickingTheOtherSavedNetworkShowsItsFeed() throws Exception
    {
        signUp("Ann", "ann@example.org", "secret1");
        long beekeepers = backend.addNetwork("Beekeepers");
        // the member signed up to Beekeepers on this device before (with this installation's app token)
        String token = call("POST", "networks/" + beekeepers + "/current_user", CommandUtil.getAppAuth(),
                "{\"email\":\"ann@example.org\",\"password\":\"secret1\",\"first_name\":\"Ann\"}").get("user_token").getAsString();
        call("POST", "networks/" + beekeepers + "/posts", "Bearer " + token, "{\"type\":\"tip\",\"text\":\"Hives wake in March\"}");
        // the app keeps that token beside Gardeners'
        Context app = RuntimeEnvironment.getApplication();
        // The preferences file is the one named after the package, where the test expects the app
        // to keep its tokens.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // The stored value is a JSON object mapping each network id, as a string, to that
        // network's user token; when the key is absent, {} is parsed so the add below still works.
        JsonObject tokens = new JsonParser().parse(prefs.getString("pref_user_token_v2", "{}")).getAsJsonObject();
        tokens.addProperty(Long.toString(beekeepers), token);
        // commit writes synchronously, so the new token is stored before the relaunch reads it,
        // which apply would not guarantee.
        prefs.edit().putString("pref_user_token_v2", tokens.toString()).commit();
        // Only a relaunch makes the app read the edited preferences and list the second network in
        // the switcher.
        relaunch();
        openDrawerItem("Switch networks");
        waitUntil("the saved networks", () -> shown(SwitcherPageFragment.class) != null
                && find(shown(SwitcherPageFragment.class).getView(), "Beekeepers") != null);
        clickText(shown(SwitcherPageFragment.class).getView(), "Beekeepers");
        waitUntil("the Beekeepers' feed", () -> shown(MainFeedFragment.class) != null
                && showsText(shown(MainFeedFragment.class).getView(), "Hives wake in March"));
        // The current community must follow the pick as well, not just the feed that shows.
        assertEquals(beekeepers, Community.current().getId());
        View drawer = controller.get().findViewById(R.id.drawer_layout);
        // computeScroll steps the drawer's closing slide on every poll, since nothing else
        // advances the animation in the test, and the drawer would otherwise keep reporting itself
        // open.
        waitUntil("the drawer closed", () -> { drawer.computeScroll(); return !controller.get().isDrawerOpen(); });
    }

    @Test
    public void aNetworkSignedOutOfStaysInTheLaunchList() throws Exception
    {
        signUp("Bea", "bea@example.org", "secret1");
        openDrawerItem(text(R.string.personal_settings));
        waitUntil("the settings screen", () -> shown(SettingsRootFragment.class) != null);
        clickText(shown(SettingsRootFragment.class).getView(), text(R.string.sign_out));
        waitUntil("the network list", () -> shown(SelectCommunityFragment.class) != null);
        // Relaunching after the sign-out checks that the network is kept across a cold start, not
        // just in memory.
        relaunch();
        waitUntil("Gardeners in the launch list", () -> shown(SelectCommunityFragment.class) != null
                && showsText(shown(SelectCommunityFragment.class).getView(), "Gardeners"));
        clickText(shown(SelectCommunityFragment.class).getView(), "Gardeners");
        // Tapping the kept network leads to its email sign-in, not to sign-up.
        waitUntil("its sign-in", () -> shown(SignInEmailFragment.class) != null);
    }

    @Test
    public void aLocaleChangeLoadsTheNetworkAndMemberAgain() throws Exception
    {
        signUp("Ann", "ann@example.org", "secret1");
        waitUntil("the main feed", () -> shown(MainFeedFragment.class) != null);
        // meanwhile, on the server: the network signs in through its identity provider, the member renamed on the web
        backend.makeSso(networkId, "Campus ID");
        call("PUT", "networks/" + networkId + "/current_user", CommandUtil.getUserAuth(), "{\"first_name\":\"Annabel\"}");
        // The device zone is saved so the finally block can restore it, or later tests in the same
        // JVM would run in the changed zone.
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));    // the device is away from UTC
        try
        {
            // Only the broadcast is sent and the locale itself stays unchanged, so this tests the
            // app's reaction to the intent alone.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            // All three must hold at once: the SSO flag and the new first name can only come from
            // fresh fetches of the network and the member.
            waitUntil("the network and member fetched again", () -> Community.current().isSSO()
                    && "Annabel".equals(User.current().getFirstName()) && shown(MainFeedFragment.class) != null);
            // server times still read as UTC
            assertEquals(Instant.parse("2026-05-01T09:30:00Z").toEpochMilli(), TimeKeeper.parseISO8601("2026-05-01T09:30:00Z").getTime());
        }
        finally
        {
            TimeZone.setDefault(deviceZone);
        }
    }
}
