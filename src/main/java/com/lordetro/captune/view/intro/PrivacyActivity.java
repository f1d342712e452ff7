/*
 * Shows the privacy policy full screen under a custom action bar whose close button acts as back.
 * The HTML is read from an asset file named by a string resource and handed as an argument string
 * to an HtmlContentFragment placed in the layout. The screen opens through startActivity with the
 * no-animation flag, and onBackPressed suppresses the exit transition, so it appears and leaves
 * without animation.
 */
package com.lordetro.captune.view.intro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.setting.HtmlContentFragment;

public class PrivacyActivity extends BaseActivity {

    public PrivacyActivity() {
    }
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        // Suppresses the opening transition; onBackPressed does the same for closing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(context, PrivacyActivity.class);
        context.startActivity(intent);
    }

    /**
     * Left empty: nothing on this screen uses the player.
     */
    @Override
    public void onPlayerServiceReady() {
        
    }

    @Override
    protected boolean shouldBindPlayerService() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this has to come before
        // super.onCreate and setContentView or the request throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        RelativeLayout actionbarCustomView = setActionBar(R.layout.actionbar_settings);
        ImageView imgClose = (ImageView) actionbarCustomView.findViewById(R.id.img_actionbar_settings_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AppUtils.setActiveFilter(imgClose);

        TextView actionBarTitle = (TextView) actionbarCustomView.findViewById(R.id.txt_actionbar_settings);
        // Title color follows the current theme's contrast color string, parsed as a color value.
        actionBarTitle.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
        actionBarTitle.setText(R.string.settings_item_privacy);

        imgClose.setImageResource(R.drawable.general_close);

        setContentView(R.layout.activity_intro_privacy);
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // The whole asset text is read now and passed to the fragment as a single string
            // argument.
            arguments.putString("ARGUMENT_HTML_CONTENT",
                    AppUtils.readFromAsset(this,getResources().getString(R.string.settings_privacy_file)));
            HtmlContentFragment privacyFragment = new HtmlContentFragment();
            privacyFragment.setArguments(arguments);
            getFragmentManager().beginTransaction().add(R.id.fragment_privacy, privacyFragment).commit();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations cancels the exit transition.
        overridePendingTransition(0, 0);
    }
}
