package com.lordetro.captune;

import android.app.Activity;

import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertTrue;

/** The start as the launcher does it: intro pages, privacy page, then the home screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void firstStartGoesThroughTheIntroToHome() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StartApp start = new StartApp();
        Activity intro = start.launch();
        assertTrue(intro instanceof IntroActivity);
        String done = intro.getString(R.string.intro_done);
        for (int page = 0; page < 10 && start.texts().stream().noneMatch(done::equalsIgnoreCase); page++) {
            start.act("swipe");
        }
        start.act(done);
        assertTrue(start.top() instanceof HomeActivity);
    }
}
