/*
 * Drives two screens through their own controls and checks what each one shows. The first is the
 * About page of a paid circle, where the member made a host on the backend appears as a two-line
 * name that opens their profile. The second is the network search, whose clear button empties the
 * results and whose close control returns to the featured networks. Each step on screen is
 * followed by a waitUntil condition on the shown fragment before the next step runs.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.views.fragments.GroupsFragment;
import com.syrino.android.views.fragments.about.AboutCircleFragment;
import com.syrino.android.views.fragments.onboarding.search.NetworkDiscoveryFragment;
import com.syrino.android.views.fragments.onboarding.search.SearchCommunityFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Controls of the About page's hosts card (a host's profile) and of the network search.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenControlsJobsTest extends AppHarness
{
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // text is measured, so a name squeezed to its avatar's width wraps
    public void hostsCardShowsAHostsFullNameAndOpensTheProfile() throws Exception
    {
        // The signed-up member is made a host on the backend and a paid circle is added, so the
        // circle's About page has a hosts card that names them.
        signUp("Christopher", "lloyd@example.org", "hosts-1");
        backend.makeHost(User.current().getId());
        backend.addSpace(networkId, "circle", "Seed vault", "Heirloom seeds kept for members", "paid");
        openDrawerItem("Circles");
        waitUntil("the circle", () -> shown(GroupsFragment.class) != null && showsText(shown(GroupsFragment.class).getView(), "Seed vault"));
        clickText(shown(GroupsFragment.class).getView(), "More details");
        waitUntil("the host on the About page", () -> shown(AboutCircleFragment.class) != null
                && find(shown(AboutCircleFragment.class).getView(), "Christopher\nTester") != null);
        // The host's text joins the first and last name with a newline, so with measured text two
        // lines mean that neither name wrapped any further.
        TextView host = (TextView) find(shown(AboutCircleFragment.class).getView(), "Christopher\nTester");
        assertEquals("the first and the last name, each on its line", 2, host.getLineCount());
        tap(host);
        waitUntil("the host's profile", () -> shown(ProfileFragment.class) != null);
    }

    @Test
    public void networkSearchClearsAndClosesWithItsOwnControls() throws Exception
    {
        View search = openNetworkSearch();
        // Gar is a prefix of the network's name, Gardeners, so the typed text must bring that
        // network into the results.
        typeInto(search, 0, "Gar");
        waitUntil("the network found", () -> showsText(search, "Gardeners"));
        // Clearing must remove the found network and bring back the search's hint text, and both
        // are checked in one condition.
        tap(search, R.id.clear_search_button);
        waitUntil("the search cleared", () -> !showsText(search, "Gardeners")
                && showsText(search, text(R.string.search_mighty_network_hint)));
        // Closing the results must remove the search screen and leave the featured networks'
        // screen shown.
        clickText(search, text(R.string.layout_word_close_results));
        waitUntil("the featured networks again", () -> shown(SearchCommunityFragment.class) == null
                && shown(NetworkDiscoveryFragment.class) != null);
    }
}
