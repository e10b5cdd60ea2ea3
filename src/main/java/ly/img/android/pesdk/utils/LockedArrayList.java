/*
 * Guards a list with a fair reentrant lock, taken by each mutating method and by iterator().
 * iterator() hands out one shared iterator, which releases the lock once hasNext returns false.
 */
package ly.img.android.pesdk.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class LockedArrayList implements Iterable {
    public final Lock lock = new ReentrantLock(true);

    public final LockedListIterator cachedIterator = new LockedListIterator();
    public final ArrayList items = new ArrayList();

    public static Lock getLock(LockedArrayList list) {
        return list.lock;
    }

    public void clear() {
        lock.lock();
        this.items.clear();
        lock.unlock();
    }

    public void moveToEnd(Object obj) {
        lock.lock();
        this.items.remove(obj);
        this.items.add(obj);
        lock.unlock();
    }

    public void removeItem(Object obj) {
        lock.lock();
        this.items.remove(obj);
        lock.unlock();
    }

    /**
     * Locks the list; the lock is released once hasNext() returns false.
     */
    @Override
    public Iterator iterator() {
        // A caller must iterate until hasNext returns false; stopping early, for example with a
        // break, leaves the lock held and blocks other threads. Calling iterator() again resets
        // the shared index.
        lock.lock();
        cachedIterator.index = 0;
        return cachedIterator;
    }

    public final class LockedListIterator implements Iterator {
        public int index = 0;

        @Override
        public boolean hasNext() {
            if (items.size() > index) {
                return true;
            }
            getLock(LockedArrayList.this).unlock();
            return false;
        }

        @Override
        public Object next() {
            return items.get(index++);
        }
    }
}
