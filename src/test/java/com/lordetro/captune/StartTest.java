package com.lordetro.captune;

import android.app.Activity;
import android.app.Application;

import com.lordetro.captune.model.ProductInfo;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.ProductInfoXMLHandler;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.intro.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;

import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.XMLReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start as the launcher does it: intro pages, privacy page, then the home screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    private StartApp start;

    @Before
    public void host() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        start = new StartApp();
    }

    @Test
    public void firstStartGoesThroughTheIntroToHomeAndLaterStartsGoStraightHome() throws Exception {
        Activity intro = start.launch();
        assertTrue(intro instanceof IntroActivity);
        String done = intro.getString(R.string.intro_done);
        for (int page = 0; page < 10 && start.texts().stream().noneMatch(done::equalsIgnoreCase); page++) {
            start.act("swipe");
        }
        // The last page is the privacy page with its analytics switch.
        assertTrue(intro.findViewById(R.id.switch_analytics).isShown());
        doneLeadsHomeAndAStartAfterGoesStraightThere(done);
    }

    @Test
    public void aNewVersionShowsWhatsNewOnce() throws Exception {
        Application app = start.install();
        // What an earlier version leaves: intro and privacy page seen, no what's-new version.
        AppUtils.putBooleanToPref(app, "splashScreenStatus", true);
        AppUtils.putBooleanToPref(app, "com.lordetro.captune.pref.intro_analytics_shown", true);

        Activity intro = start.launch();
        assertTrue(intro instanceof IntroActivity);
        assertTrue(start.texts().contains(intro.getString(R.string.whatsnew_screen_title)));
        assertTrue(start.texts().contains(intro.getString(R.string.whatsnew_page1_title1)));
        doneLeadsHomeAndAStartAfterGoesStraightThere(intro.getString(R.string.intro_done));
    }

    @Test
    public void aPastExpiryDateStopsTheAppAtTheIntro() throws Exception {
        Application app = start.install();
        // The shipped productinfo.xml carries no date: no expiry.
        assertNull(AppUtils.getProductInfo(app).getExpiryDate());

        // A build info with a past date, read as AppUtils reads the asset, stands in its cache.
        ProductInfoXMLHandler handler = new ProductInfoXMLHandler();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(
                "<buildinfo><versioninfo>1.7.0</versioninfo><expires>20200101</expires></buildinfo>")));
        Field cache = AppUtils.class.getDeclaredField("sCachedProductInfo");
        cache.setAccessible(true);
        cache.set(null, handler.getProductInfo());
        try {
            Activity intro = start.launch();
            assertTrue(intro == null || intro.isFinishing());
            assertEquals(app.getString(R.string.app_expired), ShadowToast.getTextOfLatestToast());
            assertFalse(start.top() instanceof HomeActivity);
        } finally {
            cache.set(null, null);
        }
    }

    /** Taps the intro's done, which leads home; a start after that opens a new home screen straight away. */
    private void doneLeadsHomeAndAStartAfterGoesStraightThere(String done) throws Exception {
        start.act(done);
        assertTrue(start.top() instanceof HomeActivity);
        assertTrue(start.texts().toString(), start.texts().contains("Home")); // the drawer's teaser has closed

        Activity home = start.top();
        // The user leaves the app; a start after that opens it again.
        start.act("back");
        start.launch();
        assertTrue(start.top() instanceof HomeActivity);
        assertTrue(start.top() != home);
    }
}
