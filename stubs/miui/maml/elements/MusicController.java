package miui.maml.elements;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.List;

/**
 * Stand-in for the phone system's miui.maml.elements.MusicController: follows the top active media
 * session (the current player) and reports it to a RemoteController.OnClientUpdateListener, and
 * sends media keys to it. Reading other apps' sessions needs the MEDIA_CONTENT_CONTROL permission
 * of a system app.
 */
public class MusicController {
    private final Context mContext;
    private final MediaSessionManager mSessionManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RemoteController.OnClientUpdateListener mListener;
    /** Only used to create MetadataEditor objects; never registered. */
    private RemoteController mEditorFactory;
    private MediaController mCurrent;

    private final MediaSessionManager.OnActiveSessionsChangedListener mSessionsListener =
            new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    updateController(controllers == null || controllers.isEmpty() ? null : controllers.get(0));
                }
            };

    private final MediaController.Callback mCallback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            reportPlaybackState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            reportMetadata(metadata);
        }
    };

    public MusicController(Context context) {
        mContext = context;
        mSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
    }

    /** Starts following the active media sessions. */
    public void enableNotificationService() {
        mSessionManager.addOnActiveSessionsChangedListener(mSessionsListener, null, mHandler);
    }

    /** The listener is told the current player, its state and its track right away. */
    public void registerListener(RemoteController.OnClientUpdateListener listener) {
        mListener = listener;
        mEditorFactory = new RemoteController(mContext, listener, Looper.getMainLooper());
        if (mCurrent != null) {
            mCurrent.unregisterCallback(mCallback);
            mCurrent = null;
        }
        mSessionsListener.onActiveSessionsChanged(mSessionManager.getActiveSessions(null));
    }

    public void unregisterListener() {
        mSessionManager.removeOnActiveSessionsChangedListener(mSessionsListener);
        if (mCurrent != null) {
            mCurrent.unregisterCallback(mCallback);
            mCurrent = null;
        }
        mListener = null;
    }

    /** Package of the current player, or null when none. */
    public String getRemoteControlClientPackageName() {
        return mCurrent == null ? null : mCurrent.getPackageName();
    }

    /** Dispatches the key to the system's media session routing; false when no player is active. */
    public boolean sendMediaKeyEvent(int action, int keyCode) {
        if (mCurrent == null) {
            return false;
        }
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.dispatchMediaKeyEvent(new KeyEvent(action, keyCode));
        return true;
    }

    /** A change of player reports onClientChange(true) when none is left, else false. */
    private void updateController(MediaController controller) {
        if (controller != null && mCurrent != null
                && controller.getSessionToken().equals(mCurrent.getSessionToken())) {
            return;
        }
        if (mCurrent != null) {
            mCurrent.unregisterCallback(mCallback);
        }
        mCurrent = controller;
        if (mListener == null) {
            return;
        }
        mListener.onClientChange(controller == null);
        if (controller != null) {
            controller.registerCallback(mCallback, mHandler);
            reportPlaybackState(controller.getPlaybackState());
            reportMetadata(controller.getMetadata());
        }
    }

    private void reportPlaybackState(PlaybackState state) {
        if (mListener == null) {
            return;
        }
        if (state == null) {
            mListener.onClientPlaybackStateUpdate(RemoteControlClient.PLAYSTATE_NONE);
        } else {
            mListener.onClientPlaybackStateUpdate(toPlayState(state.getState()),
                    state.getLastPositionUpdateTime(), state.getPosition(), state.getPlaybackSpeed());
        }
    }

    private void reportMetadata(MediaMetadata metadata) {
        if (mListener == null) {
            return;
        }
        RemoteController.MetadataEditor editor = mEditorFactory.editMetadata();
        if (metadata != null) {
            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, metadata.getString(MediaMetadata.METADATA_KEY_ALBUM));
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
            editor.putBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK,
                    metadata.containsKey(MediaMetadata.METADATA_KEY_ART)
                            ? metadata.getBitmap(MediaMetadata.METADATA_KEY_ART)
                            : metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART));
        }
        mListener.onClientMetadataUpdate(editor);
    }

    /** PlaybackState's STATE_* to RemoteControlClient's PLAYSTATE_*. */
    private static int toPlayState(int state) {
        switch (state) {
            case PlaybackState.STATE_STOPPED: return RemoteControlClient.PLAYSTATE_STOPPED;
            case PlaybackState.STATE_PAUSED: return RemoteControlClient.PLAYSTATE_PAUSED;
            case PlaybackState.STATE_PLAYING: return RemoteControlClient.PLAYSTATE_PLAYING;
            case PlaybackState.STATE_FAST_FORWARDING: return RemoteControlClient.PLAYSTATE_FAST_FORWARDING;
            case PlaybackState.STATE_REWINDING: return RemoteControlClient.PLAYSTATE_REWINDING;
            case PlaybackState.STATE_SKIPPING_TO_NEXT: return RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS;
            case PlaybackState.STATE_SKIPPING_TO_PREVIOUS: return RemoteControlClient.PLAYSTATE_SKIPPING_BACKWARDS;
            case PlaybackState.STATE_BUFFERING:
            case PlaybackState.STATE_CONNECTING: return RemoteControlClient.PLAYSTATE_BUFFERING;
            case PlaybackState.STATE_ERROR: return RemoteControlClient.PLAYSTATE_ERROR;
            default: return RemoteControlClient.PLAYSTATE_NONE;
        }
    }
}
