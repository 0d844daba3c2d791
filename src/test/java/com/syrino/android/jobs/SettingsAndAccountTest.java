package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrino.android.R;
import com.syrino.android.models.data.NotificationSetting;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.fragments.GroupsFragment;
import com.syrino.android.views.fragments.about.AboutCircleFragment;
import com.syrino.android.views.fragments.about.plans.InternalPlanAboutFragment;
import com.syrino.android.views.fragments.onboarding.search.SelectCommunityFragment;
import com.syrino.android.views.fragments.payment.PaymentConfirmFragment;
import com.syrino.android.views.fragments.settings.SettingsLeaveFragment;
import com.syrino.android.views.fragments.settings.SettingsPurchasesFragment;
import com.syrino.android.views.fragments.settings.SettingsRootFragment;
import com.syrino.android.views.fragments.settings.legacy.AccountFragment;
import com.syrino.android.views.fragments.settings.legacy.InfoFragment;
import com.syrino.android.views.fragments.settings.legacy.NotificationSettingFragment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screens, signing out, leaving, help, purchases and a refused purchase. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAccountTest extends AppHarness
{
    @Test
    public void appSettingsLinkShowsTheSettingsOfTheNetwork() throws Exception
    {
        signUp("Sam", "sam@example.org", "settings-1");
        // The app-settings link under the network's id must open the settings root, whose entries
        // include notifications, the network's name and sign out.
        openLink("community://spaces/" + networkId + "/app-settings");
        waitUntil("the settings screen", () -> shown(SettingsRootFragment.class) != null);
        View settings = shown(SettingsRootFragment.class).getView();
        waitUntil("its entries", () -> showsText(settings, text(R.string.notifications)) && showsText(settings, "Gardeners")
                && showsText(settings, text(R.string.sign_out)));
    }

    @Test
    public void notificationSettingChangeIsStoredByTheBackend() throws Exception
    {
        signUp("Nora", "nora@example.org", "settings-2");
        openSettings();
        clickText(shown(SettingsRootFragment.class).getView(), text(R.string.notifications));
        waitUntil("the notification settings", () -> shown(NotificationSettingFragment.class) != null);
        // the switch in the row of the "Cheers" setting; leaving the screen saves the change
        View row = (View) find(shown(NotificationSettingFragment.class).getView(), "Cheers").getParent();
        // The switch is looked up inside the row that holds the Cheers label, so the tap changes
        // that one setting and no other.
        tap(row, R.id.switch_view);
        controller.get().onBackPressed();
        // First waits for the app's own user to hold cheers as off, then reads what the backend
        // stored under the member's token.
        waitUntil("the saved setting", () -> !setting("cheers").getFlag());
        String stored = answer("GET", "current_user", CommandUtil.getUserAuth(), null).body();
        // Cheers is stored as false while comments stays true, which shows that only the tapped
        // switch changed.
        assertTrue(stored, stored.contains("{\"id\":\"cheers\",\"label\":\"Cheers\",\"value\":false}"));
        assertTrue(stored, stored.contains("{\"id\":\"comments\",\"label\":\"Comments on my posts\",\"value\":true}"));
    }

    @Test
    public void signOutReturnsToOnboardingAndEndsTheToken() throws Exception
    {
        signUp("Otto", "otto@example.org", "settings-3");
        // The token is kept before signing out so it can be tried against the backend afterwards.
        String token = CommandUtil.getUserAuth();
        openSettings();
        clickText(shown(SettingsRootFragment.class).getView(), text(R.string.sign_out));
        waitUntil("the network list", () -> shown(SelectCommunityFragment.class) != null);
        assertFalse(AppManager.getInstance().hasUserToken(networkId));
        // The old token is refused with 401, so signing out ended it on the server and not only on
        // the device.
        assertEquals(401, answer("GET", "current_user", token, null).statusCode());
    }

    @Test
    public void leavingTheNetworkDeletesTheMember() throws Exception
    {
        signUp("Lena", "lena@example.org", "settings-4");
        openSettings();
        clickText(shown(SettingsRootFragment.class).getView(), text(R.string.settings_account));
        waitUntil("the account screen", () -> shown(AccountFragment.class) != null);
        // The leave row opens a separate screen whose own leave button must be pressed to confirm.
        tap(shown(AccountFragment.class).getView(), R.id.leave_network_layout);
        waitUntil("the leave screen", () -> shown(SettingsLeaveFragment.class) != null
                && showsText(shown(SettingsLeaveFragment.class).getView(), text(R.string.leave_network)));
        clickText(shown(SettingsLeaveFragment.class).getView(), text(R.string.leave_network));
        waitUntil("the network list", () -> shown(SelectCommunityFragment.class) != null);
        // As with signing out, the app drops the network's user token and returns to the network
        // list.
        assertFalse(AppManager.getInstance().hasUserToken(networkId));
        // the member is gone: signing in with the same email and password is answered "no such member"
        assertEquals(417, answer("POST", "user_access_tokens", CommandUtil.getAppAuth(),
                               "{\"email\": \"lena@example.org\", \"password\": \"settings-4\"}").statusCode());
    }

    @Test
    public void purchasesShowWhatTheMemberBought() throws Exception
    {
        signUp("Pia", "pia@example.org", "settings-5");
        // A one-time bundle is added and marked paid for the member on the backend, and the app is
        // started again before the purchases screen is opened.
        long bundle = backend.addBundle(networkId, "Seed library", 1500, "one_time");
        backend.markPaid(User.current().getId(), bundle);
        relaunch();
        openSettings();
        clickText(shown(SettingsRootFragment.class).getView(), text(R.string.settings_purchases));
        waitUntil("the purchases screen", () -> shown(SettingsPurchasesFragment.class) != null);
        View purchases = shown(SettingsPurchasesFragment.class).getView();
        // The screen must show the one-time purchases heading together with the bundle's name.
        waitUntil("the bundle bought", () -> showsText(purchases, text(R.string.one_time_purchases))
                && showsText(purchases, "Seed library"));
    }

    @Test
    public void buyingABundleIsDeclinedWhileUnpaid() throws Exception
    {
        signUp("Hugo", "hugo@example.org", "settings-6");
        // A paid circle is sold through a one-time bundle, and the member has a card on file whose
        // last digits the confirmation screen must show.
        long circle = backend.addSpace(networkId, "circle", "Seed vault", "Heirloom seeds kept for members", "paid");
        long bundle = backend.addBundle(networkId, "Seed library", 1500, "one_time");
        backend.addProduct(bundle, circle);
        backend.addCard(User.current().getId(), "Visa", "4242");
        openDrawerItem("Circles");
        waitUntil("the paid circle", () -> shown(GroupsFragment.class) != null && showsText(shown(GroupsFragment.class).getView(), "Seed vault"));
        clickText(shown(GroupsFragment.class).getView(), "More details");
        waitUntil("the About page's buy button", () -> shown(AboutCircleFragment.class) != null
                && find(shown(AboutCircleFragment.class).getView(), text(R.string.choose_plan)) != null);
        clickText(shown(AboutCircleFragment.class).getView(), text(R.string.choose_plan));
        waitUntil("the bundle that sells it", () -> showsText(shown(AboutCircleFragment.class).getView(), "Seed library"));
        clickText(shown(AboutCircleFragment.class).getView(), text(R.string.view_plan));
        waitUntil("the plan's buy button", () -> shown(InternalPlanAboutFragment.class) != null
                && find(shown(InternalPlanAboutFragment.class).getView(), text(R.string.buy)) != null);
        clickText(shown(InternalPlanAboutFragment.class).getView(), text(R.string.buy));
        waitUntil("the confirmation with the card on file", () -> shown(PaymentConfirmFragment.class) != null
                && showsText(shown(PaymentConfirmFragment.class).getView(), "4242")
                && find(shown(PaymentConfirmFragment.class).getView(), text(R.string.confirm_purchase)) != null);
        clickText(shown(PaymentConfirmFragment.class).getView(), text(R.string.confirm_purchase));
        // The decline reaches the member as a small dialog carrying the backend's message.
        waitUntil("the declined payment", () -> shown(SmallDialog.class) != null
                && showsText(shown(SmallDialog.class).getView(), "The payment was declined"));
        // After the decline the bundle isn't recorded as acquired, and the confirmation screen is
        // still shown.
        assertFalse(User.current().hasAcquiredBundle(bundle));
        assertTrue(shown(PaymentConfirmFragment.class) != null);
    }

    @Test
    public void helpCenterRowOpensTheHelpPageInTheBrowser() throws Exception
    {
        signUp("Olga", "olga@example.org", "settings-9");
        openSettings();
        clickText(shown(SettingsRootFragment.class).getView(), text(R.string.settings_feedback_and_info));
        waitUntil("the info screen", () -> shown(InfoFragment.class) != null);
        clickText(shown(InfoFragment.class).getView(), text(R.string.layout_word_help_center));
        // The help center row starts an activity, read here from the application's shadow, and
        // that activity must be a VIEW intent such as a browser handles.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
    }

    private void openSettings() throws InterruptedException
    {
        // The settings entry is found in the drawer by the string resource's text, not by a fixed
        // word.
        openDrawerItem(text(R.string.personal_settings));
        waitUntil("the settings screen", () -> shown(SettingsRootFragment.class) != null);
    }

    private static NotificationSetting setting(String id)
    {
        // Searches the current user's notification settings by id. A missing id fails the test
        // with an AssertionError instead of returning null.
        for (NotificationSetting setting : User.current().getNotificationSettings())
        {
            if (setting.getId().equals(id))
            {
                return setting;
            }
        }
        throw new AssertionError("no setting " + id);
    }

    /** The backend's answer to a call with that authorisation, as another device of the member makes it. */
    private HttpResponse<String> answer(String method, String path, String auth, String body) throws Exception
    {
        // The path is resolved against the server_url resource under networks/ and the network id.
        // A null body sends none, and the whole response is returned so a test can read the status
        // code as well as the body.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(text(R.string.server_url)).resolve("networks/" + networkId + "/" + path))
                .header("Authorization", auth)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build(), HttpResponse.BodyHandlers.ofString());
    }
}
