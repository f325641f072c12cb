package android.mainthread

import coroutines.DelayCapable
import coroutines.DispatcherBase

/**
 * Base class of the dispatchers that post their work through an Android Handler.
 */
sealed class MainDispatcher : DispatcherBase(), DelayCapable
