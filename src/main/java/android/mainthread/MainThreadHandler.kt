package android.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

/**
 * Dispatcher for the main looper, or null when it can't be created.
 */
@JvmField
val mainDispatcher: MainDispatcher? = try {
  // Any failure here, including missing Android classes, leaves this null instead of failing
  // initialisation.
  HandlerContext(createHandler(Looper.getMainLooper(), true))
} catch (e: Throwable) {
  null
}

/**
 * Creates a handler for the looper.
 *
 * When [async] is set, uses Handler.createAsync on API level 28 and above, and the hidden
 * async constructor below that, falling back to a plain handler if it is missing.
 */
fun createHandler(looper: Looper, async: Boolean): Handler {
  if (!async) return Handler(looper)

  if (Build.VERSION.SDK_INT >= 28) {
    // A missing method throws here; only the pre-28 path falls back.
    return Handler::class.java
        .getDeclaredMethod("createAsync", Looper::class.java)
        .invoke(null, looper) as Handler
  } else {
    val constructor = try {
      Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java,
          Boolean::class.javaPrimitiveType)
    } catch (e: NoSuchMethodException) {
      // Only NoSuchMethodException falls back; other reflection errors propagate.
      return Handler(looper)
    }
    // The third argument true asks for an async handler.
    return constructor.newInstance(looper, null, true)
  }
}
