/*
 * Robolectric tests for sign-in through a network's SSO provider and LinkedIn, the location step
 * of onboarding, a removed member of a paid network, and feed impression analytics. The two
 * sign-in tests open the provider page in a dialog's WebView, read the URL it loaded, and play the
 * provider's part by handing a redirect URL to that WebView's client. Backend calls seed each
 * network state before the UI is driven. The outcome is then checked through AppManager tokens,
 * User.current(), the screen shown, or the analytics events the backend recorded.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.LinkedInDialog;
import com.syrino.android.views.dialogs.SSODialog;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.onboarding.common.LocationFragment;
import com.syrino.android.views.fragments.onboarding.common.PlanSelectionFragment;
import com.syrino.android.views.fragments.onboarding.signin.SignInEmailFragment;
import com.syrino.android.views.fragments.onboarding.signin.SignInSsoFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing in through the network's identity provider, the location
 * step of onboarding, LinkedIn's sign-in, a member removed from a paid network, and the
 * impressions of the feed's cards.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLocationAndCardJobsTest extends AppHarness
{
    @Test
    public void ssoSignInResolvesTheProvidersTokenToTheMember() throws Exception
    {
        // The provider name given here, "Garden ID", is the text the SSO button must show.
        backend.makeSso(networkId, "Garden ID");
        // sam's id is kept both to obtain that member's access token and to check who ends up
        // signed in.
        long sam = backend.addSignedUpMember(networkId, "sam@example.org", "sso-12345");
        findNetwork("Gardeners");
        waitUntil("the SSO screen", () -> shown(SignInSsoFragment.class) != null
                && showsText(shown(SignInSsoFragment.class).getView(), "Sign in with Garden ID"));
        tap(shown(SignInSsoFragment.class).getView(), R.id.sso_sign_in_button);
        waitUntil("the provider's page", () -> shown(SSODialog.class) != null && shown(SSODialog.class).getView() != null);
        WebView page = shown(SSODialog.class).getView().findViewById(R.id.sso_web_view);
        // The shadow's last loaded URL is the page the dialog opened, and its path must be the
        // network's SSO sign-in path.
        Uri authLink = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/spaces/" + networkId + "/sso/sign_in", authLink.getPath());

        // the provider's part: Sam signs in there and the page is sent on with the token it issued
        String redirect = authLink.buildUpon().path("/sso/done").appendQueryParameter("muat", backend.mobileUserAccessToken(sam)).toString();
        // Hands the redirect to the dialog's WebViewClient directly, as the WebView would when the
        // page navigated.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        // The id check shows that the token resolved to sam and not to some other member.
        waitUntil("Sam signed in", () -> shown(MainFragment.class) != null && AppManager.getInstance().hasCurrentUser()
                && User.current().getId() == sam);
        assertTrue(AppManager.getInstance().hasUserToken(networkId));
    }

    @Test
    public void locationStepAfterSignUpShowsWhenTheNetworkUsesLocation() throws Exception
    {
        // The location feature is enabled before sign-up, so the step appears right after the
        // sign-up form.
        backend.enableFeatures(networkId, "location");
        findNetwork("Gardeners");
        fillInSignUp("Lou", "Field", "lou@example.org", "meadow-2024");
        waitUntil("the location step", () -> shown(LocationFragment.class) != null);

        // the member allows location; Play services' fused location can't give a fix here, and the screen says so
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                                                                       Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(shown(LocationFragment.class).getView(), R.id.okay_button);
        waitUntil("the location unavailable", () -> dialogShowing(text(R.string.error_gps_unavailable)) != null);
        clickText(dialogShowing(text(R.string.error_gps_unavailable)).getView(), text(R.string.okay));
        // Maybe later leaves the location step without a fix, and onboarding goes on to the main
        // screen.
        tap(shown(LocationFragment.class).getView(), R.id.maybe_later_button);
        waitUntil("the main screen", () -> shown(MainFragment.class) != null && AppManager.getInstance().hasUserToken(networkId));
    }

    @Test
    public void linkedInSignInHandsOffToLinkedInAndShowsTheFailedExchange() throws Exception
    {
        openNetworkToSignIn();
        tap(shown(SignInEmailFragment.class).getView(), R.id.linkedin_button);
        waitUntil("LinkedIn's page", () -> shown(LinkedInDialog.class) != null && shown(LinkedInDialog.class).getView() != null);
        WebView page = shown(LinkedInDialog.class).getView().findViewById(R.id.linkedin_web_view);
        Uri authorization = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // Only the host is checked; the query is read below for the callback.
        assertEquals("www.linkedin.com", authorization.getHost());

        // LinkedIn's part: the member allows the app and the page is sent to the callback with a code
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorization.getQueryParameter("redirect_uri")
                + "?code=li-code-1&state=" + authorization.getQueryParameter("state"));
        waitUntil("the app's error", () -> dialogShowing(text(R.string.error_linkedin_auth_failure)) != null);
        // No user token is stored for the network after the failed exchange.
        assertFalse(AppManager.getInstance().hasUserToken(networkId));
    }

    @Test
    public void aMemberRemovedFromAPaidNetworkIsAskedToPickAPlanToRejoin() throws Exception
    {
        signUp("Rae", "rae@example.org", "removed-1");
        // The network turns paid and the account is marked removed only after sign-up, so the next
        // deep link finds the member signed in but removed.
        backend.makePaid(networkId, 900, "month");
        backend.setAccountState(User.current().getId(), "removed");
        openLink("community://spaces/" + networkId + "/spaces/" + networkId + "/feed");
        waitUntil("the plan to rejoin", () -> shown(PlanSelectionFragment.class) != null
                && showsText(shown(PlanSelectionFragment.class).getView(), "Pick a plan to rejoin")
                && showsText(shown(PlanSelectionFragment.class).getView(), "Gardeners membership"));
    }

    @Test
    public void cardsReadInTheFeedAreSentAsImpressions() throws Exception
    {
        signUp("Tess", "tess@example.org", "seen-1234");
        List<Long> posts = new ArrayList<>();
        // Creates four tip posts through the API with the member's auth and keeps their ids to
        // match against the impression.
        for (String title : new String[] {"Frost tonight", "Seed swap", "Bulb fair", "Compost day"})
        {
            posts.add(call("POST", "networks/" + networkId + "/posts", CommandUtil.getUserAuth(),
                         "{\"type\": \"tip\", \"title\": \"" + title + "\", \"text\": \"" + title + "\"}").get("id").getAsLong());
        }
        // Relaunching makes the feed load with the new posts in it.
        relaunch();
        waitUntil("the posts in the feed", () -> shown(MainFeedFragment.class) != null
                && showsText(shown(MainFeedFragment.class).getView(), "Compost day"));
        RecyclerView feed = firstList(shown(MainFeedFragment.class).getView());
        // the member reads the top card a while, then scrolls on slowly
        waitUntil("the impression sent", () -> {
            // Each poll scrolls the list by two pixels, so the view moves slowly between checks.
            feed.scrollBy(0, 2);
            // Matches an analytics event named "impression" whose properties.post_ids array has,
            // as its first element, one of the created posts.
            return backend.analyticsEvents().stream().anyMatch(e -> e.has("event") && "impression".equals(e.getAsJsonObject("event").get("name").getAsString())
                    && e.getAsJsonObject("event").getAsJsonObject("properties").has("post_ids")
                    && posts.contains(e.getAsJsonObject("event").getAsJsonObject("properties").getAsJsonArray("post_ids").get(0).getAsLong()));
        });
    }


    /**
     * Returns the first RecyclerView that `first` finds under the view, cast to its type.
     */
    private static RecyclerView firstList(View view)
    {
        return (RecyclerView) first(view, v -> v instanceof RecyclerView);
    }
}
