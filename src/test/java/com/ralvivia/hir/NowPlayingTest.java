/*
 * Drives the station content screen, AhaContentListView, through the app's own navigation. From
 * the radio home it opens what plays, lists the station's contents, plays another content, likes
 * it and leaves by both nav buttons. From the nearby list it opens a local station's places, steps
 * to the next one, opens a place's details and tries calling and directions. Started with no
 * station, the screen closes at once. Each test starts the app anew and signs out afterwards
 * through RadioApp, and all waiting goes through RadioApp.waitFor, which runs the main looper
 * while the radio works.
 */
package com.ralvivia.hir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hir.view.ContentRow;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The now-playing screen (AhaContentListView) of a station, and a place's details. */
@RunWith(AppTestRunner.class)
public class NowPlayingTest {

    @Before
    public void start() throws Exception {
        RadioApp.start();
    }

    @After
    public void stop() {
        RadioApp.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheContentsPlaysOneLikesItAndGoesBackOrHome() throws Exception {
        // Gil has Ann's stations: the server keeps where a user's station stopped, so Ann's stays at its start.
        HondaHomeActivity home = RadioApp.home("gil@mail.example", "tok-gil");
        // This button opens the now-playing screen; RadioApp.next below waits for the intent it
        // starts.
        home.findViewById(R.id.gotoAlbumButton).performClick();
        AhaContentListView nowPlaying = RadioApp.open(AhaContentListView.class, RadioApp.next(home));
        TextView albumTitle = nowPlaying.findViewById(R.id.albumView_title);
        // The album title is compared with whatever the manager reports as playing, because the
        // starting content depends on where the server says the station stopped.
        RadioApp.waitFor("the album of what plays", () -> albumTitle.getText().toString().equals(RadioApp.playing()));
        assertEquals("Morning News", ((TextView) nowPlaying.findViewById(R.id.stationName)).getText().toString());

        nowPlaying.findViewById(R.id.viewButton).performClick();
        ListView list = nowPlaying.findViewById(R.id.contentListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index, so the titles
            // are read without laying out the list.
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.contentName));
        }
        assertEquals(List.of("Top stories", "Weather roundup", "Traffic report"), titles);
        // A row built on its own; hideUI must make its action icon INVISIBLE, not GONE.
        ContentRow row = new ContentRow(nowPlaying);
        row.hideUI();
        assertEquals(View.INVISIBLE, row.m_actionIcon.getVisibility());

        // Another content than the one that plays (where Ann left the station last time).
        int other = AhaManager.getInstance().getCurrentContentIndex() == 1 ? 2 : 1;
        // performItemClick with the row, its position and id 0 calls the list's item listener as a
        // tap would.
        list.performItemClick(list.getAdapter().getView(other, null, list), other, 0);
        // Both the title and the PLAYING state are awaited, since the title can change before
        // playback has started.
        RadioApp.waitFor("the content picked playing", () -> titles.get(other).equals(RadioApp.playing())
                && AhaManager.getInstance().getAhaPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);

        // The wait below reads this same Content object, so the like must be set on the instance
        // the manager handed out.
        Content picked = AhaManager.getInstance().getCurrentContent();
        nowPlaying.findViewById(R.id.likeButton).performClick();
        RadioApp.waitFor("the server's like", () -> picked.getLikeStatus() == LikeStatus.LIKE);

        nowPlaying.findViewById(R.id.navLeftButton).performClick();
        // Each nav button's start is taken with next, which consumes it, so the second check sees
        // only the home screen's intent.
        assertEquals(MyStationsActivity.class.getName(), RadioApp.next(nowPlaying).getComponent().getClassName());
        nowPlaying.findViewById(R.id.navRightButton).performClick();
        assertEquals(HondaHomeActivity.class.getName(), RadioApp.next(nowPlaying).getComponent().getClassName());
        // Going home also finishes this screen.
        assertTrue(nowPlaying.isFinishing());
    }

    /** A place of a local station, reached from the nearby list, with its call and directions. */
    @Test
    public void aPlaceShowsItsDetailsCallAndDirections() throws Exception {
        HondaHomeActivity home = RadioApp.home();
        home.findViewById(R.id.buttonNearBy).performClick();
        NearByActivity nearby = RadioApp.open(NearByActivity.class, RadioApp.next(home));
        // The network provider is enabled only after the screen is open, and the first station is
        // picked right after.
        shadowOf((LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ListView stations = nearby.findViewById(R.id.ahaStationList);
        stations.performItemClick(stations.getAdapter().getView(0, null, stations), 0, 0);
        AhaContentListView places = RadioApp.open(AhaContentListView.class, RadioApp.next(nearby));
        ListView list = places.findViewById(R.id.contentListView);
        // The list is filled asynchronously; three places and the PLAYING state are awaited
        // together before any row is read.
        RadioApp.waitFor("the places", () -> list.getAdapter().getCount() == 3
                && AhaManager.getInstance().getAhaPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        View pizza = list.getAdapter().getView(0, null, list);
        assertEquals("Rosa's Pizza", text(pizza, R.id.contentName));
        ImageView icon = pizza.findViewById(R.id.contentIcon);
        // The place's icon arrives after the row is built, so it is polled rather than read at
        // once.
        RadioApp.waitFor("the place's image", () -> icon.getDrawable() != null);

        places.findViewById(R.id.nextButton).performClick();
        RadioApp.waitFor("the next place playing", () -> "Green Bowl".equals(RadioApp.playing()));

        Application app = RuntimeEnvironment.getApplication();
        // The second row's details button is clicked, and the screen it starts is looked for on
        // the application's shadow, not the activity's.
        list.getAdapter().getView(1, null, list).findViewById(R.id.poiDetailsButton).performClick();
        AhaPoiDetails details = RadioApp.open(AhaPoiDetails.class, shadowOf(app).getNextStartedActivity());
        assertEquals("Green Bowl", ((TextView) details.findViewById(R.id.poiName)).getText().toString());
        assertEquals("40 Park Ave", ((TextView) details.findViewById(R.id.poiAddress)).getText().toString());
        assertEquals("555-0102", ((TextView) details.findViewById(R.id.phoneNumber)).getText().toString());

        // No app on this device can call: the screen says so.
        details.findViewById(R.id.callFrame).performClick();
        // The device has nothing to handle a call, so the alert must carry the app's own error
        // string.
        assertEquals(details.getString(R.string.error_device_cannot_call),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        details.findViewById(R.id.getDirectionsFrame).performClick();
        // The directions intent is a geo URI: latitude and longitude, then a query of the place's
        // name and address.
        assertEquals("geo:37.215,-93.299?q=Green Bowl 40 Park Ave", shadowOf(details).getNextStartedActivity().getData().toString());

        // The places opened from elsewhere stay a list after a pick: a local station has no album view.
        AhaContentListView again = RadioApp.open(AhaContentListView.class, new Intent(app, AhaContentListView.class));
        ListView againList = again.findViewById(R.id.contentListView);
        againList.performItemClick(againList.getAdapter().getView(0, null, againList), 0, 0);
        assertEquals(View.VISIBLE, againList.getVisibility());
    }

    @Test
    public void withNoStationTheScreenCloses() {
        // setup runs create, start and resume; without a station the screen finishes during them.
        assertTrue(Robolectric.buildActivity(AhaContentListView.class).setup().get().isFinishing());
    }
}
