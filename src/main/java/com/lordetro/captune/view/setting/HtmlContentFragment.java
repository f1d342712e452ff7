/*
 * Shows an HTML string passed in the fragment arguments inside a WebView, then adjusts the page
 * once it has loaded. When loading finishes, injected JavaScript sets the body text color from the
 * app theme, fills an element with id current_year with the current year, and fills an element
 * with id setting_privacy with the localized privacy label. Each link the user taps is handed to
 * an external ACTION_VIEW activity rather than opened inside the WebView. If there are no
 * arguments, or no HTML under ARGUMENT_HTML_CONTENT, the WebView stays empty.
 */
package com.lordetro.captune.view.setting;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppThemeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment to show the content of a HTML text inside a WebView.
 */
public class HtmlContentFragment extends Fragment {

    /* Argument keys */
    /**
     * Key for CharSequence value containing the HTML text which should be shown inside the WebView.
     */
    public static final String ARGUMENT_HTML_CONTENT = "ARGUMENT_HTML_CONTENT";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        View rootView = inflater.inflate(R.layout.fragment_detail_settings, container,
                false);
        // config WebView
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        // A fully transparent background lets the layout behind the WebView show through, so the
        // themed text color set after loading stays readable.
        webView.setBackgroundColor(0x00000000);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // empty cache
                view.clearCache(true);

                // A CSS color needs the "#RRGGBB" form, so a nine-character "#AARRGGBB" value
                // loses its '#' and two alpha digits and gets a new '#'. For example, "#80FF0000"
                // becomes "#FF0000".
                String contractDivColor = AppThemeUtils.smContractColor;
                //If the color is in ARGB format, change it to RGB
                if(contractDivColor.length() == 9)
                    contractDivColor = "#"+contractDivColor.substring(3);

                // The label is placed inside a single-quoted JavaScript string, so backslashes are
                // doubled first and quotes escaped second. For example, l'aide becomes l\'aide. In
                // the reverse order, the backslash added before each quote would then be doubled
                // as well.
                String privacySettingText = HtmlContentFragment.this.getString(R.string.settings_item_privacy)
                        .replace("\\", "\\\\").replace("'", "\\'");
                //Set the page text color, the current year and the privacy setting text.
                view.evaluateJavascript("(function(){document.getElementsByTagName('body')[0].style.color='" + contractDivColor + "';" +
                                                "if(document.getElementById('current_year')) " +
                                                    "document.getElementById('current_year').innerHTML = '" + new SimpleDateFormat("yyyy", Locale.US).format(new Date()) + "';" +
                                                "if(document.getElementById('setting_privacy'))" +
                                                    " document.getElementById('setting_privacy').innerHTML = '"+privacySettingText+"';" +
                                            "})();", null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true stops the WebView from loading the URL itself, so every
                // navigation leaves the page and goes to whatever activity handles ACTION_VIEW for
                // it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }
        });

        // load text into WebView
        if (getArguments() != null) {
            // SettingsActivity stores the content with putString, and a String is a CharSequence,
            // so reading it back with getCharSequence works.
            CharSequence htmlContent = getArguments().getCharSequence(ARGUMENT_HTML_CONTENT);
            if (htmlContent != null) {
                // The empty base and history URLs mean the content loads without an origin, so
                // links in it need to be absolute to resolve.
                webView.loadDataWithBaseURL("", htmlContent.toString(), "text/html", "UTF-8", "");
            }
        }

        return rootView;
    }
}
