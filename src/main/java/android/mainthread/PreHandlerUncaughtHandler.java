package android.mainthread;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * An uncaught handler to report errors on devices with API 26-27.
 */
public final class PreHandlerUncaughtHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

	// "this" marks that the lookup has not been done yet
	private volatile Object _preHandler = this;

	/**
	 * The lookup runs until it stores a Method or null, and later calls reuse that cached result.
	 * Two threads may both look it up, but they store the same outcome.
	 */
	private final Method getPreHandler() {
		Object value = this._preHandler;

		if (value != this) {
			return (Method) value;
		}

		Method method = null;

		try {
			Method m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");

			boolean isPublic = Modifier.isPublic(m.getModifiers());
			boolean isStatic = Modifier.isStatic(m.getModifiers());

			// Only a public static method is kept, because it is invoked with a null receiver.
			if (isPublic && isStatic) {
				method = m;
			}
		} catch (Throwable e) {
			// method not available, no pre-handler
		}

		_preHandler = method;

		return method;
	}

	public PreHandlerUncaughtHandler() {
		super(CoroutineExceptionHandler.Key);
	}

	@Override
	public void handleException(CoroutineContext context, Throwable exception) {

		// Only API 26 and 27 forward to the pre-handler. Other versions do nothing here.
		if (26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28) {

			Object preHandler;

			Method method = getPreHandler();

			if (method != null) {
				try {
					preHandler = method.invoke(null);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			} else {
				preHandler = null;
			}

			// A missing method or a non-handler result leaves the exception unreported. Errors
			// from invoke propagate to the caller, wrapped as unchecked.
			Thread.UncaughtExceptionHandler handler = preHandler instanceof Thread.UncaughtExceptionHandler ?
					(Thread.UncaughtExceptionHandler) preHandler : null;

			if (handler != null) {
				handler.uncaughtException(Thread.currentThread(), exception);
			}
		}
	}
}
