package com.quametro.dbt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

/**
 * Shows the notice page of the user's tier: noticeUrlVIP for subscribers, noticeUrl otherwise.
 */
public class Notice_Dialog extends Dialog {

    public Notice_Dialog(Activity activity) {
        super(activity);
        WebView webView = new WebView(activity);
        webView.loadUrl(!MainActivity.hasActiveSubscription && !MainActivity.ravePaymentStatus
                ? MainActivity.noticeUrl : MainActivity.noticeUrlVIP);
        setContentView(webView);
    }
}
