package ly.img.android.pesdk.backend.model.state;

import app.events.StateHandler;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ly.img.android.pesdk.backend.model.state.manager.ImglyPersistableState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * Stack of states which are needed for the undo/redo feature.
 */
public class HistoryState extends ImglyPersistableState {
  /**
   * One HistoryStack per level index. HistoryLevels.get creates a missing stack and stores it on
   * first access.
   */
  public final HistoryLevels histories;
  /**
   * Base snapshot of level 0. HistoryStack.get returns it for any index of 0 or below on that
   * level.
   */
  public final SettingsMap globalState;
  /**
   * Current position per level. It is read through getCurrentIndex, which clamps it, so a stored
   * value may lie outside the stack.
   */
  public final SparseIntArray currentIndices;
  public final SparseArray levelClasses;
  /**
   * True only when built from a Parcel. putGlobalSettings is then ignored, so the parceled global
   * state is kept.
   */
  public final boolean restored;
  /**
   * Classes read from a Parcel. They wait for applyPendingClasses to push one root-level snapshot
   * of them.
   */
  public Class[] pendingClasses = null;

  /**
   * Takes a snapshot of all the state models that are part of the UN-DO/RE-DO stack.
   *
   * @param levelIndex Of the level the snapshot belongs to. 0 is the root level
   * @param classes    All {@link Settings} classes that significant for this level.
   */
  public final void pushHistoryEntry(int levelIndex, Class... classes) {
    // pushSettings returns -1 when the new snapshot matches the current one. In that case no entry
    // is added and no event fires.
    int index = histories.get(levelIndex).pushSettings(classes);

    if (index >= 0) {
      currentIndices.append(levelIndex, index);
      notifyStateChanged("HistoryState.HISTORY_CREATED");
    }
  }

  public HistoryState() {
    super();

    globalState = new SettingsMap();
    histories = new HistoryLevels();
    currentIndices = new SparseIntArray();
    levelClasses = new SparseArray();
    restored = false;

    // Registers the root level with an empty class list.
    setLevelClasses(0);
  }

  /**
   * Binds all {@link ly.img.android.pesdk.backend.model.state.manager.Settings} states that are
   * saved in this {@link HistoryState} to the state handler.
   */
  @Override
  public void onInitialize() {
    super.onInitialize();

    StateHandler stateHandler = getStateHandler();
    // Without a state handler the saved states stay unbound.
    if (stateHandler != null) {
      // init levels:
      for (int i = 0; i < histories.size(); i++) {
        for (Object settingsMap : histories.get(i)) {
          ((SettingsMap) settingsMap).bindAll(stateHandler);
        }
      }
      globalState.bindAll(stateHandler);
    }
  }

  public void applyPendingClasses() {
    // This runs at most once, because the field is cleared afterwards. An empty array pushes
    // nothing.
    if (pendingClasses != null && pendingClasses.length > 0) {
      int index = histories.get(0).pushSettings(pendingClasses);
      if (index >= 0) {
        currentIndices.append(0, index);
      }
      pendingClasses = null;
    }
  }

  /**
   * Bind a {@link Settings} class to the root level of the {@link HistoryState}.
   * Has no effect if this {@link HistoryState} was restored.
   *
   * @param settingsClass       the {@link Settings} class that will be attached to the root level
   * @param globalSettingsState the save state of that class
   */
  public void putGlobalSettings(Class settingsClass, Settings.SaveState globalSettingsState) {
    if (!restored) {
      globalState.put(settingsClass, globalSettingsState);
    }
  }

  /**
   * Overwrite the current snapshot of the level at the specified index
   * with the current state of the passed {@link Settings} classes
   *
   * @param levelIndex The index of the level
   * @param classes    The classes which will be attached to the level
   */
  public final void setCurrentSettings(int levelIndex, Class... classes) {
    histories.get(levelIndex).updateCurrent(classes);
    notifyStateChanged("HistoryState.HISTORY_CREATED");
  }

  /**
   * Add the passed {@link Settings} classes
   * to the levels at the specified index if they are already attached skip;
   *
   * @param levelIndex The index of the level
   * @param classes    The classes which will be attached to the level
   */
  public final void addMissingSettings(int levelIndex, Class... classes) {
    histories.get(levelIndex).addMissing(classes);
    notifyStateChanged("HistoryState.HISTORY_CREATED");
  }

  /**
   * Returns the currently active index of the historically list
   *
   * @param levelIndex index of the level that history is returned
   * @return the index of the current history snapshot
   */
  public int getCurrentIndex(int levelIndex) {
    // Clamps to [0, size() - 1]. size() is at least 1 because of the base entry, so the range is
    // never empty. Example: stored 7 with size() 4 gives 3, and an unset level gives 0.
    return Math.min(Math.max(currentIndices.get(levelIndex, 0), 0), histories.get(levelIndex).size() - 1);
  }

  /**
   * Returns the previous {@link SettingsMap}.
   *
   * @param levelIndex index of the level that snapshot is returned
   * @return A snapshot of {@link SettingsMap} at the previous index.
   */
  public SettingsMap getPreviousEntry(int levelIndex) {
    return getEntry(levelIndex, -1);
  }

  /**
   * Returns the next snap of {@link SettingsMap}.
   *
   * @param levelIndex index of the level that snapshot is returned
   * @return A snapshot of {@link SettingsMap} at the next index.
   */
  public SettingsMap getNextEntry(int levelIndex) {
    return getEntry(levelIndex, 1);
  }

  /**
   * Returns a snap of {@link SettingsMap} with the specified offset to a the current index.
   *
   * @param levelIndex The index of the level.
   * @param offset     The offset from the current index. E.g. {@code -1} will returns a previous
   *                   snapshot. Accept positive and also negative values.
   * @return The snapshot at the offset. Return {@code null} if the offset points
   * beyond the end of the history.
   */
  public SettingsMap getEntry(int levelIndex, int offset) {
    // An index past the end yields null. An index of 0 or below yields the base entry.
    return histories.get(levelIndex).get(getCurrentIndex(levelIndex) + offset);
  }

  /**
   * @return Returns {@code true} if this {@link HistoryState} was restored from a {@link Parcel}.
   */
  public boolean isRestored() {
    return restored;
  }

  /**
   * Check if the given level has UN-DO-able steps.
   *
   * @param levelIndex index of the level to be checked
   * @return {@code true} if undoable else {@code false}
   */
  public boolean hasUndo(int levelIndex) {
    return getCurrentIndex(levelIndex) > 0;
  }

  /**
   * Check if the given level has RE-DO-able steps.
   *
   * @param levelIndex index of the level to be checked
   * @return {@code true} if redoable else {@code false}
   */
  public boolean hasRedo(int levelIndex) {
    return histories.get(levelIndex).size() - 1 > getCurrentIndex(levelIndex);
  }

  public void reset() {
    // Only the root level and the global state are cleared. Other levels keep their entries and
    // indices.
    histories.get(0).clear();
    currentIndices.put(0, 0);
    globalState.settingsByClass.clear();

    notifyStateChanged("HistoryState.HISTORY_CREATED");
  }

  /**
   * UN-DO the last done operations on that level.
   * <p></p>
   * Will apply the last states to the {@link ly.img.android.pesdk.backend.model.state.manager.Settings}.
   *
   * @param levelIndex index of the level that UN-DO is applied to
   */
  public void undo(int levelIndex) {
    SettingsMap entry = getPreviousEntry(levelIndex);
    // The index moves even when no entry exists there. getCurrentIndex clamps it on the next read.
    currentIndices.append(levelIndex, getCurrentIndex(levelIndex) - 1);
    if (entry != null) {
      entry.applyToSettings();
      notifyStateChanged("HistoryState.UNDO");
    }
  }

  /**
   * Set the {@link Settings} classes of the given level.
   *
   * @param levelIndex The index of the level to be changed.
   * @param classes    Any {@link Settings} class.
   */
  public final void setLevelClasses(int levelIndex, Class... classes) {
    levelClasses.append(levelIndex, classes);
  }

  /**
   * Removes a level of the {@link HistoryState}.
   */
  public void removeLevel(int levelIndex) {
    // Only the class registration is removed. The level's HistoryStack and current index stay.
    levelClasses.remove(levelIndex);
  }

  /**
   * Clears the history of the given level.
   */
  public void clearLevel(int levelIndex) {
    histories.get(levelIndex).clear();
    notifyStateChanged("HistoryState.HISTORY_LEVEL_LIST_CREATED");
  }

  /**
   * RE-DO the last undone operations on that level.
   * <p></p>
   * Will apply the last states to the {@link ly.img.android.pesdk.backend.model.state.manager.Settings}.
   *
   * @param levelIndex index of the level that RE-DO is applied to
   */
  public void redo(int levelIndex) {
    SettingsMap entry = getNextEntry(levelIndex);
    currentIndices.append(levelIndex, getCurrentIndex(levelIndex) + 1);

    if (entry != null) {
      entry.applyToSettings();
      notifyStateChanged("HistoryState.REDO");
    }
  }

  /**
   * Jump a level to it most past state.
   *
   * @param levelIndex index of the level that RE-DO is applied to
   */
  public void revertToStart(int levelIndex) {
    SettingsMap entry = histories.get(levelIndex).get(0);
    currentIndices.append(levelIndex, 0);
    if (entry != null) {
      entry.applyToSettings();
      notifyStateChanged("HistoryState.REDO");
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    globalState.writeEntries(dest, flags);
    // Only the first level in key order is written, and the reader restores it as level 0. The
    // flag byte tells the reader whether an index and a stack follow.
    if (currentIndices.size() != 0) {
      dest.writeByte((byte) 1);
      dest.writeInt(currentIndices.valueAt(0));
      histories.valueAt(0).writeItems(dest, flags);
    } else {
      dest.writeByte((byte) 0);
    }

    // Classes of all levels are merged into one set, so a class used on several levels is written
    // once. On restore they become pendingClasses.
    Set<Class> classes = new HashSet<>();
    for (int i = 0; i < levelClasses.size(); i++) {
      classes.addAll(Arrays.asList((Class[]) levelClasses.valueAt(i)));
    }
    dest.writeInt(classes.size());

    for (Class s : classes) {
      dest.writeSerializable(s);
    }
  }

  public static final Parcelable.Creator<HistoryState> CREATOR = new Parcelable.Creator<HistoryState>() {
    public HistoryState createFromParcel(Parcel source) {
      return new HistoryState(source);
    }

    public HistoryState[] newArray(int size) {
      return new HistoryState[size];
    }
  };

  /**
   * Read order must mirror writeToParcel: superclass data, global state, flag byte, optional index
   * and stack, class count, then the classes.
   */
  public HistoryState(Parcel source) {
    super(source);
    globalState = new SettingsMap(source);
    histories = new HistoryLevels();
    currentIndices = new SparseIntArray();
    levelClasses = new SparseArray();
    restored = true;

    setLevelClasses(0);

    if (source.readByte() == 1) {
      currentIndices.append(0, source.readInt());
      histories.append(0, new HistoryStack(source));
    }

    pendingClasses = new Class[source.readInt()];
    for (int i = 0; i < pendingClasses.length; i++) {
      pendingClasses[i] = (Class) source.readSerializable();
    }

  }

  public static SettingsMap getGlobalState(HistoryState state) {
    return state.globalState;
  }

  public static HistoryLevels getHistories(HistoryState state) {
    return state.histories;
  }

  /**
   * get never returns null. Reading an unknown level creates and stores an empty stack for it.
   */
  public class HistoryLevels extends SparseArray<HistoryStack> {
    @Override
    public HistoryStack get(int index) {
      HistoryStack stack = super.get(index);
      if (stack == null) {
        stack = new HistoryStack(index);
        put(index, stack);
      }

      return stack;
    }
  }

  /**
   * List of SettingsMap
   *
   */
  public class HistoryStack extends ArrayList {
    /**
     * Logical index 0 is the base entry, which is not stored in the list. Stored entry i is
     * logical index i + 1, and size(), get() and removeRange() all apply this shift.
     */
    public final int levelIndex;

    public HistoryStack(int levelIndex) {
      super();
      this.levelIndex = levelIndex;
    }

    /**
     * Reads the count, then the entries, then levelIndex, in the order writeItems writes them.
     */
    public HistoryStack(Parcel source) {
      int size = source.readInt();
      for (int i = 0; i < size; i++) {
        add(new SettingsMap(source));
      }

      this.levelIndex = source.readInt();
    }

    public SettingsMap getCurrent() {
      return get(getCurrentIndex(levelIndex));
    }

    /**
     * Snapshots the given classes and appends them only if they differ from the current entry,
     * dropping every entry after it first. Returns size() after the append, one past the new
     * entry; getCurrentIndex clamps that to the new entry. Returns -1 when nothing changed,
     * including when no classes are given.
     */
    public final int pushSettings(Class... classes) {
      SettingsMap newStep = new SettingsMap();

      for (Class settingsClass : classes) {
        Settings settings = (Settings) getStateModel(settingsClass);

        Settings.SaveState saveState = settings.createSaveState();
        newStep.put(settingsClass, saveState);
      }

      if (getCurrent().hasChangesFrom(newStep)) {
        // Remove all future paths
        truncateAfter(getCurrentIndex(levelIndex));

        add(newStep);
        return size();
      }

      return -1;
    }

    /**
     * Overwrites states in the current snapshot. At index 0 this writes into the base entry, which
     * is the global state or the current entry of the level below.
     */
    public final void updateCurrent(Class... classes) {
      SettingsMap currentMap = getCurrent();
      for (Class settingsClass : classes) {
        Settings settings = (Settings) getStateModel(settingsClass);
        Settings.SaveState saveState = settings.createSaveState();
        currentMap.put(settingsClass, saveState);
      }
    }

    public final void addMissing(Class... classes) {
      SettingsMap currentMap = getCurrent();
      for (Class settingsClass : classes) {
        if (!currentMap.containsClass(settingsClass)) {
          Settings settings = (Settings) getStateModel(settingsClass);
          Settings.SaveState saveState = settings.createSaveState();

          // A null save state is not stored, so the class stays missing and is tried again on the
          // next call.
          if (saveState != null) {
            currentMap.put(settingsClass, saveState);
          }
        }
      }
    }

    public final void writeItems(Parcel dest, int flags) {
      // Writes the stored count without the base entry, so the reader adds exactly these entries.
      int size = super.size();
      dest.writeInt(size);
      for (int i = 0; i < super.size(); i++) {
        ((SettingsMap) super.get(i)).writeEntries(dest, flags);
      }

      dest.writeInt(levelIndex);
    }

    /**
     * Keeps logical indices 0..index. Example: with 3 stored entries (size() 4) and index 1,
     * removeRange(2, 4) drops stored entries 1 and 2, leaving logical 1.
     */
    public void truncateAfter(int index) {
      int size = size();
      if (size > 0 && size >= index + 1) {
        removeRange(index + 1, size);
      }
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
      // Shifts logical indices to stored ones.
      super.removeRange(fromIndex - 1, toIndex - 1);
    }

    @Override
    public int size() {
      return super.size() + 1;
    }

    @Override
    public SettingsMap get(int index) {
      index--;
      if (index >= 0) {
        if (index < super.size()) {
          return (SettingsMap) super.get(index);
        }
        // SettingsMap dont exists yet, but return null for convenient
        return null;
      }

      // For index 0 or below, level 0 falls back to the global state and deeper levels to the
      // current entry of the level below, so the levels chain.
      if (levelIndex <= 0) {
        return getGlobalState(HistoryState.this);
      } else {
        return getHistories(HistoryState.this).get(levelIndex - 1).getCurrent();
      }
    }

  }

  public class SettingsMap {
    public final HashMap settingsByClass = new HashMap();

    public SettingsMap() {

    }

    /**
     * Each entry holds a class, then a byte 1 or 0, then the save state only when the byte is 1. A
     * 0 restores a null value.
     */
    public SettingsMap(Parcel source) {
      int size = source.readInt();

      for (int i = 0; i < size; i++) {
        Class c = (Class) source.readSerializable();
        byte status = source.readByte();

        if (status == 1) {
          settingsByClass.put(c, new Settings.SaveState(source));
        } else {
          settingsByClass.put(c, null);
        }
      }
    }

    public void put(Class settingsClass, Settings.SaveState state) {
      settingsByClass.put(settingsClass, state);
    }

    @SuppressWarnings("unchecked")
    public void applyToSettings() {
      Iterator<Map.Entry<Class, Settings.SaveState>> iterator = settingsByClass
        .entrySet().iterator();

      while (iterator.hasNext()) {
        Map.Entry<Class, Settings.SaveState> entry = iterator.next();

        Settings settings = (Settings) getStateModel(entry.getKey());
        // Non-revertible settings are left unchanged. A stored null state is passed to revertTo
        // unchanged.
        if (settings.isRevertible()) {
          settings.revertTo(entry.getValue());
        }
      }
    }

    public boolean containsClass(Class settingsClass) {
      return settingsByClass.containsKey(settingsClass);
    }

    /**
     * Only keys of the other map are checked, and a key missing here or a differing state counts
     * as a change. Keys present only here are ignored, and an empty other map gives false.
     */
    public boolean hasChangesFrom(SettingsMap otherSettingsMap) {
      Iterator<Map.Entry<Class, Settings.SaveState>> iterator =
        otherSettingsMap.settingsByClass.entrySet().iterator();

      while (iterator.hasNext()) {
        Map.Entry<Class, Settings.SaveState> entry = iterator.next();

        Settings.SaveState itSaveState =
          (Settings.SaveState) settingsByClass.get(entry.getKey());

        if (itSaveState == null || itSaveState.differsFrom(entry.getValue())) {
          return true;
        }
      }

      return false;
    }

    public final void writeEntries(Parcel source, int flags) {
      source.writeInt(settingsByClass.size());

      Iterator<Map.Entry<Class, Settings.SaveState>> iterator = settingsByClass.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry settingsClass = iterator.next();
        source.writeSerializable((Serializable) settingsClass.getKey());

        Settings.SaveState state = (Settings.SaveState) settingsClass.getValue();

        if (state != null) {
          source.writeByte((byte) 1);
          state.writeState(source, flags);
        } else {
          source.writeByte((byte) 0);
        }
      }
    }

    public final void bindAll(StateHandler stateHandler) {
      for (Settings.SaveState state : (Collection<Settings.SaveState>) settingsByClass.values()) {
        if (state != null) {
          state.restoreLayerSettings(stateHandler);
        }
      }
    }

  }

}
