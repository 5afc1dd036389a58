/*
 * Covers linking a radio account from scratch, and two screens that no other screen starts:
 * HomeActivity and SettingsTab. The link test works through the sign-in page in AhaSetupActivity
 * by calling its WebViewClient directly. It passes first a page form as a js_call URL, then the
 * redirect that the server sends in reply to the sign-in form. The redirect must leave the token
 * and user in the preferences and start the session screen. Steps supplies the sign-in,
 * preferences, alert, click and wait helpers.
 */
package com.ralvivia.hir;

import static com.ralvivia.hir.Steps.alert;
import static com.ralvivia.hir.Steps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.hondalink.HIRApp;
import com.ralvivia.hondalink.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Linking the radio account, and the home and settings tab screens, which nothing in the app opens. */
@RunWith(AppTestRunner.class)
public class RadioLinkTest {

    /**
     * Both HondaHomeActivity and HomeActivity must pass exactly this sign-in URL to the link
     * screen.
     */
    private static final String SIGN_IN_PAGE = "https://authl1.ahanet.net/OauthService/authenticate_dialog"
            + "?redirect_uri=com.ralvivia.hondalink.hir://authenticationSuccess&partner_id=YOUR_PARTNER_ID&locale=en";

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void linkSavesTheRadioTokenHandsItToTheIdentityServiceAndOpensTheSession() throws Exception {
        Steps.signIn("bob@mail.example", "b0b-pass");
        // it finishes in onCreate, so Android takes it no further
        HondaHomeActivity home = Robolectric.buildActivity(HondaHomeActivity.class).create().get();
        Intent setup = shadowOf(home).getNextStartedActivity();
        assertEquals(AhaSetupActivity.class.getName(), screen(setup));
        assertEquals(SIGN_IN_PAGE, setup.getStringExtra("URL"));
        AhaSetupActivity link = Robolectric.buildActivity(AhaSetupActivity.class, setup).setup().get();
        // The web view is taken from the screen's field, so its loaded URL and client can be
        // reached.
        WebView view = link.m_webView;
        assertEquals(SIGN_IN_PAGE, shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        // the page's "new account" form, for the owner's email, which has a radio account already
        client.shouldOverrideUrlLoading(view, "js_call:sendCreateUserRequest&&1990&&Bob&&male&&false");
        Steps.waitFor(() -> alert() != null);
        assertEquals(link.getString(R.string.aha_error_duplicate_email), alert());

        // the page's sign-in form as the web view sends it; the page then redirects with the token
        HttpURLConnection form = (HttpURLConnection) new URL(SIGN_IN_PAGE + "&email=bob%40mail.example&password=b0b-pass").openConnection();
        // Redirects are not followed, so the Location header, the URL that carries the token, can
        // be handed to the client.
        form.setInstanceFollowRedirects(false);
        // Reading the header sends the request; the client must then store the token and its user
        // before returning.
        client.shouldOverrideUrlLoading(view, form.getHeaderField("Location"));
        assertEquals("tok-bob", prefs().getString("keyAhaToken", null));
        assertEquals("bob@mail.example", prefs().getString("keyTokenUsername", null));
        // peek leaves the intent in place, so the next line can take it.
        Steps.waitFor(() -> shadowOf(link).peekNextStartedActivity() != null);
        assertEquals(AhaSessionActivity.class.getName(), screen(shadowOf(link).getNextStartedActivity()));
        assertTrue(link.isFinishing());
    }

    @Test
    public void homeScreenLinksTheRadioOpensSupportAndAsksBeforeLoggingOut() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The Acura body is hidden on this screen.
        assertEquals(View.GONE, home.findViewById(R.id.home_body_acura).getVisibility());
        // With no radio token saved, the infotainment entry opens the link page.
        Steps.click(home, R.string.infotainment);
        assertEquals(SIGN_IN_PAGE, shadowOf(home).getNextStartedActivity().getStringExtra("URL"));
        // With both tokens saved, the same entry goes to the session screen instead.
        prefs().edit().putString("keyAhaToken", "tok-bob").putString("keyHondaToken", "hid-1").commit();
        Steps.click(home, R.string.infotainment);
        assertEquals(AhaSessionActivity.class.getName(), screen(shadowOf(home).getNextStartedActivity()));
        Steps.click(home, R.string.support);
        assertEquals(HondaHomeActivity.class.getName(), screen(shadowOf(home).getNextStartedActivity()));

        // Back asks before leaving; the negative button keeps the screen open.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dialog's click handling on the main looper before the screen's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        // Set first so that the assertion below shows that logout clears it.
        HIRApp.HIDAS_LOGGED_IN = true;
        Steps.click(home, R.string.Logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), screen(login));
        assertFalse(login.getBooleanExtra("auto_login", true));
        // The flags are compared exactly, so no flag other than CLEAR_TOP may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
        assertNull(prefs().getString("keyAhaToken", null));
        assertNull(prefs().getString("keyHondaToken", null));
        assertFalse(HIRApp.HIDAS_LOGGED_IN);
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsTabShowsTheSessionsStationManagerPage() throws Exception {
        // A session is made directly, and closed in finally so later tests start signed out.
        Steps.radioSession("tok-ann");
        try {
            SettingsTab tab = Robolectric.buildActivity(SettingsTab.class).setup().get();
            String page = shadowOf((WebView) tab.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(page.contains("/stationmanager-api/"));
            // The tab loads exactly the station manager URL from the session's settings.
            assertEquals(AhaManager.getInstance().getAhaSession().getSettings().getStationManagerUrl(), page);
        } finally {
            RadioSession.close();
        }
    }
}
