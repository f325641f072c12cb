/*
 * Shows a payment web page in a WebView and hands an outcome back to the launching screen as an
 * activity result. onCreate sets the layout, then configures the WebView with its client callbacks
 * and a JavaScript bridge, then loads the URL from the launching intent's "payUrl" extra. The
 * activity finishes with RESULT_OK in four cases: page script calls JSInterface.sendResult,
 * navigation starts toward one of two fixed marker URLs, the user presses back, or two minutes
 * pass after the last page finished loading. resultIntent is shared by these exits and is replaced
 * on each one.
 */
package com.lge.lglaundrymanager.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import ui.base.BaseActivity;
import app.dialog.DialogType;

public class GCashWebViewActivity extends BaseActivity {

    /**
     * Created at most once, in initWebView; on a message with what == 1 it shows a server error
     * dialog whose dismissal finishes the activity.
     */
    private GCashWebViewActivity.ErrorHandler errorHandler;
    private WebView webView;
    /**
     * Holds the launching intent after loadPayUrl, then is replaced by a fresh result intent just
     * before setResult.
     */
    private Intent resultIntent;
    /**
     * Restarted on every finished page load, so at most one expiry task is pending at a time.
     */
    private Timer expiryTimer;
    // UI 초기 설정
    private void setupWebView() {
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // Needed for the page's own scripts and for the JSInterface bridge added below.
        settings.setJavaScriptEnabled(true);
        // With multiple windows off, links that target a new window load in this same WebView.
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Every load goes to the network, so a payment page is never served from cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("euc-kr");

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Page script reaches the bridge as window.JSInterface; only methods marked
        // @JavascriptInterface, here sendResult, are callable.
        webView.addJavascriptInterface(new GCashWebViewActivity.JsBridge(this), "JSInterface");

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                LgeLog.d("GCashWebView", "####WebViewActivity_GCash onFormResubmission");
                // Re-posts the form data without asking the user first.
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LgeLog.d("GCashWebView", "onPageFinished URL : " + url);
                super.onPageFinished(view, url);
                // Each finished load restarts the countdown, so expiry counts from the most recent
                // page, not from the first.
                startExpiryTimer();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                LgeLog.d("GCashWebView", "onPageStarted URL : " + url);

                // Avoids showing a dialog or setting a result while the activity is already
                // closing.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                if (url.equals("https://paid_url/") || url.equals("https://cancel_url/")) {
                    finishWithResult();
                } else {
                    // Dismissed again in onProgressChanged once progress reaches 100.
                    showProgressDialogWithKeyAsync(DialogType.FULL_PROGRESS, true);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true, so the WebView does not load the URL itself, on every path except
                // a URI syntax error, where false lets the WebView try the URL.
                LgeLog.d("GCashWebView", "shouldOverrideUrlLoading URL : " + url);

                // http, https 프로토콜도 아닌 경우 처리
                if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")) {
                    try {
                        // 인텐트 파싱 로직
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Let the page reach only browsable activities, as a browser does
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Dropping any explicit component or selector from the URI means
                        // resolution goes only by action, data and categories.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        LgeLog.d("GCashWebView", "intent getDataString : " + intent.getDataString());
                        startActivity(intent);
                    } catch (URISyntaxException e) {
                        LgeLog.d("GCashWebView", "URI syntax error : " + url + ":" + e.getMessage());
                        // The URL could not be parsed as an intent, so the WebView is left to
                        // handle it.
                        return false;
                    } catch (ActivityNotFoundException e) {
                        // 애플리케이션이 없을 경우 처리
                        if (url.startsWith("intent")) {
                            // intent 프로토콜의 경우 다시 파싱 시도
                            try {
                                String getDataString = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString();
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse(getDataString));
                                startActivity(marketIntent);
                                return true;
                            } catch (Exception ex) {
                                // Reached when the data string is null, so Uri.parse throws, or
                                // when nothing handles the view intent; the next step falls back
                                // to the store page of the intent's package.
                                ex.printStackTrace();

                                // package 이름 추출 시도
                                try {
                                    Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    String getPackage = parsedIntent.getPackage();
                                    Intent packageIntent = new Intent(Intent.ACTION_VIEW);
                                    packageIntent.setData(Uri.parse("market://details?id=" + getPackage));
                                    startActivity(packageIntent);
                                    return true;
                                } catch (Exception ex2) {
                                    ex2.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // http, https 프로토콜인 경우 WebView에서 처리
                    view.loadUrl(url);
                    // http, https and javascript: URLs are loaded into this same view and the
                    // event is consumed.
                    return true;
                }
                // Reached after a successful external launch or after every fallback failed;
                // either way the WebView itself does not navigate.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Page script stays blocked until its JsResult is confirmed or cancelled. The dialogs
            // below cannot be dismissed except by these buttons, so each result is settled exactly
            // once.
            private static void onAlertOk(final JsResult result, final DialogInterface dialog, final int which) {
                result.confirm();
            }

            private static void onConfirmOk(final JsResult result, final DialogInterface dialog, final int which) {
                result.confirm();
            }

            private static void onConfirmCancel(final JsResult result, final DialogInterface dialog, final int which) {
                result.cancel();
            }

            @Override
            public void onCloseWindow(WebView window) {
                LgeLog.d("GCashWebView", "onCloseWindow");
                super.onCloseWindow(window);

                // A window.close() from the page steps back in history if possible; otherwise the
                // activity finishes without calling setResult.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LgeLog.d("GCashWebView", "onJsAlert URL : " + url + ", message : " + message + ", JsResult : " + result.toString());

                final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onAlertOk(result, dialog, which));
                final Dialog dialog = builder.create();
                dialog.show();

                // True tells the WebView the alert is handled here; false would let it show its
                // default dialog.
                return dialog.isShowing();
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LgeLog.d("GCashWebView", "onJsConfirm URL : " + url + ", message : " + message + ", JsResult : " + result.toString());

                final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirmOk(result, dialog, which));
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onConfirmCancel(result, dialog, which));
                final Dialog dialog = builder.create();
                dialog.show();

                // Same contract as onJsAlert; OK confirms and Cancel cancels the JsResult.
                return dialog.isShowing();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LgeLog.d("GCashWebView", "onProgressChanged URL : " + newProgress);
                // Closes the progress dialog opened in onPageStarted.
                if (newProgress >= 100) {
                    dismissProgressDialog();
                }
            }
        });
    }

    private void initWebView() {
        setupWebView();
        // The no-argument Handler binds to the calling thread's looper, the main thread when
        // reached from onCreate.
        if (errorHandler == null)
            this.errorHandler = new GCashWebViewActivity.ErrorHandler();
    }

    private void startExpiryTimer() {
        // Cancelling the old Timer drops its pending task, so only the newest countdown can fire.
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
        expiryTimer = new Timer();
        TimerTask expiryTask = new TimerTask() {
            @Override
            public void run() {
                LgeLog.d("GCashWebView", "This page is expired.");
                // The task runs on the Timer's own thread, and this check keeps it from finishing
                // an activity that is already closing.
                if (!isFinishing() && !isDestroyed()) {
                    finishWithResult();
                }
            }
        };
        // 120 * 1000 = 120000 ms, which is two minutes.
        expiryTimer.schedule(expiryTask, 120 * 1000);
    }

    public void loadPayUrl() {
        resultIntent = getIntent();
        // getStringExtra returns null when the launching intent has no "payUrl" extra.
        String payUrl = resultIntent.getStringExtra("payUrl");
        webView.loadUrl(payUrl);
    }

    @Override
    public void onBackPressed() {

        // Ignores presses that arrive while the activity is closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }


        // Back never walks the WebView history; it always ends the page with RESULT_OK and an
        // empty result.
        finishWithResult();
    }

    private void finishWithResult() {
        // A fresh intent carries no "data" extra, unlike the one built in sendResult.
        resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LgeLog.d("GCashWebView", "onCreate");
        // The layout must be set before initWebView, which looks up R.id.webview, and loadPayUrl
        // must run after it because it uses webView.
        setContentView(R.layout.activity_webview_inicis);
        initWebView();
        this.loadPayUrl();
    }

    class ErrorHandler extends Handler {
        private void onErrorDismissed(View view) {
            GCashWebViewActivity.this.finish();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 triggers the error dialog; other messages just reach the base
            // Handler.
            if (msg.what == 1) {
                GCashWebViewActivity.this.showAlertDialog(DialogType.ERROR_SERVER_RESPONSE, null, (view) -> {
                    this.onErrorDismissed(view);
                });
            }
        }
    }

    /**
     * Instances are registered under the name "JSInterface" in setupWebView.
     */
    public class JsBridge {
        Context context;

        JsBridge(Context _c) {
            this.context = _c;
        }

        @JavascriptInterface
        public void sendResult(String _pricePaid) {
            LgeLog.d("GCashWebView", "sendResult");
            resultIntent = new Intent();
            resultIntent.putExtra("data", _pricePaid);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }
}
