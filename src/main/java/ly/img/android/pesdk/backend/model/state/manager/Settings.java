/*
 * Base for settings models whose annotated fields can be snapshotted into a history and written
 * back for undo and redo. At construction, and again when a manager attaches, reflection collects
 * the fields that carry RevertibleField. The instance counts as revertible if any such field
 * exists or an ImglySettings subclass reports indexed revertibility. SaveState copies each field
 * by its RevertStrategy, plus the indexed values of ImglySettings, and compares snapshots with
 * valuesDiffer. It restores fields in place and can be written to and read from a Parcel. After a
 * revert that changed something, every key this instance recorded under its own name prefix is
 * re-dispatched as an undo/redo change, followed by the STATE_REVERTED key.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import compare.Equatable;

import events.Revertible;
import app.events.StateHandler;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ClampUtils;

import errors.StrategyException;

public abstract class Settings<EventEnum extends Enum<?>> extends StateModel
  implements Cloneable, Parcelable {

  /**
   * Keys are recorded in changedKeys only if they start with this prefix followed by '.' or '_'.
   * For a class named Foo, "Foo.COLOR" and "Foo_X" are recorded, but "FooBar.X" and
   * "Foo.STATE_REVERTED" are not.
   */
  public String namePrefix = this.getClass().getSimpleName();
  public String stateRevertedKey = namePrefix + ".STATE_REVERTED";

  public boolean cloned = false;
  /**
   * A fair lock that guards changedKeys. It is held only to add to the set or copy it, so
   * listeners are never called while it is held.
   */
  public Lock lock = new ReentrantLock(true);

  public HashSet<String> changedKeys = new HashSet<String>();
  /**
   * Holds only fields declared by the runtime class itself, because getDeclaredFields does not
   * return inherited fields.
   */
  public Map<Field, RevertibleField> revertibleFields = new ConcurrentHashMap<Field, RevertibleField>();
  public boolean revertible;

  public Settings.SaveState savedState = null;

  {
    // The instance initializer runs before any constructor body. onManagerAttached recomputes the
    // result once the manager is known.
    revertible = collectRevertibleFields();
  }

  public Settings() {
    super();
  }

  public Settings(Class manager) {
    super(manager);
  }

  /**
   * Reads the changed keys as a count followed by that many strings, after the superclass data, in
   * the order writeToParcel writes them.
   */
  public Settings(Parcel in) {
    super(in);

    if (in != null) {
      int count = in.readInt();
      for (int i = 0; i < count; i++) {
        changedKeys.add(in.readString());
      }
    }
  }

  public Settings.SaveState createSaveState() {
    // Returns null for a non-revertible instance instead of an empty snapshot.
    return revertible ? new Settings.SaveState(this) : null;
  }

  public final void revertChangedKeys() {
    lock.lock();
    // Copying under the lock lets the loop below dispatch keys that add to changedKeys under the
    // same lock without changing the set being iterated.
    HashSet<String> clone = new HashSet<>(changedKeys);
    lock.unlock();

    for (String key : clone) {
      dispatchStateChanged(key, true);
    }
    notifyStateChanged(stateRevertedKey);
  }

  /**
   * Object.clone is shallow, so the clone shares the lock, changedKeys and revertibleFields with
   * this instance. The cloned flag makes the copy report frozen and ignore revertTo. If cloning
   * fails, this instance itself is returned.
   */
  public Settings createClone() {
    try {
      Settings settings = (Settings) clone();
      settings.cloned = true;
      return settings;
    } catch (CloneNotSupportedException e) {
      //never happen
    }
    return this;
  }


  public abstract boolean isValid();

  public boolean isRevertible() {
    return revertible;
  }

  public void onStateChanged() {

  }

  public void revertTo(Settings.SaveState saveState) {
    // A frozen clone is never rolled back, whatever its revertible flag says.
    if (cloned) {
      return;
    }

    if (!revertible) {
      throw new RuntimeException("\n The Settings class \"" + this.getClass() + "\" is not revertible please check #isRevertible()");
    } else if (saveState == null) {
      Log.w("Settings", "A revert without a saveState are ignored.");
    } else {
      // The order is restore, then the onSaveState hook, then the re-dispatch. Keys are
      // re-dispatched only when restoreSettings reports a real difference.
      boolean hasChanges = saveState.restoreSettings(this);
      onSaveState(saveState);
      if (hasChanges) {
        revertChangedKeys();
      }
    }
  }

  /**
   * Called after the values of a history snapshot have been restored into this instance, so a
   * subclass can drop what it derived from the old values.
   */
  public void onSaveState(Settings.SaveState saveState) {
  }

  /**
   * Runs only when attachedToSettings is false and the instance is revertible. It keeps the
   * snapshot in savedState and registers it with HistoryState under this class.
   */
  public void saveToHistory() {
    if (!attachedToSettings && revertible) {
      savedState = new Settings.SaveState(this);
      ((HistoryState) getStateModel(HistoryState.class)).putGlobalSettings(this.getClass(), savedState);
    }
  }

  /**
   * Makes each annotated field accessible so SaveState can read and write private fields. A field
   * that fails is logged and skipped, not fatal.
   */
  public final boolean collectRevertibleFields() {
    Field[] fields = this.getClass().getDeclaredFields();

    for (Field field : fields) {
      try {
        RevertibleField annotation = null;
        boolean found = false;
        for (Annotation annotationIt : field.getDeclaredAnnotations()) {
          if (annotationIt.annotationType() == RevertibleField.class) {
            annotation = (RevertibleField) annotationIt;
            found = true;
            break;
          }
        }
        if (found) {
          field.setAccessible(true);
          revertibleFields.put(field, annotation);
        }
      } catch (Exception e) {
        Log.w("Settings", "ValueField \"" + field.getName() + "\" is not revertible.", e);
      }
    }

    return revertibleFields.size() > 0 ||
      (this instanceof ImglySettings && ((ImglySettings) this).isIndexedRevertible());
  }

  @Override
  public void notifyStateChanged(String key) {
    dispatchStateChanged(key, false);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void dispatchStateChanged(String key, boolean fromUndoRedo) {
    // The key must be longer than the prefix before charAt is checked, so a key equal to the
    // prefix is not recorded. Whether recorded or not, every key is still passed on to the
    // superclass dispatch.
    if (key.startsWith(namePrefix) && key.length() > namePrefix.length()
      && !key.equals(stateRevertedKey)
      && (key.charAt(namePrefix.length()) == '.' || key.charAt(namePrefix.length()) == '_')) {
      lock.lock();
      changedKeys.add(key);
      lock.unlock();
    }
    super.dispatchStateChanged(key, fromUndoRedo);
  }

  @SuppressWarnings("unchecked")
  public <T extends Settings> T getSettingsModel(Class<T> settingsClass) {
    return (T) super.getStateModel(settingsClass);
  }

  /**
   * Same as getSettingsModel, which casts the model found for the class to the requested type.
   */
  public <T extends Settings> T getSettings2(Class<T> settingsClass) {
    return getSettingsModel(settingsClass);
  }

  @Override
  public boolean isFrozen() {
    return cloned;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the changed keys after the superclass data as a count followed by strings; the Parcel
    // constructor reads them back in this order.
    super.writeToParcel(dest, flags);

    dest.writeInt(changedKeys.size());
    for (String key : changedKeys) {
      dest.writeString(key);
    }
  }

  @Override
  public void onManagerAttached(StateHandler manager) {
    super.onManagerAttached(manager);
    // Recollects the fields because a subclass's isIndexedRevertible answer may depend on the
    // attached manager.
    this.revertible = collectRevertibleFields();
  }

  /**
   * Maps field names to copied values. nonChangeKeys lists fields that differsFrom ignores.
   * indexedValues and indexedChangeFlags run in parallel by index, and only flagged indexes take
   * part in comparison.
   */
  public static class SaveState extends HashMap<String, Object> {
    public HashSet<String> nonChangeKeys = new HashSet<String>();
    public String className;
    public Object[] indexedValues = null;
    public Boolean[] indexedChangeFlags = null;

    public SaveState(Settings settings) {
      super();
      this.className = settings.getClass().toString();
      saveFields(settings);
      if (settings instanceof ImglySettings) {
        ImglySettings imgSettings = (ImglySettings) settings;
        indexedValues = imgSettings.getIndexedValues();
        indexedChangeFlags = imgSettings.getIndexedChangeFlags();
      }
    }

    /**
     * Reads, in the order writeState writes them: class name, nonChangeKeys, the change flags, a
     * count of name/value pairs, then the indexed count, where -1 means no indexed values.
     */
    public SaveState(Parcel in) {
      super();
      this.className = in.readString();
      this.nonChangeKeys = (HashSet<String>) in.readSerializable();
      this.indexedChangeFlags = (Boolean[]) in.readSerializable();

      int attrCount = in.readInt();
      for (int i = 0; i < attrCount; i++) {
        put(in.readString(), readValue(in));
      }

      int indexCount = in.readInt();
      if (indexCount != -1) {
        indexedValues = new Object[indexCount];
        for (int i = 0; i < indexedValues.length; i++) {
          indexedValues[i] = readValue(in);
        }
      }

    }

    /**
     * Makes a deep copy by writing the value into a Parcel and reading it back with the class
     * loader of the value's class. The value must therefore be supported by Parcel.writeValue.
     */
    public static Object copyValue(Object orig) {
      if (orig != null) {
        Parcel parcel = Parcel.obtain();
        parcel.writeValue(orig);
        parcel.setDataPosition(0);
        Object clonedObj = parcel.readValue(orig.getClass().getClassLoader());
        parcel.recycle();
        return clonedObj;
      }
      return null;
    }

    /**
     * Keeps only the layers that report isListable, each wrapped with its own snapshot. A list of
     * three layers with one that is not listable yields two history items. A value that is not a
     * List throws.
     */
    public static Object copySettingsList(Object obj) {
      if (obj == null) {
        return null;
      } else if (obj instanceof List) {
        List<AbsLayerSettings> origList = (List<AbsLayerSettings>) obj;
        List<SettingsListHistoryItem> copy = new ArrayList<SettingsListHistoryItem>(origList.size());
        for (AbsLayerSettings item : origList) {
          if (item.isListable()) {
            copy.add(new SettingsListHistoryItem(item));
          }
        }
        return copy;
      } else {
        throw new RuntimeException("SETTINGS_LIST_REVERT Strategy for type " + obj.getClass() + " is not possible");
      }
    }

    public static Object copyByStrategy(Object value, RevertStrategy revertStrategy) {
      // A null value is stored as null whatever the strategy, and so is any field using NONE;
      // saveFields then leaves both out of the map.
      if (value == null) {
        return null;
      }

      switch (revertStrategy) {
        default:
          throw new StrategyException("Strategy: " + revertStrategy.name());
        case NONE:
          return null;
        case PRIMITIVE:
          // PRIMITIVE keeps the same reference, so it suits only values that are not mutated in
          // place.
          return value;
        case CLONE_REVERT:
          return copyValue(value);
        case SETTINGS_LIST_REVERT:
          return copySettingsList(value);
        case REVERTIBLE_INTERFACE:
          return ((Revertible) value).createCopy();
      }
    }

    /**
     * Copies only for CLONE_REVERT; every other strategy gets the value back unchanged.
     */
    public static Object copyIfCloneRevert(Object value, RevertStrategy revertStrategy) {
      if (revertStrategy == RevertStrategy.CLONE_REVERT) {
        return copyValue(value);
      }
      return value;
    }

    /**
     * Reattaches each saved layer to the given handler, or fetches one by class when none was
     * kept.
     */
    public void restoreLayerSettings(StateHandler stateHandler) {
      for (Object value : values()) {
        if (isSettingsList(value)) {
          for (SettingsListHistoryItem item : (List<SettingsListHistoryItem>) value) {
            item.restore(stateHandler);
          }
        }
      }
    }

    public final boolean isSettingsList(Object obj) {
      // An empty list is not recognised as a settings list, which is harmless here because it
      // holds no items to restore.
      return (obj instanceof List) && !((List<Object>) obj).isEmpty() && ((List<Object>) obj).get(0) instanceof SettingsListHistoryItem;
    }

    /**
     * Two snapshots differ if the other is null or has a different number of entries. They also
     * differ if any entry not in nonChangeKeys differs, or if any flagged indexed value differs.
     * The indexed values of the other snapshot are read at the same positions, so both are
     * expected to come from the same settings class.
     */
    public boolean differsFrom(Settings.SaveState higherItem) {
      if (higherItem == null) {
        return true;
      }
      if (entrySet().size() != higherItem.entrySet().size()) {
        return true;
      }
      for (Map.Entry<String, Object> item : entrySet()) {
        String key = item.getKey();
        if (!nonChangeKeys.contains(key) && valuesDiffer(item.getValue(), higherItem.get(key), item.getKey())) {
          return true;
        }
      }

      for (int currentIndex = 0; indexedValues != null && currentIndex < indexedValues.length; currentIndex++) {
        if (indexedChangeFlags[currentIndex] && valuesDiffer(indexedValues[currentIndex], higherItem.indexedValues[currentIndex], "Value at index:" + currentIndex)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Only non-null copies are stored. A later get of a skipped field returns null, which
     * restoreFields treats as the saved value.
     */
    public final void saveFields(Settings<?> imgState) {
      for (Map.Entry<Field, RevertibleField> iterator : imgState.revertibleFields.entrySet()) {
        Field field = iterator.getKey();
        RevertibleField annotation = iterator.getValue();
        try {
          Object value = copyByStrategy(field.get(imgState), annotation.strategy());
          if (value != null) {
            if (annotation.isNonHasChangesMarker()) {
              nonChangeKeys.add(field.getName());
            }
            put(field.getName(), value);
          }
        } catch (IllegalAccessException e) {
          Log.w("Settings", "Value \"" + field.getName() + "\" is not readable.", e);
        }
      }
    }

    /**
     * Mirrors writeValue: a presence byte, the class, then a payload chosen by that class. A List
     * is rebuilt through the no-arg constructor of its class, and its elements are read
     * recursively.
     */
    public final Object readValue(Parcel in) {
      if (in.readByte() == 0) {
        return null;
      }
      Class clazz = (Class) in.readSerializable();

      if (Unparcelable.class.isAssignableFrom(clazz)) {
        // Class could not be parcel (null)
        return Unparcelable.Marker.INSTANCE;

      } else if (List.class.isAssignableFrom(clazz)) {
        // List
        try {
          int count = in.readInt();
          List copy = (List) clazz.newInstance();
          for (int i = 0; i < count; i++) {
            copy.add(readValue(in));
          }

          return copy;
        } catch (IllegalAccessException | InstantiationException e) {
          throw new IllegalStateException("List implementation must have a default constructor!", e);
        }

      } else if (SettingsListHistoryItem.class.isAssignableFrom(clazz)) {
        // Restore SaveState
        return new SettingsListHistoryItem(in);

      } else if (Parcelable.class.isAssignableFrom(clazz)) {
        // Parcelable
        return in.readParcelable(clazz.getClassLoader());

      } else {
        // Serializable
        return in.readSerializable();
      }

    }

    /**
     * Fields marked isOnlyHasChangesMarker are skipped. Each other field is written back only when
     * valuesDiffer finds a difference between the live value and the snapshot.
     */
    public final boolean restoreFields(Settings<?> settings) {
      boolean hasChanges = false;
      for (Map.Entry<Field, RevertibleField> iterator : settings.revertibleFields.entrySet()) {
        Field field = iterator.getKey();
        RevertibleField annotation = iterator.getValue();
        if (annotation.isOnlyHasChangesMarker()) {
          continue;
        }
        try {
          String name = field.getName();
          Object old = get(name);
          Object current = field.get(settings);
          if (valuesDiffer(current, old, name)) {
            hasChanges = true;
            if (annotation.strategy() == RevertStrategy.CLONE_REVERT) {
              // The snapshot is copied again so the history entry is not shared with the live
              // field and can be applied again later.
              field.set(settings, copyValue(old));
            } else if (annotation.strategy() == RevertStrategy.REVERTIBLE_INTERFACE) {
              // Restores in place into the existing object; if the live value is null, nothing is
              // restored but the field still counts as changed.
              Revertible revertible = (Revertible) current;
              if (current != null) {
               revertible.restoreFrom(old);
              }
            } else if (annotation.strategy() == RevertStrategy.SETTINGS_LIST_REVERT) {
              if (old instanceof List) {
                List<AbsLayerSettings> selectedList = (List<AbsLayerSettings>) field.get(settings);
                if (selectedList != null) {
                  // The live list is emptied and refilled, not replaced. Each history item first
                  // reverts its layer to the saved state, then that layer is added back in saved
                  // order.
                  selectedList.clear();

                  for (Object settingsItem : (List) old) {
                    if (settingsItem instanceof SettingsListHistoryItem) {
                      SettingsListHistoryItem historyItem = (SettingsListHistoryItem) settingsItem;
                      historyItem.revertLayerSettings();
                      selectedList.add(historyItem.layerSettings);
                    }
                  }
                }
              }
            } else if (!field.getType().isPrimitive() || old != null) {

              field.set(settings, old);
            }
          }
        } catch (IllegalAccessException e) {
          Log.w("Settings", "Value \"" + field.getName() + "\" is not revertible.", e);
        }
      }
      return hasChanges;
    }

    public boolean restoreSettings(Settings imgState) {
      // Both restore steps always run, because the indexed restore is evaluated before it is
      // combined with the field result.
      boolean hasChanges = restoreFields(imgState);

      if (imgState instanceof ImglySettings) {
        boolean hasIndexChanges = ((ImglySettings) imgState).restoreIndexedValues(indexedValues);
        hasChanges = hasChanges || hasIndexChanges;
      }

      return hasChanges;
    }

    /**
     * Null equals only null. Lists are compared element by element in order, so [1, 2] against [1,
     * 3] differs at index 1. Maps are compared by this map's keys, and sets by size and
     * membership. Two layer settings of the same class never differ here. Nested Settings differ
     * if their classes differ or if fresh snapshots of them differ.
     */
    public final boolean valuesDiffer(Object value, Object oldValue, String name) {
      if (value == null || oldValue == null) {
        if (value == oldValue) {
          return false;
        }
        return true;
      } else if (value instanceof List
        && oldValue instanceof List) {
        List<Object> valueList = (List<Object>) value;
        List<Object> oldValueList = (List<Object>) oldValue;
        if (valueList.size() != oldValueList.size()) {
          return true;
        }
        for (int i = 0, l = valueList.size(); i < l; i++) {
          if (valuesDiffer(valueList.get(i), oldValueList.get(i), name)) {
            return true;
          }
        }
        return false;
      } else if (value instanceof Map
        && oldValue instanceof Map) {
        Map<Object, Object> valueMap = (Map<Object, Object>) value;
        Map<Object, Object> oldValueMap = (Map<Object, Object>) oldValue;
        if (valueMap.size() != oldValueMap.size()) {
          return true;
        }
        for (Object key : valueMap.keySet()) {
          if (valuesDiffer(valueMap.get(key), oldValueMap.get(key), name)) {
            return true;
          }
        }
        return false;
      } else if (value instanceof Set
        && oldValue instanceof Set) {
        Set<Object> valueSet = (Set<Object>) value;
        Set<Object> oldValueSet = (Set<Object>) oldValue;
        if (valueSet.size() != oldValueSet.size()) {
          return true;
        }
        for (Object key : valueSet) {
          if (!oldValueSet.contains(key)) {
            return true;
          }
        }
        return false;
      } else if (
        value instanceof AbsLayerSettings
          && oldValue instanceof AbsLayerSettings
          && value.getClass() == oldValue.getClass()) {
        return false;
      } else if (value instanceof Settings && oldValue instanceof Settings) {
        Settings valueSettings = (Settings) value;
        Settings oldSettings = (Settings) oldValue;
        boolean sameClass = value.getClass() == oldValue.getClass();

        return !sameClass || new SaveState(valueSettings).differsFrom(new SaveState(oldSettings));
      } else {
        // Two Unparcelable values are compared only when both are ComparableValue; otherwise they
        // count as equal, since their content cannot be restored from a parcel.
        if (value instanceof Unparcelable
          && oldValue instanceof Unparcelable) {
          if (
            value instanceof Unparcelable.ComparableValue &&
              oldValue instanceof Unparcelable.ComparableValue
            ) {
            return !value.equals(oldValue);
          } else {
            return false;
          }
        }

        // After identity and equals, ClampUtils.areEqual and then Equatable are tried in turn. Any
        // pair that none of them accepts counts as different.
        if (value == oldValue) {
          return false;
        } else if (value.equals(oldValue)) {
          return false;
        } else if (ClampUtils.areEqual(value, oldValue)) {
          return false;
        } else if (value instanceof Equatable
          && oldValue instanceof Equatable) {
          return !((Equatable) value).isEqualTo(oldValue);
        }
        return true;
      }
    }

    /**
     * Writes a presence byte and then the runtime class, followed by a payload whose form
     * readValue picks from that class. A List writes its size and then each element recursively.
     */
    public final void writeValue(Parcel out, int flags, Object value) {
      if (value == null) {
        // NULL
        out.writeByte((byte) 0);
      } else {
        // NOT NULL
        out.writeByte((byte) 1);
        // CLASS
        out.writeSerializable(value.getClass());

        // Only the class is written for an Unparcelable, which readValue turns back into the
        // marker.
        if (value instanceof Unparcelable) {
          // Class could not be parcel (NULL)
        } else if (value instanceof List) {
          // Class is List
          // LIST SIZE
          out.writeInt(((List) value).size());
          for (Object subValue : ((List<Object>) value)) {
            writeValue(out, flags, subValue);
          }
        } else if (value instanceof SettingsListHistoryItem) {
          // SettingsListHistoryItem with its SaveState
          ((SettingsListHistoryItem) value).writeItem(out, flags);

        } else if (value instanceof Parcelable) {
          // Parcelable
          out.writeParcelable((Parcelable) value, flags);

        } else if (value instanceof Serializable) {
          // Serializable
          out.writeSerializable((Serializable) value);

        } else {
          // Any value that is not Unparcelable, List, history item, Parcelable or Serializable
          // cannot be written and throws.
          throw new IllegalStateException(
            "Unsupported type in parcel. Value dump item should be "
              + "either serializable, parcelable or persistent = false: type = " + value.getClass());
        }
      }
    }

    public void writeState(Parcel out, int flags) {
      out.writeString(this.className);
      out.writeSerializable(this.nonChangeKeys);
      out.writeSerializable(this.indexedChangeFlags);
      // super.size() gives the map entry count, because size() is overridden to return the indexed
      // length.
      out.writeInt(super.size());
      for (Entry<String, Object> iterator : this.entrySet()) {
        out.writeString(iterator.getKey());
        writeValue(out, flags, iterator.getValue());
      }
      if (indexedValues != null) {
        out.writeInt(indexedValues.length);
        for (Object subValue : indexedValues) {
          writeValue(out, flags, subValue);
        }
      } else {
        // -1 tells the Parcel constructor that there are no indexed values, as opposed to an empty
        // array.
        out.writeInt(-1);
      }
    }

    /**
     * When indexed values are present this returns their count, not the number of map entries.
     */
    @Override
    public int size() {
      if (indexedValues != null) {
        return indexedValues.length;
      } else {
        return super.size();
      }
    }

    /**
     * Pairs a layer with a snapshot of it taken when the history entry is made. Interactive and UI
     * layers get no snapshot, so reverting them changes nothing.
     */
    public static final class SettingsListHistoryItem {
      public final Class layerClass;
      public final SaveState saveState;
      public AbsLayerSettings layerSettings;

      public SettingsListHistoryItem(AbsLayerSettings settings) {
        layerClass = settings.getClass();
        layerSettings = settings;
        if (settings.isInteractive() || settings.isUiLayer()) {
          saveState = null;
        } else {
          saveState = settings.createSaveState();
        }
      }

      /**
       * Reads class, layer and an optional snapshot, in the order writeItem writes them.
       */
      public SettingsListHistoryItem(Parcel in) {
        layerClass = (Class) in.readSerializable();
        layerSettings = in.readParcelable(AbsLayerSettings.class.getClassLoader());
        saveState = in.readByte() == 1 ? new SaveState(in) : null;
      }

      public void restore(StateHandler stateHandler) {
        if (layerSettings == null) {
          // A layer that was not parcelled is fetched from the handler by its class; a parcelled
          // one is attached to it.
          layerSettings = (AbsLayerSettings) stateHandler.getSettings2(layerClass);
        } else {
          layerSettings.onManagerAttached(stateHandler);
        }
      }

      public void revertLayerSettings() {
        if (saveState != null) {
          layerSettings.revertTo(saveState);
        }
      }

      public void writeItem(Parcel out, int flags) {
        out.writeSerializable(layerClass);

        // Interactive and UI layers, or a missing layer, are written as null, so restore must
        // later fetch an instance by class.
        if (layerSettings == null || layerSettings.isUiLayer() || layerSettings.isInteractive()) {
          out.writeParcelable(null, flags);
        } else {
          out.writeParcelable(layerSettings, flags);
        }
        if (saveState != null) {
          out.writeByte((byte) 1);
          saveState.writeState(out, flags);
        } else {
          out.writeByte((byte) 0);
        }
      }

      @Override
      public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SettingsListHistoryItem.class != o.getClass()) return false;

        SettingsListHistoryItem that = (SettingsListHistoryItem) o;

        // Two items are equal when they have the same layer class and either both snapshots are
        // null or they do not differ.
        return layerClass == that.layerClass
          && (saveState != null ? !saveState.differsFrom(that.saveState) : that.saveState == null);
      }

      @Override
      public int hashCode() {
        // Uses only the class and whether a snapshot exists. Equal items always share both, so the
        // hash stays consistent with equals.
        int result = layerClass.hashCode();
        result = 31 * result + (saveState != null ? 1 : 0);
        return result;
      }

      @Override
      public String toString() {
        return "SettingsListHistoryItem{" +
          "layerSettings=" + layerClass +
          ", saveState=" + saveState +
          '}';
      }
    }
  }
}
