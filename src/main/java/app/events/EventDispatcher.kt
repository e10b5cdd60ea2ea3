package app.events

import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.j0_2

/**
 * Holds three observer queues for one event. Each AtomicBoolean allows only one pending run per
 * path, so repeated dispatches before that run collapse into one.
 */
class EventDispatcher(val event: String) {
    private val synchronyQueue = j0_2<StateEventBinding>()
    private val mainThreadQueue = j0_2<StateEventBinding>()
    private val workerThreadQueue = j0_2<StateEventBinding>()
    
    private val synchronyScheduled = AtomicBoolean(false)
    private val mainThreadScheduled = AtomicBoolean(false)
    private val workerThreadScheduled = AtomicBoolean(false)
    private val workerDispatchScheduled = AtomicBoolean(false)
    
    private val synchronyRunnable: ThreadUtils.f_2 = object : ThreadUtils.f_2() {
        override fun run() {
            runMainThreadCalls(false)
        }
    }
    
    private val mainThreadRunnable: ThreadUtils.f_2 = object : ThreadUtils.f_2() {
        override fun run() {
            runMainThreadCalls(true)
        }
    }
    
    /**
     * Both worker runnables carry the same name and differ only in the flag they pass on.
     */
    private val workerRunnable: ThreadUtils.m_2 = object : ThreadUtils.h_2("callWorkerEventsFromMainThread") {
        override fun run() {
            runWorkerCalls(false)
        }
    }
    
    private val workerMainRunnable: ThreadUtils.m_2 = object : ThreadUtils.h_2("callWorkerEventsFromMainThread") {
        override fun run() {
            runWorkerCalls(true)
        }
    }
    
    fun addMainThreadObserver(obj: StateEventBinding) {
        mainThreadQueue.d(obj)
    }
    
    fun addSynchronyObserver(obj: StateEventBinding) {
        synchronyQueue.d(obj)
    }
    
    fun addWorkerObserver(obj: StateEventBinding) {
        workerThreadQueue.d(obj)
    }
    
    /**
     * The flag is cleared before the queue is drained. A dispatch that arrives during the drain
     * then schedules a fresh run instead of being dropped. Both the synchrony and main runnables
     * drain mainThreadQueue.
     */
    fun runMainThreadCalls(isOnMainThread: Boolean) {
        if (isOnMainThread) {
            mainThreadScheduled.set(false)
        } else {
            synchronyScheduled.set(false)
        }
        if (mainThreadQueue.h()) {
            try {
                var index = 0
                var obj = mainThreadQueue.g(index)
                // Iteration stops at the first null returned by g.
                while (obj != null) {
                    obj.callMainThreadEvent(event, isOnMainThread)
                    index += 1
                    obj = mainThreadQueue.g(index)
                }
            } finally {
                mainThreadQueue.i()
            }
        }
    }
    
    fun runWorkerCalls(isOnMainThread: Boolean) {
        if (isOnMainThread) {
            workerDispatchScheduled.set(false)
        } else {
            workerThreadScheduled.set(false)
        }
        if (workerThreadQueue.h()) {
            try {
                var index = 0
                var obj = workerThreadQueue.g(index)
                while (obj != null) {
                    obj.callWorkerThreadEvent(event, isOnMainThread)
                    index += 1
                    obj = workerThreadQueue.g(index)
                }
            } finally {
                workerThreadQueue.i()
            }
        }
    }
    
    
    fun dispatchEvent(isOnMainThread: Boolean) {
        // Synchrony observers run inline on the calling thread, before any worker or main-thread
        // run is started.
        if (synchronyQueue.h()) {
            try {
                var index = 0
                var obj = synchronyQueue.g(index)
                while (obj != null) {
                    obj.callSynchronyEvent(event, isOnMainThread)
                    index += 1
                    obj = synchronyQueue.g(index)
                }
            } finally {
                synchronyQueue.i()
            }
        }
        
        if (isOnMainThread) {
            if (workerDispatchScheduled.compareAndSet(false, true)) {
                // Depending on ThreadUtils.q(), the worker runnable is handed off through c() or
                // run inline on this thread.
                if (ThreadUtils.q()) {
                    workerMainRunnable.c()
                } else {
                    workerMainRunnable.run()
                }
            }
        } else {
            if (workerThreadScheduled.compareAndSet(false, true)) {
                if (ThreadUtils.q()) {
                    workerRunnable.c()
                } else {
                    workerRunnable.run()
                }
            }
        }
        
        if (isOnMainThread) {
            if (mainThreadScheduled.compareAndSet(false, true)) {
                // Main-thread observers are always handed to ThreadUtils.m, never run inline here.
                ThreadUtils.m(mainThreadRunnable)
            }
        } else {
            if (synchronyScheduled.compareAndSet(false, true)) {
                ThreadUtils.m(synchronyRunnable)
            }
        }
    }
}
