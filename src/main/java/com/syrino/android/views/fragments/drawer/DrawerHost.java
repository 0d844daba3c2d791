package com.syrino.android.views.fragments.drawer;

/**
 * Drawer Host Interface Definition
 * <p/>
 * <p/>
 * This interface represents a Drawer Host.
 * <p/>
 * Drawer Hosts are responsible for maintaining valid instances of drawer pages (switching and recycling) and providing
 * the necessary interfacing between those pages and the activity-level drawer component.
 * <p/>
 * <i>
 * To attach a drawer page to a host, see {@link com.syrino.android.views.fragments.drawer.pages.BasePageFragment#attachDrawerHost(DrawerHost)}.
 * </i>
 */
public interface DrawerHost
{
    /**
     * Close the Activity-level Drawer
     */
    void closeDrawer();

    /**
     * Switch the drawer view to a particular page, by reference.
     * <p/>
     * The reference constants are host-specific. Please consult the host implementation for available page references.
     *
     * @param page The page reference constant to load. Consult the host implementation.
     */
    void switchToPage(int page);
}
