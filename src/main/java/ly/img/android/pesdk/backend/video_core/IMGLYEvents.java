/*
 * Fills in the dispatcher hooks for this package. a does nothing with its argument. f searches
 * VideoCoreEventAccessorMap.accessors for the event's class, then its superclasses in turn, and
 * returns the first Class found.
 */
package ly.img.android.pesdk.backend.video_core;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.g_2;
import ly.img.android.pesdk.backend.model.state.manager.i_2;

import videocoreevents.VideoCoreEventAccessorMap;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(i_2 stateManager) {
    super(stateManager);
  }

  @Override
  public void a(g_2 events) {
  }

  // Looks up the accessor for the event's class, walking up its superclasses
  @Override
  protected Class<?> f(Object event) {
    Class<?> aClass = event.getClass();

    Class<?> nativeEventClass = VideoCoreEventAccessorMap.accessors.get(aClass);

    while (nativeEventClass == null) {
      aClass = aClass.getSuperclass();
      nativeEventClass = VideoCoreEventAccessorMap.accessors.get(aClass);
      if (aClass == null || aClass == Object.class) break;
    }

    // Null here means that neither the event's class nor any superclass up to and including Object
    // had an entry in the map.
    return nativeEventClass;
  }
}
