package com.syrino.android.views.fragments.navigation;

import com.syrino.android.views.fragments.ChatFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.ChatNavigation;
import com.syrino.android.views.navigation.NavigationType;

/**
 * Chat tab: starts on the conversations list and keeps its own stack.
 */
@NavigationType(ChatNavigation.class)
public class ChatContainerFragment extends ContainerFragment
{
    @Override
    protected MBFragment getInitialFragment()
    {
        return new ChatFragment();
    }
}
