/*
 * Exercises the station screens over a radio session that RadioApp opens before each test and
 * tears down after it. Rows are built straight from each list's adapter, so the results depend on
 * neither layout nor scrolling. Playback, likes and session replies arrive asynchronously, so
 * checks on them go through RadioApp.waitFor. Screens a click starts are read with RadioApp.next
 * and brought up with RadioApp.open.
 */
package com.ralvivia.hir;

import static com.ralvivia.hir.RadioApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.view.StationListView;
import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.hondalink.R;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.PlaybackState;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The station lists and the favourite star. */
@RunWith(AppTestRunner.class)
public class StationListsTest {

    @Before
    public void start() throws Exception {
        RadioApp.start();
    }

    @After
    public void stop() {
        // JUnit runs this even after a failed test, so the next test never inherits a running
        // session.
        RadioApp.stop();
    }

    /**
     * With no view to recycle, each call builds a new row from the adapter's current data,
     * including the filter and the star state, and the caller may click on that row.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the stationName text of each row the adapter holds now; an empty adapter gives an
     * empty list.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.stationName)).getText().toString());
        }
        return names;
    }

    /**
     * Both parts are needed, because the player may already be playing a station chosen earlier.
     */
    private static void waitForPlaying(String station) throws Exception {
        RadioApp.waitFor(station + " playing", () -> AhaManager.getInstance().getAhaPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING
                && station.equals(AhaManager.getInstance().getStationPlayer().getStation().getStationDescription().getName()));
    }

    private static String started(Activity activity) throws Exception {
        return RadioApp.next(activity).getComponent().getClassName();
    }

    /** AhaHome: the lock screen opens it when the car leaves and no station is current; here by its manifest entry. */
    @Test
    public void stationListFiltersPlaysAStationAndRatesWhatPlays() throws Exception {
        HondaHomeActivity home = RadioApp.home();
        AhaHome stations = RadioApp.open(AhaHome.class, new Intent(home, AhaHome.class));
        ListView list = stations.findViewById(R.id.ahaStationList);
        EditText search = stations.findViewById(R.id.searchBar_editText);
        assertEquals(List.of("Morning News", "Jazz Lounge", "Tech Talk", "Nearby Food"), names(list));
        // The list filters as the text changes: "xq" matches no name, and "TECH" matching "Tech
        // Talk" shows that the match ignores case.
        search.setText("xq");
        assertEquals(List.of(), names(list));
        search.setText("TECH");
        assertEquals(List.of("Tech Talk"), names(list));

        // Row 0 of the filtered list is Tech Talk; the intent carries 2, its position in the full
        // list of four.
        list.performItemClick(row(list, 0), 0, 0);
        Intent nowPlaying = RadioApp.next(stations);
        assertEquals(AhaContentListView.class.getName(), nowPlaying.getComponent().getClassName());
        assertEquals(2, nowPlaying.getIntExtra("stationIndex", -1));
        waitForPlaying("Tech Talk");

        RadioApp.waitFor("the like button", () -> stations.findViewById(R.id.likeButtonFrame).getVisibility() == View.VISIBLE);
        // The content is captured before the click, so the like status checked afterwards belongs
        // to the item that was playing when it was liked.
        Content playing = AhaManager.getInstance().getCurrentContent();
        stations.findViewById(R.id.likeButton).performClick();
        RadioApp.waitFor("the server's like", () -> playing.getLikeStatus() == LikeStatus.LIKE);
    }

    @Test
    public void myStationsListsTheRegularStationsPlaysOneAndOpensTheEditor() throws Exception {
        HondaHomeActivity home = RadioApp.home();
        home.findViewById(R.id.buttonMyStations).performClick();
        MyStationsActivity myStations = RadioApp.open(MyStationsActivity.class, RadioApp.next(home));
        ListView list = myStations.findViewById(R.id.ahaStationList);
        // Unlike the full station list, this one leaves out Nearby Food.
        assertEquals(List.of("Morning News", "Jazz Lounge", "Tech Talk"), names(list));

        list.performItemClick(row(list, 1), 1, 0);
        assertEquals(AhaContentListView.class.getName(), started(myStations));
        waitForPlaying("Jazz Lounge");

        // The right navigation button opens the station editor as a web page whose URL ends with
        // the current session id.
        myStations.findViewById(R.id.navRightButton).performClick();
        Intent editor = RadioApp.next(myStations);
        assertEquals(WebViewActivity.class.getName(), editor.getComponent().getClassName());
        String sessionId = AhaManager.getInstance().getAhaSession().getSessionId();
        assertTrue(editor.getStringExtra("URL"), editor.getStringExtra("URL").endsWith("app/sm/MyStations?sessionId=" + sessionId));
    }

    @Test
    public void nearbyListsTheLocalStationsAndPlaysOneOnceLocationIsOn() throws Exception {
        // Fay's account has its own set of stations, and its nearby ones are listed here.
        RadioApp.session("fay@mail.example", "tok-fay");
        NearByActivity nearby = RadioApp.open(NearByActivity.class, new Intent(RuntimeEnvironment.getApplication(), NearByActivity.class));
        ListView list = nearby.findViewById(R.id.ahaStationList);
        assertEquals(List.of("Nearby Food", "Fuel Stops", "Parking", "Coffee Shops"), names(list));

        LocationManager location = (LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        // Earlier started activities are cleared, so the null check below sees only what this
        // click started.
        shadowOf(nearby).clearNextStartedActivities();
        list.performItemClick(row(list, 1), 1, 0);
        assertEquals(nearby.getString(R.string.error_no_location), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(nearby).getNextStartedActivity());

        shadowOf(location).setLocationEnabled(true);
        // Both location and the network provider are on before the same row is clicked again.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        list.performItemClick(row(list, 1), 1, 0);
        Intent nowPlaying = RadioApp.next(nearby);
        assertEquals(AhaContentListView.class.getName(), nowPlaying.getComponent().getClassName());
        // callFrom tells the now-playing screen that it was opened from the nearby list.
        assertEquals("nearByActivity", nowPlaying.getStringExtra("callFrom"));
        waitForPlaying("Fuel Stops");
    }

    /** Fay has 18 presets, 17 of them listed (the policy leaves one out): 16 can be starred. */
    @Test
    public void theStarKeepsUpToSixteenFavourites() throws Exception {
        RadioApp.session("fay@mail.example", "tok-fay");
        AhaHome stations = RadioApp.open(AhaHome.class, new Intent(RuntimeEnvironment.getApplication(), AhaHome.class));
        ListView list = stations.findViewById(R.id.ahaStationList);
        assertEquals(17, names(list).size());
        SharedPreferences favourites = stations.getSharedPreferences("AHA_Fay", Context.MODE_PRIVATE);

        // Stars the first 16 rows; each favourite is saved in the account's AHA_Fay preferences
        // under its slot number "0" to "15", holding a station id, so key "15" holds the id of
        // station 15.
        for (int i = 0; i < 16; i++) {
            row(list, i).findViewById(R.id.faveStatus).performClick();
        }
        assertEquals(AhaManager.getInstance().getStations().get(15).getStationId(), favourites.getString("15", null));
        // A 17th star is refused with the max-favourites alert, and a rebuilt row still shows the
        // unselected drawable.
        ImageView star = row(list, 16).findViewById(R.id.faveStatus);
        star.performClick();
        assertEquals(stations.getString(R.string.max_favorites), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(R.drawable.hl_aha_android_star_unselected, shadowOf(((ImageView) row(list, 16).findViewById(R.id.faveStatus)).getDrawable()).getCreatedFromResId());

        // Unstarring row 0 shifts the saved favourites down by one: key "0" now holds station 1's
        // id and key "15" is gone, which leaves 15 favourites, while row 1 keeps its star.
        row(list, 0).findViewById(R.id.faveStatus).performClick();
        assertEquals(AhaManager.getInstance().getStations().get(1).getStationId(), favourites.getString("0", null));
        assertEquals(null, favourites.getString("15", null));
        assertEquals(R.drawable.hl_aha_android_star_selected, shadowOf(((ImageView) row(list, 1).findViewById(R.id.faveStatus)).getDrawable()).getCreatedFromResId());
    }

    /** The station picker: nothing in the app starts it; a screen starts it for a result by its manifest entry. */
    @Test
    public void stationPickerListsTheOtherStationsAndReturnsTheOnePicked() throws Exception {
        HondaHomeActivity home = RadioApp.home();
        // Robolectric only records the request; its intent, with request code 1, is then used to
        // open the picker by hand.
        home.startActivityForResult(new Intent(home, StationListView.class), 1);
        StationListView picker = RadioApp.open(StationListView.class, shadowOf(home).getNextStartedActivityForResult().intent);
        ListView list = picker.findViewById(R.id.stationList);
        assertEquals(List.of("Morning News", "Jazz Lounge", "Tech Talk", "Nearby Food"), names(list));

        // Clicking row 1 finishes the picker with RESULT_OK and the id of station 1 under
        // STATION_ID.
        list.performItemClick(row(list, 1), 1, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(AhaManager.getInstance().getStations().get(1).getStationId(), shadowOf(picker).getResultIntent().getStringExtra("STATION_ID"));
    }
}
