/*
 * Shows the service's sign-up page inside a WebView. The private MyBrowser client keeps every
 * navigation in that WebView, shows a progress dialog while pages load and toasts load errors.
 * onDestroyView stops loading and dismisses the dialog so neither outlives the view. onAttach
 * keeps the soft keyboard hidden when the screen opens.
 */
package com.lordetro.captune.view.audiosource.tidal;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.view.SupportedBaseFragment;

public class TidalSignUpFragment extends SupportedBaseFragment {

    private WebView mWebView;

    private MyBrowser mBrowser;

    private static final String URL_SIGN_UP = "https://tidal.com/captune90";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivityContext.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tidal_sign_up,
                container, false);
        mWebView = (WebView) view.findViewById(R.id.webview_sign_up);
        mBrowser = new MyBrowser();
        mWebView.setWebViewClient(mBrowser);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled for the sign-up page; overview mode with a wide viewport fits the
        // page to the screen width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadUrl(URL_SIGN_UP);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        // Dismisses a dialog still showing when the view goes away, for example after leaving the
        // screen mid-load.
        if (mBrowser != null && mBrowser.mProgress.isShowing()) {
            mBrowser.mProgress.dismiss();
        }
        super.onDestroyView();
    }

    private class MyBrowser extends WebViewClient {

        /**
         * Built once when MyBrowser is created in onCreateView and reused for every page load, so
         * mActivityContext must already be set at that point.
         */
        ProgressDialog mProgress = 
        		new ProgressDialog(mActivityContext,
				AppThemeUtils.getStyleForProgressDialog());

        /**
         * Loads the link in this same WebView and returns true, so links do not leave the app for
         * an external browser.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // getResources needs the fragment to be attached, so a page start after detaching
            // shows no dialog.
            if (isAdded()) {
                mProgress.setMessage(getResources().getString(R.string.tidal_signup_progress_msg));
                mProgress.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }

        /**
         * Shows the WebView's error description as a short toast, replacing any toast still on
         * screen.
         */
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            cancelToastMessage();
            mToastMessage = Toast.makeText(mActivityContext,
                    description.toString(), Toast.LENGTH_SHORT);
            mToastMessage.show();
        }
    }
}
