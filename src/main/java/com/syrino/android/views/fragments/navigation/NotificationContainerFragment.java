package com.syrino.android.views.fragments.navigation;

import com.syrino.android.views.fragments.NotificationFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.NotificationNavigation;
import com.syrino.android.views.navigation.NavigationType;

/**
 * Notifications tab: starts on the notifications list and keeps its own stack.
 */
@NavigationType(NotificationNavigation.class)
public class NotificationContainerFragment extends ContainerFragment
{
    @Override
    protected MBFragment getInitialFragment()
    {
        return NotificationFragment.create();
    }
}
