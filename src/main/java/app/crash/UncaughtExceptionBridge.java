/*
 * Coroutine exception handler that, below API 28, passes each exception to the platform's
 * uncaught-exception pre-handler and does nothing on newer versions. handleException asks
 * findPreHandler for the static Thread method that returns the pre-handler. It invokes that method
 * and calls uncaughtException on the result with the current thread. The lookup runs once, and its
 * outcome, a Method or null, is cached in _preHandler for later calls.
 */
package app.crash;

import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

/**
 * Exception handler registered under CoroutineExceptionHandler.Key. Below API 28 it forwards each
 * exception to the platform's uncaught-exception pre-handler, found through reflection.
 */
public final class UncaughtExceptionBridge extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // 'this' marca que el pre-handler aún no se ha buscado
    private volatile Object _preHandler = (Object)this;

    @Override
    public void handleException(CoroutineContext context, Throwable e) {
        if (Build.VERSION.SDK_INT < 28) {
            Method handler = findPreHandler();
            Object preHandler;
            if (handler != null) {
                try {
                    // The receiver is null because findPreHandler only returns static methods; a
                    // failing call is treated the same as having no pre-handler.
                    preHandler = handler.invoke(null);
                } catch (IllegalAccessException | InvocationTargetException failed) {
                    preHandler = null;
                }
            } else {
                preHandler = null;
            }

            Thread.UncaughtExceptionHandler handler2=null;
            // A null result, or one that is not an UncaughtExceptionHandler, leaves handler2 null,
            // so the exception is not forwarded.
            if (preHandler instanceof Thread.UncaughtExceptionHandler) {
                handler2=(Thread.UncaughtExceptionHandler)preHandler;
            } else {
                handler2 = null;
            }
            if (handler2 != null) {
                handler2.uncaughtException(Thread.currentThread(), e);
            }
        }


    }

    public final java.lang.reflect.Method findPreHandler() {
        Object object = _preHandler;
        // _preHandler holds this until the first lookup finishes; after that it holds the found
        // Method or null, so a missing method is never searched for again.
        if (object != this) {
            return (java.lang.reflect.Method) object;
        } else {
            object = null;
        }
        try {
            java.lang.reflect.Method handler = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
            // Solo sirve un método público y estático
            if (java.lang.reflect.Modifier.isPublic(handler.getModifiers()) && java.lang.reflect.Modifier.isStatic(
                    handler.getModifiers()
            )) {
            } else {
                // A method that is not both public and static is cached as null, so it is never
                // invoked.
                handler = null;
            }

            object = handler;
        } catch (Throwable handler) {
            // Sin pre-handler: se guarda null
        }
        _preHandler = object;
        return (java.lang.reflect.Method) object;
    }

    public UncaughtExceptionBridge() {
        super(CoroutineExceptionHandler.Key);
    }
}
