package com.syrino.android.models.configs;

/**
 * The preference keys of the coachmarks: the pulses that point a member at a control until it is
 * used once.
 */
public class Coachmarks
{
    /**
     * Coachmarks shown once.
     */
    public static String[] getAllBooleanKeys()
    {
        return new String[]{"pref_network_drawer_icon_pulse",
                            "pref_space_drawer_icon_pulse",
                            "pref_space_drawer_back_to_network_pulse",
                            "pref_bottom_bar_post_tab_pulse",
                            "pref_bottom_bar_profile_tab_pulse",
                            "pref_course_progress_overview_item_pulse"};
    }

    /**
     * Coachmarks shown once per id; none so far.
     */
    public static String[] getAllSetKeys()
    {
        return new String[]{};
    }
}
