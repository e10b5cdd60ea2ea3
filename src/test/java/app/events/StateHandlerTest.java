/*
 * Tests the settings list and the state handler. A SettingsList keeps its editor mode and source
 * through a Parcel round trip. A change to the LoadSettings source reaches a registered object
 * through a worker-thread entry of a hand-built CallRegistry and also pushes a history step. Undo
 * and redo on history level 0 bring back earlier and later watermark sizes. Robolectric supplies
 * the Activity and the main Looper that StateHandler works with.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.license.EditorMode;
import editor.model.CallRegistry;
import generated.GeneratedSdk;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.WatermarkSettings;

@RunWith(RobolectricTestRunner.class)
public class StateHandlerTest {
    private static final Uri SOURCE = Uri.parse("file:///sdcard/photo.png");

    /**
     * Writes the list into a Parcel, rewinds to the start and reads it back with the class loader
     * of SettingsList. The result is a copy made through its Parcelable code.
     */
    private static SettingsList parcelled(SettingsList list) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(list, 0);
        parcel.setDataPosition(0);
        SettingsList copy = parcel.readParcelable(SettingsList.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    @Test
    public void settingsListSurvivesParcelWithItsValues() {
        SettingsList list = new SettingsList(EditorMode.VESDK);
        list.getSettingsModel(LoadSettings.class).setSource(SOURCE);

        SettingsList copy = parcelled(list);

        assertEquals(EditorMode.VESDK, copy.getEditorMode());
        assertEquals(SOURCE, copy.getSettingsModel(LoadSettings.class).getSource());
    }

    /** A listener whose class has a worker-thread handler for the source event. */
    static class WorkerListener {
        /**
         * The worker call counts this down once, and the test thread waits on it because the call
         * runs on another thread.
         */
        final CountDownLatch called = new CountDownLatch(1);
        /**
         * volatile so that the test thread sees the value the worker thread wrote.
         */
        volatile Thread thread;
    }

    @Test
    public void changedSettingReachesRegisteredObjectsOnMainThreadAndWorker() throws Exception {
        // Acts as the handler for the source event: it records the thread it runs on and then
        // releases the latch.
        CallRegistry.CallFunction onSource = (handler, target, flag) -> {
            ((WorkerListener) target).thread = Thread.currentThread();
            ((WorkerListener) target).called.countDown();
        };
        // Only the worker-thread map has an entry, keyed by LoadSettings.SOURCE, so the listener
        // can be called only off the main thread.
        GeneratedSdk.INSTANCE.getEventAccessors().put(WorkerListener.class, new CallRegistry() {
            @Override public Map<String, CallFunction> getSynchronyCalls() { return Collections.emptyMap(); }
            @Override public Map<String, CallFunction> getMainThreadCalls() { return Collections.emptyMap(); }
            @Override public Map<String, CallFunction> getWorkerThreadCalls() { return Collections.singletonMap("LoadSettings.SOURCE", onSource); }
            @Override public CallFunction getInitCall() { return (handler, target, flag) -> { }; }
        });

        // The history of a restored edit waits for the source to push its first snapshot.
        SettingsList list = new SettingsList(EditorMode.PESDK);
        list.getSettingsModel(HistoryState.class).setLevelClasses(0, LoadSettings.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StateHandler stateHandler = new StateHandler(activity, parcelled(list));
        HistoryState history = stateHandler.getStateModel(HistoryState.class);
        WorkerListener listener = new WorkerListener();
        stateHandler.register(listener);
        // No undo step exists before the source changes.
        assertFalse(history.hasUndo(0));

        stateHandler.getStateModel(LoadSettings.class).setSource(SOURCE);
        // Runs the work queued on the main Looper so that the history update checked next has
        // taken place.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(history.hasUndo(0));
        // The worker call may finish after the Looper is drained, so the test waits up to five
        // seconds for it.
        assertTrue(listener.called.await(5, TimeUnit.SECONDS));
        // The handler must have run on a thread other than the main thread.
        assertNotEquals(Looper.getMainLooper().getThread(), listener.thread);
    }

    @Test
    public void undoAndRedoRestoreTheEarlierAndTheLaterValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StateHandler stateHandler = new StateHandler(activity, new SettingsList(EditorMode.PESDK));
        HistoryState history = stateHandler.getStateModel(HistoryState.class);
        WatermarkSettings watermark = stateHandler.getStateModel(WatermarkSettings.class);
        // The first push records the size before any change, which the check after undo expects to
        // be 0.2.
        history.pushHistoryEntry(0, WatermarkSettings.class);
        watermark.setSize(0.5f);
        history.pushHistoryEntry(0, WatermarkSettings.class);

        // Undo steps back to the first entry with size 0.2, which leaves a redo step.
        history.undo(0);
        assertEquals(0.2f, watermark.getSize(), 0f);
        assertTrue(history.hasRedo(0));

        // Redo returns to 0.5, and because that is the newest entry nothing is left to redo.
        history.redo(0);
        assertEquals(0.5f, watermark.getSize(), 0f);
        assertFalse(history.hasRedo(0));
    }
}
