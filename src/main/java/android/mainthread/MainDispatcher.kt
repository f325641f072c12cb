package android.mainthread

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Base class of the dispatchers that post their work through an Android Handler.
 */
@OptIn(InternalCoroutinesApi::class)
sealed class MainDispatcher : MainCoroutineDispatcher(), Delay
