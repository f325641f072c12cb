/*
 * Runs a payment in a WebView and returns its result to the calling activity. onCreate configures
 * the WebView, then POSTs the "reqData" extra to the "payUrl" extra. The loaded page ends the flow
 * by calling JSInterface.sendResult, which sets RESULT_OK with the page's data and finishes. The
 * WebViewClient keeps web URLs inside the view and hands other schemes to apps as intents, with a
 * store-page fallback. A full-screen progress dialog is shown on each page start and dismissed
 * when progress reaches 100.
 */
package com.lge.lglaundrymanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.utils.LgeLog;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import app.dialog.DialogType;
import ui.base.BaseActivity;

public class PaymentWebViewActivity extends BaseActivity {
    private WebView webView;
    private Intent resultIntent;
    private ErrorHandler errorHandler;

    /**
     * Exposed to page script as "JSInterface"; sendResult stores the page's string under the
     * "data" extra, replacing the intent saved in postPaymentRequest, and closes the screen.
     */
    public class JsResultBridge {
        Context context;

        JsResultBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void sendResult(String data) {
            LgeLog.d("PaymentWebView", "sendResult");

            resultIntent = new Intent();
            resultIntent.putExtra("data", data);

            setResult(Activity.RESULT_OK, resultIntent);

            finish();
        }
    }

    /**
     * A message whose what is 1 shows the server-response error dialog, and its button closes the
     * activity; other message codes are ignored.
     */
    class ErrorHandler extends Handler {
        private void closeOnError(View view) {
            finish();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showAlertDialog(DialogType.ERROR_SERVER_RESPONSE,  null, (view) -> closeOnError(view));
            }
        }
    }

    private void setupWebView() {
        WebSettings websettings;

        webView = findViewById(R.id.webview);

        websettings =  webView.getSettings();
        websettings.setJavaScriptEnabled(true);

        websettings.setSupportMultipleWindows(false);
        websettings.setJavaScriptCanOpenWindowsAutomatically(false);

        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(true);
        websettings.setSupportZoom(false);
        websettings.setBuiltInZoomControls(false);
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setDomStorageEnabled(true);
        // Used only for pages that do not declare their own character set.
        websettings.setDefaultTextEncodingName("euc-kr");

        websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.addJavascriptInterface(new JsResultBridge(PaymentWebViewActivity.this), "JSInterface");

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                LgeLog.d("####WebViewActivity_inicis onFormResubmission");
                // A form resubmission is always resent, with no prompt to the user.
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LgeLog.d("PaymentWebView", "onPageStarted URL : " + url);
                // Skips the dialog while the activity is finishing.
                if (!isFinishing()) {
                    showProgressDialogWithKeyAsync(DialogType.FULL_PROGRESS, true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LgeLog.d("PaymentWebView", "shouldOverrideUrlLoading URL : " + url);
                // Web and javascript: URLs load in this same WebView; returning true stops the
                // WebView from also loading them itself.
                if ((url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:"))) {
                    view.loadUrl(url);
                    return true;
                }

                try {
                    // Any other scheme is parsed as an intent URI. Adding CATEGORY_BROWSABLE
                    // limits matches to activities that declare it, clearing component and
                    // selector leaves resolution to the system, and the mask strips any
                    // URI-permission grant flags carried in the URI.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

                    LgeLog.d("PaymentWebView", "intent getDataString : " + intent.getDataString());

                    startActivity(intent);
                } catch (URISyntaxException e) {
                    LgeLog.d("PaymentWebView", "URI syntax error : " + url + ":" + e.getMessage());
                    return false;
                } catch (ActivityNotFoundException e) {
                    if (url.startsWith("intent")) {
                        try {
                            String android_scheme = (Intent.parseUri(url, Intent.URI_INTENT_SCHEME)).getDataString();
                            Intent inte = new Intent(Intent.ACTION_VIEW);
                            inte.setData(Uri.parse(android_scheme));
                            startActivity(inte);
                            return true;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                        //위의 작업에도 불구하고 문제가발생한다면 packagInfo로 마켓에 연결한다.
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));

                            startActivity(installIntent);
                            return true;
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
                // Every non-web URL ends up consumed here, whether an app opened or not.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);

                // A page closing its window steps back in history, or ends the screen when there
                // is none.
                if(webView.canGoBack())
                    webView.goBack();
                else
                    finish();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm());

                Dialog dialog = builder.create();
                dialog.show();

                // Returning true tells the WebView the alert is handled; the dialog cannot be
                // cancelled, so the OK button is the only way to resolve the JsResult.
                return dialog.isShowing();
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm());
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel());

                Dialog dialog = builder.create();
                dialog.show();

                return dialog.isShowing();
            }

            @Override
            public void onProgressChanged(WebView view, int new_progress) {
                // Closes the progress dialog opened in onPageStarted once loading reaches 100.
                if (new_progress >= 100) {
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * The error handler is created only once, so calling this again reuses it.
     */
    private void setupViews() {
        setupWebView();
        if (errorHandler == null) {
            errorHandler = new ErrorHandler();
        }
    }

    /**
     * Needs webView to exist already. A null "encoding" extra makes the bytes use the platform
     * default charset; "reqData" must not be null. An unsupported encoding is only logged, and
     * nothing is posted.
     */
    public void postPaymentRequest() {
        Intent intent = resultIntent = getIntent();
        String payUrl = intent.getStringExtra("payUrl");
        String reqData = intent.getStringExtra("reqData");
        String encoding = intent.getStringExtra("encoding");

        try {
            webView.postUrl(payUrl, (encoding == null ? reqData.getBytes() : reqData.getBytes(encoding)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the screen only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            LgeLog.d("PaymentWebView", "onBackPressed canGoBack");
            webView.goBack();
        } else {
            LgeLog.d("PaymentWebView", "onBackPressed Can not GoBack finish");
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_inicis);

        // Must run before postPaymentRequest, which posts into the WebView this configures.
        setupViews();

        postPaymentRequest();
    }
}
