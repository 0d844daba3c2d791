package com.syrino.android.views.fragments.navigation;

import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.navigation.NavigationType;

/**
 * Feed tab: starts on the main feed and keeps the stack of the feed screens opened from it.
 */
@NavigationType(FeedNavigation.class)
public class FeedContainerFragment extends ContainerFragment
{
    @Override
    protected MBFragment getInitialFragment()
    {
        return new MainFeedFragment();
    }
}
