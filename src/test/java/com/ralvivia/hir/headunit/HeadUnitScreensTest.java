/*
 * Walks the head-unit screens over an open radio session, checking each list's adapter against the
 * stations the manager holds and following the intents item clicks start. Each step builds the
 * next activity from the started intent and then waits, polling the main looper, until the
 * manager's state and the screen agree, since playback and content loads complete after the click.
 * The session is opened before and closed after every test, and the station list is read once it
 * is open.
 */
package com.ralvivia.hir.headunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.TextView;
import com.ralvivia.hir.HondaHomeActivity;
import com.ralvivia.hir.RadioSession;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.hondalink.R;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationClass;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The head-unit screens, from the station list (a launcher entry) on, over Ann's radio session. */
@RunWith(AppTestRunner.class)
public class HeadUnitScreensTest {
    /**
     * Snapshot of the manager's stations taken after the session opens; adapters are compared with
     * it by size and by position.
     */
    private List<Station> stations;

    @Before
    public void openRadioSession() throws Exception {
        RadioSession.open(HondaHomeActivity.class);
        stations = AhaManager.getInstance().getStations();
    }

    @After
    public void closeRadioSession() {
        RadioSession.close();
    }

    /**
     * Up to 400 rounds of idling the main looper and sleeping 50 ms, about 20 seconds in all,
     * before the condition is asserted with its description. The final idle runs callbacks posted
     * as the condition turned true, so views read afterwards show the new state.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks an item of a list or grid, and opens the screen it starts once the station that plays
     * has its contents (a screen reads them when it is made, and hears of changes once it shows).
     */
    private static <T extends Activity> T pick(Activity screen, AbsListView list, int position, Class<T> next) throws Exception {
        // The item view comes from the adapter itself, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor("the station's contents", () -> !AhaManager.getInstance().getContentList().isEmpty());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(next, started).setup().get();
    }

    /** Opens the head-unit flow as a user does: the app's launcher entry beside the splash. */
    private static HUStationListActivity openHeadUnit() {
        Context app = RuntimeEnvironment.getApplication();
        // The query is limited to this package, so only the app's own launcher activities are
        // listed.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The splash is the package's default launch activity; the head-unit entry is the other
        // launcher activity.
        String splash = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (!entry.activityInfo.name.equals(splash)) {
                assertEquals(HUStationListActivity.class.getName(), entry.activityInfo.name);
                // The screen is built with the launcher intent aimed at that entry, so it receives
                // a MAIN and LAUNCHER intent.
                return Robolectric.buildActivity(HUStationListActivity.class, launcher.setClassName(app, entry.activityInfo.name)).setup().get();
            }
        }
        // Reached only when the package has no launcher activity besides the splash.
        throw new AssertionError("no head-unit entry among the launcher activities");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aStationFromTheListPlaysAndItsContentCanBeLiked() throws Exception {
        HUStationListActivity list = openHeadUnit();
        AbsListView stationList = list.findViewById(R.id.stationListView);
        assertEquals(stations.size(), stationList.getAdapter().getCount());

        Station station = stations.get(0);
        HUPlayDetailActivity detail = pick(list, stationList, 0, HUPlayDetailActivity.class);
        // the screen hears of it after the state changes
        waitFor("the station plays", () -> AhaManager.getInstance().getCurrentStation() == station
                && AhaManager.getInstance().getAhaPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING
                && station.getStationDescription().getName().equals(text(detail, R.id.stationName)));
        Content content = AhaManager.getInstance().getCurrentContent();
        assertEquals(content.getTitle(), text(detail, com.ralvivia.hir.R.id.contentTitle));

        // the radio server keeps likes, and a like of a liked content takes it back
        LikeStatus before = content.getLikeStatus();
        detail.findViewById(R.id.hu_action_button2).performClick();
        // The expected status flips the one read before: LIKE becomes NONE, and NONE or any other
        // value becomes LIKE.
        waitFor("the like is sent", () -> content.getLikeStatus() == (before == LikeStatus.LIKE ? LikeStatus.NONE : LikeStatus.LIKE));
    }

    @Test
    public void aNearbyStationFromTheGridListsItsPlacesWithTheirDetails() throws Exception {
        Station nearby = null;
        // Keeps the last station of the nearby class in the list; the test needs the session to
        // hold at least one.
        for (Station s : stations) {
            nearby = s.getStationClass() == StationClass.LBS ? s : nearby;
        }
        HUStationListActivity list = openHeadUnit();
        list.findViewById(R.id.hu_sidemenu_btn_1).performClick();
        Intent favourites = shadowOf(list).getNextStartedActivity();
        HUFaveStationListActivity grid = Robolectric.buildActivity(HUFaveStationListActivity.class, favourites).setup().get();
        AbsListView faveGrid = grid.findViewById(R.id.faveGridView);
        // the grid shows the manager's stations
        assertEquals(stations.size(), faveGrid.getAdapter().getCount());
        // The grid keeps the manager's order, so the station's index in the snapshot is its grid
        // position.
        int position = stations.indexOf(nearby);
        assertEquals(nearby, faveGrid.getAdapter().getItem(position));

        HUPoiListActivity places = pick(grid, faveGrid, position, HUPoiListActivity.class);
        AbsListView placeList = places.findViewById(com.ralvivia.hir.R.id.contentListView);
        // Copied to a variable that is never reassigned, since nearby is assigned in the loop and
        // lambdas need effectively final locals.
        Station station = nearby;
        // More than one place is required because the next pick is at position 1, and the adapter
        // must already show all of them.
        waitFor("the places are listed", () -> station.getContentList().size() > 1
                && placeList.getAdapter().getCount() == station.getContentList().size());

        HUPoiDetailActivity detail = pick(places, placeList, 1, HUPoiDetailActivity.class);
        Content place = (Content) station.getContentList().get(1);
        waitFor("the place plays", () -> AhaManager.getInstance().getCurrentContent() == place);
        assertEquals(place.getTitle(), text(detail, com.ralvivia.hir.R.id.contentTitle));
        assertEquals(place.getPhone(), text(detail, R.id.contentPhoneNumber));
        assertTrue(detail.findViewById(R.id.hu_action_button2).isEnabled());
    }
}
