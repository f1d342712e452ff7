/*
 * Runs the intro and what's-new pager and decides at start-up whether to show it at all. onCreate
 * checks expiry, then chooses the full intro, the what's-new pages, the analytics consent page
 * alone, or goes straight to HomeActivity, based on stored preferences and whether settings opened
 * it. prepareUi installs IntroFragmentPagerAdapter, which appends the consent page when asked.
 * Outside settings the pager appears only after the timed splash sequence of showSpashScreen and
 * then performSlideAnimation. Page changes update the dots and the skip/done text, and the consent
 * page reports back through the privacy listener callbacks.
 */
package com.lordetro.captune.view.intro;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.model.IntroPagerModel;
import com.lordetro.captune.model.ProductInfo;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.DotsProgressBar;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.setting.PrivacyFragment;

import java.util.ArrayList;

/**
 * This activity is responsible for drawing first time intro screen for users.
 *
 */
public class IntroActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PrivacyFragment.PrivacyFragmentListener {

    /**
     * Intent extra key. A true value marks the screen as opened from settings, which forces the
     * intro pages, adds the settings action bar and skips the splash.
     */
    public static final String SWITCH_INTRO = "isFromSettings";
    /**
     * Times in milliseconds. The splash view slides 1024 pixels to the right over
     * SPLASH_VIEW_DURATION, then SPLASH_DELAY passes before the splash container slides out.
     */
    private static final int SPLASH_DELAY = 1000;
    private static final int SPLASH_VIEW_DURATION = 3500;
    private static final int SPLASH_VIEW_FROM_XDELTA = 1024;

    private ViewPager mViewPagerIntro;
    private TextView mTxtSkip;
    private TextView mTxtTitle;
    private View mSplashView;
    private RelativeLayout mRlytSplashView;

    private RelativeLayout mRlytIntroFooter;
    private DotsProgressBar mDotProgressIntro;
    /**
     * The initial value is overwritten in onCreate before anything reads it.
     */
    private boolean mIsFromSettings = true;
    /**
     * Set only on the what's-new path, and it gates every later change to the title's visibility.
     */
    private boolean mShouldShowTitle = false;
    /**
     * Bound to the thread that constructs the activity, so the delayed splash step runs on that
     * thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Kept for onPageSelected, which uses it to decide whether to hide the title on the last page.
     */
    private boolean addAnalyticsPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Only a true extra counts as opened from settings. A missing bundle or a false value
        // takes the else branch, which removes the title bar. requestWindowFeature must run before
        // setContentView.
        if (bundle != null && bundle.getBoolean(SWITCH_INTRO)) {
            mIsFromSettings = bundle.getBoolean(SWITCH_INTRO);
        } else {
            mIsFromSettings = false;
            //To remove title bar from intro screen
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.activity_intro);

        mTxtSkip = (TextView) findViewById(R.id.txt_skip);
        mTxtTitle = (TextView) findViewById(R.id.textView_title);

        mSplashView = findViewById(R.id.view_splash);
        mRlytSplashView = (RelativeLayout) findViewById(R.id.rlyt_splah_view);

        mViewPagerIntro = (ViewPager) findViewById(R.id.view_pager_intro);
        mRlytIntroFooter = (RelativeLayout) findViewById(R.id.rlyt_intro_footer);
        mDotProgressIntro = (DotsProgressBar) findViewById(R.id.dotspbar_intro);

        // An expired product shows a toast and finishes without setting up the pager.
        if (!isAppExpired()) {
            // Computed before the branches so the consent page can be appended to the intro or
            // what's-new pages as well as shown alone.
            addAnalyticsPage = shouldShowAnalytics();
            // Branch order matters. The full intro wins when its flag is unset or settings opened
            // the screen, and it also stores the what's-new marker so those pages are not queued
            // next.
            if (shouldShowIntroScreen()) {
                prepareUi(IntroPagerData.getPagerData(this), addAnalyticsPage);
                storeShownWhatsNewScreen();
            } else if (shouldShowWhatsNewScreen()) {
                // The title text is set now but stays invisible until the splash ends or a page
                // change reveals it.
                mTxtTitle.setVisibility(View.INVISIBLE);
                mTxtTitle.setText(R.string.whatsnew_screen_title);
                mShouldShowTitle = true;
                prepareUi(WhatsNewPagerData.getPagerData(this), addAnalyticsPage);
                storeShownWhatsNewScreen();
            } else if (addAnalyticsPage) {
                // null data becomes an empty list in the adapter, so the consent page is the only
                // page.
                prepareUi(null, true);
            } else {
                // Nothing is left to show, so go straight to HomeActivity and finish this one.
                Intent intent = new Intent(IntroActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            cancelToastMessage();
            mToastMessage = Toast.makeText(this, getResources().getString(R.string.app_expired), Toast.LENGTH_LONG);
            mToastMessage.show();
            finish();
        }
    }

    @Override
    protected boolean shouldBindPlayerService() {
        return false;
    }

    @Override
    public void onPlayerServiceReady() {

    }

    // show analytics page only if it has not been shown yet and the screen was not opened from settings
    private boolean shouldShowAnalytics(){
        return !AppUtils.getBooleanFromPref(this, "com.lordetro.captune.pref.intro_analytics_shown", false) && !mIsFromSettings;
    }

    private boolean shouldShowIntroScreen() {
        // Opening from settings always shows the intro, whatever the stored flag says.
        return !AppUtils.getBooleanFromPref(this, "splashScreenStatus", false) || mIsFromSettings;
    }

    private boolean shouldShowWhatsNewScreen() {
        // Any stored value other than the marker that storeShownWhatsNewScreen writes, including
        // no stored value, means the what's-new pages are due.
        String whatsNewVersion = AppUtils.getStringFromPref(this, "com.lordetro.captune.pref.whatsnewversion", "");

        if (!"1.7.0".equals(whatsNewVersion)) {
            return true;
        } else {
            return false;
        }
    }

    private void storeShownWhatsNewScreen() {
        AppUtils.putStringToPref(this, "com.lordetro.captune.pref.whatsnewversion", "1.7.0");
    }

    /**
     * Installs the adapter and dots, then either shows everything at once when opened from
     * settings or starts the splash sequence. The dot count is taken from the adapter, so it
     * includes the consent page when one is appended.
     */
    private void prepareUi(ArrayList<IntroPagerModel> data, boolean addAnalyticsPage) {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        mViewPagerIntro.setAdapter(new IntroFragmentPagerAdapter(getFragmentManager(), data, addAnalyticsPage, AppUtils.isAnalyticsEnabled(this)));

        mDotProgressIntro.setDotsBackgroundColor(Color.parseColor(AppThemeUtils.smDarkColor));
        mDotProgressIntro.setDotsCount(mViewPagerIntro.getAdapter().getCount());
        mViewPagerIntro.addOnPageChangeListener(this);

        mTxtSkip.setOnClickListener(this);

        // with a single page, show 'done' right away
        if (mViewPagerIntro.getAdapter().getCount() == 1) {
            mTxtSkip.setVisibility(View.VISIBLE);
            mTxtSkip.setText(getResources().getString(R.string.intro_done));
        }

        if (mIsFromSettings) {
            setActionBar();
            mViewPagerIntro.setVisibility(View.VISIBLE);
            mViewPagerIntro.setAlpha(1);
            mRlytIntroFooter.setVisibility(View.VISIBLE);
            if (mShouldShowTitle) {
                mTxtTitle.setVisibility(View.VISIBLE);
            }
        } else {
            // The pager starts its slide-in under the splash; performSlideAnimation later sets it
            // visible and plays the slide-in again.
            mViewPagerIntro.startAnimation(AnimationUtils.loadAnimation(IntroActivity.this, R.anim.view_slide_in_left));
            showSpashScreen();
        }


    }

    /**
     * Puts the settings action bar on screen. The back image behaves like the back key, and the
     * title is the second entry of the Settings string array.
     */
    private void setActionBar() {
        RelativeLayout rLytActionBar = setActionBar(R.layout.actionbar_settings);

        ImageView imgBack = (ImageView) rLytActionBar.findViewById(R.id.img_actionbar_settings_close);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        AppUtils.setActiveFilter(imgBack);
        // This local shadows the field of the same name, so the intro title view is not changed
        // here.
        TextView mTxtTitle = (TextView) rLytActionBar.findViewById(R.id.txt_actionbar_settings);
        mTxtTitle.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
        mTxtTitle.setText(this.getResources().getStringArray(R.array.Settings)[1]);
        imgBack.setImageResource(R.drawable.general_back);
    }

    @Override
    public void onClick(View v) {
        // Skip and done share this view. From settings the activity only finishes and returns to
        // its caller; otherwise HomeActivity starts first. overridePendingTransition follows
        // finish so it sets the exit animation.
        switch (v.getId()) {
            case R.id.txt_skip:
                if (!mIsFromSettings) {
                    Intent intent = new Intent();
                    intent.setClass(IntroActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
                IntroActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            default:
                break;
        }
    }

    private void showSpashScreen() {
        // A running animation is still drawn on an invisible view, so marking the view INVISIBLE
        // right after starting it keeps it hidden once the slide ends.
        TranslateAnimation animation = new TranslateAnimation(0, SPLASH_VIEW_FROM_XDELTA, 0, 0);
        animation.setDuration(SPLASH_VIEW_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nothing to do at start
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing to do at repeat
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Waits SPLASH_DELAY after the splash slide ends before sliding the splash
                // container away.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performSlideAnimation();
                    }
                }, SPLASH_DELAY);
            }
        });
        mSplashView.startAnimation(animation);
        mSplashView.setVisibility(View.INVISIBLE);
    }

    /**
     * Slides the splash container out. When that ends, it shows the pager and footer and slides
     * them in, and does the same for the title only on the what's-new path.
     */
    private void performSlideAnimation() {

        Animation splashViewSlideAnimation = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.view_slide_out_left);
        mRlytSplashView.startAnimation(splashViewSlideAnimation);
        mRlytSplashView.setVisibility(View.INVISIBLE);
        splashViewSlideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nothing to do on start of animation
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing to do on repeat of animation
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // One Animation instance drives both the pager and the title, so they move in
                // step.
                Animation introviewSlideAnimation = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.view_slide_in_left);
                mViewPagerIntro.setVisibility(View.VISIBLE);
                mViewPagerIntro.setAlpha(1);
                mViewPagerIntro.startAnimation(introviewSlideAnimation);
                mRlytIntroFooter.setVisibility(View.VISIBLE);
                if (mShouldShowTitle) {
                    mTxtTitle.setVisibility(View.VISIBLE);
                    mTxtTitle.setAlpha(1);
                    mTxtTitle.startAnimation(introviewSlideAnimation);
                }
            }
        });

    }

    /**
     * A missing product info or a missing expiry date counts as not expired.
     */
    private boolean isAppExpired() {
        ProductInfo mProductInfo = AppUtils.getProductInfo(this);
        if (mProductInfo != null && mProductInfo.getExpiryDate() != null) {
            if (mProductInfo.getExpiryDate() != null) {
                if (AppUtils.isDateExpired(mProductInfo.getExpiryDate())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
        //do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dot indicator in step with the selected position.
        mDotProgressIntro.changeCurrentIndex(position);

        // last page, so set title to 'done'
        if (position == mViewPagerIntro.getAdapter().getCount() - 1) {
            // From settings the last page shows no done text; the action bar's back image closes
            // the screen instead.
            if (mIsFromSettings) {
                mTxtSkip.setVisibility(View.INVISIBLE);
            }
            else {
                mTxtSkip.setVisibility(View.VISIBLE);
                mTxtSkip.setText(getResources().getString(R.string.intro_done));
                // The title is hidden on the last page only on the what's-new path with the
                // consent page appended, so the consent page shows without the what's-new heading.
                if (!mShouldShowTitle || !addAnalyticsPage) {
                    return;
                }
                mTxtTitle.setVisibility(View.INVISIBLE);
            }
        }

        // any other page
        else {
            // hide the skip/done button
            mTxtSkip.setVisibility(View.INVISIBLE);
            // Swiping back from the last page brings the what's-new title back.
            if (mShouldShowTitle) {
                mTxtTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onAnalyticsStateChanged(boolean analyticsEnabled) {
        // Stores the analytics choice reported by the consent page as soon as it changes, not when
        // the screen closes.
        AppUtils.setAnalyticsEnabled(this, analyticsEnabled);
    }

    @Override
    public void onShowPrivacyRequest() {
        PrivacyActivity.startActivity(this);
    }
}
