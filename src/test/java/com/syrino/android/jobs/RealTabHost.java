package com.syrino.android.jobs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow fakes the tabs and finds the TabWidget only through an
 * Activity's window, so a TabHost inflated by a fragment has none. This empty shadow takes its
 * place, and the real TabHost runs, as on a device (MainFragment's FragmentTabHost).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
    /** Its tab specs likewise: the real ones carry the indicator that addTab reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec
    {
    }
}
