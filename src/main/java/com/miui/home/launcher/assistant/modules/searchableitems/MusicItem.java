/*
 * Keeps the state of whatever media player is active, taken from MusicController callbacks, and
 * turns it into a single "music" search card. The update listener feeds the shared MusicInfo;
 * while a track is playing, each metadata update calls writeItem, which stores an encrypted JSON
 * record through ContentStorage and saves the artwork to the cache directory on a background
 * thread. queryItem reads the newest record back and returns a one-row cursor, or an empty one
 * when the card should not show. registerRemoteController must run first, or readPackageName and
 * sendMediaKeyEvent do nothing.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import miui.maml.elements.MusicController;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicItem implements SearchableItem {

    /**
     * Stored JSON key set to "true" when the album artwork of the record was cached to disk.
     */
    public static final String SUGGEST_COLUMN_PIC = "pic";
    /**
     * The one player package that isShowPlayButton always accepts, and that sendMediaKeyEvent
     * falls back to with a direct service intent.
     */
    private static final String MIUI_PLAYER_PACKAGE_NAME = "com.miui.player";
    /**
     * File name of the cached artwork inside the cache directory; the writer and reader both build
     * the same path from it.
     */
    private static final String ALBUMPIC = "album";

    private static final String TAG = "MusicItem";
    /**
     * Record type passed to ContentStorage on insert and on query, so both sides address the same
     * records.
     */
    private static final String searchType = "music";

    private static final boolean DBG = true;

    /**
     * Column order must match the addRow array in queryItem; the UPDATETIME and TIMESTAMP columns
     * both get the stored record time.
     */
    private static String[] mColumnNames = new String[]{
            "_id", SUGGEST_COLUMN_TITLE,
            SUGGEST_COLUMN_CONTENT_DESC, SUGGEST_COLUMN_TYPE,
            SUGGEST_COLUMN_CONTENT_URI, SUGGEST_COLUMN_UPDATETIME,
            SUGGEST_COLUMN_CONTENT_TIMESTAMP};

    private static MusicItem sInstance;

    /**
     * Holds the listener weakly, so it can be collected without unregistering; it is null until
     * setUpdateListener runs, and each use checks both the reference and get().
     */
    private WeakReference<UpdateListener> mUpdateListener = null;

    /**
     * The last bitmap handed to WriteBitmapTask, compared by reference so the same Bitmap object
     * is not written twice.
     */
    private Bitmap mSavedArtwork;

    private String mCacheFilePath;
    private File mCacheFile;
    /**
     * True until the first metadata callback; while it stays true, queryItem loads artwork from
     * disk because MusicInfo has none yet.
     */
    private boolean mIsFirst;
    /**
     * Whether the last queryItem returned at least one row.
     */
    private boolean mIsExsit;
    /**
     * Set on STOPPED or ERROR and cleared by any other state; it hides the play button for the
     * current non-MIUI player.
     */
    private boolean mIsStop;

    private MusicController mMusicController;
    private ContentStorage mContentStorage;

    public interface UpdateListener {
        void MetaDataUpdate(MusicInfo info);
        void statusUpdate(boolean isPlaying);
    }

    /**
     * A single inner instance, mMusicInfo, is changed in place by the callbacks and handed to the
     * listener by reference, so the listener sees later changes; writeItem locks on it while
     * building the record.
     */
    public class MusicInfo {
        public String   title;
        public String   album;
        public String   artist;
        public Bitmap   artwork;
        public String   playerPackage;
        public String   playerClass;
        public boolean  isPlaying;

        public String toString() {
            return "title:"+title + " album:"+ album + " artist:"+ artist
                    + " playerPackage:" + playerPackage + " PlayerClass:" + playerClass;
        }
    }
    private MusicInfo   mMusicInfo;
    private String mActivityPackage;
    private Context mContext;

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized MusicItem getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MusicItem(context);
        }
        return sInstance;
    }

    private MusicItem(Context context) {
        mMusicInfo  = new MusicInfo();
        mContext = context.getApplicationContext();
        mCacheFilePath = mContext.getCacheDir().toString();
        mIsFirst    = true;
        mIsExsit = false;
    }

    public void setUpdateListener(UpdateListener ul) {
        mUpdateListener = new WeakReference<UpdateListener>(ul);
    }

    /**
     * Builds a new controller on every call, replacing any earlier one without unregistering it.
     */
    public void registerRemoteController() {
        mMusicController = new MusicController(mContext);
        mMusicController.enableNotificationService();
        mMusicController.registerListener(mAudioUpdateListener);
        if (DBG) PALog.d(TAG, "register RemoteController");
    }

    public void unRegisterRemoteController() {
        if (mMusicController != null) {
            mMusicController.unregisterListener();
        }
    }

    public boolean isMusicPlaying() {
        return mMusicInfo.isPlaying;
    }

    /**
     * Clears mActivityPackage first, so it stays empty unless the client package resolves to a
     * launch intent with a component. If there is no launch intent, the raw package is kept with
     * an empty class. A null package leaves MusicInfo untouched.
     */
    protected void readPackageName() {
        mActivityPackage = "";
        if (mMusicController != null) {
            String pkg = mMusicController.getRemoteControlClientPackageName();
            if (pkg != null) {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pkg);
                if(DBG) PALog.d(TAG, "readPackageName pkg:"+pkg);
                if (intent != null && intent.getComponent() != null) {
                    ComponentName component = intent.getComponent();
                    mMusicInfo.playerPackage = component.getPackageName();
                    mMusicInfo.playerClass = component.getClassName();
                    mActivityPackage = mMusicInfo.playerPackage;
                } else {
                    //Just use the external player
                    mMusicInfo.playerPackage = pkg;
                    mMusicInfo.playerClass = "";
                }

                if(DBG) PALog.d(TAG, "readPackageName PkgName:"+ mMusicInfo.playerPackage
                        + " class:" + mMusicInfo.playerClass);
            }
        }
    }

    private final RemoteController.OnClientUpdateListener mAudioUpdateListener =
            new RemoteController.OnClientUpdateListener() {

                @Override
                public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
                                                        long currentPosMs, float speed)
                {
                    if(DBG) PALog.d(TAG, "onClientPlaybackStateUpdate1 state:"+state);
                    onStateUpdate(state);
                }

                @Override
                public void onClientPlaybackStateUpdate(int state)
                {
                    if(DBG) PALog.d(TAG, " onClientPlaybackStateUpdate2 state:"+state);
                    onStateUpdate(state);
                }

                // Maps states to the play flag: STOPPED or PAUSED gives false, PLAYING or
                // BUFFERING gives true, and both notify the listener. Other states leave isPlaying
                // as it was. ERROR still sets mIsStop, for example.
                protected void onStateUpdate(int state) {
                    boolean playing = false;
                    boolean needUpdate = false;
                    // Reset on every callback, so any state other than STOPPED or ERROR makes the
                    // button visible again.
                    mIsStop = false;
                    switch (state) {
                        case RemoteControlClient.PLAYSTATE_STOPPED:
                        case RemoteControlClient.PLAYSTATE_PAUSED:
                            playing = false;
                            needUpdate = true;
                            break;
                        case RemoteControlClient.PLAYSTATE_PLAYING:
                        case RemoteControlClient.PLAYSTATE_BUFFERING:
                            playing = true;
                            needUpdate = true;
                            break;
                        default:
                            break;
                    }
                    if (state == RemoteControlClient.PLAYSTATE_STOPPED ||
                            state == RemoteControlClient.PLAYSTATE_ERROR) {
                        mIsStop = true;
                    }
                    if (needUpdate) {
                        setButtonStatus(playing);
                    }
                }

                @Override
                public void onClientTransportControlUpdate(int transportControlFlags) { }

                // The callbacks here and below are no-ops.
                public void onClientFolderInfoBrowsedPlayer(String stringUri) { }

                public void onClientUpdateNowPlayingEntries(long[] playList) { }

                public void onClientNowPlayingContentChange() { }

                public void onClientPlayItemResponse(boolean success) { }

                @Override
                public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor)
                {
                    String title = "";

                    // Cleared before the title check, so even an empty-title update stops
                    // queryItem from reloading disk artwork.
                    mIsFirst = false;
                    title = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                            "");
                    if (TextUtils.isEmpty(title)) {
                        setButtonStatus(false);
                    } else {
                        mMusicInfo.album = metadataEditor.getString(
                                MediaMetadataRetriever.METADATA_KEY_ALBUM, "");
                        mMusicInfo.artist = metadataEditor.getString(
                                MediaMetadataRetriever.METADATA_KEY_ARTIST, "");
                        Bitmap bmp = metadataEditor.getBitmap(
                                RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);
                        // Artwork is replaced when a new bitmap arrives or the title changes. The
                        // same title with a null bitmap keeps the old artwork, while a new title
                        // with a null bitmap clears it.
                        if (TextUtils.isEmpty(title) || !title.equals(mMusicInfo.title) ||
                                bmp != null) {
                            mMusicInfo.artwork = bmp;
                        }
                        mMusicInfo.title = title;
                        if(DBG) PALog.d(TAG, "metadataEditor: "+ mMusicInfo.toString() +
                                " bitmap:"+mMusicInfo.artwork);
                        if (mUpdateListener != null && mUpdateListener.get() != null) {
                            mUpdateListener.get().MetaDataUpdate(mMusicInfo);
                        }
                        if (mMusicInfo.isPlaying) {
                            writeItem();
                        }
                    }
                }

                @Override
                public void onClientChange(boolean userInitiated) {
                    readPackageName();
                    if (userInitiated && mMusicInfo.isPlaying) {
                        setButtonStatus(false);
                    }
                    if(DBG) PALog.d(TAG, "onClientChange clearing: " + userInitiated);
                }
            };

    private void setButtonStatus(boolean isPlaying) {
        mMusicInfo.isPlaying = isPlaying;
        if (mUpdateListener != null && mUpdateListener.get() != null) {
            mUpdateListener.get().statusUpdate(isPlaying);
        }
    }

    /**
     * Joins the non-empty parts with " | ": ("A","B") gives "A | B", ("","B") gives "B", and both
     * empty give "". TextUtils.isEmpty also treats null as empty.
     */
    public static String getDecs(String album, String artist) {
        String decs = "";
        if (!TextUtils.isEmpty(album)) {
                decs = album;
        }
        if (!TextUtils.isEmpty(artist)) {
                if (!decs.isEmpty()) {
                    decs = decs + " | ";
                }
                decs = decs + artist;
        }
        return decs;
    }

    /**
     * The MIUI player always gets the button. The current player's launch package gets it unless
     * playback stopped or errored. Everything else, including an empty name, gets false.
     */
    public boolean isShowPlayButton(String packageName) {
        boolean ret = false;
        if (TextUtils.isEmpty(packageName))
            return false;
        if (packageName.equals(MIUI_PLAYER_PACKAGE_NAME)) {
            ret = true;
        } else if (packageName.equals(mActivityPackage)) {
            if (!mIsStop) {
                ret = true;
            }
        }
        return ret;
    }

    public Bitmap getArtWork() {
        if(DBG) PALog.d(TAG, "mMusicInfoartwork " + mMusicInfo.artwork);
        return mMusicInfo.artwork;
    }

    /**
     * Sends key down and then key up; only the key-up result counts. If it fails and pkgname is
     * the MIUI player, a togglepause service intent is sent whatever keyCode was, and true is
     * returned. Without a controller the result is false.
     */
    public boolean sendMediaKeyEvent(String pkgname,int keyCode) {
        if (mMusicController!= null) {
            mMusicController.sendMediaKeyEvent(KeyEvent.ACTION_DOWN,
                    keyCode);
            boolean ret = mMusicController.sendMediaKeyEvent(KeyEvent.ACTION_UP, keyCode);
            if (ret) {
                return true;
            } else {
                if (MIUI_PLAYER_PACKAGE_NAME.equals(pkgname)) {
                     Intent intent = new Intent(
                            "com.miui.player.musicservicecommand.togglepause");
                    intent.setPackage(MIUI_PLAYER_PACKAGE_NAME);
                    intent.putExtra("intent_sender", "assistant");
                    mContext.startService(intent);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A cached file that cannot be decoded is deleted and null is returned.
     */
    public Bitmap getBitmapFromDisk() {
        String absPath = mCacheFilePath + File.separator + ALBUMPIC;
        File f = new File(absPath);
        if (f.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(absPath);
            if (bitmap != null) {
                return bitmap;
            }
            f.delete();
        }
        return null;
    }

    /**
     * Creates the storage when queryItem has not yet done so. Synchronizes on the shared MusicInfo
     * while reading its fields.
     */
    public void writeItem() {
        if (mContentStorage == null) {
            mContentStorage = new AssistantContentStorage(mContext);
        }
        if (mContentStorage != null) {
            long stamp = System.currentTimeMillis();
            synchronized (mMusicInfo) {
                JSONObject json = new JSONObject();
                try {
                    json.put(SUGGEST_COLUMN_TITLE, mMusicInfo.title);
                    json.put(SUGGEST_COLUMN_CONTENT_DESC, getDecs(mMusicInfo.album, mMusicInfo.artist));
                    json.put(SUGGEST_COLUMN_TYPE, mMusicInfo.playerPackage);
                    json.put(SUGGEST_COLUMN_CONTENT_URI, mMusicInfo.playerClass);

                    // 1800 * 1000 = 1,800,000 ms, thirty minutes; queryItem adds it to the stored
                    // timestamp rather than treating it as an absolute time.
                    long expirationTime = 1800L *1000L;
                    json.put(SUGGEST_COLUMN_CONTENT_EXPIRATION_TIME, expirationTime);

                    if (mMusicInfo.artwork != null) {
                        json.put(SUGGEST_COLUMN_PIC, "true");
                    }
                    // Stored under the "music" type; queryItem later uses the insert timestamp as
                    // part of the decrypt key.
                    mContentStorage.insert(mContext, searchType, "0", "0", stamp, json.toString());
                } catch (JSONException e) {
                    PALog.e(TAG, "writeItem "+e.getMessage());
                }

                // Starts a background write only for a Bitmap object not yet saved; the record's
                // pic flag is set at once, even before the file exists.
                if (mMusicInfo.artwork != null && mMusicInfo.artwork != mSavedArtwork) {
                    mSavedArtwork = mMusicInfo.artwork;
                    WriteBitmapTask writeBitmapTask = new WriteBitmapTask(mMusicInfo.artwork);
                    writeBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the artwork file, overwriting any earlier one;
     * write errors are only logged.
     */
    private class WriteBitmapTask extends AsyncTask<Void, Void, Void> {
        private Bitmap mBitmap;

        public WriteBitmapTask(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (mBitmap != null) {
                File dir = new File(mCacheFilePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File f = new File(mCacheFilePath + File.separator + ALBUMPIC);
                try {
                    f.createNewFile();
                    FileOutputStream fos = new FileOutputStream(f);
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException fne) {
                    PALog.e(TAG, "FileNotFoundException");
                } catch (IOException ioe) {
                    PALog.e(TAG, "IOException");
                }
            }
            return null;
        }
    }

    public boolean isCardExsit() {
        return mIsExsit;
    }

    @Override
    public Cursor queryItem(String searchKey, int limit) {
        Cursor pointer = null;
        if (mContentStorage == null) {
            mContentStorage = new AssistantContentStorage(mContext);
        }
        MatrixCursor outPointer = null;
        try {
            pointer = mContentStorage.query(mContext,
                    searchType, SUGGEST_COLUMN_CONTENT_TIMESTAMP +" desc");
            int count = 0;
            if (pointer !=null && pointer.moveToFirst()) {
                // The cursor exists before decrypting, so a later failure yields an empty cursor,
                // not null.
                outPointer = new MatrixCursor(mColumnNames);
                String data = pointer.getString(
                        pointer.getColumnIndex("data"));
                long time = pointer.getLong(
                        pointer.getColumnIndex(SUGGEST_COLUMN_CONTENT_TIMESTAMP));
                // searchKey needs at least three characters; a shorter one makes substring throw,
                // and the catch below leaves the empty cursor.
                String secret = searchKey.substring(searchKey.length()-3);
                String oriData = CryptUtil.decrypt(data,  (String.valueOf(time)+secret));
                if (oriData != null) {
                    JSONObject json = null;
                    json = new JSONObject(oriData);
                    String type = json.optString(SUGGEST_COLUMN_TYPE);
                    // getLong throws if the key is missing, and that ends in the catch below.
                    long expirationTime = json.getLong(SUGGEST_COLUMN_CONTENT_EXPIRATION_TIME);

                    AudioManager mAudioManager = (AudioManager)mContext.
                            getSystemService(Context.AUDIO_SERVICE);
                    boolean ishead = mAudioManager.isWiredHeadsetOn();

                    boolean isSecSpace = Util.isSecureSpace(mContext);
                    if (Util.isInstalled(mContext,type,isSecSpace)) {
                        if (ishead || ((time + expirationTime) > (System.currentTimeMillis()))) {
                            outPointer.addRow( new Object[]{
                                    count, json.optString(SUGGEST_COLUMN_TITLE),
                                    json.optString(SUGGEST_COLUMN_CONTENT_DESC), type,
                                    json.optString(SUGGEST_COLUMN_CONTENT_URI), time, time
                            });
                            // Only before the first metadata callback; after that, the live
                            // artwork from the callbacks is kept.
                            if (mIsFirst && json.has(SUGGEST_COLUMN_PIC)) {
                                // read the bitmap from disk when start assistant
                                mMusicInfo.artwork = getBitmapFromDisk();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            PALog.e(TAG, "Exception", e);
        } finally {
            if (pointer != null) {
                pointer.close();
            }
        }

        // A null or empty cursor sets the card as absent; this is what isCardExsit reports.
        if (outPointer == null || outPointer.getCount() == 0) {
            mIsExsit = false;
        } else {
            mIsExsit = true;
        }
        return outPointer;
    }
}
