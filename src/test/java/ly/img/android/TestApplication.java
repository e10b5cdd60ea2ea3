package ly.img.android;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;

import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation;

/**
 * The tests' application (robolectric.properties). When a test ends, it pauses, stops and destroys
 * each activity that the test left open, as leaving the app would. Then their stage render threads
 * and audio players stop with the test, and don't hold the test's editor in memory.
 */
public class TestApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final int CREATED = 0, STARTED = 1, RESUMED = 2;

    private final Map<Activity, Integer> open = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        List<Activity> activities = new ArrayList<>(open.keySet());
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            Integer state = open.get(activity);
            if (state == null) continue;
            if (state >= RESUMED) instrumentation.callActivityOnPause(activity);
            if (state >= STARTED) instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnDestroy(activity);
            View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) activity.getWindowManager().removeViewImmediate(decor);
        }
        // Pausing an editor pauses saving process-wide; the next test is a fresh process, but the sandbox keeps the flag.
        RoxSaveOperation.resumeSaving();
        super.onTerminate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        open.put(activity, CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        open.put(activity, STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        open.put(activity, RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        open.put(activity, STARTED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        open.put(activity, CREATED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        open.remove(activity);
    }
}
