/*
 * Inflates two generated view bindings under the app theme and checks that each field points at
 * the expected view in the tree. It also checks that binding a tree that lacks an id fails with a
 * message naming that id.
 */
package app.ui.binding;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.lge.laundrymanager.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingTest {

    /**
     * Wrapping the application in the app theme lets theme attributes in the layouts resolve
     * during inflation.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void inputFormInflatesIntoItsParent() {
        FrameLayout parent = new FrameLayout(context);
        // With attachToRoot true, the inflated root becomes the parent's first child.
        InputFormBinding binding = InputFormBinding.inflateWithRoot(LayoutInflater.from(context), parent, true);
        assertSame(binding.getRoot(), parent.getChildAt(0));
        assertSame(binding.firstInputLayout, binding.firstInputEdit.getParent().getParent());
        assertSame(binding.footerContainer, binding.submitButton.getParent());
    }

    @Test
    public void webContentInflates() {
        WebContentBinding binding = WebContentBinding.inflate(LayoutInflater.from(context));
        assertSame(binding.container, binding.webView.getParent());
    }

    @Test
    public void missingViewIsNamed() {
        try {
            // An empty FrameLayout holds none of the expected ids, so bind must throw; the message
            // ending in id/title_view names the missing view.
            WebContentBinding.bind(new FrameLayout(context));
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("id/title_view"));
        }
    }
}
