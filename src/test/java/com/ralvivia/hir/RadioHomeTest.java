/*
 * Exercises the radio home screen, HondaHomeActivity, after the session screen has opened it. It
 * checks the now-playing bar and the play and pause button, the screen each button starts, and the
 * add-station web page. It also checks how a station added through the station manager shows up at
 * home, and the settings screen's explicit-content switch, links and logout. The server changes
 * made here, the added preset and the explicit-content setting, are undone in finally blocks, so
 * later runs see the server as before. Each test starts the app anew and signs out after, through
 * RadioApp.start and stop.
 */
package com.ralvivia.hir;

import static com.ralvivia.hir.RadioApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ImageButton;
import android.widget.TextView;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.hondalink.R;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.PlaybackState;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The radio home screen the session opens, and the add-station and settings pages it opens. */
@RunWith(AppTestRunner.class)
public class RadioHomeTest {

    @Before
    public void start() throws Exception {
        RadioApp.start();
    }

    @After
    public void stop() {
        RadioApp.stop();
    }

    private static int image(ImageButton button) {
        // The resource id the drawable was created from shows which icon the button has, without
        // comparing bitmaps.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsWhatPlaysPausesItAndOpensTheRadioScreens() throws Exception {
        HondaHomeActivity home = RadioApp.home();
        TextView station = home.findViewById(R.id.stationTitle);
        TextView content = home.findViewById(R.id.contentTitle);
        ImageButton play = home.findViewById(R.id.playButton);
        // The content is the one Ann last played on the station, as the server remembers it.
        RadioApp.waitFor("the now-playing bar", () -> content.getText().toString().equals(RadioApp.playing()));
        assertEquals("Morning News", station.getText().toString());
        // While content plays, the button shows the pause icon.
        assertEquals(R.drawable.pause_button, image(play));

        play.performClick();
        // The click's effect reaches the player and the icon asynchronously, so both are awaited
        // in one condition.
        RadioApp.waitFor("the paused player", () -> AhaManager.getInstance().getStationPlayer().getPlaybackState()
                == PlaybackState.PLAYBACK_STATE_PAUSED && image(play) == R.drawable.play_button);

        // The two arrays are parallel: the button at index i must start the screen at index i.
        int[] buttons = {R.id.buttonMyStations, R.id.buttonNearBy, R.id.addStationButton, R.id.navLeftButton, R.id.gotoAlbumButton};
        Class<?>[] screens = {MyStationsActivity.class, NearByActivity.class, AddStationActivity.class, AhaSettings.class,
                AhaContentListView.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // next consumes the started intent, so each pass of the loop sees only the screen its
            // own click started.
            Intent opened = RadioApp.next(home);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
    }

    /** The add-station page; the station added there shows at home after its session update. */
    @Test
    public void addStationPageShowsTheStationManagerAndHomeGetsTheAddedStation() throws Exception {
        // The controller is kept so home can be paused and resumed later; unlike RadioApp.home,
        // this does not wait for playback.
        ActivityController<HondaHomeActivity> controller = Robolectric.buildActivity(HondaHomeActivity.class,
                RadioApp.session(ANN, "tok-ann")).setup();
        HondaHomeActivity home = controller.get();
        home.findViewById(R.id.addStationButton).performClick();
        AddStationActivity page = RadioApp.open(AddStationActivity.class, RadioApp.next(home));
        String sessionId = AhaManager.getInstance().getAhaSession().getSessionId();
        // The page loads the station manager's categories page, with the current session id added
        // to its query.
        assertEquals("http://stamanl1.svc.example:4321/stationmanager-api/app/sm/CategoriesPage?categoryPath=home&sessionId=" + sessionId,
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Add Station", ((TextView) page.findViewById(R.id.navTitle)).getText().toString());
        try {
            // On the page Ann adds Kids Stories: the page asks the station manager itself.
            assertEquals(200, preset(sessionId, "add"));
            page.finish();
            // After the page closes, home is paused and resumed; the wait below relies on home
            // then holding the added station.
            controller.pause().resume();
            // names returns an empty list when the radio's threads change the stations mid-read,
            // which only makes waitFor poll again.
            RadioApp.waitFor("Kids Stories at home", () -> names(AhaManager.getInstance().getStations()).contains("Kids Stories"));
            home.findViewById(R.id.buttonMyStations).performClick();
            MyStationsActivity myStations = RadioApp.open(MyStationsActivity.class, RadioApp.next(home));
            ListView list = myStations.findViewById(R.id.ahaStationList);
            // The added station is expected as the last row of My Stations.
            View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            assertEquals("Kids Stories", ((TextView) last.findViewById(R.id.stationName)).getText().toString());
        } finally {
            // Deleted in finally, so a failed assertion still leaves the server without the
            // preset.
            preset(sessionId, "delete");
        }
    }

    private static int preset(String sessionId, String action) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://stamanl1.svc.example:4321/stationmanager-api/PresetStation").openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST with the JSON body
        // written below.
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"sessionId\":\"" + sessionId + "\",\"stationId\":[\"sm-107\"],\"action\":\"" + action + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request and waits for the server's status.
        return post.getResponseCode();
    }

    /** The stations' names; none while the radio's threads change the list (the caller looks again). */
    private static List<String> names(List<Station> stations) {
        List<String> names = new ArrayList<String>();
        try {
            // The shared list is iterated without a copy, so another thread changing it raises
            // ConcurrentModificationException here.
            for (Station station : stations) {
                names.add(station.getStationDescription().getName());
            }
        } catch (ConcurrentModificationException e) {
            // Clearing, rather than returning the names read so far, stops a half-read list from
            // passing the caller's check.
            names.clear();
        }
        return names;
    }

    /** Radio settings: explicit content (kept by the server), their pages, logout. */
    @Test
    public void settingsSaveExplicitContentOpenTheirPagesAndLogOut() throws Exception {
        HondaHomeActivity home = RadioApp.home();
        home.findViewById(R.id.navLeftButton).performClick();
        AhaSettings settings = RadioApp.open(AhaSettings.class, RadioApp.next(home));
        CheckBox explicit = settings.findViewById(R.id.explicit_checkbox);
        // Starts unchecked; the finally block sets the server back to false so the next run starts
        // the same way.
        assertFalse(explicit.isChecked());
        try {
            explicit.performClick();
            // The click alone must update the session's settings.
            assertTrue(AhaManager.getInstance().getAhaSession().getSettings().isPlayExplicit());

            click(settings, R.string.aha_settings_terms_and_conditions);
            assertEquals("http://aharadio.com/terms", RadioApp.next(settings).getStringExtra("URL"));
            click(settings, R.string.support);
            assertEquals(AssistanceActivity.class.getName(), RadioApp.next(settings).getComponent().getClassName());

            settings.findViewById(R.id.logout_view).performClick();
            // The neutral button is the one that confirms the logout.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            Intent signIn = RadioApp.next(settings);
            assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
            // The default of true means this passes only if the intent carries auto_login set to
            // false.
            assertFalse(signIn.getBooleanExtra("auto_login", true));
            SharedPreferences prefs = settings.getSharedPreferences("HIR_PREFS", Context.MODE_PRIVATE);
            assertEquals(null, prefs.getString("keyAhaToken", null));
            assertTrue(prefs.getBoolean("keyLoggedOut", false));

            // Signed in again, the server still has explicit content allowed.
            RadioApp.stop();
            RadioApp.session(ANN, "tok-ann");
            assertTrue(AhaManager.getInstance().getAhaSession().getSettings().isPlayExplicit());
        } finally {
            AhaManager.getInstance().getAhaSession().savePlayExplicitContent(false);
        }
    }

    private static void click(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<View>();
        // The first view showing the string is clicked; get(0) throws if the screen shows no such
        // text.
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }
}
