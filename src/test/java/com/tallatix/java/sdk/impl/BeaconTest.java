/*
 * Drives one preset station through its lifecycle against the StubServer that Radio starts. It
 * opens the station, pages more content, removes one item with a server delete instruction, and
 * closes the station. Each request goes through a Reply proxy whose status() blocks until the
 * SDK's callback thread answers. preset and titles are static so the other tests in the package
 * can import them.
 */
package com.tallatix.java.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.Station.CallbackMoreContent;
import com.tallatix.java.sdk.Station.CallbackStationClose;
import com.tallatix.java.sdk.Station.CallbackStationOpen;
import com.tallatix.java.sdk.impl.Radio.Reply;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** On-demand and periodic beacons carry actions, their results and content updates. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class BeaconTest {

    /**
     * The service and the station manager are process-wide singletons, so each test logs out to
     * leave the next one to sign in from scratch.
     */
    @After
    public void logout() {
        AhaServiceImpl.getInstance().logout();
    }

    /**
     * Scans the preset list in order and returns the first station whose description name matches.
     * A missing name fails the test with an AssertionError rather than a null. Elements are cast
     * because the list holds plain Objects.
     */
    static Station preset(String name) {
        for (Object o : StationManagerImpl.Instance.getPresetStationList()) {
            if (name.equals(((Station) o).getStationDescription().getName())) {
                return (Station) o;
            }
        }
        throw new AssertionError("no preset " + name);
    }

    /**
     * Lists the titles in the station's current content order, so assertions check both membership
     * and order.
     */
    static List<String> titles(Station station) {
        List<String> titles = new ArrayList<String>();
        for (Object content : station.getContentList()) {
            titles.add(((Content) content).getTitle());
        }
        return titles;
    }

    @Test
    public void opensPagesAndClosesAStation() throws Exception {
        Radio.signIn();
        Station news = preset("Morning News");
        Reply open = new Reply();
        news.requestStationOpen(open.of(CallbackStationOpen.class));
        assertTrue(open.status().isSuccess());
        // The open returns a first page of three items and reports that another page exists.
        assertEquals(List.of("Top stories", "Weather roundup", "Traffic report"), titles(news));
        assertTrue(news.isMoreNextContentAvailable());

        Reply more = new Reply();
        news.requestMoreNextContent(more.of(CallbackMoreContent.class));
        assertTrue(more.status().isSuccess());
        // The next page is appended after the first three, so "Market close" lands at index 3 and
        // nothing more is offered.
        assertEquals("Market close", titles(news).get(3));
        assertFalse(news.isMoreNextContentAvailable());

        // a content the server deletes leaves the list
        String weather = ((Content) news.getContentList().get(1)).getContentId();
        // The update is fed straight to the JSON reader, with no beacon involved, and the reader
        // needs the StationImpl type. Deleting by id drops only index 1 and keeps the others in
        // order.
        JSONTranslateReader.receivedContentUpdate(new JSONObject("{instructions:[{delete:['" + weather + "']}]}"), (StationImpl) news);
        assertEquals(List.of("Top stories", "Traffic report", "Market close"), titles(news));

        // CLOSE is queued: the next periodic beacon takes it and brings back its result
        Reply close = new Reply();
        news.requestStationClose(close.of(CallbackStationClose.class));
        // status() waits here until a beacon has carried the close and its result back.
        assertTrue(close.status().isSuccess());
    }
}
