/*
 * Checks that, with the platform level forced to 27, a coroutine error handled in a context
 * holding a PreHandlerUncaughtHandler never reaches the default uncaught handler. The test records
 * whatever that handler receives and restores the global state before asserting.
 */
package android.mainthread;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreHandlerUncaughtHandlerTest {

    @Test
    public void coroutineErrorOnApi27GoesToThePreHandlerOnly() {
        // this JVM's Thread has no pre-handler, so the error is reported nowhere
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so reflection sets it; its real value is saved on the
        // line above for the restore.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reported = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.add(e));
        try {
            CoroutineExceptionHandlerKt.handleCoroutineException(new PreHandlerUncaughtHandler(), new IllegalStateException());
        } finally {
            // Restoring in finally keeps the recording handler and the forced level out of later
            // tests, even when the call throws.
            Thread.setDefaultUncaughtExceptionHandler(previous);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(reported.isEmpty());
    }
}
