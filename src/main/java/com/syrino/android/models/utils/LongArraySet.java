/*
 * Stores a set of long values as the keys of an androidx LongSparseArray. Each key maps to the set
 * itself, and that value is never read; only key presence matters. Adding a key that is already
 * present overwrites its entry, so duplicates never arise.
 */
package com.syrino.android.models.utils;

import androidx.collection.LongSparseArray;

import java.util.Collection;

public class LongArraySet implements Cloneable
{
    private LongSparseArray<LongArraySet> entries;

    public LongArraySet() {this(new LongSparseArray<>());}
    private LongArraySet(int capacity) { this(new LongSparseArray<>(capacity));}
    private LongArraySet(long[] data)
    {
        this(new LongSparseArray<>(data.length));
        for (int i = 0; i < data.length; i++) {add(data[i]);}
    }

    private LongArraySet(LongSparseArray<LongArraySet> array)
    {
        this.entries = array;
    }

    public static LongArraySet newLongArraySetWithCapacity(int capacity)
    {
        return new LongArraySet(capacity);
    }

    public static LongArraySet newLongArraySet(long[] data)
    {
        return new LongArraySet(data);
    }

    public static LongArraySet newLongArraySet(Collection<Long> data)
    {
        // Unboxing each element in addAll means a null entry in the collection throws
        // NullPointerException.
        LongArraySet setToReturn = new LongArraySet();
        setToReturn.addAll(data);
        return setToReturn;
    }

    public void add(long key) {entries.put(key, this);}
    public void addAll(Collection<Long> values)
    {
        for (long val : values) {add(val);}
    }
    public void clear() {entries.clear();}
    public void clearAndAddAll(Collection<Long> values)
    {
        clear();
        addAll(values);
    }
    /**
     * indexOfKey returns a negative value for a missing key, so any index of 0 or more means the
     * key is present.
     */
    public boolean contains(long key) {return entries.indexOfKey(key) >= 0;}
    public boolean isEmpty() {return entries.size() == 0;}
    public void remove(long key) {entries.remove(key);}
    public int size() { return entries.size();}

    public long[] getAllItems()
    {
        int size = entries.size();
        long[] result = new long[size];
        for (int i = 0; i < size; i++)
        {
            // LongSparseArray keeps its keys sorted, so the returned array is in ascending order
            // no matter what order the values were added in.
            result[i] = entries.keyAt(i);
        }
        return result;
    }



}
