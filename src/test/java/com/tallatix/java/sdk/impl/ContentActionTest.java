/*
 * Checks the content actions that a user can take on station items. Each action is sent through a
 * Reply proxy and waits for its callback's ResponseStatus. The first test rates items and then
 * starts a fresh session, to see which ratings the server kept. The second calls, navigates and
 * shares a location-based item, then posts an audio shout and waits for it to show up in the
 * station's content list.
 */
package com.tallatix.java.sdk.impl;

import static com.tallatix.java.sdk.impl.BeaconTest.preset;
import static com.tallatix.java.sdk.impl.BeaconTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.ralvivia.hondalink.AppTestRunner;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Content.CallbackContentCallAction;
import com.tallatix.java.sdk.Content.CallbackContentDislikeAction;
import com.tallatix.java.sdk.Content.CallbackContentLikeAction;
import com.tallatix.java.sdk.Content.CallbackContentNavigateAction;
import com.tallatix.java.sdk.Content.CallbackContentShareAction;
import com.tallatix.java.sdk.Content.CallbackContentUnLikeAction;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.Station.CallbackPostMessageAction;
import com.tallatix.java.sdk.Station.CallbackStationOpen;
import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.impl.Radio.Reply;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import java.util.Date;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Like, unlike, dislike, call, navigate, share and a posted shout. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ContentActionTest {

    @After
    public void logout() {
        AhaServiceImpl.getInstance().logout();
    }

    /**
     * Opens a preset and waits for a successful open callback before returning, so the station's
     * content list is filled when the caller indexes it.
     */
    private static Station open(String name) throws Exception {
        Station station = preset(name);
        Reply open = new Reply();
        station.requestStationOpen(open.of(CallbackStationOpen.class));
        assertTrue(open.status().isSuccess());
        return station;
    }

    /**
     * Reads the station's current list each time, so an index refers to whatever the list holds at
     * that moment.
     */
    private static Content content(Station station, int index) {
        return (Content) station.getContentList().get(index);
    }

    @Test
    public void ratesContentAndTheServerKeepsIt() throws Exception {
        Radio.signIn();
        Station jazz = open("Jazz Lounge");
        Reply like = new Reply();
        content(jazz, 0).requestContentLikeAction(like.of(CallbackContentLikeAction.class));
        assertTrue(like.status().isSuccess());
        assertEquals(LikeStatus.LIKE, content(jazz, 0).getLikeStatus());
        Reply likeAgain = new Reply();
        content(jazz, 0).requestContentLikeAction(likeAgain.of(CallbackContentLikeAction.class));
        assertTrue(likeAgain.status().isSuccess());
        // A second like on an item that is already liked returns it to NONE instead of keeping
        // LIKE.
        assertEquals(LikeStatus.NONE, content(jazz, 0).getLikeStatus());
        Reply likeThird = new Reply(), unlike = new Reply();
        content(jazz, 2).requestContentLikeAction(likeThird.of(CallbackContentLikeAction.class));
        assertTrue(likeThird.status().isSuccess());
        content(jazz, 2).requestContentUnLikeAction(unlike.of(CallbackContentUnLikeAction.class));
        // Item 2 is liked and then unliked, which should also leave it at NONE.
        assertTrue(unlike.status().isSuccess());
        Reply dislike = new Reply();
        content(jazz, 1).requestContentDislikeAction(dislike.of(CallbackContentDislikeAction.class));
        assertTrue(dislike.status().isSuccess());

        AhaServiceImpl.getInstance().logout();
        // Signing in again and reopening builds the content from fresh server data, so the
        // assertions below read what the server stored for each item.
        Radio.signIn();
        jazz = open("Jazz Lounge");
        assertEquals(LikeStatus.NONE, content(jazz, 0).getLikeStatus());
        // Only the dislike on item 1 survives; items 0 and 2 were toggled back to NONE.
        assertEquals(LikeStatus.DISLIKE, content(jazz, 1).getLikeStatus());
        assertEquals(LikeStatus.NONE, content(jazz, 2).getLikeStatus());
    }

    @Test
    public void callsNavigatesSharesAndPostsAShout() throws Exception {
        Radio.signIn();
        Content pizza = content(open("Nearby Food"), 0);
        Reply call = new Reply(), navigate = new Reply(), share = new Reply();
        // All three actions are sent before any status() call. The waits that follow collect the
        // three callbacks in whatever order they arrived.
        pizza.requestContentCallAction(AppMode.NORMAL, call.of(CallbackContentCallAction.class));
        pizza.requestContentNavigateAction(AppMode.NORMAL, navigate.of(CallbackContentNavigateAction.class));
        pizza.requestContentShareAction(share.of(CallbackContentShareAction.class));
        assertTrue(call.status().isSuccess() && navigate.status().isSuccess() && share.status().isSuccess());
        // The phone number comes from the content data, not from the call action's callback.
        assertEquals("555-0101", pizza.getPhone());

        Station talk = open("Tech Talk");
        PlatformGeoLocation here = new PlatformGeoLocation();
        here.setLatitude(37.21);
        here.setLongitude(-93.29);
        Reply shout = new Reply();
        // Posts four audio bytes tied to the station's first item, with a text, the current time
        // and the location built above. The second argument is passed as null.
        talk.requestPostAudioAction(new byte[] {1, 2, 3, 4}, null, (ContentImpl) content(talk, 0), "My shout", new Date(), here,
                shout.of(CallbackPostMessageAction.class));
        assertTrue(shout.status().isSuccess());
        // The posted shout reaches the content list later than its callback, so the test polls
        // until it appears.
        Radio.waitFor("the shout in the station", () -> titles(talk).contains("Shout from Ann"));
    }
}
