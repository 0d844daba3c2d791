/*
 * Robolectric tests that drive the app through its account screens. Calls on backend set up the
 * server's state. Taps and typing go to the views of the fragment that shown finds. waitUntil
 * polls until the named screen or condition holds, and only then does the next step run. Each test
 * ends by asserting on the current User or Community, or on what the server reports. Several tests
 * call relaunch after a server-side change to see how a fresh launch handles it.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.syrino.android.R;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.views.fragments.utility.ErrorFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.onboarding.common.AccountActionFragment;
import com.syrino.android.views.fragments.onboarding.common.ChooserFragment;
import com.syrino.android.views.fragments.onboarding.common.VerifyEmailPopup;
import com.syrino.android.views.fragments.onboarding.signin.ConfirmEmailFragment;
import com.syrino.android.views.fragments.onboarding.signin.EnterPasswordFragment;
import com.syrino.android.views.fragments.onboarding.signin.ForgotPasswordFragment;
import com.syrino.android.views.fragments.onboarding.signin.SignInEmailFragment;
import com.syrino.android.views.fragments.settings.SettingsRootFragment;
import com.syrino.android.views.fragments.settings.StrictPrivacyFragment;
import com.syrino.android.views.fragments.settings.legacy.InfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing in through the confirmation mail, joining by an invite,
 * rejoining after a removal, accepting the privacy policy, the maintenance screen and the
 * configuration's help and policy links.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppHarness
{
    /**
     * The member already has a password, so the email screen leads to the password screen, and its
     * forgot button starts the mail flow.
     */
    @Test
    public void forgottenPasswordSignsInThroughTheConfirmationMail() throws Exception
    {
        // The address and password given here are the ones the member signs in with at the end.
        backend.addSignedUpMember(networkId, "mary@example.org", "forgotten-1");
        openNetworkToSignIn();
        typeInto(shown(SignInEmailFragment.class).getView(), 0, "mary@example.org");
        shown(SignInEmailFragment.class).getView().findViewById(R.id.next_layout).performClick();
        waitUntil("the password screen", () -> shown(EnterPasswordFragment.class) != null);
        shown(EnterPasswordFragment.class).getView().findViewById(R.id.forgot_button).performClick();
        waitUntil("the forgotten password screen", () -> shown(ForgotPasswordFragment.class) != null);
        shown(ForgotPasswordFragment.class).getView().findViewById(R.id.next_layout).performClick();

        // The popup's verify button must be found before it is clicked further down.
        waitUntil("the mail sent and the popup", () -> shown(ConfirmEmailFragment.class) != null
                && shown(VerifyEmailPopup.class) != null && find(shown(VerifyEmailPopup.class).getView(), text(R.string.verify)) != null);
        // Sending the mail on its own does not sign the member in.
        assertFalse(AppManager.getInstance().hasUserToken(networkId));
        // The address is confirmed on the server before the tap, so tapping verify finds it
        // confirmed and leads to the main screen.
        backend.confirmEmail(networkId, "mary@example.org");
        clickText(shown(VerifyEmailPopup.class).getView(), text(R.string.verify));
        waitUntil("the member signed in", () -> shown(MainFragment.class) != null && AppManager.getInstance().hasCurrentUser());
        assertEquals("mary@example.org", User.current().getEmail());
    }

    @Test
    public void anInviteLinkSkipsThePaymentOfAPaidNetwork() throws Exception
    {
        // A price of 900 per month makes the network paid, and the invite is expected to waive the
        // payment.
        backend.makePaid(networkId, 900, "month");
        String invite = backend.addInvite(networkId, true);
        // Waiting for the chooser lets the first launch finish before the link arrives.
        waitUntil("the chooser", () -> shown(ChooserFragment.class) != null);
        // The link reaches the running activity as a new intent, delivered between pause and
        // resume, the way a tapped deep link would.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("community://spaces/" + networkId + "?invite_token=" + invite))).resume();
        fillInSignUp("Ivy", "Invited", "ivy@example.org", "invited-1");

        waitUntil("the member in the paid network", () -> shown(MainFragment.class) != null && AppManager.getInstance().hasCurrentUser());
        // The network is still paid, yet the invited member owes nothing.
        assertTrue(Community.current().isPaid());
        assertFalse(User.current().getNeedsToPay());
    }

    @Test
    public void aMemberWhoSignsUpThroughAReferralLinkIsCountedForTheReferrer() throws Exception
    {
        // The id returned for the referrer is what the referral link carries as its token.
        long referrer = backend.addSignedUpMember(networkId, "wangari@example.org", "referrer-1");
        waitUntil("the chooser", () -> shown(ChooserFragment.class) != null);    // the first launch done
        openLink("community://spaces/" + networkId + "?referral_token=" + referrer);
        fillInSignUp("Rex", "Referred", "rex@example.org", "referred-1");
        waitUntil("the member signed in", () -> shown(MainFragment.class) != null && AppManager.getInstance().hasCurrentUser());

        // Signs in as the referrer directly through the API, using the app's token, to read the
        // referrer's own counters.
        String auth = "Bearer " + call("POST", "networks/" + networkId + "/user_access_tokens", "Bearer " + appAccessToken(),
                "{\"email\":\"wangari@example.org\",\"password\":\"referrer-1\"}").get("token").getAsString();
        // Exactly one member was referred, and the next line checks it is the one signed up above.
        assertEquals(1, call("GET", "networks/" + networkId + "/current_user", auth, null).get("referral_count").getAsInt());
        assertTrue(call("GET", "networks/" + networkId + "/current_user/referred_members", auth, null).toString().contains("Rex"));
    }

    @Test
    public void aRemovedMemberRejoinsThePublicNetwork() throws Exception
    {
        signUp("Rita", "rita@example.org", "removed-1");
        // The member is marked removed only on the server; the relaunch is what lets the app learn
        // of it.
        backend.setAccountState(User.current().getId(), "removed");
        relaunch();
        waitUntil("the removed account screen", () -> shown(AccountActionFragment.class) != null
                && showsText(shown(AccountActionFragment.class).getView(), "You were removed from Gardeners."));
        clickText(shown(AccountActionFragment.class).getView(), text(R.string.rejoin));

        waitUntil("the member back in", () -> shown(MainFragment.class) != null);
        // The member is back in and no longer flagged as removed.
        assertTrue(User.current().isMember() && !User.current().isRemoved());
    }

    @Test
    public void strictPrivacyIsAcceptedOnceAndStored() throws Exception
    {
        // The first launch is allowed to finish and then relaunched, so the signup below runs on a
        // launch with strict privacy in force.
        backend.useStrictPrivacy();
        waitUntil("the chooser", () -> shown(ChooserFragment.class) != null);    // the first launch done
        relaunch();
        signUp("Pat", "pat@example.org", "privacy-1");
        waitUntil("the privacy policy", () -> shown(StrictPrivacyFragment.class) != null
                && find(shown(StrictPrivacyFragment.class).getView(), text(R.string.agree_and_continue)) != null);
        assertTrue(showsText(shown(StrictPrivacyFragment.class).getView(), "the Privacy Policy and the rules of this network."));
        // the button shows greyed until the terms are checked
        TextView agree = (TextView) find(shown(StrictPrivacyFragment.class).getView(), text(R.string.agree_and_continue));
        // The text color while the terms are still unchecked.
        int greyed = agree.getCurrentTextColor();
        shown(StrictPrivacyFragment.class).getView().findViewById(R.id.checkbox_icon).performClick();
        // Checking the terms must raise the text's alpha, which takes the greyed look off the
        // button.
        assertTrue(Color.alpha(greyed) < Color.alpha(agree.getCurrentTextColor()));
        clickText(shown(StrictPrivacyFragment.class).getView(), text(R.string.agree_and_continue));
        waitUntil("the policy accepted", () -> shown(StrictPrivacyFragment.class) == null && shown(MainFragment.class) != null);

        // A second launch must not ask again, because the acceptance is stored for the member.
        relaunch();
        waitUntil("the main screen", () -> shown(MainFragment.class) != null);
        assertTrue(User.current().hasAcceptedPrivacyPolicy());
        assertTrue(shown(StrictPrivacyFragment.class) == null);
    }

    @Test
    public void maintenanceShowsTheServersMessage() throws Exception
    {
        signUp("Max", "max@example.org", "maintenance-1");
        // The message set on the server after signup must appear word for word on the error screen
        // after the relaunch.
        backend.setMaintenance("Back at noon, after the upgrade.");
        relaunch();
        waitUntil("the maintenance screen", () -> shown(ErrorFragment.class) != null
                && showsText(shown(ErrorFragment.class).getView(), "Back at noon, after the upgrade."));
    }

    @Test
    public void feedbackAndInfoRowsOpenTheConfiguredPages() throws Exception
    {
        signUp("Ines", "ines@example.org", "info-1");
        openDrawerItem(text(R.string.personal_settings));
        waitUntil("the settings screen", () -> shown(SettingsRootFragment.class) != null
                && showsText(shown(SettingsRootFragment.class).getView(), text(R.string.settings_feedback_and_info)));
        clickText(shown(SettingsRootFragment.class).getView(), text(R.string.settings_feedback_and_info));
        waitUntil("the info screen", () -> shown(InfoFragment.class) != null);
        View info = shown(InfoFragment.class).getView();
        // Rows and pages are paired by index.
        int[] rows = {R.id.help_center_layout, R.id.privacy_policy_layout, R.id.terms_of_use_layout, R.id.report_problem_layout};
        String[] pages = {"help", "privacy", "terms", "report-a-problem"};
        for (int i = 0; i < rows.length; i++)
        {
            tap(info, rows[i]);
            // A one-element array, because the lambda below can capture only effectively final
            // locals but has to hand back the intent.
            Intent[] browser = {null};
            // getNextStartedActivity removes the intent it returns, so each loop step sees only
            // the activity its own tap started.
            waitUntil("the browser", () -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            // Each row must open its matching page path under the configured base address as a
            // view intent.
            assertEquals("https://community.localhost/" + pages[i], browser[0].getDataString());
        }
    }
}
