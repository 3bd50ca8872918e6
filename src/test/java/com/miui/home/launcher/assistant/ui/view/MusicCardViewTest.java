/*
 * Checks the music card under Robolectric. Before the launcher starts, it registers a media
 * controller for the player package that is playing a track. It then checks the card's title and
 * description. Clicking play/pause and then next must dispatch media key events in that order, and
 * clicking the info area must start the player's activity.
 */
package com.miui.home.launcher.assistant.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.Cards;
import com.miui.home.launcher.assistant.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C7: the track a player is playing; play/pause and next go to the player as media keys. */
@RunWith(RobolectricTestRunner.class)
public class MusicCardViewTest {
    private static final String PLAYER = "com.example.player";

    @Test
    public void showsPlayingTrackAndSendsKeys() throws Exception {
        Application app = Cards.giveConsent();
        Cards.installLaunchableApp(app, PLAYER);
        // The controller is built from a session token. The shadow then sets the package, the
        // playing state and the track metadata that the card reads.
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(controller).setPackageName(PLAYER);
        shadowOf(controller).setPlaybackState(
                new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        shadowOf(controller).setMetadata(track("River"));
        // Adding the controller to the session manager makes it an active session that the card
        // can find.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);

        // The track was playing before the screen started.
        Launcher screen = Launcher.start();
        ListView list = screen.findViewById(R.id.assist_content_view);
        View card = Cards.boundCard(list, MusicCardView.class);
        assertEquals("River", Cards.text(card, R.id.music_title));
        // The description joins album and artist with " | ", album first.
        assertEquals("Blue | Joni", Cards.text(card, R.id.music_desc));
        assertEquals(View.VISIBLE, card.findViewById(R.id.music_btn).getVisibility());

        card.findViewById(R.id.music_btn).performClick();
        card.findViewById(R.id.next_btn).performClick();
        List<String> keys = new ArrayList<>();
        for (KeyEvent key : shadowOf(app.getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents()) {
            keys.add(key.getAction() + ":" + key.getKeyCode());
        }
        // Each click dispatches a key-down (action 0) and then a key-up (action 1). The list keeps
        // the order of the clicks: play/pause, then next.
        assertEquals(List.of("0:" + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "1:" + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                "0:" + KeyEvent.KEYCODE_MEDIA_NEXT, "1:" + KeyEvent.KEYCODE_MEDIA_NEXT), keys);

        // Starts an activity in the player package; installLaunchableApp gave that package a
        // launchable activity.
        card.findViewById(R.id.music_info_layout).performClick();
        assertEquals(PLAYER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Builds metadata with the given title and a fixed album and artist, which the description
     * check relies on.
     */
    private static MediaMetadata track(String title) {
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Blue")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Joni").build();
    }
}
