/*
 * Describes a fragment for navigation: its class simple name, an optional navigation id, and named
 * extra values. Fields and boolean flags share one map, keyed by strings prefixed "field:" or
 * "flag:", and each entry is paired with a persistence bit. Persistent entries stay until removed
 * with ignorePersistence set. Temporary entries are dropped the first time getField or getFlag
 * returns them, while readField peeks without removing anything. The attach methods never replace
 * an existing key, but the flag setters always do.
 */
package com.syrino.android.models;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.fragment.app.Fragment;

import com.syrino.android.presenters.callbacks.MNPair;
import com.syrino.android.views.fragments.MBFragment;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FragmentModel implements Serializable
{

    /**
     * SOURCE retention means only lint checks the key constants; at runtime any string is
     * accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ Field.FIELD_REQUEST_ID, Field.FIELD_MEMBER_INFO, Field.FIELD_SPACE_INFO,
            Field.FIELD_STRIPE_PAYLOAD, Field.FIELD_FEED_CARD })
    public @interface Field
    {
        String FIELD_REQUEST_ID    = "field:request_id";
        String FIELD_MEMBER_INFO   = "field:member_info";
        String FIELD_STRIPE_PAYLOAD = "field:stripe_payload";
        String FIELD_SPACE_INFO    = "field:space_info";
        String FIELD_FEED_CARD     = "field:feed_card";
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ Flag.FLAG_DISABLE_DRAWER })
    public @interface Flag
    {
        String FLAG_DISABLE_DRAWER = "flag:disable_drawer";
    }

    private final String                             mFragmentClass;
    private final String                             mNavigationId;
    /**
     * Maps each key to its value and a Boolean that is true for persistent entries and false for
     * read-once entries.
     */
    private final Map<String, MNPair<Serializable, Boolean>> mFieldMap;


    public FragmentModel(Fragment fragment)
    {
        // An empty navigation id counts as none for hasNavigationId.
        this(fragment, "");
    }

    public FragmentModel(Fragment fragment, String navigationId)
    {
        // Only the simple name is kept, not the Class or the fragment itself.
        mFragmentClass = fragment.getClass().getSimpleName();
        mNavigationId = navigationId;
        mFieldMap = new HashMap<>();
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mFragmentClass);
        stringBuilder.append(".");
        // Object's class-name-and-hash form tells apart models of the same fragment class in logs,
        // e.g. "HomeFragment.com.syrino.android.models.FragmentModel@1b2c::Nav[home]
        // {\nfield:request_id = 42}".
        stringBuilder.append(super.toString());

        if (hasNavigationId())
        {
            stringBuilder.append(String.format("::Nav[%s]", mNavigationId));
        }

        stringBuilder.append(" {");

        for (Map.Entry<String, MNPair<Serializable, Boolean>> entry : mFieldMap.entrySet())
        {
            stringBuilder.append("\n");
            // Only the value is printed; whether the entry is temporary is not shown.
            stringBuilder.append(String.format("%s = %s", entry.getKey(), entry.getValue().first));
        }

        stringBuilder.append("}");

        return stringBuilder.toString();
    }

    public FragmentModel attachField(@Field String key, @NonNull Serializable value)
    {
        // An existing entry is kept as is, so attaching "field:request_id" twice keeps the first
        // value and its persistence, even when the first entry was temporary.
        if (!mFieldMap.containsKey(key))
        {
            mFieldMap.put(key, new MNPair<>(value, true));
        }

        return this;
    }

    public FragmentModel attachTemporaryField(@Field String key, @NonNull Serializable value)
    {
        if (!mFieldMap.containsKey(key))
        {
            mFieldMap.put(key, new MNPair<>(value, false));
        }

        return this;
    }

    public FragmentModel setFlag(@Flag String key, boolean value)
    {
        // Unlike attachField this overwrites, so a temporary flag set after a persistent one with
        // the same key becomes temporary.
        mFieldMap.put(key, new MNPair<>(value, true));

        return this;
    }

    public FragmentModel setTemporaryFlag(@Flag String key, boolean value)
    {
        mFieldMap.put(key, new MNPair<>(value, false));

        return this;
    }

    public String getFragmentClass()
    {
        return mFragmentClass;
    }

    public boolean isFragmentClass(Class<? extends MBFragment> fragmentClass)
    {
        // Only simple names are compared, so same-named classes in different packages match.
        return StringUtils.equals(mFragmentClass, fragmentClass.getSimpleName());
    }

    public boolean hasNavigationId()
    {
        // Whitespace-only ids such as " " also count as absent.
        return StringUtils.isNotBlank(mNavigationId);
    }

    public String getNavigationId()
    {
        return mNavigationId;
    }

    public boolean hasField(@Field String key)
    {
        return mFieldMap.containsKey(key);
    }

    public boolean hasFlag(@Flag String key)
    {
        // Same lookup as hasField; only the key prefix separates fields from flags.
        return mFieldMap.containsKey(key);
    }

    public void removeField(@Field String key, boolean ignorePersistence)
    {
        // The key must be present: for a missing key get returns null and reading .second throws
        // NullPointerException. Without ignorePersistence only temporary entries are removed.
        if (!mFieldMap.get(key).second || ignorePersistence)
        {
            mFieldMap.remove(key);
        }
    }

    public void removeFlag(@Flag String key, boolean ignorePersistence)
    {
        if (!mFieldMap.get(key).second || ignorePersistence)
        {
            mFieldMap.remove(key);
        }
    }

    public Serializable getField(@Field String key)
    {
        return getField(key, null);
    }

    public Serializable getField(@Field String key, Serializable defaultValue)
    {
        if (mFieldMap.containsKey(key))
        {
            MNPair<Serializable, Boolean> fieldValue = mFieldMap.get(key);

            // A temporary value is removed here, so after attachTemporaryField(FIELD_REQUEST_ID,
            // 5) the first getField returns 5 and the second returns defaultValue.
            if (!fieldValue.second)
            {
                mFieldMap.remove(key);
            }

            return fieldValue.first;
        }

        return defaultValue;
    }

    public boolean getFlag(@Flag String key, boolean defaultValue)
    {
        if (mFieldMap.containsKey(key))
        {
            MNPair<Serializable, Boolean> flagValue = mFieldMap.get(key);

            if (!flagValue.second)
            {
                mFieldMap.remove(key);
            }

            // Throws ClassCastException when the stored value is not a Boolean; a temporary entry
            // is already removed by then.
            return (Boolean) flagValue.first;
        }

        return defaultValue;
    }

    public Integer getFieldAsInteger(@Field String key, Integer defaultValue)
    {
        // Throws ClassCastException when the stored value has another type, and a temporary entry
        // is consumed before the cast runs.
        return (Integer) getField(key, defaultValue);
    }

    public Long getFieldAsLong(@Field String key, Long defaultValue)
    {
        return (Long) getField(key, defaultValue);
    }

    public String getFieldAsString(@Field String key, String defaultValue)
    {
        return (String) getField(key, defaultValue);
    }

    public Serializable readField(@Field String key, Serializable defaultValue)
    {
        // Peeks without consuming temporary entries, so repeated reads all see the value.
        if (mFieldMap.containsKey(key))
        {
            return mFieldMap.get(key).first;
        }

        return defaultValue;
    }

    public Integer readFieldAsInteger(@Field String key, Integer defaultValue)
    {
        return (Integer) readField(key, defaultValue);
    }

    public Long readFieldAsLong(@Field String key, Long defaultValue)
    {
        return (Long) readField(key, defaultValue);
    }

    public String readFieldAsString(@Field String key, String defaultValue)
    {
        return (String) readField(key, defaultValue);
    }

}
