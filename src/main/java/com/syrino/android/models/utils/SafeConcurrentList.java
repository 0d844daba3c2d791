/*
 * An ArrayList whose overridden reads and writes each run inside one private lock, so threads may
 * share it. Iteration never reads the live list: each iterator copies the elements into a snapshot
 * array under the lock and walks that copy. Later changes to the list are not seen by the
 * iterator, and they do not make it fail. Snapshot arrays are recycled: an iterator that reaches
 * its last element hands its array back in iteratorArray, and the next iterator reuses it if it is
 * large enough.
 */
package com.syrino.android.models.utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class SafeConcurrentList<E> extends ArrayList<E>
{
    private static final long serialVersionUID = 1L;
    /**
     * The lock is transient, so it comes back null after deserialization; readObject replaces it,
     * because synchronizing on null would throw NullPointerException.
     */
    private transient Object lock = new Object();
    //This array will be nulled or expanded by iterator methods
    private transient volatile E[] iteratorArray;

    public SafeConcurrentList() { }
    public SafeConcurrentList(Collection<E> c){super(c);}

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        lock = new Object();
    }

    @Override public boolean add(E object)
    {
        synchronized (lock)
        {
            return super.add(object);
        }
    }

    @Override public void add(int index, E object)
    {
        synchronized (lock)
        {
            super.add(index, object);
        }
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        synchronized (lock) {
            return super.addAll(index, collection);
        }
    }

    @Override public boolean addAll(Collection<? extends E> collection)
    {
        synchronized (lock)
        {
            return super.addAll(collection);
        }
    }

    @Override public void clear()
    {
        synchronized (lock)
        {
            super.clear();
        }
    }

    @Override public Object clone()
    {
        synchronized (lock)
        {
            // The copy is built through the constructor rather than super.clone, so it gets a
            // fresh lock and an empty iteratorArray instead of sharing this list's.
            return new SafeConcurrentList<>(this);
        }
    }

    @Override public boolean contains(Object object)
    {
        synchronized (lock)
        {
            return super.contains(object);
        }
    }

    @Override public boolean equals(Object object)
    {
        synchronized (lock)
        {
            return super.equals(object);
        }
    }

    @Override public E get(int index)
    {
        synchronized (lock)
        {
            return super.get(index);
        }
    }

    @Override public int hashCode()
    {
        synchronized (lock)
        {
            return super.hashCode();
        }
    }

    @Override
    public int indexOf(Object object)
    {
        synchronized (lock)
        {
            return super.indexOf(object);
        }
    }

    @Override public boolean isEmpty()
    {
        synchronized (lock)
        {
            return super.isEmpty();
        }
    }

    @Override public Iterator<E> iterator() {return new SnapshotIterator();}

    @Override
    public int lastIndexOf(Object object)
    {
        synchronized (lock)
        {
            return super.lastIndexOf(object);
        }
    }

    @Override public E remove(int location)
    {
        synchronized (lock)
        {
            return super.remove(location);
        }
    }

    @Override public boolean remove(Object object)
    {
        synchronized (lock)
        {
            return super.remove(object);
        }
    }

    @Override protected void removeRange(int fromIndex, int toIndex)
    {
        synchronized (lock)
        {
            super.removeRange(fromIndex, toIndex);
        }
    }

    public void removeFirst(int amount)
    {
        synchronized (lock)
        {
            // Removes indexes 0 to amount - 1. An amount larger than the size makes ArrayList
            // throw IndexOutOfBoundsException, and 0 removes nothing.
            super.removeRange(0, amount);
        }
    }


    @Override public E set(int location, E object)
    {
        synchronized (lock)
        {
            return super.set(location, object);
        }
    }

    @Override public int size()
    {
        synchronized (lock)
        {
            return super.size();
        }
    }

    @Override public Object[] toArray(){
        synchronized(lock){
            return super.toArray();
        }
    }

    @Override public <T> T[] toArray(T[] array)
    {
        synchronized (lock)
        {
            return super.toArray(array);
        }
    }

    /**
     * Must be called while holding the lock; the SnapshotIterator constructor does this, so the
     * size read and the copy reflect the same list state.
     */
    private E[] obtainIteratorArray()
    {
        int currentSize = size();
        E[] iteratorArray = this.iteratorArray;
        if(iteratorArray != null)
        {
            try {
                // toArray copies into the cached array when it is long enough and otherwise
                // allocates a new one. For a cached length of 10 and a list size of 4, slots 0 to
                // 3 are filled and slot 4 is set to null; the iterator reads only snapshotSize
                // entries.
                return super.toArray(iteratorArray);
            } finally {
                //Once the iteratorArray is obtained, we will clear the iteratorArray so that
                //other iterators do not use it
                this.iteratorArray = null;
            }
        }
        else
        {
            //We have no iterator iteratorArray to use
            return super.toArray((E[])new Object[currentSize]);
        }
    }

    private void releaseIteratorArray(E[] array)
    {
        synchronized (lock)
        {
            //We assign the iterator array back if there isn't an iterator array snapshot of equal
            //or larger size. This syncs on lock to avoid corrupting the iterator array state
            if (this.iteratorArray == null || this.iteratorArray.length < array.length)
            {
                //Nullify all references in iteratorArray snapshot, allowing GC to collect them
                Arrays.fill(array, null);
                // The larger array is kept so a later, longer list is more likely to reuse it.
                // Arrays from iterators that stop early, or that have zero elements, are never
                // handed back.
                this.iteratorArray = array;
            }
        }
    }

    /**
     * Walks a fixed copy, so elements added or removed after construction are not visited.
     * remove() alone writes back to the live list.
     */
    private class SnapshotIterator implements Iterator<E>
    {
        private final E[] snapshot;
        private final int snapshotSize;

        private E lastReturned;
        private int cursor;

        private SnapshotIterator(){
            synchronized (lock){
                snapshotSize = size();
                snapshot = obtainIteratorArray();
            }
        }

        @Override
        public boolean hasNext()
        {
            // The bound is snapshotSize rather than snapshot.length, because a recycled array can
            // be longer than the list was.
            return cursor < snapshotSize;
        }

        @Override
        public E next() {
            try{
                // The element is read and stored before the finally block runs, so nulling the
                // array during the release cannot change the value returned.
                return lastReturned = snapshot[cursor++];
            } finally{
                // Releasing after the final element returns the array for reuse; once this happens
                // hasNext is false, so this iterator never reads the array again.
                if(cursor == snapshotSize)
                {
                    releaseIteratorArray(snapshot);
                }
            }
        }

        @Override
        public void remove()
        {
            // Nothing happens if next has not been called yet or if the last element was null.
            if (lastReturned != null)
            {
                int index = cursor - 1;
                synchronized (lock)
                {
                    // If lastReturned is not the same object as that
                    // at position 'index' in our list, remove by
                    // equality so we at least make some attempt at consistency
                    if (index < size() && SafeConcurrentList.this.get(index) == lastReturned)
                    {
                        SafeConcurrentList.this.remove(index);
                    }
                    else
                    {
                        SafeConcurrentList.this.remove(lastReturned);
                    }
                }
            }
        }
    }
}
