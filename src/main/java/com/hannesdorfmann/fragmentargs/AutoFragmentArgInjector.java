/*
 * Routes a fragment to the Builder that fills its argument fields. inject compares the target's
 * exact runtime class name with each of five fragment classes. On a match it calls that Builder's
 * static injectArguments with the target cast to the class. Any other class falls through every
 * branch and is left untouched, including a subclass of a listed fragment.
 */
package com.hannesdorfmann.fragmentargs;

import com.syrino.android.views.fragments.GroupsFragment;
import com.syrino.android.views.fragments.GroupsFragmentBuilder;
import com.syrino.android.views.fragments.GroupsListFragment;
import com.syrino.android.views.fragments.GroupsListFragmentBuilder;
import com.syrino.android.views.fragments.about.plans.ProductListPopup;
import com.syrino.android.views.fragments.about.plans.ProductListPopupBuilder;
import com.syrino.android.views.fragments.payment.ExpiredSubscriptionPopup;
import com.syrino.android.views.fragments.payment.ExpiredSubscriptionPopupBuilder;
import com.syrino.android.views.fragments.settings.SettingsProductsFragment;
import com.syrino.android.views.fragments.settings.SettingsProductsFragmentBuilder;

/**
 * The injector FragmentArgs.inject looks up by name (FragmentArgs' annotation processor would
 * generate it): hands each fragment with @Arg fields to its Builder's injectArguments.
 */
public final class AutoFragmentArgInjector implements FragmentArgsInjector
{
    @Override
    public void inject(Object target)
    {
        // Matching is by class name, not instanceof, so only the exact class matches; a null
        // target throws a NullPointerException here.
        String targetName = target.getClass().getName();

        // The branches are exclusive, so at most one Builder runs for each call.
        if (GroupsFragment.class.getName().equals(targetName))
        {
            // The cast cannot fail, since the name check has already proved the runtime class.
            GroupsFragmentBuilder.injectArguments((GroupsFragment) target);
        }
        else if (GroupsListFragment.class.getName().equals(targetName))
        {
            GroupsListFragmentBuilder.injectArguments((GroupsListFragment) target);
        }
        else if (ProductListPopup.class.getName().equals(targetName))
        {
            ProductListPopupBuilder.injectArguments((ProductListPopup) target);
        }
        else if (ExpiredSubscriptionPopup.class.getName().equals(targetName))
        {
            ExpiredSubscriptionPopupBuilder.injectArguments((ExpiredSubscriptionPopup) target);
        }
        else if (SettingsProductsFragment.class.getName().equals(targetName))
        {
            SettingsProductsFragmentBuilder.injectArguments((SettingsProductsFragment) target);
        }
    }
}
