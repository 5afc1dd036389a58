/*
 * Drives the sign-in screen, the terms screen and analytics logging through the Steps helpers,
 * which fill the form, click, and run the main looper until an alert or a next screen appears.
 * Each test builds its screens with Robolectric and reads the outcome from started intents, the
 * app's shared preferences and ShadowLog. The tests depend on the accounts StubServer answers for,
 * here dan, ann and eve, and on the outcome it gives each of them.
 */
package com.ralvivia.hir;

import static com.ralvivia.hir.Steps.alert;
import static com.ralvivia.hir.Steps.prefs;
import static com.ralvivia.hir.Steps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.hondalink.R;
import com.ralvivia.hondalink.HIRApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Sign-in, terms and analytics against the identity and terms stand-ins. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    /**
     * This assumes an explicit intent; an intent with no component would throw here.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void signInChecksTheFormKeepsTheAccountAndAsksForTheTerms() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each failed attempt returns null and leaves its message in the latest alert. signIn
        // resets the alerts first, so the message is read before the next attempt.
        assertNull(signIn(login, "dan@mail.example", ""));
        assertEquals(login.getString(R.string.login_error_empty_password), alert());
        // The password is one character short of the one accepted below, so the form check passes
        // and the refusal comes back as invalid credentials.
        assertNull(signIn(login, "dan@mail.example", "dan-pas"));
        assertEquals(login.getString(R.string.login_error_invalid_credentials), alert());

        ((CheckBox) login.findViewById(R.id.buttonRememberMe)).setChecked(true);
        // Remember-me is ticked before this successful sign-in, which is what lets the second
        // LoginActivity below skip the form.
        Intent terms = signIn(login, "dan@mail.example", "dan-pass");
        assertEquals(TermsAndConditionsActivity.class.getName(), screen(terms));
        assertEquals("TC-2", terms.getStringExtra("TERMS_IDENT"));
        assertTrue(terms.getStringExtra("HTML").contains("Terms of use"));
        // Only the prefixes are asserted, so the rest of each stored value may vary.
        assertTrue(prefs().getString("keyHondaToken", "").startsWith("hid-"));
        assertTrue(prefs().getString("keyClientRegKey", "").startsWith("crk-"));
        assertEquals("dan@mail.example", prefs().getString("keyUsername", null));
        assertEquals("dan@mail.example", prefs().getString("keyEmail", null));

        // remembered: the next start skips the form; after a logout the form waits, filled in
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The remembered login runs without a click, so the test polls with peek, which leaves the
        // intent queued for the get on the next line.
        Steps.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(TermsAndConditionsActivity.class.getName(), screen(shadowOf(again).getNextStartedActivity()));
        // With auto_login false the screen only fills the username from the saved account and
        // starts nothing.
        LoginActivity afterLogout = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Steps.app(), LoginActivity.class).putExtra("auto_login", false)).setup().get();
        assertEquals("dan@mail.example", ((EditText) afterLogout.findViewById(R.id.editTextUsername)).getText().toString());
        assertNull(shadowOf(afterLogout).getNextStartedActivity());
    }

    @Test
    public void declinedTermsDropTheTokensAndAcceptedTermsLeadHome() throws Exception {
        Intent terms = signIn("ann@mail.example", "sunny-day");
        TermsAndConditionsActivity decline = Robolectric.buildActivity(TermsAndConditionsActivity.class, terms).setup().get();
        assertTrue(shadowOf(decline.m_webView).getLastLoadDataWithBaseURL().data.contains("Terms of use"));
        // Declining asks for confirmation; the positive button confirms, after which the screen
        // finishes and the Honda token is gone from the preferences.
        Steps.click(decline, R.string.decline);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.waitFor(decline::isFinishing);
        assertNull(prefs().getString("keyHondaToken", null));

        TermsAndConditionsActivity accept = Robolectric.buildActivity(TermsAndConditionsActivity.class,
                signIn("ann@mail.example", "sunny-day")).setup().get();
        // The flag is cleared first so that the assertion after the click shows that accepting
        // sets it.
        HIRApp.HIDAS_LOGGED_IN = false;
        Steps.click(accept, R.string.accept);
        assertEquals(HondaHomeActivity.class.getName(), screen(shadowOf(accept).getNextStartedActivity()));
        assertTrue(HIRApp.HIDAS_LOGGED_IN);
        // Waits for the acceptance to be reported, so that the sign-in on the next line already
        // finds the terms accepted and goes straight home.
        Steps.waitFor(() -> ShadowLog.getLogsForTag(TermsAndConditionsActivity.TAG).stream()
                .anyMatch(log -> log.msg.contains("succeeded")));
        assertEquals(HondaHomeActivity.class.getName(), screen(signIn("ann@mail.example", "sunny-day")));
    }

    @Test
    public void analyticsTrackTheSignInPageAndTheSignInClick() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both attempts end in alerts, so the screen never moves on.
        assertNull(signIn(login, "", "eve-pass"));
        assertEquals(login.getString(R.string.login_error_empty_username), alert());
        assertNull(signIn(login, "eve@mail.example", "eve-pass"));
        assertEquals(login.getString(R.string.login_error_account_locked), alert());
        // Entry 0 is the configuration message logged at boot, the page view is entry 1 and the
        // sign-in click entry 2; a total of three shows that neither failure logged anything more.
        List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("ADMS_Measurement");
        assertTrue(tracked.get(1).msg.contains("pageName=LOGIN"));
        assertTrue(tracked.get(2).msg.startsWith("trackLink o LOGIN {channel=LOGIN}"));
        assertEquals(3, tracked.size());
    }
}
