package com.syrino.android.models.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most a fixed number of entries: past that size, the entries put first are
 * dropped. Without a size set, it keeps every entry.
 */
public class FixedSizeHashMap<K, V> extends LinkedHashMap<K, V>
{
    private int fixedSize = Integer.MAX_VALUE;

    public void setFixedSize(int fixedSize)
    {
        this.fixedSize = fixedSize;

        // Entries beyond the new size go at once, oldest first.
        Iterator<K> keys = keySet().iterator();
        while (size() > fixedSize && keys.hasNext())
        {
            keys.next();
            keys.remove();
        }
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
    {
        return size() > fixedSize;
    }
}
