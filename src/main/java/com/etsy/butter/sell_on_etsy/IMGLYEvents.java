/*
 * Implements the dispatcher's two hooks for this package. a builds seventeen handler objects from
 * the events argument. f turns an event object into a Class taken from
 * CoreEventAccessorMap.accessors, trying the event's own class first and then each superclass. The
 * two methods share no fields; f reads only the static map.
 */
package com.etsy.butter.sell_on_etsy;

import actionevents.ActionEventHandler;

import androidx.annotation.Keep;

import audioevents.AudioEventHandler;

import colorevents.ColorEventHandler;

import coreevents.CoreEventAccessorMap;

import cropevents.CropEventHandler;

import filterlistevents.FilterListEventHandler;

import fontevents.FontEventHandler;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.g_2;
import ly.img.android.pesdk.backend.model.state.manager.i_2;

import menuevents.MenuEventHandler;

import optionevents.OptionEventHandler;

import rotateevents.RotateEventHandler;

import sessionevents.SessionEventHandler;

import shapeevents.ShapeEventHandler;

import stickerevents.StickerEventHandler;

import storeevents.StoreEventHandler;

import toolbarevents.ToolbarEventHandler;

import trimevents.TrimEventHandler;

import volumeevents.VolumeEventHandler;

import zoomevents.ZoomEventHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(i_2 stateManager) {
    super(stateManager);
  }

  @Override
  public void a(g_2 events) {
    // Every handler gets the same events argument and no reference is kept, so any effect of these
    // lines comes from the handler constructors, which run in the order listed.
    new ActionEventHandler(events);
    new CropEventHandler(events);
    new ColorEventHandler(events);
    new StickerEventHandler(events);
    new ShapeEventHandler(events);
    new FontEventHandler(events);
    new ZoomEventHandler(events);
    new StoreEventHandler(events);
    new SessionEventHandler(events);
    new TrimEventHandler(events);
    new VolumeEventHandler(events);
    new AudioEventHandler(events);
    new RotateEventHandler(events);
    new FilterListEventHandler(events);
    new OptionEventHandler(events);
    new MenuEventHandler(events);
    new ToolbarEventHandler(events);
  }

  // Looks up the accessor for the event's class, walking up its superclasses
  @Override
  protected Class<?> f(Object event) {
    Class<?> aClass = event.getClass();

    Class<?> nativeEventClass = CoreEventAccessorMap.accessors.get(aClass);

    // Example: for an event of class C that extends B, where only B is mapped, get(C) returns
    // null, the loop steps to B, finds B's entry, and exits.
    while (nativeEventClass == null) {
      aClass = aClass.getSuperclass();
      nativeEventClass = CoreEventAccessorMap.accessors.get(aClass);
      // The check runs after the lookup, so Object is still consulted. A chain with no entries
      // ends here and returns null.
      if (aClass == null || aClass == Object.class) break;
    }

    return nativeEventClass;
  }
}
