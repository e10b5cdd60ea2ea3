/*
 * Collects items into batches and passes each to the subclass's process method, either when its
 * batch is flushed or when it is cancelled. batchByItem records the batch each item was added to
 * last; Batch.add updates it, and flush and remove clear it. onReady is posted to the main looper,
 * so it runs there later rather than being called from this constructor.
 */
package app.cache;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import storage.Store;

public abstract class PendingCache {
   public final Map entries = new HashMap<>();
   public final Map batchByItem = new HashMap<>();
   public final Store store;

   public PendingCache(Store store) {
      this.store = store;
      // Notifies the subclass once the main looper gets to it.
      (new Handler(Looper.getMainLooper())).post(new Runnable() {
         @Override
         public void run() {
            PendingCache.this.onReady();
         }
      });
   }

   /**
    * Cancelling still processes the item, now instead of at flush. False means the item has no
    * batch or is no longer in that batch's set.
    */
   public boolean cancel(Object item) {
      PendingCache.Batch batch = (PendingCache.Batch)this.batchByItem.get(item);
      return batch != null && batch.remove(item);
   }

   public abstract void process(Object item);

   public abstract void onReady();

   public abstract class Batch {
      public final Set items = new LinkedHashSet<>();

      public void add(Object item) {
         this.items.add(item);
         PendingCache.this.batchByItem.put(item, this);
      }

      public void flush() {
         Iterator iterator = this.items.iterator();

         while(iterator.hasNext()) {
            Object item = iterator.next();
            PendingCache.this.process(item);
            // Skips items that were re-added to another batch since, so their mapping stays with
            // that batch and it can still cancel them.
            if (PendingCache.this.batchByItem.get(item) == this) {
               PendingCache.this.batchByItem.remove(item);
            }
         }

         this.items.clear();
      }

      public boolean remove(Object item) {
         boolean removed;
         if (this.items.remove(item)) {
            PendingCache.this.batchByItem.remove(item);
            PendingCache.this.process(item);
            removed = true;
         } else {
            removed = false;
         }

         return removed;
      }
   }
}
