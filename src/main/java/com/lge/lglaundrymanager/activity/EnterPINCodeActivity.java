/*
 * Collects a PIN in a single text field and hands it to the base class's addLocation once it is
 * long enough, passing one callback that empties the field and one that goes back. The field takes
 * focus as soon as the layout is built, and the soft keyboard is requested a moment later. Both
 * the toolbar back button and the system back key go through onBackPressed, which ends with
 * openAddLocationActivity.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;

import ui.base.BaseActivity;

/**
 * Activity for entering a six-digit PIN code.
 */
public class EnterPINCodeActivity extends BaseActivity {
    private EditText pinInput;
    private void onBackClicked(View view) {
        onBackPressed();
    }
    /**
     * Returns true for every editor action, so IME actions on the PIN field count as handled and
     * nothing else happens for them.
     */
    private static boolean onPinEditorAction(TextView v, int actionId, KeyEvent event) {
        return true;

    }

    private void showKeyboard() {
        // Runs from the postDelayed call at the end of initView, after pinInput has been found and
        // has asked for focus.
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pinInput, 0);
    }

    /**
     * Initializes the views.
     */
    private void initView() {
        setContentView(R.layout.activity_enter_pincode);
        BaseToolBar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setBackButtonOnClickListener(this::onBackClicked);
        toolbar.setTitle(R.string.title_activity_enter_pincode);
        pinInput = findViewById(R.id.edDigit);
        pinInput.setOnEditorActionListener(EnterPINCodeActivity::onPinEditorAction);
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pinValue = pinInput.getText().toString();
                // getText().toString() never yields null, so only the length matters; the check
                // runs after every edit, so a seventh character calls addLocation again, while
                // clearing the field to "" re-enters here with length 0 and does nothing.
                if (pinValue != null && pinValue.length() >= 6) {
                    // These method references resolve to the anonymous watcher's own clearInput
                    // and goBack below.
                    addLocation(pinValue, this::clearInput, this::goBack);
                }
            }

            private void clearInput(View view) {
                pinInput.setText("");
            }

            private void goBack(View view) {
                onBackPressed();
            }
        });
        pinInput.setFocusableInTouchMode(true);
        pinInput.requestFocus();
        // Delayed by 100 ms so the keyboard request runs after the requestFocus above, once the
        // view is attached.
        pinInput.postDelayed(this::showKeyboard, 100);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling, so every back path, including the goBack callback,
        // ends in openAddLocationActivity.
        openAddLocationActivity();
    }

    /**
     * onCreate Method.
     *
     * @param savedInstanceState
     *         - Reference to a Bundle object that is passed in
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }
}
