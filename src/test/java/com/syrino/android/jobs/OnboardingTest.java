/*
 * Walks the onboarding screens end to end: email sign-up and sign-in, the network gallery and
 * search, emailing a person their networks, creating a network, requesting access to a private
 * one, and the drawer's add-network button. Members that exist before a test are made with raw
 * HTTP to the server URL from the app's resources, using the app token, so the app learns of them
 * only through its own requests. Each step taps or types into the fragment now shown and waits for
 * the next fragment before acting, because the screens load asynchronously. Private helpers bundle
 * the drawer route, the search and the sign-in check.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syrino.android.R;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.about.AboutNetworkFragment;
import com.syrino.android.views.fragments.drawer.pages.SwitcherPageFragment;
import com.syrino.android.views.fragments.onboarding.common.ChooserFragment;
import com.syrino.android.views.fragments.onboarding.network.CreatorCategoryFragment;
import com.syrino.android.views.fragments.onboarding.network.NetworkNameFragment;
import com.syrino.android.views.fragments.onboarding.search.NetworkDiscoveryFragment;
import com.syrino.android.views.fragments.onboarding.search.RequestNetworkListFragment;
import com.syrino.android.views.fragments.onboarding.search.SendNetworksListFragment;
import com.syrino.android.views.fragments.onboarding.signin.EnterPasswordFragment;
import com.syrino.android.views.fragments.onboarding.signin.SignInEmailFragment;
import com.syrino.android.views.fragments.onboarding.signup.QuestionFragment;
import com.syrino.android.views.fragments.onboarding.signup.RequestAccessFragment;
import com.syrino.android.views.fragments.onboarding.signup.SendRequestAccessFragment;
import com.syrino.android.views.fragments.onboarding.signup.SignUpCredentialsFragment;
import com.syrino.android.views.fragments.onboarding.signup.SignUpNameFragment;

import com.syrino.android.presenters.utils.CommandUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Find a network, email me my networks, create a network, sign up and
 * sign in with email and password, request access to a private network, through the onboarding
 * screens; add a network from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends AppHarness
{
    @Test
    public void signUpWithEmailAndPasswordCreatesTheMemberAndSignsIn() throws Exception
    {
        signUp("Grace", "grace@example.org", "compiler1952");
        // The email and name are read from the user the app stored, and hasUserToken shows a token
        // is kept under this network's id.
        assertTrue(signedIn("grace@example.org"));
        assertEquals("Grace", AppManager.getInstance().getCurrentUser().getFirstName());
        assertTrue(AppManager.getInstance().hasUserToken(networkId));
    }

    @Test
    public void signInRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception
    {
        openNetworkToSignIn();
        // The member is added only after the sign-in screen is open, so the app has not looked
        // that address up before it is typed.
        addMember("ada@example.org", "analytical1843");
        assertFalse(shown(SignInEmailFragment.class).getView().findViewById(R.id.title_spinner).isShown());    // nothing loads
        typeInto(shown(SignInEmailFragment.class).getView(), 0, "ada@example.org");
        tap(shown(SignInEmailFragment.class).getView(), R.id.next_button);
        waitUntil("the password screen", () -> shown(EnterPasswordFragment.class) != null);
        View password = shown(EnterPasswordFragment.class).getView();
        typeInto(password, 0, "wrong-password");
        tap(password, R.id.next_button);
        String refusal = RuntimeEnvironment.getApplication().getString(R.string.error_password_wrong);
        // The refusal shows on the same password screen, which stays up, so the view captured
        // above is still the live one.
        waitUntil("the refusal", () -> showsText(password, refusal));
        // The colour is checked as well as the words, because the same text in a neutral colour
        // would not mark an error.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.error_red), ((TextView) password.findViewById(R.id.error_textview)).getCurrentTextColor());
        assertFalse(AppManager.getInstance().hasUserToken(networkId));

        typeInto(password, 0, "analytical1843");
        tap(password, R.id.next_button);
        // The second try happens on the same screen, which shows the refusal left nothing that
        // blocks a later sign-in.
        waitUntil("the member signed in", () -> signedIn("ada@example.org"));
        // The token for the network exists only after the right password, while the assertion
        // above showed none after the wrong one.
        assertTrue(AppManager.getInstance().hasUserToken(networkId));
    }

    @Test
    public void drawerPlusButtonOpensTheAddNetworkChooser() throws Exception
    {
        signUp("Ada", "ada.drawer@example.org", "analytical1843");
        // All the checks sit in openAddNetworkChooser, which fails the test unless the chooser
        // appears.
        openAddNetworkChooser();
    }

    @Test
    public void galleryCardShowsWhenTheNetworkWasLastActive() throws Exception
    {
        signUp("Ada", "ada.gallery@example.org", "analytical1843");
        openAddNetworkChooser();
        tap(shown(ChooserFragment.class).getView(), R.id.find_network_button);
        waitUntil("the network's card in the gallery", () -> shown(NetworkDiscoveryFragment.class) != null
                && showsText(shown(NetworkDiscoveryFragment.class).getView(), "Gardeners"));
        // The backend's network was made moments earlier, so the label is either the just-now
        // string or whole minutes such as 3m. The label is passed as the failure message so a
        // wrong format shows.
        String updated = ((TextView) shown(NetworkDiscoveryFragment.class).getView().findViewById(R.id.updated_time_textview)).getText().toString();
        assertTrue(updated, updated.equals(text(R.string.time_just_now)) || updated.matches("\\d+m"));
    }

    @Test
    public void searchFindsANetworkTheBackendHoldsAndOpensIt() throws Exception
    {
        long beekeepers = backend.addNetwork("Beekeepers");
        View search = searchFor("bee", "Beekeepers");
        // The term bee matches only the new network, so the default Gardeners network must be
        // filtered out of the results.
        assertFalse(showsText(search, "Gardeners"));

        clickText(search, "Beekeepers");
        waitUntil("the network's sign-up", () -> shown(SignUpNameFragment.class) != null);
        // The tapped result becomes the current community before any sign-up happens.
        assertEquals(beekeepers, Community.current().getId());
    }

    @Test
    public void emailMyNetworksSendsTheListOfTheAddressNetworks() throws Exception
    {
        View search = openNetworkSearch();
        // The address must belong to a member of Gardeners, because the mail below is expected to
        // list that network.
        addMember("linus@example.org", "penguins1991");
        tap(search, R.id.next_button);
        waitUntil("the email screen", () -> shown(RequestNetworkListFragment.class) != null);
        View email = shown(RequestNetworkListFragment.class).getView();
        typeInto(email, 0, "linus@example.org");
        tap(email, R.id.next_button);

        // Both the confirmation screen and the backend's recorded mail are awaited, since either
        // can arrive first.
        waitUntil("the list sent", () -> shown(SendNetworksListFragment.class) != null && !backend.sentMail().isEmpty());
        View sent = shown(SendNetworksListFragment.class).getView();
        waitUntil("the checkmark", () -> sent.findViewById(R.id.checkmark_imageview).isShown());
        JsonObject mail = backend.sentMail().get(0);
        assertEquals("linus@example.org", mail.get("to").getAsString());
        // The networks field is compared as its JSON text, so the order and the exact names both
        // matter.
        assertEquals("[\"Gardeners\"]", mail.get("networks").toString());
    }

    @Test
    public void createANetworkSignsTheCreatorIntoIt() throws Exception
    {
        // The button itself is awaited until shown, not just the fragment, since the fragment can
        // be attached before its buttons are visible.
        waitUntil("the chooser", () -> shown(ChooserFragment.class) != null
                && shown(ChooserFragment.class).getView().findViewById(R.id.create_network_button).isShown());
        tap(shown(ChooserFragment.class).getView(), R.id.create_network_button);
        // Creating a network runs through the credentials, then a category, then the network's
        // name, and the name screen's next button is the last step.
        fillInSignUp("Margaret", "Hamilton", "margaret@example.org", "apollo11moon");
        waitUntil("the categories screen", () -> shown(CreatorCategoryFragment.class) != null);
        clickText(shown(CreatorCategoryFragment.class).getView(), "Teacher");
        tap(shown(CreatorCategoryFragment.class).getView(), R.id.next_button);
        waitUntil("the network name screen", () -> shown(NetworkNameFragment.class) != null);
        View name = shown(NetworkNameFragment.class).getView();
        typeInto(name, 0, "Flight Software");
        tap(name, R.id.next_button);

        // Being signed in as the creator with the main screen up shows the network was made and
        // entered in one flow.
        waitUntil("the creator in the new network", () -> signedIn("margaret@example.org") && shown(MainFragment.class) != null);
        assertEquals("Flight Software", Community.current().getName());
        // The token is looked up under the new network's id, read from the current community,
        // since that id is only known after creation.
        assertTrue(AppManager.getInstance().hasUserToken(Community.current().getId()));
        // The creator comes out as a host of the new network.
        assertTrue(User.current().isHost());
    }

    @Test
    public void requestAccessToAPrivateNetworkSendsTheAnswers() throws Exception
    {
        long club = backend.addNetwork("Chess Club");
        // The club becomes private with one question, so joining needs a request that carries an
        // answer to it.
        backend.makePrivate(club, "Which opening do you play?");
        clickText(searchFor("chess", "Chess Club"), "Chess Club");
        waitUntil("the network's about page", () -> shown(AboutNetworkFragment.class) != null
                && showsText(shown(AboutNetworkFragment.class).getView(), "Request access"));
        clickText(shown(AboutNetworkFragment.class).getView(), "Request access");
        waitUntil("the name screen", () -> shown(SignUpNameFragment.class) != null);
        View names = shown(SignUpNameFragment.class).getView();
        typeInto(names, 0, "Alan");
        typeInto(names, 1, "Turing");
        tap(names, R.id.next_button);
        waitUntil("the email screen", () -> shown(RequestAccessFragment.class) != null);
        typeInto(shown(RequestAccessFragment.class).getView(), 0, "alan@example.org");
        tap(shown(RequestAccessFragment.class).getView(), R.id.next_button);
        waitUntil("the question", () -> shown(QuestionFragment.class) != null);
        typeInto(shown(QuestionFragment.class).getView(), 0, "The Sicilian");
        tap(shown(QuestionFragment.class).getView(), R.id.next_button);

        waitUntil("the request sent", () -> !backend.inviteRequests(club).isEmpty() && shown(SendRequestAccessFragment.class) != null);
        // Any requests still in flight are let finish, so the count of requests below covers all
        // of them.
        waitUntilQuiet();
        controller.pause().stop().restart().start().resume();    // the app left for a moment and back: no second request
        View sent = shown(SendRequestAccessFragment.class).getView();
        waitUntil("the checkmark", () -> sent.findViewById(R.id.checkmark_imageview).isShown());
        assertEquals(1, backend.inviteRequests(club).size());
        JsonObject request = backend.inviteRequests(club).get(0);
        assertEquals("alan@example.org", request.get("email").getAsString());
        // The answers come as a JSON array in question order, and one question gives one answer.
        assertEquals("[\"The Sicilian\"]", request.get("answers").toString());
        // A request grants no token: the person is not a member of the club yet.
        assertFalse(AppManager.getInstance().hasUserToken(club));
    }

    /** The drawer's network switcher, then its "+" button. */
    private void openAddNetworkChooser() throws InterruptedException
    {
        openDrawerItem("Switch networks");
        // The icon group is awaited until shown, because its first child is the button tapped
        // next.
        waitUntil("the switcher page", () -> shown(SwitcherPageFragment.class) != null
                && shown(SwitcherPageFragment.class).getView().findViewById(R.id.icon_group).isShown());
        // The first child of the icon group is the plus button, so the group must hold at least
        // one child here.
        tap(((ViewGroup) shown(SwitcherPageFragment.class).getView().findViewById(R.id.icon_group)).getChildAt(0));
        waitUntil("the add-network chooser", () -> shown(ChooserFragment.class) != null);
    }

    private static boolean signedIn(String email)
    {
        // hasCurrentUser is checked first so getCurrentUser is not read while no one is signed in,
        // and the email then tells the expected member from any other.
        return AppManager.getInstance().hasCurrentUser() && email.equals(AppManager.getInstance().getCurrentUser().getEmail());
    }

    /** A member who signed up earlier, on another device: the backend's own sign-up, with the app's app token. */
    private void addMember(String email, String password) throws Exception
    {
        // Goes around the app with java.net.http, so the app's own state is untouched. The path is
        // resolved against the server URL, which must end in a slash or resolve drops its last
        // segment.
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url))
                   .resolve("networks/" + networkId + "/current_user"))
                .header("Authorization", CommandUtil.getAppAuth())
                .POST(HttpRequest.BodyPublishers.ofString("{\"email\": \"" + email + "\", \"password\": \"" + password
                        + "\", \"first_name\": \"Ada\"}")).build(), HttpResponse.BodyHandlers.ofString());
        // Any status but 200 fails the test, with the response body as its message.
        assertEquals(answer.body(), 200, answer.statusCode());
    }

    /** Searches the networks from the start, as a person does, until the one named shows. */
    private View searchFor(String term, String name) throws InterruptedException
    {
        // The search view is returned so callers can tap the found network in the same view.
        View search = openNetworkSearch();
        typeInto(search, 0, term);
        waitUntil("the network found", () -> showsText(search, name));
        return search;
    }

    @Test
    public void signUpRatesThePasswordAsItIsTyped() throws Exception
    {
        findNetwork("Gardeners");
        fillInSignUp("Grace", "Tester", "grace@example.org", "");    // no password yet: the screen stays
        View credentials = shown(SignUpCredentialsFragment.class).getView();
        // Index 1 is the password field, and typing alone, with no tap on next, must bring up the
        // rating.
        typeInto(credentials, 1, "compiler1952");
        // The badge follows the text as it changes, so the wait needs no further action.
        waitUntil("the strength badge", () -> showsText(credentials, "strong"));
    }
}
