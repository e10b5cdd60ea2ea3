/*
 * Wraps an external OES texture fed through a SurfaceTexture and its Surface, so a producer draws
 * into the Surface and GL samples the latest frame. attach builds both objects around the given
 * texture id and applies the buffer size. requestFrame flags a new frame, and updateFrame, run
 * from draw, latches it with updateTexImage. When GlTexture.info reports that the target needs an
 * overlay, drawing goes through a GlFrameBufferTexture that renders this texture in onDraw.
 * onRelease drops and releases the Surface and the SurfaceTexture.
 */
package opengl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

import pe.l_2;

import rc.A_2;

public abstract class TextureSource extends GlTexture implements FrameUpdater {
  public Surface surface;
  public SurfaceTexture surfaceTexture;
  public GlFrameBufferTexture overlay;
  /**
   * Set by requestFrame and cleared by updateFrame's compareAndSet, so each requested frame is
   * latched once.
   */
  public volatile AtomicBoolean frameAvailable = new AtomicBoolean(false);

  public int width;
  public int height;

  public TextureSource(int width, int height) {
    super(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    setWidth(width);
    setHeight(height);
  }

  @Override
  public void attach(int textureId) {
    setParameters(target, wrapS, wrapT, filter);

    // The SurfaceTexture and the Surface are created only once; a later attach keeps the existing
    // ones.
    if (surfaceTexture == null) {
      surfaceTexture = new SurfaceTexture(textureId);
    }

    int w = getWidth();
    int h = getHeight();

    // Zeroing the size makes setBufferSize see a change, so the stored size is pushed to the
    // SurfaceTexture even if it is unchanged.
    setWidth(0);
    setHeight(0);

    setBufferSize(w, h);

    if (surface == null) {
      surface = new Surface(surfaceTexture);
    }
  }


  @Override
  public void setParameters(final int target, final int wrapS, final int wrapT, final int filter) {
    Info info = GlTexture.info;
    super.setParameters(info.toTarget(target), wrapS, wrapT, filter);

    // Use a frame buffer overlay where the target needs one
    if (info.needsOverlay(target)) {
      GlFrameBufferTexture frameBufferOverlay = overlay;
      if (frameBufferOverlay == null) {
        // The overlay is reused across calls and starts at 0x0.
        frameBufferOverlay = new GlFrameBufferTexture(0, 0);
      }
      frameBufferOverlay.setParameters(target, wrapS, wrapT, filter);
      overlay = frameBufferOverlay;
    } else {
      overlay = null;
    }
  }

  @Override
  public void onDraw() {
    GlFrameBufferTexture frameBufferOverlay = overlay;
    if (frameBufferOverlay != null) {
      frameBufferOverlay.render(this);
    }
  }

  public final Surface getSurface() {
    return surface;
  }

  public final SurfaceTexture getSurfaceTexture() {
    return surfaceTexture;
  }

  public void requestFrame() {
    frameAvailable.set(true);
    setFrameNumber(getFrameNumber() + 1L);
    notifyChanged();
  }


  public void setBufferSize(int width, int height) {
    width = l_2.c(width, GlTexture.info.getMaxSize());
    height = l_2.c(height, GlTexture.info.getMaxSize());

    // The stored size is updated even when there is no SurfaceTexture yet; attach then applies it
    // later.
    if (getWidth() != width || getHeight() != height) {
      SurfaceTexture texture = surfaceTexture;
      if (texture != null) {
        texture.setDefaultBufferSize(width, height);
      }
      setWidth(width);
      setHeight(height);
    }
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  @Override
  public boolean updateFrame() {
    // Only one caller consumes a pending frame.
    if (frameAvailable.compareAndSet(true, false)) {
      SurfaceTexture texture = surfaceTexture;

      if (texture != null) {
        A_2 unit;
        try {
          texture.updateTexImage();
          unit = A_2.a;
        } catch (IllegalStateException e) {
          unit = null;
        }
        if (unit == null) {
          return false;
        }

        onUpdated();
      }
    }
    // Also true when no frame is pending or no SurfaceTexture exists.
    return true;
  }

  @Override
  public void draw(int textureSlot, int uniformId) {
    // The result is ignored, so drawing goes ahead with whatever the texture last held.
    updateFrame();

    GlFrameBufferTexture frameBufferOverlay = overlay;
    A_2 overlayNull;
    if (frameBufferOverlay != null) {
      frameBufferOverlay.draw(textureSlot, uniformId);
      overlayNull = A_2.a;
    } else {
      overlayNull = null;
    }

    // With an overlay, its texture is drawn in place of this one.
    if (overlayNull == null) {
      super.draw(textureSlot, uniformId);
    }
  }


  @Override
  public void onRelease() {
    super.onRelease();
    // The fields are cleared before the objects are released.
    SurfaceTexture st = surfaceTexture;
    surfaceTexture = null;
    Surface s = surface;
    surface = null;
    if (s != null) {
      s.release();
    }
    if (st != null) {
      st.release();
    }
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public boolean isOverlayFree() {
    return overlay == null;
  }
}
