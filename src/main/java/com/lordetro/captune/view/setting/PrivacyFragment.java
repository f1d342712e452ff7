package com.lordetro.captune.view.setting;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lordetro.captune.R;

/**
 * Fragment which represents the privacy screen inside the settings activity.
 */
public class PrivacyFragment extends Fragment {
    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_ANALYTICS_ENABLED = "analyticsEnabled";
    private static final String ARG_SHOW_TITLE = "showTitle";
    private static final String PRIVACY_LINK_URL = "PRIVACY_LINK";

    private boolean isAnalyticsEnabled;
    /** If true, permission (and analytics) title text gets visible. */
    private boolean showTitle;

    /** Host activity as callback. */
    private PrivacyFragmentListener activityCallback;

    /**
     * Interface which defines all Callback methods which the PrivacyFragment uses to communicate
     * with the host activity.
     */
    public interface PrivacyFragmentListener {
        /**
         * Is called when a state change of analytics system-switch occurred.
         * @param isEnabled True means that the switch has changed to enabled; otherwise disabled.
         */
        void onAnalyticsStateChanged(boolean isEnabled);

        /**
         * Is called when privacy page should be shown.
         */
        void onShowPrivacyRequest();
    }


    /**
     * Values go into the arguments bundle, so they are present again when the framework re-creates
     * the fragment.
     */
    public static PrivacyFragment newInstance(boolean analyticsEnabled, boolean showTitle) {
        PrivacyFragment fragment = new PrivacyFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ANALYTICS_ENABLED, analyticsEnabled);
        args.putBoolean(ARG_SHOW_TITLE, showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Expects the bundle set by newInstance. If a key is missing, analytics defaults to
        // enabled and the title to hidden.
        super.onCreate(savedInstanceState);

        // try to parse arguments
        isAnalyticsEnabled = getArguments().getBoolean(ARG_ANALYTICS_ENABLED, true);
        showTitle = getArguments().getBoolean(ARG_SHOW_TITLE, false);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement PrivacyFragmentListener, or the cast below throws
        // ClassCastException.
        super.onAttach(activity);

        // remember parent activity
        activityCallback = (PrivacyFragmentListener)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_privacy, container, false);

        // handle analytics text-view
        TextView txtAnalyticsDesc = (TextView) rootView.findViewById(R.id.txt_analytics_desc);
        // The description HTML marks the privacy link with the placeholder href PRIVACY_LINK_URL.
        // That link is rerouted to the host callback, and any other links stay ordinary URL links.
        CharSequence htmlText = Html.fromHtml(getString(R.string.analytics_intro_page_desc));
        SpannableStringBuilder spannableText = new SpannableStringBuilder(htmlText);
        // iterate over URL spans to find the privacy link of the description string
        for (URLSpan span : spannableText.getSpans(0, htmlText.length(), URLSpan.class)) {
            // Exact, case-sensitive match against the placeholder href.
            if (span.getURL().equals(PRIVACY_LINK_URL)) {
                // make privacy link clickable
                makeLinkClickable(spannableText, span);
            }
        }
        // set link-enabled text to text-view
        txtAnalyticsDesc.setText(spannableText);
        // enable outgoing links in text-view
        txtAnalyticsDesc.setMovementMethod(LinkMovementMethod.getInstance());

        // handle analytics switch
        Switch swAnalyticsEnabled = (Switch)rootView.findViewById(R.id.switch_analytics);
        // The state is set before the listener is attached, so the initial value does not fire
        // onAnalyticsStateChanged.
        swAnalyticsEnabled.setChecked(isAnalyticsEnabled);
        swAnalyticsEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // inform activity about state change
                if (activityCallback != null)
                    activityCallback.onAnalyticsStateChanged(isChecked);
            }
        });
        // Transparent only when the title is shown. Otherwise the layout keeps its own background.
        if(showTitle) {
            rootView.setBackgroundColor(0x00000000);
        }
        View title = rootView.findViewById(R.id.txt_permissions_title);
        // GONE rather than INVISIBLE, so the hidden title takes no space.
        title.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        return rootView;
    }


    /**
     * Makes an URL-span part of an {@link SpannableStringBuilder} clickable. When
     * the specified text-span will be clicked {@link PrivacyFragmentListener#onShowPrivacyRequest() onShowPrivacyRequest}
     * will be called.
     * @param builder   The {@link SpannableStringBuilder} which contains the specified text-span.
     * @param span      The specified text-span.
     */
    private void makeLinkClickable(SpannableStringBuilder builder, URLSpan span) {
        // keep start and end position of the URL span
        int start = builder.getSpanStart(span);
        // The new span reuses the start, end and flags, so it covers exactly the linked text. The
        // URLSpan is then removed, so LinkMovementMethod does not also try to open the placeholder
        // as a URL.
        int end = builder.getSpanEnd(span);
        // keep flags of the URL span
        int flags = builder.getSpanFlags(span);
        // create a custom clickable text span
        ClickableSpan clickable = new ClickableSpan() {
            // Does nothing if no listener has been attached.
            @Override
            public void onClick(View view) {
                // when arriving here the privacy URL span was clicked
                if (activityCallback != null)
                    activityCallback.onShowPrivacyRequest();
            }
        };
        // apply the created span to the builder at the same position as the privacy span
        builder.setSpan(clickable, start, end, flags);
        // remove original span
        builder.removeSpan(span);
    }
}
