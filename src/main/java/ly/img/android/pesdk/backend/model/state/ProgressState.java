/*
 * Tracks whether an export or a loading pass is running and how far the export has got. The start
 * and finish calls flip atomic flags and notify listeners only when the flag really changes.
 * Finishing also clears the progress averager. Each progress update feeds the averager and
 * notifies EXPORT_PROGRESS. If a listener is registered, the update also posts a task that reads
 * the average and hands it to that listener on the main thread.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.concurrent.atomic.AtomicBoolean;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.WeightedAverager;

public class ProgressState extends ImglyState {
  public AtomicBoolean exporting = new AtomicBoolean(false);
  public AtomicBoolean loading = new AtomicBoolean(false);
  public AtomicBoolean paused = new AtomicBoolean(false);

  public boolean isExporting() {
    return exporting.get();
  }

  public boolean isLoading() {
    return loading.get();
  }

  public synchronized void finishExport() {
    // compareAndSet turns a repeated finish into a no-op, so EXPORT_FINISH fires once per started
    // export and the averager is cleared only on that transition.
    if (exporting.compareAndSet(true, false)) {
      notifyStateChanged(ProgressState.EXPORT_FINISH);
      progress.clear();
    }
  }

  public void startExport() {
    if (exporting.compareAndSet(false, true)) {
      notifyStateChanged(ProgressState.EXPORT_START);
    }
  }

  public void finishLoading() {
    if (loading.compareAndSet(true, false)) {
      notifyStateChanged(ProgressState.LOADING_FINISH);
      progress.clear();
    }
  }

  public void startLoading() {
    if (loading.compareAndSet(false, true)) {
      notifyStateChanged(ProgressState.LOADING_START);
    }
  }

  public WeightedAverager progress = new WeightedAverager();

  /**
   * The int overload widens its arguments and forwards them, so both overloads feed the same
   * averager and fire the same event.
   */
  public void setProgress(int media, int current, int max) {
    setExportProgress(media, current, max);
  }

  public void setExportProgress(int media, long current, long max) {
    progress.add(media, current, max);
    notifyStateChanged(EXPORT_PROGRESS);
    // The listener is read here and read again inside progressUpdater, so one cleared in between
    // is caught by the null check in run.
    if (callback != null) {
      ThreadUtils.postToMainThread(progressUpdater);
    }
  }

  public float getProgress() {
    return progress.averageFloat();
  }

  public static final String EXPORT_START = "ProgressState.EXPORT_START";
  public static final String EXPORT_FINISH = "ProgressState.EXPORT_FINISH";
  public static final String EXPORT_PROGRESS = "ProgressState.EXPORT_PROGRESS";
  public static final String LOADING_START = "ProgressState.LOADING_START";
  public static final String LOADING_FINISH = "ProgressState.LOADING_FINISH";

  /** Told of the export progress, on the main thread. */
  public interface ExportListener {
    void onExportProgress(float progress);
  }

  private volatile ProgressState.ExportListener callback;

  public ThreadUtils.ThreadTask progressUpdater = new ThreadUtils.ThreadTask() {
    @Override
    public void run() {
      ProgressState.ExportListener listener = getCallback(ProgressState.this);
      if (listener != null) {
        listener.onExportProgress(getProgress());
      }
    }
  };

  public static ProgressState.ExportListener getCallback(ProgressState state) {
    return state.callback;
  }

  public void setCallback(ProgressState.ExportListener exportCallback) {
    callback = exportCallback;
  }
}
