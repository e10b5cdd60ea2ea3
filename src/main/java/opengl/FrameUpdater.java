/*
 * A single hook for pulling in a new frame; the result reports success, and the call may be
 * interrupted.
 */
package opengl;

public interface FrameUpdater {
  boolean updateFrame() throws InterruptedException;
}
