/*
 * Drives the whole app under Robolectric, through the harness inherited from AppHarness, to check
 * four things: a signed-in session survives a relaunch, a forced-upgrade flag from the backend
 * replaces the normal first screen, an expired token leads back to the network list, and links
 * either land on the right in-app screen or go out to the browser. Each test first sets up state
 * on the fake backend or through direct API calls, then acts on the views. It then polls with
 * waitUntil until the expected fragment and text appear, because the app loads its screens
 * asynchronously.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syrino.android.R;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.SignedOutDialog;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.onboarding.common.ChooserFragment;
import com.syrino.android.views.fragments.onboarding.search.SelectCommunityFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.fragments.utility.ErrorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session across launches, forced upgrade, expired tokens and links. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndSessionTest extends AppHarness
{
    @Test
    public void relaunchRestoresTheSignedInSession() throws Exception
    {
        signUp("Rosalind", "rosalind@example.org", "helix1953x");
        // The relaunch has to restore the member from what the app stored at sign-up, so the
        // checks below read the user back from AppManager after the restart.
        relaunch();

        waitUntil("the main screen", () -> shown(MainFragment.class) != null);
        assertTrue(AppManager.getInstance().hasCurrentUser());
        assertEquals("rosalind@example.org", AppManager.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void forcedUpgradeShowsTheBootMessage() throws Exception
    {
        waitUntil("the chooser", () -> shown(ChooserFragment.class) != null);    // the first launch done
        // The upgrade flag is set only after the first launch has reached the chooser, so it takes
        // effect on the relaunch below and not during the first boot.
        backend.setForceUpgrade("Please update the app to go on.");
        relaunch();

        waitUntil("the upgrade screen", () -> shown(ErrorFragment.class) != null
                && showsText(shown(ErrorFragment.class).getView(), "Please update the app to go on."));
        assertTrue(showsText(shown(ErrorFragment.class).getView(),
                             RuntimeEnvironment.getApplication().getString(R.string.play_store)));
        // Neither the main screen nor the onboarding chooser may show beside the message, so the
        // upgrade screen blocks both the signed-in and the signed-out paths.
        assertTrue(shown(MainFragment.class) == null && shown(ChooserFragment.class) == null);

        clickText(shown(ErrorFragment.class).getView(), RuntimeEnvironment.getApplication().getString(R.string.play_store));
        // Robolectric records started activities instead of launching them, and the next one in
        // its queue is the store intent fired by the tap. It returns null when nothing started, so
        // a missing launch fails on the next line with a NullPointerException.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }

    @Test
    public void anExpiredTokenSignsTheMemberOutAndAsksToSignInAgain() throws Exception
    {
        signUp("Barbara", "barbara@example.org", "liskov1987x");
        // The tokens are expired on the backend after sign-up, so the app still holds a token it
        // treats as valid, and the profile tab's request is the first to be refused.
        backend.expireUserTokens();
        tap(controller.get().getWindow().getDecorView(), R.id.bottom_tab_profile);

        String signIn = RuntimeEnvironment.getApplication().getString(R.string.sign_in);
        // The dialog is awaited with its sign-in text present, not just attached, because the
        // click below looks that text up in the dialog's view.
        waitUntil("the signed-out dialog", () -> shown(SignedOutDialog.class) != null
                && find(shown(SignedOutDialog.class).getView(), signIn) != null);
        clickText(shown(SignedOutDialog.class).getView(), signIn);
        waitUntil("the network list again, with the network", () -> shown(SelectCommunityFragment.class) != null
                && showsText(shown(SelectCommunityFragment.class).getView(), "Gardeners"));
        // After the member is sent back to the network list, no token may remain stored for this
        // network id, or the app would keep sending the expired one.
        assertFalse(AppManager.getInstance().hasUserToken(networkId));
    }

    @Test
    public void aDeepLinkGivenToTheActivityOpensItsScreen() throws Exception
    {
        signUp("Alan", "alan@example.org", "turing1936x");
        // The post is made straight over the API with the signed-up member's auth, and its id is
        // read from the answer's id field to build the link below.
        long post = call("POST", "networks/" + networkId + "/posts", CommandUtil.getUserAuth(),
                "{\"type\": \"tip\", \"text\": \"Seeds for the spring swap\"}").get("id").getAsLong();
        long member = addMember("Ada", "ada.links@example.org").get("id").getAsLong();

        // The same routing is tried in two link shapes: the community scheme with a
        // spaces/id/posts path, and further down the https host with an /app prefix before a
        // members path.
        openLink("community://spaces/" + networkId + "/posts/" + post);
        waitUntil("the post", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Seeds for the spring swap"));

        openLink("https://community.localhost/app/spaces/" + networkId + "/members/" + member);
        waitUntil("the member's profile", () -> shown(ProfileFragment.class) != null
                && showsText(shown(ProfileFragment.class).getView(), "Ada"));
    }

    @Test
    public void linksTappedInAPostRouteInTheAppOrOpenTheBrowser() throws Exception
    {
        JsonObject grace = addMember("Grace", "grace.links@example.org");
        // Another member writes the post, so the feed shows someone else's post. Its text holds
        // two anchors, one to an in-app member link and one to an outside page. The quotes are
        // escaped twice, once for the JSON body and once for the Java string.
        call("POST", "networks/" + networkId + "/posts", "Bearer " + grace.get("user_token").getAsString(),
                "{\"type\": \"tip\", \"text\": \"See <a href=\\\"community://spaces/" + networkId + "/members/" + grace.get("id")
                + "\\\">my page</a> and <a href=\\\"https://example.org/growing-guide\\\">the guide</a>\"}");
        signUp("Edsger", "edsger@example.org", "dijkstra1968x");
        // The feed renders the HTML, so the expected text is the two anchor labels with the tags
        // stripped.
        waitUntil("the post", () -> shown(MainFeedFragment.class) != null
                && showsText(shown(MainFeedFragment.class).getView(), "See my page and the guide"));

        // Index 0 is the first ClickableSpan, here the in-app member link; index 1 further down is
        // the outside page.
        tapLink("See my page and the guide", 0);
        waitUntil("the member's profile", () -> shown(ProfileFragment.class) != null
                && showsText(shown(ProfileFragment.class).getView(), "Grace"));
        controller.get().onBackPressed();
        // Going back must drop the profile and leave the feed showing the same post, so the second
        // tap below finds the feed's TextView again.
        waitUntil("the feed again", () -> shown(ProfileFragment.class) == null
                && showsText(shown(MainFeedFragment.class).getView(), "See my page and the guide"));

        tapLink("See my page and the guide", 1);
        // A one-element array lets the polling lambda keep the intent it found, since a local
        // variable captured by a lambda must be effectively final.
        Intent[] browser = {null};
        waitUntil("the browser", () -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        // The outside link leaves the app as a VIEW intent carrying the exact URL from the anchor.
        assertEquals("https://example.org/growing-guide", browser[0].getDataString());
    }

    /** Taps the nth link in the feed's text that contains these words, as a finger on it does. */
    private void tapLink(String words, int index)
    {
        // Calling onClick on the span itself does what a finger on the link does, without touch
        // events. An index past the number of spans throws ArrayIndexOutOfBoundsException.
        TextView text = (TextView) containing(shown(MainFeedFragment.class).getView(), words);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[index].onClick(text);
    }

    private static View containing(View view, String words)
    {
        // The match is on a substring, so a TextView holding more than the given words still
        // counts, and the harness's first picks the first view in the tree that matches.
        return first(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(words));
    }

    /** Another member signs up over the API, as another member's app does: the answer holds its id and token. */
    private JsonObject addMember(String firstName, String email) throws Exception
    {
        // Uses the app token, not a member's, because this signs a new member up. The JSON answer
        // carries the id and user_token that callers read, and every member made here gets the
        // same password.
        return call("POST", "networks/" + networkId + "/current_user", "Bearer " + appAccessToken(),
                    "{\"email\": \"" + email + "\", \"password\": \"secret123\", \"first_name\": \"" + firstName + "\"}");
    }
}
