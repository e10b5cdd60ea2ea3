/*
 * A marker subinterface that adds nothing to SettingsListener, so implementers get the same
 * callback.
 */
package events;

public interface StateEventListener extends SettingsListener {
}
