/*
 * Decides where a screen's title header goes: into the shared full-screen container dialog's top
 * bar, or into the fragment's own top bar or header list. The fixed-title overloads for MBFragment
 * and FullComponentFragment hand the header to the dialog when the fragment uses popup navigation
 * and the dialog is showing. The DynamicComponentFragment overloads always keep the header in the
 * fragment and clear the dialog's top bar for popup fragments, so the header never shows in both
 * places.
 */
package com.syrino.android.views.populators;

import android.view.View;

import com.syrino.android.views.component.headers.DynamicTitleHeaderComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.component.DynamicComponentFragment;
import com.syrino.android.views.fragments.component.FullComponentFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.ViewHelper;

public class TopBarPopulator
{
    public static void populate(FixedTitleHeaderComponent fixedTitleHeaderComponent, MBFragment fragment, View topBar)
    {
        // Popup navigation is checked by fragment class here. The fragment's own top bar is
        // removed so it does not duplicate the header shown in the dialog.
        if(FragmentNavigator.isPopupNavigation(fragment.getClass()) && FullScreenContainerDialog.isShowing())
        {
            ViewHelper.removeViews(topBar);
            FullScreenContainerDialog.setTopBarComponent(fixedTitleHeaderComponent);
        }
        else
        {
            ViewHelper.showViews(topBar);
            // The component must be attached to the top bar view before renderAndPopulate.
            fixedTitleHeaderComponent.attachRootView(topBar, fragment.getLayoutInflater());
            fixedTitleHeaderComponent.renderAndPopulate();
        }
    }

    public static void populate(FixedTitleHeaderComponent fixedTitleHeaderComponent, FullComponentFragment fragment)
    {
        if(FragmentNavigator.isPopupNavigation(fragment) && FullScreenContainerDialog.isShowing())
        {
            // The header is taken out of the fragment before the dialog receives it, so it is not
            // shown twice.
            fragment.removeHeaderComponent(fixedTitleHeaderComponent);
            FullScreenContainerDialog.setTopBarComponent(fixedTitleHeaderComponent);
        }
        else
        {
            fragment.addHeaderComponent(fixedTitleHeaderComponent);
        }
    }

    public static void populate(DynamicTitleHeaderComponent dynamicTitleHeaderComponent, DynamicComponentFragment fragment)
    {
        if(FragmentNavigator.isPopupNavigation(fragment))
        {
            // No isShowing check is made here; the dialog instance's top bar is cleared whenever
            // the fragment is a popup.
            FullScreenContainerDialog.getInstance().removeTopBarComponent();
        }
        fragment.setSpecialHeaderComponent(dynamicTitleHeaderComponent);
    }

    public static void populate(FixedTitleHeaderComponent headerComponent, DynamicComponentFragment fragment)
    {
        if(FragmentNavigator.isPopupNavigation(fragment))
        {
            FullScreenContainerDialog.getInstance().removeTopBarComponent();
        }
        fragment.addHeaderComponent(headerComponent);
    }
}
