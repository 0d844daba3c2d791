package com.syrino.android.views.component;

import android.content.Intent;

import com.syrino.android.views.fragments.component.BaseComponentFragment;

/**
 * What a component fragment can ask of the dialog that hosts it: push or pop component
 * fragments in its stack, hand back a result and close the host.
 */
public interface ContainerHost
{
    void dismissHost();

    void pushContainerFragment(BaseComponentFragment fragment);

    void pushContainerFragment(BaseComponentFragment fragment, boolean allowHistory, int transition);

    void popContainerFragment();

    void setReturnIntent(Intent intent);

    boolean hasMultipleFragments();

    boolean popToContainerFragment(Class containerFragment);
}
