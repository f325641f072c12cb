/*
 * Asks for a hidden-menu password and opens HiddenMenuMainActivy when the typed text matches a
 * value built from the current time. initViews sets up the toolbar, focuses the input and shows
 * the keyboard after 100 ms. Each text change calls checkHiddenPassword once the input has at
 * least eight characters. A match starts the hidden menu and closes this screen through
 * onBackPressed.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Context;
import android.content.Intent;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import ui.base.BaseActivity;

public class EnterHiddenPasswordActivity extends BaseActivity{

    private EditText digitInput;
    private TextView messageText;

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    /**
     * Returning true consumes every editor action, so the keyboard's action key does nothing here.
     */
    private static boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return true;
    }

    private void showKeyboard(){
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // showSoftInput needs the field focused and attached, so it runs from a delayed post after
        // requestFocus.
        manager.showSoftInput(digitInput, 0);
    }
    private void initViews() {
        setContentView(R.layout.activity_enter_hiddenpassword);
        BaseToolBar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setBackButtonOnClickListener(v->onBackButtonClick(v));
        toolBar.setTitle(R.string.title_hidden_enter_password);
        digitInput = findViewById(R.id.edDigit);
        digitInput.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));
        digitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String input = digitInput.getText().toString();
                // The expected value is always eight characters: a six-character prefix plus two
                // minute digits. So only input of exactly eight characters can match, and longer
                // text never does.
                if(input != null && input.length() >= 8){
                    checkHiddenPassword(input);
                }
            }
        });
        digitInput.setFocusableInTouchMode(true);
        digitInput.requestFocus();
        digitInput.postDelayed(()->showKeyboard(), 100);
        messageText = findViewById(R.id.tv_Text);
        messageText.setText(R.string.msg_hidden_enter_password);
    }
    public void checkHiddenPassword(String password){
        // Fixed prefix followed by the current minute of the hour
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm");
        // "mm" zero-pads the minute, so at 14:07 the suffix is "07". The value is taken when the
        // last character is typed, so typing across a minute change uses the new minute.
        String pinCodeData = "200120" +simpleDateFormat.format(new Date(System.currentTimeMillis()));

        if(pinCodeData.equals(password)){

            Intent intent = new Intent(activityContext.getApplicationContext(), HiddenMenuMainActivy.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Closing this screen after starting the menu keeps it out of the back stack, so Back
            // from the menu does not return here.
            onBackPressed();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
