/*
 * Drives the web-backed screens by calling their WebViewClient callbacks directly, as the WebView
 * would, and checks what each callback loads or whether it finishes the activity. openFromSignIn
 * builds the sign-in screen, clicks a button, checks which screen the started intent names and
 * builds that screen from the same intent. Preferences such as the country code are written before
 * the screen is built, because the first URL is already loaded once setup returns.
 */
package com.ralvivia.hir;

import static com.ralvivia.hir.Steps.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.hondalink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Register, forgot password and the web page screen: web flows the WebView's client drives. */
@RunWith(AppTestRunner.class)
public class WebFlowTest {

    /** The screen the sign-in screen opens with the button. */
    private static <T extends WebViewActivity> T openFromSignIn(int button, Class<T> screen) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        // The intent the button started is reused so its extras reach the new screen.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void registerPagesLoadInTheScreenAndItsLogInLinkReturnsToSignIn() {
        RegisterActivity register = openFromSignIn(R.id.buttonRegister, RegisterActivity.class);
        ShadowWebView page = shadowOf(register.m_webView);
        // Only the prefix is checked because the trailing scale value is not fixed by the test.
        assertTrue(page.getLastLoadedUrl().startsWith("https://account-portal.example/register?ru=login.vendor.example&tgt=mobile&app=IR&scale="));
        WebViewClient client = page.getWebViewClient();
        // Overriding for the success page makes the client load it into the same view itself.
        client.shouldOverrideUrlLoading(register.m_webView, "https://account-portal.example/register/RegisterSuccess");
        assertEquals("https://account-portal.example/register/RegisterSuccess", page.getLastLoadedUrl());
        // When the success page finishes, the client loads the goToLogin call into the page; the
        // activity stays open until that call comes back through shouldOverrideUrlLoading.
        client.onPageFinished(register.m_webView, "https://account-portal.example/register/RegisterSuccess");
        assertTrue(page.getLastLoadedUrl().contains("js_call:goToLogin"));
        assertFalse(register.isFinishing());
        client.shouldOverrideUrlLoading(register.m_webView, "js_call:goToLogin");
        assertTrue(register.isFinishing());
    }

    @Test
    public void forgotPasswordAsksInTheUsersLanguageAndCountryAndLeavesOnAnUntrustedPage() {
        // With the country stored as CA the request carries cc=CA; once it is removed further
        // down, the same screen falls back to cc=US.
        Steps.prefs().edit().putString("countryCode", "CA").commit();
        ForgotPasswordActivity forgot = openFromSignIn(R.id.buttonForgotPassword, ForgotPasswordActivity.class);
        assertEquals("https://account-portal.example/forgotpassword?ru=app-return.example&tgt=mobile&app=IR&lc=en&cc=CA",
                shadowOf(forgot.m_webView).getLastLoadedUrl());
        // An empty SslErrorHandler subclass is enough because the test watches only the dialog and
        // the activity's state, not the handler.
        shadowOf(forgot.m_webView).getWebViewClient().onReceivedSslError(forgot.m_webView, new SslErrorHandler() {
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=stubs", "CN=stubs", (java.util.Date) null, null), "https://account-portal.example/"));
        assertEquals(forgot.getString(R.string.ssl_error_notification_message), alert());
        assertFalse(forgot.isFinishing());
        // Only the negative button finishes the screen; the main looper is idled so the work the
        // click posts has run before the finishing check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());

        Steps.prefs().edit().remove("countryCode").commit();
        ForgotPasswordActivity done = openFromSignIn(R.id.buttonForgotPassword, ForgotPasswordActivity.class);
        assertTrue(shadowOf(done.m_webView).getLastLoadedUrl().endsWith("&lc=en&cc=US"));
        // Loading a resource from the return host given in the ru parameter closes the screen.
        shadowOf(done.m_webView).getWebViewClient().onLoadResource(done.m_webView, "https://app-return.example");
        assertTrue(done.isFinishing());
    }

    @Test
    public void webPageShowsItsTitleGoesBackAndExplainsANetworkError() {
        // as the radio settings open the associated accounts page
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(Steps.app(), WebViewActivity.class)
                .putExtra("URL", "https://www.site.example/accounts").putExtra("title_text", "Accounts")).setup().get();
        assertEquals("Accounts", ((TextView) web.findViewById(R.id.navTitle)).getText().toString());
        ShadowWebView page = shadowOf(web.m_webView);
        assertEquals("https://www.site.example/accounts", page.getLastLoadedUrl());
        // Finishing the page dismisses the loading dialog.
        page.getWebViewClient().onPageFinished(web.m_webView, "https://www.site.example/accounts");
        assertFalse(web.m_dialog.isShowing());
        // While the page can go back, the back button steps the WebView back once instead of
        // closing the screen.
        page.setCanGoBack(true);
        web.findViewById(R.id.navLeftButton).performClick();
        assertEquals(1, page.getGoBackInvocations());

        page.setCanGoBack(false);
        // A host lookup error covers the page and shows the network alert; its positive button
        // then finishes the screen.
        page.getWebViewClient().onReceivedError(web.m_webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://www.site.example/other");
        assertEquals(View.VISIBLE, web.m_viewCover.getVisibility());
        assertEquals(web.getString(R.string.error_network_problem_message), alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());

        // An HTML extra is loaded as data with a base URL instead of as a URL.
        WebViewActivity html = Robolectric.buildActivity(WebViewActivity.class, new Intent(Steps.app(), WebViewActivity.class)
                .putExtra("HTML", "<p>Hello</p>")).setup().get();
        assertEquals("<p>Hello</p>", shadowOf(html.m_webView).getLastLoadDataWithBaseURL().data);
    }
}
