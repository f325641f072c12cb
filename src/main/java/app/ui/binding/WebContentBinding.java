/*
 * Binds the web_content layout: a FrameLayout root holding a title and a subtitle TextView, a
 * FrameLayout container and a WebView. bind looks these up once and keeps them in final fields,
 * and the private constructor is reached only after all four are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lge.laundrymanager.R;

public final class WebContentBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final WebView webView;

    private WebContentBinding(@NonNull FrameLayout rootView, @NonNull TextView titleView, @NonNull TextView subtitleView, @NonNull FrameLayout container, @NonNull WebView webView) {

        this.rootView = rootView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.container = container;
        this.webView = webView;
    }

    @NonNull
    public FrameLayout getRoot() {

        return rootView;
    }

    @NonNull
    public static WebContentBinding inflate(@NonNull LayoutInflater inflater) {

        return inflateWithRoot(inflater, null, false);
    }

    @NonNull
    public static WebContentBinding inflateWithRoot(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {

        // The root is inflated against the parent for its LayoutParams but attached by hand, so
        // bind receives the layout root and not the parent.
        View root = inflater.inflate(R.layout.web_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebContentBinding bind(@NonNull View rootView) {
        // Looks up every required view; the first missing one is reported by its resource name.
        int id;
        // id is set before each lookup, so after a break it still holds the ID of the view that
        // was absent.
        missingId: {
            id = R.id.title_view;
            TextView titleView = rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.subtitle_view;
            TextView subtitleView = rootView.findViewById(id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.web_view;
            WebView webView = rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            // Fails with ClassCastException if the root is not a FrameLayout; by this point all
            // four children have been found.
            return new WebContentBinding((FrameLayout) rootView, titleView, subtitleView, container, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
