/*
 * Hosts ProfileIconsFragment under a custom action bar titled for icon selection, with a themed
 * back button wired to this activity. The fragment is added only on first creation, so after a
 * recreation the fragment manager restores the one it already holds instead of adding a duplicate.
 */
package com.lordetro.captune.view.user;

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

/**
 * Activity to select icons
 */
public class ProfileIconsActivity extends BaseActivity implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        RelativeLayout lCustomView = setActionBar(R.layout.actionbar_device_detail);
        TextView lActionbarTitle = (TextView) lCustomView
                .findViewById(R.id.txt_actionbar_title);
        lActionbarTitle.setText(R.string.profiles_select_icon);
        // The title colour is parsed from the theme's colour string.
        lActionbarTitle.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
        ImageView lActionbarBack = (ImageView) lCustomView
                .findViewById(R.id.img_actionbar_back);
        lActionbarBack.setImageResource(R.drawable.general_back);
        lActionbarBack.setOnClickListener(this);
        AppUtils.increaseHitArea(lActionbarBack);
        AppUtils.setActiveFilter(lActionbarBack);

        setContentView(R.layout.activity_profile_icons);

        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_profile_icons,
                            new ProfileIconsFragment()).commit();
        }
    }

    /**
     * Nothing in this screen needs the player service, so the callback does no work.
     */
    @Override
    public void onPlayerServiceReady() {

    }

}
