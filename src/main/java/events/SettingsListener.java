/*
 * A callback that receives each state change as a single event name string.
 */
package events;

public interface SettingsListener {
    void onStateChangeEvent(String event);
}
