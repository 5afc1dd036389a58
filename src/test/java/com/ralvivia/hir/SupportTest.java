/*
 * Drives the support screen and the about screen it opens under Robolectric, clicking views and
 * reading back the intents each click starts. The clicked helper pops the next started intent, so
 * each check sees only what its own click launched, and about() reaches the about screen through
 * the support screen's button. Settings that change the outcome, the stored country code and the
 * default locale, are set before a new activity is built. The about text comes from the server
 * StubServer starts, which is started before any about screen opens.
 */
package com.ralvivia.hir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.hondalink.R;
import com.ralvivia.stubs.StubServer;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** Support and about, as the radio settings open the support screen. */
@RunWith(AppTestRunner.class)
public class SupportTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so the next
     * call sees the next launch rather than this one again.
     */
    private static Intent clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void supportCallsOrWritesByCountryAndOpensTheFaqAnswers() {
        AssistanceActivity support = Robolectric.buildActivity(AssistanceActivity.class).setup().get();
        assertEquals(support.getString(R.string.support_subtitle), text(support, R.id.assistance_title_text));
        Intent call = clicked(support, R.id.assist_boxbutton1);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:1-800-555-0100", call.getDataString());
        assertEquals("mailto:support@radiolink.example", clicked(support, R.id.assist_boxbutton4).getDataString());

        // The FAQ opens inside the same activity: only the navigation title changes, and no
        // started intent is read.
        support.findViewById(R.id.assist_boxbutton2).performClick();
        assertEquals("FAQ", text(support, R.id.navTitle));
        ViewGroup section = support.findViewById(R.id.faq_contents_layout1);
        // Child 1 of the first section is the view the dropdown tap shows and hides; it is held so
        // the same view can be checked after later taps.
        View question = section.getChildAt(1);
        support.findViewById(R.id.faq_dropdown_item_1).performClick();
        assertEquals(View.VISIBLE, question.getVisibility());
        question.performClick();
        assertEquals("How do I create an account?", text(support, R.id.assistance_faq_title_text));
        assertEquals(support.getResources().getStringArray(R.array.faq_login_answers)[0], text(support, R.id.assistance_faq_detail_text));
        // Back leaves the answer for the FAQ list, so the next tap on the same dropdown item
        // closes the section that is still open.
        support.findViewById(R.id.navLeftButton).performClick();
        support.findViewById(R.id.faq_dropdown_item_1).performClick();
        assertEquals("a second tap closes the section", View.GONE, question.getVisibility());
        // Each back press goes up one level: from the FAQ to the support menu here, and from the
        // menu the activity finishes.
        support.findViewById(R.id.navLeftButton).performClick();
        assertEquals(AboutAppActivity.class.getName(), clicked(support, R.id.assist_boxbutton3).getComponent().getClassName());
        support.findViewById(R.id.navLeftButton).performClick();
        assertTrue(support.isFinishing());

        // The country code is stored before a new activity is built; the first screen, made
        // without it, showed the default subtitle and number.
        Steps.prefs().edit().putString("countryCode", "CA").commit();
        AssistanceActivity canada = Robolectric.buildActivity(AssistanceActivity.class).setup().get();
        assertEquals(canada.getString(R.string.support_subtitle_CA), text(canada, R.id.assistance_title_text));
        assertEquals("tel:1-888-555-0100", clicked(canada, R.id.assist_boxbutton1).getDataString());
    }

    private static AboutAppActivity about() {
        AssistanceActivity support = Robolectric.buildActivity(AssistanceActivity.class).setup().get();
        return Robolectric.buildActivity(AboutAppActivity.class, clicked(support, R.id.assist_boxbutton3)).setup().get();
    }

    private static String shownText(AboutAppActivity about) throws Exception {
        ShadowWebView page = shadowOf(about.m_webView);
        // The page text arrives after the screen is set up, so the helper polls until the web view
        // has received data.
        Steps.waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
        return page.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aboutShowsTheVersionAndTheTermsServicesTextInTheUsersLanguage() throws Exception {
        StubServer.start();
        AboutAppActivity signedOut = about();
        // Waiting for the failure log line shows the request has ended; checking for no data
        // before that would pass even if text arrived later.
        Steps.waitFor(() -> ShadowLog.getLogsForTag(AboutAppActivity.TAG).stream().anyMatch(log -> log.msg.startsWith("Failed")));
        assertNull("no text without a sign-in", shadowOf(signedOut.m_webView).getLastLoadDataWithBaseURL());

        Steps.signIn("bob@mail.example", "b0b-pass");
        AboutAppActivity about = about();
        assertEquals("Version 1.0 released Jun 30, 2014", text(about, R.id.terms_and_conditions_version_text));
        assertTrue(shownText(about).contains("Internet radio in your car"));
        about.findViewById(R.id.navLeftButton).performClick();
        assertTrue(about.isFinishing());

        // The default locale is JVM-wide, so it is restored in finally even when the assertion
        // fails.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CANADA_FRENCH);
            assertTrue(shownText(about()).contains("La radio Internet dans votre voiture"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
