package ly.img.android.pesdk.backend.model.state.manager;

import app.events.SettingsHolder;
import app.events.SettingsList;
import events.SettingsListener;
import app.events.StateHandler;

import app.license.EditorMode;
import app.license.ToolType;

import kotlin.jvm.JvmClassMappingKt;

import parcelable.ParcelClassHelper;

import kotlin.reflect.KClass;

import android.os.Parcel;
import android.util.Log;

import java.lang.ref.WeakReference;

import ly.img.android.pesdk.utils.WeakCallSet;

/**
 * Base for models holding editor state. A model is bound to one SettingsHolder through a weak
 * reference, so the model does not keep its holder reachable.
 */
public abstract class StateModel {

    /**
     * Starts empty, so getParentState and getStateHandler return null until an attach method runs.
     */
    public WeakReference<SettingsHolder> handlerRef = new WeakReference<>(null);
    public boolean attached = false;
    public boolean attachedToSettings = false;

    public StateListenerSet callbacks = new StateListenerSet();

    /**
     * UNKNOWN means the editor mode is taken from the parent holder; see getConfigType.
     */
    public EditorMode configType = EditorMode.UNKNOWN;

    /**
     * Default Constructor
     */
    public StateModel() {

    }

    public StateModel(Class exceptionThrower) {

    }

    /**
     * Will be called at the end of attaching this model to a settings holder or StateHandler.
     */
    public void onAttached() {

    }

    /**
     * Notifies the attached StateHandler and the callbacks about a state change.
     *
     * @param eventType the event to dispatch
     */
    public void notifyStateChanged(String eventType) {
        dispatchStateChanged(eventType, false);
    }

    /** Marks the state changed: the same as notifyStateChanged. */
    public void dirty(String eventType) {
        notifyStateChanged(eventType);
    }

    /**
     * Notifies the attached StateHandler and the callbacks about a state change.
     * Does nothing if this model is frozen or not attached to a StateHandler.
     *
     * @param eventType             the event to dispatch
     * @param sendToOwnInstanceFlag passed on to the StateHandler
     */
    public void dispatchStateChanged(String eventType, boolean sendToOwnInstanceFlag) {
        // Frozen models never reach the handler or the callbacks.
        if (isFrozen()) {
            return;
        }

        StateHandler stateHandler = getStateHandler();
        // Callbacks fire only when the parent is a StateHandler. Under a plain SettingsHolder or
        // with no parent, the event reaches no one.
        if (stateHandler != null) {
            stateHandler.dispatchEvent(
                    eventType,
                    sendToOwnInstanceFlag
            );
            // The handler is notified before the model's own callbacks.
            callbacks.dispatchStateChangeEvent(
                    eventType
            );
        }
    }

    /**
     * Returns the StateHandler to which this model is attached to.
     *
     * @return the connected StateHandler, or null if the parent is not a StateHandler
     */
    public StateHandler getStateHandler() {
        SettingsHolder settingsHolder = getParentState();
        if(settingsHolder instanceof StateHandler) {
            return (StateHandler) settingsHolder;
        }
        return null;
    }

    /**
     * @return The instance of the settings holder we are attached to, or null if unattached.
     * @see #isUnattached()
     */
    public SettingsHolder getParentState() {
        return handlerRef.get();
    }

    public SettingsHolder getSettingsHolder() {
        return getParentState();
    }

    /**
     * Returns the model of the class that the given type maps to.
     *
     * @param modelType the specific AssetType
     * @return the model of this type
     */
    public <T extends StateModel> T getStateModelOf(KClass<T> modelType) {
        return getStateModel(JvmClassMappingKt.getJavaClass(modelType));
    }

    /**
     * Returns the model of the given class, from the attached holder if there is one,
     * otherwise a new instance.
     *
     * @param modelClass the specific StateModel class
     * @return the model of this class
     */
    @SuppressWarnings("unchecked")
    public <T extends StateModel> T getStateModel(Class<T> modelClass) {
        SettingsHolder settingsHolder = this.handlerRef.get();
        // This throws only when there is no holder and the model was never attached.
        if (settingsHolder == null && !attached) {
            throw new NotAttachedException();
        }
        // Lookup order matters. A StateHandler answers for every class, Settings subclasses come
        // from the holder, then a SettingsList. Only otherwise is a fresh, unshared instance
        // built.
        if (settingsHolder instanceof StateHandler) {
            return ((StateHandler) settingsHolder).getStateModel(modelClass);
        } else if (Settings.class.isAssignableFrom(modelClass)) {
            return (T) settingsHolder.getSettingsModel((Class) modelClass);
        } else if (settingsHolder instanceof SettingsList) {
            return ((SettingsList) settingsHolder).getModel(modelClass);
        } else {
            try {
                // Requires an accessible no-argument constructor. Reflection failures are rethrown
                // unchecked.
                return modelClass.newInstance();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the model of the class with the given name, from the attached StateHandler if there is one,
     * otherwise a new instance.
     *
     * @param modelClassName the name of the specific StateModel class
     * @return the model of this class
     */
    public StateModel getStateModelByName(String modelClassName) {
        SettingsHolder settingsHolder = handlerRef.get();
        // Unlike getStateModel, the StateHandler is checked before the attached flag, and Settings
        // or SettingsList holders are not consulted.
        if (settingsHolder instanceof StateHandler) {
            return ((StateHandler) settingsHolder).getStateModelByName(modelClassName);
        } else if (!attached) {
            throw new NotAttachedException();
        } else {
            try {
                return (StateModel) Class.forName(modelClassName).newInstance();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns true if the connected StateHandler contains the model of the class with this name.
     *
     * @param modelClassName name of the specific model class
     * @return true if this specific model exists
     */
    public boolean hasStateModelByName(String modelClassName) {
        SettingsHolder settingsHolder = handlerRef.get();

        // Any holder that is not a StateHandler gives false rather than an exception.
        if (settingsHolder == null && !attached) {
            throw new NotAttachedException();
        } else if (settingsHolder instanceof StateHandler) {
            return ((StateHandler) settingsHolder).hasStateModelByName(modelClassName);
        }
        return false;
    }

    /**
     * Returns true if the connected StateHandler contains the model of this class.
     *
     * @param modelClass class of the specific model
     * @return true if this specific model exists
     */
    public boolean hasStateModel(Class modelClass) {
        SettingsHolder settingsHolder = handlerRef.get();
        if (settingsHolder == null && !attached) {
            throw new NotAttachedException();
        } else if (settingsHolder instanceof StateHandler) {
            return ((StateHandler) settingsHolder).hasStateModel(modelClass);
        }
        return false;
    }

    /**
     *
     * @return true if this model is attached to a StateHandler.
     */
    public boolean hasStateHandler() {
        return getParentState() instanceof StateHandler;
    }

    /**
     * Frozen models do not dispatch state changes and can not have callbacks.
     *
     * @return true if instance is frozen
     */
    public boolean isFrozen() {
        return false;
    }


    /**
     * @return {@code true} if no settings holder is attached to this model.
     */
    public boolean isUnattached() {
        return handlerRef.get() == null;
    }

    /**
     * Called while attaching, before {@link #onAttached()}.
     */
    public void onInitialize() {
    }

    /**
     * Adding to a frozen model is ignored with a warning, but removeCallback below throws.
     */
    public synchronized void addCallback(SettingsListener callback) {
        if (isFrozen()) {
            Log.w("Settings", this.getClass().getName() + " Object is frozen and can not have an callback");
            return;
        }
        callbacks.addCallback(callback);
    }



    public synchronized void removeCallback(SettingsListener callback) {
        if (isFrozen()) {
            throw new RuntimeException(this.getClass().getName() + " is frozen and can not have an callback");
        }
        callbacks.remove(callback);
    }

    /**
     *
     * @param flag of the specific type of ToolType.
     * @return true if the config type supports this flag
     */
    public final boolean hasConfigFlag(ToolType flag) {
        return getConfigType().supports(flag);
    }

    /**
     * @return the own config type, or the one of the parent if it is unknown
     */
    public final EditorMode getConfigType() {
        // When configType is UNKNOWN, a parent holder must be attached, because it is dereferenced
        // directly.
        if (configType == EditorMode.UNKNOWN) {
            return getParentState().getEditorMode();
        } else {
            return configType;
        }
    }

    /**
     * Adopts the holder's editor mode. A model already bound to a different mode is rejected, but
     * configType has been overwritten by then.
     */
    public void attachToState(SettingsHolder handler) {
        EditorMode currentEditorMode = configType;
        configType = handler.getEditorMode();
        if (currentEditorMode != EditorMode.UNKNOWN && configType != currentEditorMode) {
            throw new IllegalArgumentException("Mixed Settings, found " + currentEditorMode + " Settings in " + configType + " config");
        }

        attachedToSettings = true;

        handlerRef = new WeakReference<>(handler);
        attached = true;
        // Both hooks run after the reference is set, so they can reach the holder. onInitialize
        // always runs first.
        onInitialize();
        onAttached();
    }

    /**
     * The write order must match the Parcel constructor: class header, then configType.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelClassHelper.writeClassHeader(this.getClass(), dest);
        dest.writeSerializable(configType);
    }

    public StateModel(Parcel src) {
        // A null Parcel leaves configType UNKNOWN.
        if (src != null) {
            ParcelClassHelper.readClassHeader(this.getClass(), src);
            configType = (EditorMode) src.readSerializable();
        }
    }

    /**
     * Same mode check as attachToState, but attachedToSettings is not set. The handler registers
     * the model only after both hooks have run.
     */
    public void attachToStateHandler(StateHandler handler){
        EditorMode currentEditorMode = configType;
        configType = handler.getEditorMode();
        if (currentEditorMode != EditorMode.UNKNOWN && configType != currentEditorMode) {
            throw new IllegalArgumentException("Mixed Settings, found " + currentEditorMode + " Settings in " + configType + " config");
        }

        handlerRef = new WeakReference<>(handler);
        attached = true;

        onInitialize();
        onAttached();

        handler.addState(this);
    }

    /**
     * Called when a StateHandler takes this model over from its settings list: binds the model to
     * the handler and registers it for its events.
     */
    public void onManagerAttached(StateHandler manager) {
        setStateHandler(manager);
        attachedToSettings = false;
        manager.register(this);
    }

    /**
     * A different previous StateHandler is told to drop this model first. attached is cleared, so
     * the not-attached checks then depend only on the reference.
     */
    public void setStateHandler(StateHandler stateHandler) {
        SettingsHolder oldSettingsHolder = handlerRef.get();
        if (oldSettingsHolder instanceof StateHandler && oldSettingsHolder != stateHandler) {
            ((StateHandler) oldSettingsHolder).removeState(this);
        }
        attached = false;
        handlerRef = new WeakReference<>(stateHandler);
    }


    /**
     * Delivers one event to each listener in the set's iteration order.
     */
    public static final class StateListenerSet extends WeakCallSet<SettingsListener> {

        public void dispatchStateChangeEvent(String eventType) {
            for (SettingsListener stateChangeListener : this) {
                stateChangeListener.onStateChangeEvent(eventType);
            }
        }
    }

    public static abstract class StateNotAttachedException extends RuntimeException {
        public StateNotAttachedException() {
            super(
                    "This stateClass model must be attached to a StateHandler before you can call this action"
            );
        }
    }

    public static class NotAttachedException extends StateNotAttachedException {}
}
