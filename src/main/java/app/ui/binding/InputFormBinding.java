/*
 * Wraps the input_form layout. The inflate methods create the view tree, and bind resolves its
 * fourteen required child views into final fields. It fails fast if any of them is absent. The
 * root must be a FrameLayout. Instances come only from bind, so every field is non-null once a
 * binding exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.lge.laundrymanager.R;

public final class InputFormBinding {
    /**
     * The inflated layout's top view, exposed only through getRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each public field holds the child with the matching R.id that bind found; none is ever
     * reassigned.
     */
    @NonNull
    public final TextInputEditText firstInputEdit;

    @NonNull
    public final View firstDivider;

    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final TextInputLayout firstInputLayout;

    @NonNull
    public final TextInputEditText secondInputEdit;

    @NonNull
    public final TextInputLayout secondInputLayout;

    @NonNull
    public final TextInputEditText thirdInputEdit;

    @NonNull
    public final TextInputLayout thirdInputLayout;

    @NonNull
    public final View secondDivider;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final FrameLayout secondContainer;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final FrameLayout footerContainer;

    @NonNull
    public final View footerDivider;

    /**
     * Private, so bind is the only path that builds an instance, and only after every lookup has
     * succeeded.
     */
    private InputFormBinding(@NonNull FrameLayout rootView, @NonNull TextInputEditText firstInputEdit, @NonNull View firstDivider, @NonNull ImageView firstIcon, @NonNull TextInputLayout firstInputLayout, @NonNull TextInputEditText secondInputEdit, @NonNull TextInputLayout secondInputLayout, @NonNull TextInputEditText thirdInputEdit, @NonNull TextInputLayout thirdInputLayout, @NonNull View secondDivider, @NonNull ImageView secondIcon, @NonNull FrameLayout secondContainer, @NonNull Button submitButton, @NonNull FrameLayout footerContainer, @NonNull View footerDivider) {

        this.rootView = rootView;
        this.firstInputEdit = firstInputEdit;
        this.firstDivider = firstDivider;
        this.firstIcon = firstIcon;
        this.firstInputLayout = firstInputLayout;
        this.secondInputEdit = secondInputEdit;
        this.secondInputLayout = secondInputLayout;
        this.thirdInputEdit = thirdInputEdit;
        this.thirdInputLayout = thirdInputLayout;
        this.secondDivider = secondDivider;
        this.secondIcon = secondIcon;
        this.secondContainer = secondContainer;
        this.submitButton = submitButton;
        this.footerContainer = footerContainer;
        this.footerDivider = footerDivider;
    }

    @NonNull
    public FrameLayout getRoot() {

        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout attributes from the XML are not turned into
     * LayoutParams.
     */
    @NonNull
    public static InputFormBinding inflate(@NonNull LayoutInflater inflater) {

        return inflateWithRoot(inflater, null, false);
    }

    @NonNull
    public static InputFormBinding inflateWithRoot(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {

        // Passing the parent with attach set to false still gives the root LayoutParams suited to
        // that parent. Adding the root by hand afterwards keeps the root, not the parent, as the
        // view handed to bind. An attachToParent of true therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.input_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InputFormBinding bind(@NonNull View rootView) {
        // Looks up every required view; the first missing one is reported by its resource name.
        int id;
        // Each lookup stores its ID in id before searching, so breaking out of this labelled block
        // leaves id holding the view that was not found. Lookups run in field order, which decides
        // which view is reported when several are absent.
        missingId: {
            id = R.id.first_input_edit;
            TextInputEditText firstInputEdit = rootView.findViewById(id);
            if (firstInputEdit == null) {
                break missingId;
            }

            id = R.id.first_divider;
            View firstDivider = rootView.findViewById(id);
            if (firstDivider == null) {
                break missingId;
            }

            id = R.id.first_icon;
            ImageView firstIcon = rootView.findViewById(id);
            if (firstIcon == null) {
                break missingId;
            }

            id = R.id.first_input_layout;
            TextInputLayout firstInputLayout = rootView.findViewById(id);
            if (firstInputLayout == null) {
                break missingId;
            }

            id = R.id.second_input_edit;
            TextInputEditText secondInputEdit = rootView.findViewById(id);
            if (secondInputEdit == null) {
                break missingId;
            }

            id = R.id.second_input_layout;
            TextInputLayout secondInputLayout = rootView.findViewById(id);
            if (secondInputLayout == null) {
                break missingId;
            }

            id = R.id.third_input_edit;
            TextInputEditText thirdInputEdit = rootView.findViewById(id);
            if (thirdInputEdit == null) {
                break missingId;
            }

            id = R.id.third_input_layout;
            TextInputLayout thirdInputLayout = rootView.findViewById(id);
            if (thirdInputLayout == null) {
                break missingId;
            }

            id = R.id.second_divider;
            View secondDivider = rootView.findViewById(id);
            if (secondDivider == null) {
                break missingId;
            }

            id = R.id.second_icon;
            ImageView secondIcon = rootView.findViewById(id);
            if (secondIcon == null) {
                break missingId;
            }

            id = R.id.second_container;
            FrameLayout secondContainer = rootView.findViewById(id);
            if (secondContainer == null) {
                break missingId;
            }

            id = R.id.submit_button;
            Button submitButton = rootView.findViewById(id);
            if (submitButton == null) {
                break missingId;
            }

            id = R.id.footer_container;
            FrameLayout footerContainer = rootView.findViewById(id);
            if (footerContainer == null) {
                break missingId;
            }

            id = R.id.footer_divider;
            View footerDivider = rootView.findViewById(id);
            if (footerDivider == null) {
                break missingId;
            }

            // The cast expects the layout root to be a FrameLayout; any other root type fails here
            // with ClassCastException.
            return new InputFormBinding((FrameLayout) rootView, firstInputEdit, firstDivider, firstIcon, firstInputLayout, secondInputEdit, secondInputLayout, thirdInputEdit, thirdInputLayout, secondDivider, secondIcon, secondContainer, submitButton, footerContainer, footerDivider);
        }
        // getResourceName turns the numeric ID into its package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
