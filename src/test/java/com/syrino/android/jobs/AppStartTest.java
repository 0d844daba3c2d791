package com.syrino.android.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrino.android.R;
import com.syrino.android.views.fragments.onboarding.common.ChooserFragment;
import com.syrino.android.views.fragments.onboarding.search.SelectCommunityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppHarness
{
    /** No member of this new installation signed up or in anywhere, so it has no saved networks and opens on the chooser. */
    @Test
    public void aNewInstallationOpensOnTheChooser() throws Exception
    {
        waitUntil("the chooser", () -> shown(ChooserFragment.class) != null
                && shown(ChooserFragment.class).getView().findViewById(R.id.find_network_button).isShown()
                && shown(ChooserFragment.class).getView().findViewById(R.id.create_network_button).isShown());
        assertTrue(showsText(shown(ChooserFragment.class).getView().findViewById(R.id.title_button), text(R.string.find_yours)));
        assertNull(shown(SelectCommunityFragment.class));
    }
}
