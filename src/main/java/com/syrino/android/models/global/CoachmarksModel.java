/*
 * Keeps the "show once" flags for coachmarks, read from preferences when the instance is first
 * created and written back on each change. Boolean coachmarks are shown once overall; set
 * coachmarks are shown once per id, with the ids already shown stored as strings. Keys missing
 * from preferences start as not yet shown.
 */
package com.syrino.android.models.global;

import com.syrino.android.models.configs.Coachmarks;
import com.syrino.android.models.utils.SharedPrefUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CoachmarksModel
{
    private static CoachmarksModel         instance;

    private Map<String, Boolean>     booleanCoachmarks;
    private Map<String, Set<String>> setCoachmarks;

    private CoachmarksModel()
    {
        booleanCoachmarks = new HashMap<String, Boolean>();
        setCoachmarks = new HashMap<String, Set<String>>();

        // Load preferences
        String[] allBooleanKeys = Coachmarks.getAllBooleanKeys();
        for (String key : allBooleanKeys)
        {
            booleanCoachmarks.put(key, SharedPrefUtil.getBoolean(key, true));
        }

        String[] allSetKeys = Coachmarks.getAllSetKeys();
        for (String key : allSetKeys)
        {
            setCoachmarks.put(key, SharedPrefUtil.getStringSet(key, new HashSet<String>()));
        }
    }

    public static CoachmarksModel getInstance()
    {
        if (instance == null)
        {
            instance = new CoachmarksModel();
        }

        return instance;
    }

    public boolean shouldShowCoachmark(String key)
    {
        // Keys outside the loaded list are treated as already shown, so they never display.
        return booleanCoachmarks.containsKey(key) ? booleanCoachmarks.get(key) : false;
    }

    public void markCoachmarkShown(String key)
    {

        if (shouldShowCoachmark(key))
        {
            booleanCoachmarks.put(key, false);
            SharedPrefUtil.putBoolean(key, false);
        }
    }

    public boolean shouldShowCoachmark(String key, long id)
    {
        // Ids are compared as decimal strings, so id 42 matches the stored entry "42". Unknown
        // keys return false.
        return setCoachmarks.containsKey(key) && !setCoachmarks.get(key).contains(Long.toString(id));
    }

    public void markCoachmarkShown(String key, long id)
    {

        if (shouldShowCoachmark(key, id))
        {
            if (!setCoachmarks.containsKey(key))
            {
                setCoachmarks.put(key, new HashSet<>());
            }

            String stringId = Long.toString(id);

            setCoachmarks.get(key).add(stringId);
            // Memory and preferences are updated together, so the next process start restores the
            // same set.
            SharedPrefUtil.addStringSetEntry(key, stringId);
        }
    }
}
