/*
 * Drives the app from sign-up to three screens that each open a network web page in WebUiFragment:
 * the members page's invite button, a host's drawer item, and a circle chat app link. Each test
 * ends in assertWebPage, which waits for the page, checks the address the WebView was given, then
 * fetches that address over HTTP. The backend and networkId fields come from AppHarness.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.ChatFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.SpaceMembersFragment;
import com.syrino.android.views.fragments.WebUiFragment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inviting people, a host's network settings and a circle's chat, on the network's web pages, signed in with a fresh access token. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobsTest extends AppHarness
{
    @Test
    public void membersPageInviteOpensTheInvitePage() throws Exception
    {
        signUp("Ann", "ann@example.org", "secret1");
        tap(shown(MainFragment.class).getView(), R.id.bottom_tab_chat);
        waitUntil("the chat screen", () -> shown(ChatFragment.class) != null);
        tap(shown(ChatFragment.class).getView(), R.id.right_button_view);
        // Waiting for isResumed, not just for the fragment to exist, makes the next tap land on a
        // page that has finished opening; both taps target right_button_view, each in its own
        // fragment's view.
        waitUntil("the members page", () -> shown(SpaceMembersFragment.class) != null && shown(SpaceMembersFragment.class).isResumed());
        tap(shown(SpaceMembersFragment.class).getView(), R.id.right_button_view);
        assertWebPage("Invite", "/web/spaces/" + networkId + "/invite?muat=");
    }

    @Test
    public void drawersNetworkSettingsOpensTheHostsSettingsPage() throws Exception
    {
        signUp("Ann", "ann@example.org", "secret1");
        // The host role is set on the server after sign-up, and the app is relaunched before the
        // drawer is opened.
        backend.makeHost(User.current().getId());
        relaunch();
        openDrawerItem("Network settings");
        assertWebPage("Network settings", "/web/spaces/" + networkId + "/settings?muat=");
    }

    @Test
    public void circleChatLinkOpensTheChatPage() throws Exception
    {
        // The circle is seeded before sign-up; its id goes into both the app link and the expected
        // page address.
        long circle = backend.addSpace(networkId, "circle", "Rose growers", "Old roses and their keeping", "public");
        signUp("Ann", "ann@example.org", "secret1");
        openLink("community://spaces/" + networkId + "/spaces/" + circle + "/chat");
        assertWebPage("Group chat", "/web/spaces/" + networkId + "/spaces/" + circle + "/chat?muat=");
    }

    /** The web page shows its title, and loads the address the app built, with the access token it fetched, which signs the member in there. */
    private void assertWebPage(String title, String address) throws Exception
    {
        // The last loaded URL can still be null while the fragment and its title already show, so
        // the wait covers all three.
        waitUntil("the web page", () -> shown(WebUiFragment.class) != null && showsText(FullScreenContainerDialog.getInstance().getView(), title)
                && shadowOf((WebView) shown(WebUiFragment.class).getView().findViewById(R.id.web_view)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) shown(WebUiFragment.class).getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        // The address must start with the local server's port and the expected path, and must no
        // longer hold the $MUAT$ marker; the URL itself is the failure message.
        assertTrue(url, url.startsWith("http://localhost:" + backend.port() + address) && !url.contains("$MUAT$"));
        // Robolectric's WebView shadow only records the address, so a real HTTP client fetches the
        // page to see what the server answers for that token.
        String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(page, page.contains("Signed in as Ann Tester"));
    }
}
