package com.ralvivia.hir;

import static com.ralvivia.hir.RadioApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.hondalink.AppTestRunner;
import com.ralvivia.hondalink.R;
import com.tallatix.java.sdk.enums.PlaybackState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J12: the radio home screen the session opens. */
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
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsWhatPlaysPausesItAndOpensTheRadioScreens() throws Exception {
        HondaHomeActivity home = RadioApp.open(HondaHomeActivity.class, RadioApp.session(ANN, "tok-ann"));
        TextView station = home.findViewById(R.id.stationTitle);
        TextView content = home.findViewById(R.id.contentTitle);
        ImageButton play = home.findViewById(R.id.playButton);
        RadioApp.waitFor("the now-playing bar", () -> "Top stories".equals(content.getText().toString()));
        assertEquals("Morning News", station.getText().toString());
        assertEquals(R.drawable.pause_button, image(play));

        play.performClick();
        RadioApp.waitFor("the paused player", () -> AhaManager.getInstance().getStationPlayer().getPlaybackState()
                == PlaybackState.PLAYBACK_STATE_PAUSED && image(play) == R.drawable.play_button);

        int[] buttons = {R.id.buttonMyStations, R.id.buttonNearBy, R.id.addStationButton, R.id.navLeftButton, R.id.gotoAlbumButton};
        Class<?>[] screens = {MyStationsActivity.class, NearByActivity.class, AddStationActivity.class, AhaSettings.class,
                AhaContentListView.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent opened = RadioApp.next(home);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
    }
}
