/*
 * Runs the audio player's expand and collapse animations on views it looks up by id in the given
 * activity. Maximizing slides the compact control bar off to the right while scaling the album
 * cover from its bottom-left corner. When that scale ends, it sizes, shows and slides up the full
 * control panel, shifts the cover up, and finally calls onPlayerMaximized. Minimizing runs the
 * steps in reverse, reporting onAlbumCoverMovedDown and then onPlayerMinimized, while the full
 * control panel slides down at once. Every view and screen size is read fresh on each call, so the
 * only state kept is the activity reference.
 */
package com.lordetro.captune.view.audiosource;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppUtils;

/**
 * The Class FullPlayerAnimation, responsible for the animation
 * in the full size version of the audio player.
 */
public class FullPlayerAnimation {
    /**
     * Context
     */
    private Activity mActivityContext;

    /**
     * Instantiates a new full player animation.
     *
     * @param activity the activity
     */
    FullPlayerAnimation(Activity activity) {
        // Every view lookup and callback goes through this activity. It must contain the
        // referenced view ids and implement IOnPlayerAnimation, because the end listeners cast it
        // to that interface.
        mActivityContext = activity;
    }

    /**
     * This method triggers animation for the full view of the audio player.
     *
     * @param duration    animation duration
     * @param trackWidth  track screen width
     * @param trackHeight track screen height
     */
    public void startFullPlayerAnimation(int duration, float trackWidth, float trackHeight) {

        // These are final because the end listener of the cover scale reads them after the method
        // has returned.
        final float screenWidth = AppUtils.getScreenWidth(mActivityContext);
        final float screenHeight = AppUtils.getScreenHeight(mActivityContext);
        final float actionbarHeight = AppUtils.getActionBarHight(mActivityContext);
        final float statusBarHeight = AppUtils.getStatusBarHeight(mActivityContext);
        //control for translation
        ObjectAnimator move = ObjectAnimator.ofFloat(
                ((FrameLayout) mActivityContext.findViewById(R.id.flyt_player_control)),
                View.TRANSLATION_X, 0,
                AppUtils.getScreenWidth(mActivityContext));
        // The control bar moves from translation 0 to a full screen width to the right, which
        // pushes it off screen.
        move.setDuration(duration);

        //Album image
        final FrameLayout albumFrameLayout = ((FrameLayout) mActivityContext.findViewById(R.id.flyt_album_cover));
        // The X scale stretches the cover from the track width to the screen width, e.g. 1080 /
        // 360 = 3.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                screenWidth / trackWidth);
        PropertyValuesHolder pivotX = PropertyValuesHolder.ofFloat("pivotX", 0);
        // A pivot at the bottom-left corner keeps the bottom edge in place while the cover grows
        // up and to the right. The height read here is the unscaled layout height.
        PropertyValuesHolder pivotY = PropertyValuesHolder.ofFloat("pivotY", albumFrameLayout.getHeight());
        // Y is also scaled toward the screen width, not the screen height, so the cover ends as a
        // square one screen width high, e.g. 1080 / 360 = 3.
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                screenWidth / trackHeight);

        // scale the album image
        ValueAnimator scaleAlbumAni = ObjectAnimator.ofPropertyValuesHolder(
                albumFrameLayout, scaleX, pivotX, pivotY, scaleY);
        scaleAlbumAni.setDuration(duration);

        // Both animations start together with the same duration, so the bar leaves while the cover
        // grows.
        scaleAlbumAni.start();
        move.start();

        scaleAlbumAni.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The cover is looked up again inside the listener rather than using the outer
                // local.
                final FrameLayout albumFrameLayout = ((FrameLayout) mActivityContext.findViewById(R.id.flyt_album_cover));
                final RelativeLayout controlLayout = ((RelativeLayout) mActivityContext.findViewById(R.id.rlyt_player_control_full));

                RelativeLayout.LayoutParams surfaceViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                surfaceViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                // The panel fills the height left under the square cover and the two bars, e.g.
                // 1920 - (1080 + 168 + 72) = 600.
                surfaceViewParams.height = (int) (screenHeight - (screenWidth + actionbarHeight + statusBarHeight));

                controlLayout.setLayoutParams(surfaceViewParams);
                controlLayout.setVisibility(RelativeLayout.VISIBLE);

                // The panel slides from just below the visible area, e.g. 1920 - 72 - 168 = 1680,
                // up to a translation of one screen width, e.g. 1080.
                ObjectAnimator moveControlsUpAni = ObjectAnimator.ofFloat(
                        controlLayout, View.TRANSLATION_Y,
                        screenHeight - statusBarHeight - actionbarHeight,
                        screenWidth);

                // This is the same leftover height as the panel, e.g. 600. The cover moves up by
                // that amount while the panel rises.
                float translate = (screenHeight - screenWidth - actionbarHeight - statusBarHeight);
                ObjectAnimator moveAlbumAni = ObjectAnimator.ofFloat(
                        albumFrameLayout, View.TRANSLATION_Y, 0, -translate);

                moveControlsUpAni.setDuration(duration);
                moveAlbumAni.setDuration(duration);

                moveControlsUpAni.start();
                moveAlbumAni.start();

                moveAlbumAni.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    // The maximize is only reported once the cover has finished moving up, and not
                    // when the panel's parallel animation ends.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((IOnPlayerAnimation) mActivityContext).onPlayerMaximized();

                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                });

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

    }

    /**
     * This method triggers minimizing animation for the full view of audio player.
     *
     * @param duration animation duration
     */
    public void minimizePlayerFullScreen(int duration) {

        float screenWidth = AppUtils.getScreenWidth(mActivityContext);
        float screenHeight = AppUtils.getScreenHeight(mActivityContext);
        float actionbarHeight = AppUtils.getActionBarHight(mActivityContext);
        float statusBarHeight = AppUtils.getStatusBarHeight(mActivityContext);

        int[] position = new int[2];
        FrameLayout imageLayout = ((FrameLayout) mActivityContext.findViewById(R.id.flyt_album_cover));
        imageLayout.getLocationInWindow(position);
        // The start offset comes from the cover's current window position. For example, a top at
        // 300 with a 1920 screen and 240 of bars gives 300 - 960 + 240 = -420. The animation then
        // runs translationY from -420 back to 0.
        float y = position[1] - (screenHeight / 2) + (actionbarHeight + statusBarHeight);
        float targetY = y;

        ObjectAnimator moveAlbumAni1 = ObjectAnimator.ofFloat(imageLayout,
                View.TRANSLATION_Y, targetY, 0);
        moveAlbumAni1.setDuration(150);

        // This second call replaces the 150 set just above, so the caller's duration decides the
        // length.
        moveAlbumAni1.setDuration(duration);

        moveAlbumAni1.start();
        moveAlbumAni1.addListener(new AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // The cover move must finish before the bar returns and the cover shrinks, so those
            // steps are chained here.
            @Override
            public void onAnimationEnd(Animator animation) {

                ((IOnPlayerAnimation) mActivityContext).onAlbumCoverMovedDown();

                // This reverses the maximize slide, bringing the control bar back from a screen
                // width to the right to 0.
                ObjectAnimator move = ObjectAnimator.ofFloat(((FrameLayout) mActivityContext.findViewById(R.id.flyt_player_control)), View.TRANSLATION_X, screenWidth, 0);
                move.setDuration(duration);

                move.start();

                // Image
                FrameLayout albumFrameLayout = ((FrameLayout) mActivityContext.findViewById(R.id.flyt_album_cover));
                // getWidth() and getHeight() are unscaled sizes, so multiplying by the current
                // scale undoes the maximize: 360 / 1080 * 3 = 1. Each axis uses its own scale.
                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, (albumFrameLayout.getWidth() / screenWidth) * albumFrameLayout.getScaleX());
                // These are the same pivots as in maximizing, so the shrink keeps the bottom-left
                // corner fixed and retraces the growth.
                PropertyValuesHolder pivotX = PropertyValuesHolder.ofFloat("pivotX", 0);
                PropertyValuesHolder pivotY = PropertyValuesHolder.ofFloat("pivotY", albumFrameLayout.getHeight());
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                        (albumFrameLayout.getHeight() / screenWidth) * albumFrameLayout.getScaleY());

                ValueAnimator scaleAlbumAni = ObjectAnimator.ofPropertyValuesHolder(
                        albumFrameLayout, scaleX, pivotX, pivotY, scaleY);
                scaleAlbumAni.setDuration(300);

                scaleAlbumAni.setDuration(duration);

                scaleAlbumAni.start();
                scaleAlbumAni.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    // The minimize is reported only after the shrink, which is the last step of
                    // the chain.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((IOnPlayerAnimation) mActivityContext).onPlayerMinimized();
                    }
                });
            }
        });

        // This runs right away, in parallel with the cover move, and does not wait for any
        // listener.
        RelativeLayout controlLayout = ((RelativeLayout) mActivityContext.findViewById(R.id.rlyt_player_control_full));

        RelativeLayout.LayoutParams surfaceViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        surfaceViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The panel gets the same height as in maximizing: the screen height minus the square
        // cover and both bars.
        surfaceViewParams.height = (int) (screenHeight - (actionbarHeight + screenWidth + statusBarHeight));
        controlLayout.setLayoutParams(surfaceViewParams);
        controlLayout.setVisibility(RelativeLayout.VISIBLE);
        // The panel slides from one screen width down to a full screen height, which moves it out
        // below the visible area.
        ObjectAnimator moveControlsUpAni = ObjectAnimator.ofFloat(
                controlLayout, View.TRANSLATION_Y, screenWidth, screenHeight);
        moveControlsUpAni.setDuration(duration);
        moveControlsUpAni.start();

    }


    /**
     * Interface containing methods required for adjustment of the listeners from {@link FullPlayerAnimation}.
     */
    public interface IOnPlayerAnimation {
        /**
         * Called when animation for player maximizing ends.
         */
        void onPlayerMaximized();

        /**
         * Called when animation with moving down the cover image ends.
         */
        void onAlbumCoverMovedDown();

        /**
         * Called when animation for player minimizing ends.
         */
        void onPlayerMinimized();

    }
}
