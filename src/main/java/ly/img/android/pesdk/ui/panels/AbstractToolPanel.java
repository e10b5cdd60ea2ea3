package ly.img.android.pesdk.ui.panels;

import licensing.LicenseChecker;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentManager;

import app.license.ToolType;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.activity.ActivityUtils;
import ly.img.android.pesdk.ui.activity.BaseActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

import app.events.StateHandler;
import inflater.ViewInflater;

/**
 * <p>
 * This class represents a overlay panel for the ui.
 * It is recommended to subclass one of the provided ToolPanels.
 * </p>
 * <br>
 * {@code ToolPanels}
 * <p>
 * For using  selectable settings the class must be public
 * and at least the default constructor must have the {@link androidx.annotation.Keep} annotation
 * </p>
 */
@SuppressWarnings("WeakerAccess")
public abstract class AbstractToolPanel {

    /**
     * Negative values are markers, not levels. Real history levels are 0 or higher, and a fixed
     * level should be 1 or higher.
     */
    protected static final int USE_PARENT_HISTORY = -1;
    protected static final int HIGHER_THEN_CHILD_HISTORY = -2;
    protected static final int ANIMATION_DURATION = 300;
    private final StateHandler stateHandler;
    protected final Class<? extends Settings>[] historySettings;
    protected ViewGroup parentView;
    protected PanelToolView toolView;
    private boolean isActivated = false;
    private boolean isInitiated = false;
    /**
     * This initializer runs inside the superclass constructor, so a subclass override of
     * getHistoryLevel() must not read the subclass's own fields.
     */
    protected int toolHistoryLevel = getHistoryLevel();
    /**
     * Any negative value means the level has not been resolved yet. It is replaced the first time
     * a level is derived from the parent.
     */
    private int calculatedHistoryLevel = -999;
    protected float uiDensity;
    private EditorShowState showState;
    private Animator currentAnimator;

    @Keep
    public AbstractToolPanel(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        showState = stateHandler.getStateModel(EditorShowState.class);
        // A null array from the subclass becomes an empty array, so historySettings itself is
        // never null after construction.
        Class<? extends Settings>[] tmp = getHistorySettings();
        if (tmp != null) {
            historySettings = tmp;
        } else {
            //noinspection unchecked
            historySettings = new Class[0];
        }
    }

    /**
     * The panel needs some feature, by default every panel don't need and feature implementation.
     * It can be overwritten when panel have implemented a license feature.
     *
     * @return the required {@link ToolType} for this panel.
     */
    public ToolType feature() {
        return null;
    }

    /**
     * Checks whether the license allows to show this panel.
     */
    public final boolean allowedByLicense() {
        // A panel without a feature is always allowed, and the license is never queried for it.
        if (feature() == null) return true;
        return stateHandler.hasLicense(feature());
    }

    /**
     * Attach this tool to a given viewGropup.
     * this will internal add a new RelativeLayout to the parent was set to ALIGN_PARENT_BOTTOM.
     *
     * @param parentView
     * @return the raw view.
     */
    public final View attach(ViewGroup parentView) {
        if (!allowedByLicense()) LicenseChecker.check(feature());
        uiDensity = parentView.getResources().getDisplayMetrics().density;

        // This must be set before any delayed finishDetach runs. That method keeps the view in
        // place while isActivated is true again.
        isActivated = true;
        this.parentView = parentView;
        View view = toolView;
        // An existing view is reused, so inflation only runs when no view is held.
        boolean reused = view != null;
        if (view == null) {
            Context context = parentView.getContext();
            toolView = new PanelToolView(this, context, getLayoutResource());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            toolView.setLayoutParams(params);

            view = toolView;
        }

        // A view may have only one parent, and addView throws otherwise. A reused view is
        // therefore detached from its old parent first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parentView.addView(view);
        // The view takes part in layout but stays hidden. finishAttach later switches it to GONE,
        // and the show animation makes it VISIBLE.
        view.setVisibility(View.INVISIBLE);
        if (reused) {
            // Removing the view from its old parent clears the references, so they are set again.
            toolView = (PanelToolView) view;
            this.parentView = parentView;
            callAttached(parentView.getContext(), view);
        }

        return view;
    }

    /**
     * Use this to post a call directly after the {@link #onAttached(Context, View)}
     * to the viewTree. See {@link View#post(Runnable)}
     */
    public final void callAttached(final Context context, final View view) {
        // Posting defers finishAttach until the view tree has handled the inflated content.
        view.post(() -> finishAttach(view, context));
    }

    /**
     * If you want to prevent the Panel from being unloaded you can return "false".
     *
     * @return "true" if the panel can be hide/removed.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean canDetach() {
        return true;
    }

    /**
     * This creates the Animator for showing the panel content.
     *
     * @param view the main ToolPanels content view.
     * @return a Animator for animation your startup animation of layout.
     */
    public abstract Animator createShowAnimator(View view);

    /**
     * This creates the Animator for hiding the panel content.
     *
     * @param view the main ToolPanels content view.
     * @return a Animator for animation your shut down animation of layout.
     */
    public abstract Animator createExitAnimator(View view);

    /**
     * This starts the detaching of this PanelTool.
     */
    public final void detach(boolean forced) {
        // Detaching a panel that is not attached does nothing, so repeated calls are harmless.
        if (isAttached()) {
            if (stateHandler != null) {
                stateHandler.removeToolPanel(this);
            }
            isActivated = false;
            if (parentView != null) {
                // The removal waits for the exit animation. The delay is the animator duration
                // returned by onBeforeDetach, for example 300 ms.
                toolView.postDelayed(this::finishDetach, onBeforeDetach(toolView, forced));
            }
            onDetach();
        }
    }

    /**
     * Used this only if canDetach() returns false and the user press back.
     */
    public void onDetachPrevented(Boolean restore) {
        // do nothing
    }

    /**
     * Removes the panel view from its parent, unless the panel was activated again.
     */
    public final void finishDetach() {
        // If the panel was attached again before this delayed call, the view stays in its parent,
        // and the references are kept.
        if (parentView != null && !isActivated) {
            parentView.removeView(toolView);
            parentView = null;
            toolView = null;
        }
    }

    /**
     * Saves or reverts the changes of this panel and starts the exit animation.
     *
     * @param toolPanelView the main ToolPanels content view.
     * @return the delay in milliseconds until the panel view gets removed.
     */
    public int onBeforeDetach(View toolPanelView, boolean forced) {
        // Saving or reverting must come before resetLevelHistory, because both read the panel's
        // own history level that is removed next.
        if (!forced) {
            saveEndState();
        } else {
            revertChanges();
        }
        resetLevelHistory();
        // Passes -1 to the stage overlap, the same value used when the adjustment slider is
        // hidden.
        updateStageOverlapping(USE_PARENT_HISTORY);

        Animator animator = currentAnimator;
        if (animator != null) animator.cancel();

        // An exit animation only runs if finishAttach completed. A failure while creating it is
        // logged, and the detach continues.
        if (isInitiated) {
            try {
                currentAnimator = createExitAnimator(toolPanelView);
                animator = currentAnimator;
                animator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When no exit animator was created, the last, already cancelled animator is kept, and its
        // duration is still returned as the delay.
        currentAnimator = animator;

        isInitiated = false;
        return animator != null ? (int) animator.getDuration() : 0;
    }

    /**
     * This is the last step of ending the PanelTool.
     */
    public abstract void onDetached();

    /**
     * Called when this panel starts detaching.
     */
    public void onDetach() {
    }

    /**
     * Resets the History level.
     * Removes all existing history entries from this Panel.
     */
    public final void resetLevelHistory() {
        // A panel that shares its parent's level owns no level, so it must not clear or remove
        // one.
        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int level = resolveHistoryLevel();
            HistoryState historyState = getHistoryState();
            historyState.clearLevel(level);
            historyState.removeLevel(level);
        }
    }

    /**
     * Revert all changes that maybe created by this tool panel.<br>
     * By default this revert back to the initial configuration.. <br>
     * <p>
     * {@link #saveInitialState()}
     */
    public void revertChanges() {
        revertToInitialState();
    }

    /**
     * Used to revert the changes done since {@link #saveInitialState()}.<br>
     * If there are no history class system used. Then this does nothing.
     * Used by{@link #revertChanges()} which will be called when onBeforeDetach is called by backPressed.
     */
    public void revertToInitialState() {
        if (historySettings == null) return;

        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int level = resolveHistoryLevel();
            getHistoryState().revertToStart(level);
        }
    }

    /**
     * Saves the initial state of the history settings.<br>
     * Called when the panel has been attached.
     *
     * @see #getHistoryState()
     */
    public void saveInitialState() {
        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int level = resolveHistoryLevel();
            // Level 0 has no parent level to copy settings into, so only levels of 1 or higher are
            // prepared.
            if (level >= 1) {
                HistoryState historyState = getHistoryState();
                // Set the content of the history
                historyState.addMissingSettings(level - 1, historySettings);
                // Set the class system
                historyState.setLevelClasses(level, historySettings);

            }
        }
    }

    /**
     * Pushes the settings of this panel to the parent history level.<br>
     * If there are no history class system used. Then this does nothing.
     */
    public void saveEndState() {

        if (historySettings == null) return;
        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int level = resolveHistoryLevel();
            if (level >= 1) {
                //Set the content of the parent level to the history
                getHistoryState().pushHistoryEntry(level - 1, historySettings);
            }
        }
    }

    /**
     * Saves the tools history top though {@link #getHistoryState()}.
     *
     * @see #getHistoryState()
     */
    public void saveLocalState() {
        // Unlike saveEndState, this writes to the panel's own level. It also runs when the panel
        // uses its parent's level.
        int level = resolveHistoryLevel();
        getHistoryState().pushHistoryEntry(level, historySettings);
    }

    /**
     * The redo method which should redo the configuration that undoLocalState has reset
     *
     * @see #undoLocalState()
     */
    public void redoLocalState() {
        int level = resolveHistoryLevel();
        HistoryState undoState = getHistoryState();
        undoState.redo(level);
    }

    /**
     * Removes the last local changes done with {@link #saveLocalState()}.<br>
     */
    public void undoLocalState() {
        int level = resolveHistoryLevel();
        HistoryState undoState = getHistoryState();
        undoState.setCurrentSettings(level, historySettings);
        undoState.undo(level);
    }


    /**
     * This is called in a delayed Runnable by {@link #finishAttach(View, Context)} and used to show the PanelTool
     * Via the Animator provided by {@link #createShowAnimator(View)}.<br>
     *
     * @param view the main ToolPanels content view.
     * @see #createShowAnimator(View)
     */
    public final void startShowAnimation(View view) {
        // Cancelling first keeps a still running exit animation from fighting the show animation.
        Animator animator = currentAnimator;
        // Cancel old animation
        if (animator != null) animator.cancel();
        // Make it visible
        view.setVisibility(View.VISIBLE);
        // Start show
        animator = createShowAnimator(view);
        animator.start();
        currentAnimator = animator;

        if (stateHandler != null) {
            // The panel is registered only after the show animation has started, and detach
            // unregisters it.
            stateHandler.addToolPanel(this);
        }
    }

    /**
     * Called directly after this PanelTool is attached to the given viewGropup tree
     * and the layout has been inflated.
     * You should find all fields and configures the views in here.
     *
     * @param context  normal Android Context
     * @param toolView the view where you should finds all fields
     */
    public void onAttached(Context context, View toolView) {
        // nothing by default
    }

    /**
     * Here you can override what layout will PanelTool be inflate.
     *
     * @return layout resource res-id
     */
    public abstract int getLayoutResource();

    /**
     * This is called in a delayed Runnable by {@link #callAttached(Context, View)} and is the last step of inflating the panel.
     * Via the Animator provided by {@link #createShowAnimator(View)}.<br>
     *
     * @param view the main ToolPanels content view.
     * @see #createShowAnimator(View)
     */
    public final void finishAttach(View view, Context context) {
        // The order matters. Subclass views are set up first, then the initial history is saved,
        // then the panel counts as initiated and is refreshed. Showing is posted last.
        view.setVisibility(View.GONE);
        onAttached(context, view);

        saveInitialState();
        isInitiated = true;
        refresh();
        view.post(() -> startShowAnimation(view));
    }

    /**
     * Returns the panel view.
     *
     * @return, if panel is active return the panel view
     */
    public View getPanelView() {
        return toolView;
    }

    /**
     * You can use this method o refresh the UI with new values.
     * But please don't commit changes for undo in this method.
     * You have the methods {@link #undoLocalState()} and {@link #saveLocalState()}
     * for undo and committing your changes.
     *
     * @see #undoLocalState()
     * @see #saveLocalState()
     */
    public void refresh() {
    }

    /**
     * Resolves the current history level, {@link #HIGHER_THEN_CHILD_HISTORY} {@link #USE_PARENT_HISTORY}
     * and will resolve dependencies.
     *
     * @return the real history level.
     * @see #USE_PARENT_HISTORY
     * @see #HIGHER_THEN_CHILD_HISTORY
     */
    public final int resolveHistoryLevel() {
        // Example: the previous panel resolves to 1, so a HIGHER_THEN_CHILD_HISTORY panel gets 2,
        // and a USE_PARENT_HISTORY panel gets 1.
        if (calculatedHistoryLevel < 0) {

            // This reads the overridable method, not the toolHistoryLevel field.
            int toolHistoryLevel = getHistoryLevel();
            if (toolHistoryLevel == HIGHER_THEN_CHILD_HISTORY) {
                calculatedHistoryLevel = getParentHistoryLevel() + 1;
            } else if (toolHistoryLevel != USE_PARENT_HISTORY) {
                // A fixed level is returned directly and is not cached.
                return toolHistoryLevel;
            } else {
                calculatedHistoryLevel = getParentHistoryLevel();
            }

        }
        // The cached value is returned on later calls without asking the parent again.
        return calculatedHistoryLevel;
    }

    /**
     * The parent history is just the tool history before the given panel.
     *
     * @return the level of the previous item in the
     * {@link ly.img.android.pesdk.ui.model.state.UiStateMenu.ToolEntry} list.
     */
    public final int getParentHistoryLevel() {
        // A panel with no previous menu entry resolves against level 0.
        int toolHistoryLevel = 0;
        UiStateMenu uiStateMenu = stateHandler.getStateModel(UiStateMenu.class);
        UiStateMenu.ToolEntry parentItem = uiStateMenu.getEntryBefore(this);

        if (parentItem != null) {
            // This recurses through the chain of earlier panels until one with a fixed or first
            // level is found.
            toolHistoryLevel = parentItem.getToolPanel().resolveHistoryLevel();
        }

        return toolHistoryLevel;
    }

    /**
     * Defines how this tool panel contribute to the undo/redo system.
     * <br><br>
     * If it is {@link #HIGHER_THEN_CHILD_HISTORY} it means that the history level is auto calculated
     * from the level of the previous panel.
     * <p>
     * If you want to have a fixed history level use a {@code >= 1} number instead.
     * <p>
     * If {@link #USE_PARENT_HISTORY} is returned the level of the previous panel is used.
     *
     * @return the number of the history level. ({@link #HIGHER_THEN_CHILD_HISTORY} for auto-calculated. ({@link #USE_PARENT_HISTORY} for no own level.
     */
    public int getHistoryLevel() {
        return HIGHER_THEN_CHILD_HISTORY;
    }

    /**
     * This method simply returns the history class array that the is passed to {@link #getHistoryState()}.
     *
     * @return array of class from settings object which should handled by this panel.
     */
    public Class[] getHistorySettings() {
        @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
        Class<? extends Settings>[] classes = new Class[0];
        return classes;
    }

    /**
     * Returns the History State if the tool needs one.
     * You can use this to push or pop a History item.
     * See {@link HistoryState#setCurrentSettings(int, Class[])},
     * {@link HistoryState#setLevelClasses(int, Class[])}  or {@link HistoryState#addMissingSettings(int, Class[])}.
     *
     * @return the current historyState Instance.
     */
    public HistoryState getHistoryState() {
        return stateHandler.getStateModel(HistoryState.class);
    }

    /**
     * @return {@link #stateHandler}
     */
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * Tells the editor whether the changes of this tool can be accepted.
     * By default this returns true.
     *
     * @return {@code true} if this tool can be accepted.
     */
    public boolean isAcceptable() {
        return true;
    }

    /**
     * Tells the editor whether this tool can be canceled.
     * By default this returns true.
     *
     * @return true when cancel is allowed.
     */
    public boolean isCancelable() {
        return true;
    }

    /**
     * To prove if this panel is currently active and drawn on the screen.
     *
     * @return {@code true} when this Panel is attached and active.
     */
    public boolean isAttached() {
        // onDetachedFromWindow clears toolView, so a panel whose view left the window is no longer
        // attached.
        return toolView != null && isActivated;
    }

    /**
     * It represents if the panel is ready for use.
     * So not in an animation anymore.
     *
     * @return {@code true} when this panel is ready for use.
     */
    public boolean isReady() {
        return isAttached() && isInitiated();
    }

    /**
     * This returns true when the panel is ready for use.
     *
     * @return {@code true} when this Panel has finished all animations and done with adding to the viewGroup.
     * @deprecated use {@link #isInitiated()} instead
     */
    @Deprecated
    public boolean isInited() {
        return isInitiated();
    }

    /**
     * This returns true when the panel is ready for use.
     *
     * @return {@code true} when this Panel has finished all animations and done with adding to the viewGroup.
     */
    public boolean isInitiated() {
        // The flag is cleared at the end of onBeforeDetach, so this turns false as soon as
        // detaching starts.
        return toolView != null && isInitiated;
    }

    /**
     * Return the {@link EditorActivity} object.
     */
    public BaseActivity getActivity() {
        // This requires a held view whose context is an EditorActivity. Otherwise the cast or the
        // call fails.
        return (BaseActivity) toolView.getContext();
    }

    /**
     * Return the fragment manager of the {@link EditorActivity}.
     */
    public FragmentManager getSupportFragmentManager() {
        BaseActivity activity = getActivity();
        if (activity == null) return null;
        return activity.getSupportFragmentManager();
    }

    /**
     * Gets the current {@link AssetConfig} from the current stateHandler.
     *
     * @return the config object to resolve assetPacks.
     */
    public AssetConfig getConfig() {
        return stateHandler.getStateModel(AssetConfig.class);
    }

    /**
     * The method sets the overlap of the stage.
     *
     * @param yPositionOnStage the position of the overlap position
     */
    public void updateStageOverlapping(int yPositionOnStage) {
        if (showState != null) {
            showState.setStageOverlapping(yPositionOnStage);
        }
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the concrete class, so two instances of the same panel class
        // are equal and share a hash code.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    public static class PanelToolView extends RelativeLayout implements ViewInflater.InflateListener {

        public final AbstractToolPanel panel;

        public PanelToolView(AbstractToolPanel panel, Context context, int layout) {
            super(context);
            this.panel = panel;
            // Inflation reports back through onInflated, which adds the content and starts the
            // attach sequence.
            ViewInflater viewInflater = new ViewInflater(ActivityUtils.getInflater(getContext()));
            viewInflater.inflate(layout, this, this);
        }

        @Override
        public void onInflated(View view, int layoutId, ViewGroup rootView) {

            // preAttach runs before the content is added to this view. onAttached runs later, from
            // a posted call.
            panel.preAttach(getContext(), view);

            rootView.addView(view);

            panel.callAttached(getContext(), this);
        }

        public AbstractToolPanel getPanel() {
            return panel;
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Clearing both references makes isAttached and isInitiated false, and a later attach
            // creates a new view.
            panel.onDetached();
            panel.toolView = null;
            panel.parentView = null;
        }
    }

    /**
     * This method will be called after the layout has been inflated,
     * before it is added to the panel view.
     *
     * @param toolPanelView the main ToolPanels content view.
     */
    public void preAttach(Context context, View toolPanelView) {

    }
}
