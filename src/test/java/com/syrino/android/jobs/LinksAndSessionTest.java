package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrino.android.R;
import com.syrino.android.contexts.MainActivity;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.views.dialogs.SignedOutDialog;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.onboarding.search.SelectCommunityFragment;
import com.syrino.android.views.fragments.utility.ErrorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1, A2 and A3: the session across launches, a forced upgrade and an expired token. */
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

    /** The app started again in a new process: its singletons start empty and read what it saved. */
    private void relaunchAsNewProcess() throws Exception
    {
        controller.pause().stop().destroy();
        freshProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }
}
