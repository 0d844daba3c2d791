package com.syrino.android.views.fragments.navigation;

import com.syrino.android.views.fragments.BlankFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.ComposeNavigation;
import com.syrino.android.views.navigation.NavigationType;

/**
 * Compose tab: a tap on it opens the composer (MainFragment.onComposeTabClicked), so the tab itself
 * only holds a blank screen and any ComposeNavigation screens.
 */
@NavigationType(ComposeNavigation.class)
public class ComposeContainerFragment extends ContainerFragment
{
    @Override
    protected MBFragment getInitialFragment()
    {
        return BlankFragment.createDefault();
    }
}
