package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import threads.RenderThread;
import kotlin.jvm.functions.Function0;

/**
 * The editor's threads: the main thread, and one worker thread that runs Tasks in the order they
 * are started.
 */
public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EditorWorker");
        thread.setDaemon(true);
        return thread;
    });

    private static RenderThread renderThread;

    private ThreadUtils() {
    }

    /** The render thread that GL views share; a new one starts when there is none or it died. */
    public static synchronized RenderThread getRenderThread() {
        if (renderThread == null || !renderThread.isAlive()) {
            renderThread = new RenderThread(false, "GlViewRenderThread");
            renderThread.setDaemon(true);
            renderThread.start();
        }
        return renderThread;
    }

    public static boolean thisIsUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isMainThread() {
        return thisIsUiThread();
    }

    /** A gate one thread waits at: block() closes it, release() opens it, waitForRelease() waits while it is closed. */
    public static final class Sync {
        private boolean blocked = false;

        public synchronized void block() {
            blocked = true;
        }

        public synchronized void release() {
            blocked = false;
            notifyAll();
        }

        public synchronized void waitForRelease() {
            while (blocked) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Runs at once on the main thread, or posts to it from any other thread. */
    public static void runOnMainThread(Runnable runnable) {
        if (thisIsUiThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /** Always posts, so the runnable runs after what the main thread is doing now. */
    public static void postToMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Runs the function on the main thread, waits for it and returns its result. */
    public static <T> T syncWithMainThread(Function0<T> function) {
        if (thisIsUiThread()) return function.invoke();
        FutureTask<T> task = new FutureTask<>(function::invoke);
        MAIN.post(task);
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    public static void runOnUiThread(Function0<Unit> function) {
        runOnMainThread(function::invoke);
    }

    public static void postToUiThread(Function0<Unit> function) {
        postToMainThread(function::invoke);
    }

    private static final Semaphore RENDER_LOCK = new Semaphore(1, true);

    /** Taken while a headless export renders, so no other rendering runs meanwhile; any thread may give it back. */
    public static void lockRender() {
        RENDER_LOCK.acquireUninterruptibly();
    }

    public static void unlockRender() {
        RENDER_LOCK.release();
    }

    /** A result one thread waits for until another sets it: lock() before the work, awaitResult() after. */
    public static final class ResultHolder<T> {
        private final Sync sync = new Sync();
        private volatile T result;

        public void lock() {
            sync.block();
        }

        public void setResult(T result) {
            this.result = result;
            sync.release();
        }

        public T awaitResult() {
            sync.waitForRelease();
            return result;
        }
    }

    /** A piece of work for the main thread. */
    public abstract static class ThreadTask implements Runnable {
    }

    /** A named piece of work for the worker thread; started again while queued, it runs once. */
    public abstract static class Task implements Runnable {
        public final String name;
        private final AtomicBoolean queued = new AtomicBoolean(false);

        public Task(String name) {
            this.name = name;
        }

        public void start() {
            if (queued.compareAndSet(false, true)) {
                WORKER.execute(() -> {
                    queued.set(false);
                    run();
                });
            }
        }
    }
}
