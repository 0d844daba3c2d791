package com.syrino.android.jobs;

import com.syrino.android.views.fragments.onboarding.search.SelectCommunityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppHarness
{
    @Test
    public void launchFetchesConfigurationAndOffersItsNetworks() throws Exception
    {
        waitUntil("the network list", () -> shown(SelectCommunityFragment.class) != null);
        waitUntil("the network in it", () -> showsText(shown(SelectCommunityFragment.class).getView(), "Gardeners"));
    }
}
