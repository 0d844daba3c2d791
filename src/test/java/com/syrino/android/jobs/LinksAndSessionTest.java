package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrino.android.R;
import com.syrino.android.contexts.MainActivity;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.SignedOutDialog;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.onboarding.search.SelectCommunityFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.fragments.utility.ErrorFragment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1, A2, A3, A6 and A7: the session across launches, forced upgrade, expired tokens and links. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndSessionTest extends AppHarness
{
    @Test
    public void relaunchRestoresTheSignedInSession() throws Exception
    {
        signUp("Rosalind", "rosalind@example.org", "helix1953x");
        relaunchAsNewProcess();

        waitUntil("the main screen", () -> shown(MainFragment.class) != null);
        assertTrue(AppManager.getInstance().hasCurrentUser());
        assertEquals("rosalind@example.org", AppManager.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void forcedUpgradeShowsTheBootMessage() throws Exception
    {
        backend.setForceUpgrade("Please update the app to go on.");
        relaunchAsNewProcess();

        waitUntil("the upgrade screen", () -> shown(ErrorFragment.class) != null
                && showsText(shown(ErrorFragment.class).getView(), "Please update the app to go on."));
        assertTrue(showsText(shown(ErrorFragment.class).getView(),
                             RuntimeEnvironment.getApplication().getString(R.string.play_store)));
        assertTrue(shown(MainFragment.class) == null && shown(SelectCommunityFragment.class) == null);

        clickText(shown(ErrorFragment.class).getView(), RuntimeEnvironment.getApplication().getString(R.string.play_store));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }

    @Test
    public void anExpiredTokenSignsTheMemberOutAndAsksToSignInAgain() throws Exception
    {
        signUp("Barbara", "barbara@example.org", "liskov1987x");
        backend.expireUserTokens();
        AppManager.getInstance().getCurrentUser().refresh(() -> { }, error -> { });

        waitUntil("the signed-out dialog", () -> shown(SignedOutDialog.class) != null);
        shown(SignedOutDialog.class).dismiss();
        waitUntil("the network list again", () -> shown(SelectCommunityFragment.class) != null);
        assertFalse(AppManager.getInstance().hasUserToken(networkId));
    }

    @Test
    public void aDeepLinkGivenToTheActivityOpensItsScreen() throws Exception
    {
        signUp("Alan", "alan@example.org", "turing1936x");
        long post = createPost("Seeds for the spring swap");
        long member = addMember("Ada", "ada.links@example.org");

        openIntent("community://spaces/" + networkId + "/posts/" + post);
        waitUntil("the post", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Seeds for the spring swap"));

        openIntent("https://community.localhost/app/spaces/" + networkId + "/members/" + member);
        waitUntil("the member's profile", () -> shown(ProfileFragment.class) != null
                && showsText(shown(ProfileFragment.class).getView(), "Ada"));
    }

    @Test
    public void aLinkTappedInContentRoutesInTheAppOrOpensTheBrowser() throws Exception
    {
        signUp("Edsger", "edsger@example.org", "dijkstra1968x");
        long post = createPost("Compost turns in six weeks");
        long member = addMember("Grace", "grace.links@example.org");

        UrlUtil.handleUrl("community://spaces/" + networkId + "/members/" + member);
        waitUntil("the member's profile", () -> shown(ProfileFragment.class) != null
                && showsText(shown(ProfileFragment.class).getView(), "Grace"));

        // a web address of the community: the server resolves it to the post's app link
        UrlUtil.handleUrl("https://community.localhost/spaces/" + networkId + "/posts/" + post);
        waitUntil("the post", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Compost turns in six weeks"));

        UrlUtil.handleUrl("https://example.org/growing-guide");
        Intent[] browser = {null};
        waitUntil("the browser", () -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        assertEquals("https://example.org/growing-guide", browser[0].getDataString());
    }

    /** The app started again in a new process: its singletons start empty and read what it saved. */
    private void relaunchAsNewProcess() throws Exception
    {
        controller.pause().stop().destroy();
        freshProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A link given to the running activity, as the system hands it on (singleTask). */
    private void openIntent(String link)
    {
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
    }

    private long createPost(String text) throws Exception
    {
        return send("networks/" + networkId + "/posts", CommandUtil.getUserAuth(),
                    "{\"type\": \"post\", \"title\": \"" + text + "\", \"text\": \"" + text + "\"}");
    }

    private long addMember(String firstName, String email) throws Exception
    {
        return send("networks/" + networkId + "/current_user", CommandUtil.getAppAuth(),
                    "{\"email\": \"" + email + "\", \"password\": \"secret123\", \"first_name\": \"" + firstName + "\"}");
    }

    private long send(String path, String auth, String body) throws Exception
    {
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).resolve(path))
                .header("Authorization", auth)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(answer.body(), 200, answer.statusCode());
        JsonObject created = new JsonParser().parse(answer.body()).getAsJsonObject();
        return created.get("id").getAsLong();
    }
}
