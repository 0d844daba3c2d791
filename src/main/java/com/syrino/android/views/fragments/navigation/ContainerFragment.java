/*
 * Abstract host fragment that runs its own child back stack inside R.id.fragment_container. The
 * first time its view is created with an empty child stack, it adds a blank fragment and then
 * shows the fragment supplied by the subclass. Other code can queue a fragment for a container by
 * calling showFragmentWhenReady with a class key. On resume, a container whose NavigationType
 * annotation value matches that key shows the queued fragment and removes the entry. The queue is
 * static, so it is shared by every ContainerFragment instance and holds at most one fragment per
 * key.
 */
package com.syrino.android.views.fragments.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.views.fragments.BlankFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.NavigationType;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

public abstract class ContainerFragment extends MBFragment
{
    /**
     * Keyed by the class named in a container's NavigationType annotation. Putting a second
     * fragment under the same key replaces the first before it is shown.
     */
    private static Map<Class, MBFragment> fragmentsWhenReady = new HashMap<>();

//*********************************************************************************************************************
// STATIC UTILITIES
//*********************************************************************************************************************

    public static void showFragmentWhenReady(Class type, MBFragment fragment)
    {
        fragmentsWhenReady.put(type, fragment);
    }

//*********************************************************************************************************************
// FOUNDATION
//*********************************************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.container_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // Runs only when the child back stack is empty, so a recreated view for a container that
        // already has child entries does not push the initial fragment again.
        if (getChildFragmentManager().getBackStackEntryCount() == 0)
        {
            // The blank fragment is added to the container first, and then the subclass's initial
            // fragment is shown in the same container.
            addFragment(BlankFragment.createDefault(), R.id.fragment_container);
            show(getInitialFragment(), R.id.fragment_container, true, 0);
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Class<?> type = getClass();
        // The annotation is read from the concrete subclass at runtime. A subclass without
        // NavigationType never picks up queued fragments.
        Annotation annotation = type.getAnnotation(NavigationType.class);

        if (annotation != null)
        {
            Class containerType = ((NavigationType) annotation).value();

            if (fragmentsWhenReady.containsKey(containerType))
            {
                // The queued fragment is shown and then removed from the map, so a later resume
                // does not show it again.
                showFragment(fragmentsWhenReady.get(containerType));
                fragmentsWhenReady.remove(containerType);
            }
        }
    }

//*********************************************************************************************************************
// UTILITIES
//*********************************************************************************************************************

    public Class<?> getPreviousFragmentClass()
    {
        return FragmentNavigator.getPreviousFragmentClass(getChildFragmentManager());
    }

    public MBFragment getCurrentChildFragment()
    {
        // Casts whatever the child manager holds in the container; findFragmentById returns null
        // when the container is empty.
        return (MBFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public void showFragment(MBFragment fragment)
    {
        show(fragment, R.id.fragment_container, true, 3);
    }

    /**
     * Supplies the first child fragment. It is asked for only when the child back stack is empty
     * in onCreateView.
     */
    protected abstract MBFragment getInitialFragment();
}
