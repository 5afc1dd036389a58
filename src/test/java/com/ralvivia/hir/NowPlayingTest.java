package com.ralvivia.hir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.ralvivia.hir.manager.AhaManager;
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

/** J16: the now-playing screen (AhaContentListView) of a station. */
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
        HondaHomeActivity home = RadioApp.home();
        home.findViewById(R.id.gotoAlbumButton).performClick();
        AhaContentListView nowPlaying = RadioApp.open(AhaContentListView.class, RadioApp.next(home));
        TextView albumTitle = nowPlaying.findViewById(R.id.albumView_title);
        RadioApp.waitFor("the album of what plays", () -> "Top stories".equals(albumTitle.getText().toString()));
        assertEquals("Morning News", ((TextView) nowPlaying.findViewById(R.id.stationName)).getText().toString());

        nowPlaying.findViewById(R.id.viewButton).performClick();
        ListView list = nowPlaying.findViewById(R.id.contentListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.contentName));
        }
        assertEquals(List.of("Top stories", "Weather roundup", "Traffic report"), titles);

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        RadioApp.waitFor("the second content playing", () -> AhaManager.getInstance().getCurrentContent() != null
                && "Weather roundup".equals(AhaManager.getInstance().getCurrentContent().getTitle())
                && AhaManager.getInstance().getAhaPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);

        Content weather = AhaManager.getInstance().getCurrentContent();
        nowPlaying.findViewById(R.id.likeButton).performClick();
        RadioApp.waitFor("the server's like", () -> weather.getLikeStatus() == LikeStatus.LIKE);

        nowPlaying.findViewById(R.id.navLeftButton).performClick();
        assertEquals(MyStationsActivity.class.getName(), RadioApp.next(nowPlaying).getComponent().getClassName());
        nowPlaying.findViewById(R.id.navRightButton).performClick();
        assertEquals(HondaHomeActivity.class.getName(), RadioApp.next(nowPlaying).getComponent().getClassName());
        assertTrue(nowPlaying.isFinishing());
    }
}
