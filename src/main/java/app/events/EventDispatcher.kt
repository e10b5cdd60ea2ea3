/*
 * Sends one named event to three sets of observers, each delivered in a different way. Synchrony
 * observers are called inline. Worker observers go through a task that is started from the UI
 * thread or run inline on any other thread. Main-thread observers are posted to the main thread.
 * Each deferred path has an AtomicBoolean that dispatchEvent sets with compareAndSet and that the
 * runner clears before iterating, so dispatches that pile up before the runner executes collapse
 * into one run. isOnMainThread chooses which runnable and flag pair is used, and it is passed on
 * to every observer call.
 */
package app.events

import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.WeakCallSet

class EventDispatcher(val event: String) {
    private val synchronyQueue = WeakCallSet<StateEventBinding>()
    private val mainThreadQueue = WeakCallSet<StateEventBinding>()
    private val workerThreadQueue = WeakCallSet<StateEventBinding>()
    
    private val synchronyScheduled = AtomicBoolean(false)
    private val mainThreadScheduled = AtomicBoolean(false)
    private val workerThreadScheduled = AtomicBoolean(false)
    private val workerDispatchScheduled = AtomicBoolean(false)
    
    private val synchronyRunnable: ThreadUtils.ThreadTask = object : ThreadUtils.ThreadTask() {
        override fun run() {
            runMainThreadCalls(false)
        }
    }
    
    private val mainThreadRunnable: ThreadUtils.ThreadTask = object : ThreadUtils.ThreadTask() {
        override fun run() {
            runMainThreadCalls(true)
        }
    }
    
    private val workerRunnable: ThreadUtils.Task = object : ThreadUtils.Task("callWorkerEventsFromMainThread") {
        override fun run() {
            runWorkerCalls(false)
        }
    }
    
    private val workerMainRunnable: ThreadUtils.Task = object : ThreadUtils.Task("callWorkerEventsFromMainThread") {
        override fun run() {
            runWorkerCalls(true)
        }
    }
    
    fun addMainThreadObserver(obj: StateEventBinding) {
        mainThreadQueue.addCallback(obj)
    }
    
    fun addSynchronyObserver(obj: StateEventBinding) {
        synchronyQueue.addCallback(obj)
    }
    
    fun addWorkerObserver(obj: StateEventBinding) {
        workerThreadQueue.addCallback(obj)
    }
    
    fun runMainThreadCalls(isOnMainThread: Boolean) {
        if (isOnMainThread) {
            // The flag is cleared before the loop, so a dispatch that arrives while the loop runs
            // schedules a new run instead of being absorbed by this one.
            mainThreadScheduled.set(false)
        } else {
            synchronyScheduled.set(false)
        }
        // Both main-thread runners iterate mainThreadQueue; they differ only in the flag they
        // clear and the isOnMainThread value they pass on.
        for (obj in mainThreadQueue) {
            obj.callMainThreadEvent(event, isOnMainThread)
        }
    }
    
    fun runWorkerCalls(isOnMainThread: Boolean) {
        if (isOnMainThread) {
            workerDispatchScheduled.set(false)
        } else {
            workerThreadScheduled.set(false)
        }
        for (obj in workerThreadQueue) {
            obj.callWorkerThreadEvent(event, isOnMainThread)
        }
    }
    
    
    fun dispatchEvent(isOnMainThread: Boolean) {
        // Synchrony observers are called on the caller's thread, before any worker or main-thread
        // work is started or posted.
        for (obj in synchronyQueue) {
            obj.callSynchronyEvent(event, isOnMainThread)
        }
        
        if (isOnMainThread) {
            // Example: three dispatches with isOnMainThread true arrive before the worker task has
            // run. The first sets the flag and starts the task, the next two find the flag already
            // true and do nothing, and the single run calls each worker observer once.
            if (workerDispatchScheduled.compareAndSet(false, true)) {
                // On the main thread the worker runnable is handed to the worker through start();
                // on any other thread it runs inline.
                if (ThreadUtils.thisIsUiThread()) {
                    workerMainRunnable.start()
                } else {
                    workerMainRunnable.run()
                }
            }
        } else {
            if (workerThreadScheduled.compareAndSet(false, true)) {
                if (ThreadUtils.thisIsUiThread()) {
                    workerRunnable.start()
                } else {
                    workerRunnable.run()
                }
            }
        }
        
        if (isOnMainThread) {
            if (mainThreadScheduled.compareAndSet(false, true)) {
                // Main-thread observers are always posted to the main thread, never run inline here.
                ThreadUtils.postToMainThread(mainThreadRunnable)
            }
        } else {
            if (synchronyScheduled.compareAndSet(false, true)) {
                ThreadUtils.postToMainThread(synchronyRunnable)
            }
        }
    }
}
