/*
 * Drives the settings screen under Robolectric by clicking rows of its list by position. For each
 * row it checks either the intent the row started or the page the row loaded into the screen's web
 * view. Expected page text is read from the asset files named by string resources. The helpers
 * row, page and asset all read the mSettings field, so each test must build the activity into it
 * before calling any of them. The second test puts a cache file and Tidal preferences in place,
 * confirms the factory reset, and checks that both are cleared.
 */
package com.lordetro.captune.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;
import com.lordetro.captune.view.intro.IntroActivity;
import com.lordetro.captune.view.intro.PrivacyActivity;
import com.lordetro.captune.view.setting.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings rows, each opening its page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {

    /**
     * The activity under test. Each test sets it right after setup, and all three helpers depend
     * on it.
     */
    private SettingsActivity mSettings;

    /**
     * Clicks the row at the position, using the position as the item id with no view. It idles the
     * looper so posted work runs, then returns the next started intent. Robolectric returns null
     * when the row started nothing, which is why callers ignore the result for rows that show a
     * page.
     */
    private Intent row(int position) {
        ListView list = (ListView) mSettings.findViewById(R.id.list_settings);
        list.performItemClick(null, position, position);
        HomeScreenTest.idle(mSettings);
        return shadowOf(mSettings.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads the data of the web view's last loadDataWithBaseURL first. It then presses back and
     * idles so the settings list is showing again for the next row() call.
     */
    private String page() {
        WebView web = (WebView) mSettings.findViewById(R.id.webview);
        String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
        mSettings.onBackPressed();
        HomeScreenTest.idle(mSettings);
        return shown;
    }

    /**
     * Turns a string resource into an asset name and reads that file, giving the exact text a page
     * or mail body is compared with.
     */
    private String asset(int name) {
        return AppUtils.readFromAsset(mSettings, mSettings.getString(name));
    }

    @Test
    public void eachSettingsRowOpensItsPage() throws Exception {
        // The default handler is set to null both before starting the app and after the activity
        // is set up, so no handler set during either step stays in place for the assertions.
        Thread.setDefaultUncaughtExceptionHandler(null);
        StartApp start = new StartApp();
        HomeScreenTest.startHome(start);
        mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        HomeScreenTest.idle(mSettings);
        // The label at index 1 of the Settings array must be visible in the decor view. Row 1 is
        // the one clicked next to open the intro.
        String[] rows = mSettings.getResources().getStringArray(R.array.Settings);
        assertTrue(HomeScreenTest.findText(mSettings.getWindow().getDecorView(), rows[1]) != null);
        // The version row shows the version of productinfo.xml.
        assertTrue(HomeScreenTest.findText(mSettings.getWindow().getDecorView(), "1.7.0") != null);

        // Row 1 must start IntroActivity with SWITCH_INTRO true, row 2 a view intent, and row 3 a
        // send intent.
        Intent intro = row(1);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra(IntroActivity.SWITCH_INTRO, false));
        assertEquals(Intent.ACTION_VIEW, row(2).getAction());
        Intent mail = row(3);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The check is a prefix match, so the mail text must begin with the contact-us asset but
        // may carry more after it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(asset(R.string.settings_contactUs_file)));

        // Rows 9 and 11 start no activity; page() reads their content and goes back. The imprint
        // page must equal its asset exactly.
        row(9);
        assertEquals(asset(R.string.settings_imprint_file), page());
        row(11);
        String licences = page();
        // The licence page must open with the header asset, end with the footer asset, and contain
        // the first file from the licence directory. The length check guards files[0]; the file
        // path is built with a fixed "licenses/" prefix.
        assertTrue(licences.startsWith(asset(R.string.license_header_file)));
        assertTrue(licences.endsWith(asset(R.string.license_footer_file)));
        String[] files = mSettings.getAssets().list(mSettings.getString(R.string.license_directory));
        assertTrue(files.length > 0);
        assertTrue(licences.contains(AppUtils.readFromAsset(mSettings, "licenses/" + files[0])));

        // Privacy: the analytics switch, and its link to the privacy text.
        row(10);
        // Row 10's description text is a Spanned, and its first ClickableSpan is clicked as a tap
        // on the link would. The intent it starts must name PrivacyActivity; that activity is
        // built from the same intent, and its web view must hold the privacy asset.
        TextView desc = (TextView) mSettings.findViewById(R.id.txt_analytics_desc);
        Spanned text = (Spanned) desc.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(desc);
        Intent privacy = shadowOf(mSettings.getApplication()).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        Activity privacyPage = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        HomeScreenTest.idle(privacyPage);
        WebView web = (WebView) privacyPage.findViewById(R.id.webview);
        assertEquals(asset(R.string.settings_privacy_file), shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Goes back to the settings screen and idles so no posted work is left when the test ends.
        mSettings.onBackPressed();
        HomeScreenTest.idle(mSettings);
    }

    @Test
    public void factoryResetClearsWhatTheUserLeft() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StartApp start = new StartApp();
        HomeScreenTest.startHome(start);
        mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        HomeScreenTest.idle(mSettings);
        File cached = new File(mSettings.getCacheDir(), "cover.jpg");
        // createNewFile returns false if the file is already there, so this also checks that the
        // test begins without it.
        assertTrue(cached.createNewFile());
        // Stores Tidal preferences so that the reset has a session ID to clear.
        TidalUserPreference.setTidalPrefernces(mSettings, "7", "session", "DE", "demo");

        // Row 4 opens a dialog rather than an activity. Its positive button is clicked and the
        // looper idled before the checks, where "NA" is the session ID the tests read when none is
        // stored.
        row(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        HomeScreenTest.idle(mSettings);
        assertFalse(cached.exists());
        assertEquals("NA", TidalUserPreference.getTidalSessionID(mSettings));
    }
}
