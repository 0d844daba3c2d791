package com.syrino.android.views.fragments.drawer.pages;

import com.syrino.android.models.FragmentModel;
import com.syrino.android.views.fragments.component.FullComponentFragment;
import com.syrino.android.views.fragments.drawer.DrawerHost;

/**
 * Drawer Page Base Fragment.
 * <p/>
 * This very basic base class allows a drawer host to track pages, as well as enforce
 * method implementations related to drawer behavior.
 */
public abstract class BasePageFragment
    extends FullComponentFragment
{
//region INTERFACE
    /**
     * Determine If This Page Can Be Shown Under Current State
     * <p/>
     * If a page returns false during a re-validation request from its host, the host is expected to switch
     * away from the page.
     *
     * @param fragmentModel The source {@link FragmentModel} used for validation, if available.
     * @return True if the page should remain open under current conditions, else false.
     */
    public abstract boolean isContextValid(FragmentModel fragmentModel);
//endregion

//region MEMBER VARIABLES
    private DrawerHost drawerHost;
//endregion

//region INITIALIZATION
    public final void attachDrawerHost(DrawerHost host)
    {
        // The host is stored as given. getDrawerHost returns null until this method has run, so
        // page code that calls the host needs it attached first.
        this.drawerHost = host;
    }
//endregion

//region PROTECTED INTERFACE

    /**
     * Retrieve the host drawer of this drawer-based fragment.
     *
     * @return The current drawer host, set on initialization.
     */
    public final DrawerHost getDrawerHost()
    {
        return drawerHost;
    }
//endregion
}
