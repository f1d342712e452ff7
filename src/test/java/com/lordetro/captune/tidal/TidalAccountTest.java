/*
 * Tests the Tidal account flows against the HTTP server that TidalScreens starts on loopback, with
 * fresh screens for each test through Started. Screens are driven by their visible text using tap,
 * type and dialog. Results are checked in TidalUserPreference, in activity results and in toasts.
 * AsyncTask work runs on the caller's thread and posts to the main looper, and every tap idles
 * that looper, so a request's outcome can be asserted right after the tap that sent it.
 */
package com.lordetro.captune.tidal;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.lordetro.captune.R;
import com.lordetro.captune.view.audiosource.AudioSourcesActivity;
import com.lordetro.captune.view.audiosource.tidal.TidalLoginActivity;
import com.lordetro.captune.view.audiosource.tidal.TidalSignUpFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;
import com.lordetro.captune.view.setting.SettingsActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static com.lordetro.captune.tidal.TidalScreens.dialog;
import static com.lordetro.captune.tidal.TidalScreens.tap;
import static com.lordetro.captune.tidal.TidalScreens.texts;
import static com.lordetro.captune.tidal.TidalScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (a wrong password first), forgot password, sign up, the Tidal settings and log out. */
public class TidalAccountTest extends TidalScreens.Started {

    @Test
    public void logInAfterAWrongPasswordAddsTheTidalTab() throws Exception {
        // While logged out, tapping the TIDAL tab shows a dialog whose "Log in" starts the login
        // screen. next() builds that screen and keeps its intent in screens.started for the later
        // receiveResult.
        AudioSourcesActivity sources = screens.open(AudioSourcesActivity.class, new Intent());
        tap(sources, "TIDAL");
        tap(dialog(), "Log in");
        Activity login = screens.next(sources);

        type(login, R.id.edt_tidal_user, "demo@example.com");
        type(login, R.id.edt_tidal_pwd, "wrong");
        tap(login, "Log in");
        // The dialog's texts are passed as the failure message, so a failing run prints what the
        // dialog showed. The session ID must stay "NA" after the refused login.
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains(login.getString(R.string.tidal_login_failed)));
        assertEquals("NA", TidalUserPreference.getTidalSessionID(login));

        // Both fields are typed again so the retry does not depend on what the failed attempt left
        // in them.
        type(login, R.id.edt_tidal_user, "demo@example.com");
        type(login, R.id.edt_tidal_pwd, "demo1234");
        tap(login, "Log in");
        assertTrue(login.isFinishing());
        // A successful login finishes the screen with RESULT_OK and stores a session. This account
        // reads subscription type 0, while the account used in the settings test reads 1.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotEquals("NA", TidalUserPreference.getTidalSessionID(login));
        assertEquals(0, TidalUserPreference.getTidalUserSubscriptionType(login));

        // Robolectric does not hand the result back by itself, so the recorded intent is returned
        // with RESULT_OK. The idle lets the sources screen react, and the genre category text then
        // shows the Tidal content.
        shadowOf(sources).receiveResult(screens.started, Activity.RESULT_OK, null);
        TidalScreens.idle();
        assertTrue(texts(sources).toString(), texts(sources).contains(sources.getString(R.string.tidal_category_genre)));
    }

    @Test
    public void forgotPasswordAndSignUp() throws Exception {
        Activity login = screens.open(TidalLoginActivity.class, new Intent());
        tap(login, "Forgot password?");
        // An unknown address must give the failure toast. The known address gives the success
        // message followed by " EMAIL".
        type(dialog(), R.id.alert_edt_txt, "nobody@example.com");
        tap(dialog(), login.getString(R.string.popup_ok));
        assertEquals(login.getString(R.string.tidal_forgot_pass_failure_msg), ShadowToast.getTextOfLatestToast());
        type(dialog(), R.id.alert_edt_txt, "demo@example.com");
        tap(dialog(), login.getString(R.string.popup_ok));
        assertEquals(login.getString(R.string.tidal_forgot_pass_success_msg) + " EMAIL", ShadowToast.getTextOfLatestToast());

        AudioSourcesActivity sources = screens.open(AudioSourcesActivity.class, new Intent());
        tap(sources, "TIDAL");
        tap(dialog(), "Sign up");
        TidalLoginActivity signUp = (TidalLoginActivity) screens.next(sources);
        // "Sign up" in the same dialog opens the login activity with a TidalSignUpFragment under
        // the tag "login_tidal".
        assertTrue(signUp.getSupportFragmentManager().findFragmentByTag("login_tidal") instanceof TidalSignUpFragment);
    }

    @Test
    public void settingsKeepQualitiesAndLogOutEndsTheSession() throws Exception {
        Activity login = logIn("high@example.com", "high1234");
        assertEquals(1, TidalUserPreference.getTidalUserSubscriptionType(login));

        SettingsActivity settings = screens.open(SettingsActivity.class, new Intent());
        tap(settings, "TIDAL");
        Spinner wifi = settings.findViewById(R.id.spn_quality_wifi);
        assertEquals(2, wifi.getCount()); // HIGH subscription: no HiFi
        // Tapping the mobile data switch must store true in the Tidal preferences.
        tap(settings, "Use mobile data");
        assertTrue(TidalUserPreference.getTidalUseCellularData(settings));

        // The account row's text is the logged-in label joined directly to the address. tap
        // matches it ignoring case and surrounding spaces, and OK in the dialog must clear the
        // session and show the logout toast.
        tap(settings, login.getString(R.string.tidal_logged_in_as) + "high@example.com");
        tap(dialog(), login.getString(R.string.popup_ok));
        assertEquals("NA", TidalUserPreference.getTidalSessionID(settings));
        assertEquals(login.getString(R.string.tidal_logout_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheSettingsBeforeTheLogoutAnswersStillLogsOut() throws Exception {
        Activity login = logIn("demo@example.com", "demo1234");

        SettingsActivity settings = screens.open(SettingsActivity.class, new Intent());
        tap(settings, "TIDAL");
        tap(settings, login.getString(R.string.tidal_logged_in_as) + "demo@example.com");
        // The executor is swapped for one that only collects tasks, so the logout request is held
        // while the settings screen is closed. The executor is restored before the held tasks run,
        // so any task they start runs at once; the session must still end up "NA".
        List<Runnable> network = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(network::add); // the logout answers later
        dialog().findViewById(R.id.positiveButton).performClick();
        settings.onBackPressed();
        TidalScreens.idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        network.forEach(Runnable::run);
        TidalScreens.idle();
        assertEquals("NA", TidalUserPreference.getTidalSessionID(settings));
    }

    @Test
    public void logOutOfASessionEndedElsewhereStillLogsOut() throws Exception {
        Activity login = logIn("demo@example.com", "demo1234");
        String session = TidalUserPreference.getTidalSessionID(login);
        // Ends the session directly on the server, at the base URL that TidalScreens put in the
        // system property. The 204 confirms it ended, and logging out in the app afterwards must
        // still clear the stored session.
        HttpURLConnection elsewhere = (HttpURLConnection) new URL(System.getProperty("captune.tidal.base")
                + "/v1/logout?token=YOUR_TIDAL_TOKEN&sessionId=" + session).openConnection();
        elsewhere.setRequestMethod("POST");
        assertEquals(204, elsewhere.getResponseCode());

        SettingsActivity settings = screens.open(SettingsActivity.class, new Intent());
        tap(settings, "TIDAL");
        tap(settings, login.getString(R.string.tidal_logged_in_as) + "demo@example.com");
        tap(dialog(), login.getString(R.string.popup_ok));
        assertEquals("NA", TidalUserPreference.getTidalSessionID(settings));
    }

    /**
     * Does the same steps as screens.logIn but returns the login activity, which callers use for
     * strings and preference lookups.
     */
    private Activity logIn(String user, String password) {
        Activity login = screens.open(TidalLoginActivity.class, new Intent());
        type(login, R.id.edt_tidal_user, user);
        type(login, R.id.edt_tidal_pwd, password);
        tap(login, "Log in");
        return login;
    }
}
