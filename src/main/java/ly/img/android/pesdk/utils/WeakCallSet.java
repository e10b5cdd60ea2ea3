package ly.img.android.pesdk.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of callbacks held weakly, in the order they were added. Iteration runs over a snapshot, so
 * callbacks may add or remove callbacks while they are called.
 */
public class WeakCallSet<T> implements Iterable<T> {
    private final List<WeakReference<T>> references = new ArrayList<>();

    public synchronized void addCallback(T callback) {
        for (WeakReference<T> reference : references) {
            if (reference.get() == callback) {
                return;
            }
        }
        references.add(new WeakReference<>(callback));
    }

    public synchronized void remove(T callback) {
        Iterator<WeakReference<T>> iterator = references.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next().get();
            if (item == null || item == callback) {
                iterator.remove();
            }
        }
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> items = new ArrayList<>(references.size());
        Iterator<WeakReference<T>> iterator = references.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next().get();
            if (item == null) {
                iterator.remove();
            } else {
                items.add(item);
            }
        }
        return items.iterator();
    }
}
