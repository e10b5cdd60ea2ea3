/*
 * Implements the dispatcher hooks for this package. a builds a single handler from the events
 * argument. f resolves an event object to a Class from UiEventAccessorMap.accessors, starting at
 * the event's class and climbing toward Object until an entry turns up.
 */
package ly.img.android.pesdk.ui;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.g_2;
import ly.img.android.pesdk.backend.model.state.manager.i_2;

import optionevents.OptionEventHandler;

import uievents.UiEventAccessorMap;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(i_2 stateManager) {
    super(stateManager);
  }

  @Override
  public void a(g_2 events) {
    // The new handler is dropped at once, so any effect of this line comes from its constructor.
    new OptionEventHandler(events);
  }

  // Looks up the accessor for the event's class, walking up its superclasses
  @Override
  protected Class<?> f(Object event) {
    Class<?> aClass = event.getClass();

    Class<?> nativeEventClass = UiEventAccessorMap.accessors.get(aClass);

    while (nativeEventClass == null) {
      aClass = aClass.getSuperclass();
      nativeEventClass = UiEventAccessorMap.accessors.get(aClass);
      if (aClass == null || aClass == Object.class) break;
    }

    return nativeEventClass;
  }
}
