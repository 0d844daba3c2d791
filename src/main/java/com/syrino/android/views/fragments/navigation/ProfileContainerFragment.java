package com.syrino.android.views.fragments.navigation;

import com.syrino.android.views.fragments.profile.UserFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.ProfileNavigation;
import com.syrino.android.views.navigation.NavigationType;

/**
 * Profile tab: starts on the signed-in member's profile and keeps its own stack.
 */
@NavigationType(ProfileNavigation.class)
public class ProfileContainerFragment extends ContainerFragment
{
    @Override
    protected MBFragment getInitialFragment()
    {
        return UserFragment.createForCurrentUser();
    }
}
