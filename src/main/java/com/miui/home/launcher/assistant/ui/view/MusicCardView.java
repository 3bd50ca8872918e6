/*
 * Shows a music playback card that mirrors the shared MusicItem instance. bindAsSuggestion fills
 * the title, description, play state and artwork and records the player package and class. After
 * inflation the card registers with MusicItem, so later play-state and metadata changes redraw the
 * play button, the text, the artwork and the header. Taps on the icon or info area open the
 * recorded player, while the play and next buttons send media key events through MusicItem for
 * that package. mPkgName and mClass are the state shared by binding, updates and clicks.
 */
package com.miui.home.launcher.assistant.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.Suggestion;
import com.miui.home.launcher.assistant.modules.SuggestionExtras;
import com.miui.home.launcher.assistant.modules.searchableitems.MusicItem;
import com.miui.home.launcher.assistant.ui.view.factory.AbstractCardViewFactory;
import com.miui.home.launcher.assistant.util.Util;

public class MusicCardView extends BaseCardView implements View.OnClickListener{
    public static final String VIEW_TYPE = "musicView";
    private static final String TAG = MusicCardView.class.getSimpleName();
    /**
     * The player named by MIUI_PLAYER_PACKAGE_NAME is opened through this view uri instead of an
     * explicit activity class.
     */
    private static final String MIUI_PLAYER_URI = "miui-music://display/home?miref=assistant";
    private static final String MIUI_PLAYER_PACKAGE_NAME = "com.miui.player";

    private Context mContext;
    private ImageView mIconView;
    private Button mBtnPlay;
    private Button mBtnNext;
    private TextView mTitle;
    private TextView mDesc;
    private String mPkgName;
    private String mClass;
    /**
     * Last play state shown on the button; sendMediaKeyEvent flips it from this value without
     * waiting for MusicItem to report back.
     */
    private boolean mIsPlaying;
    private AudioManager mAm;

    public MusicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        mIconView = findView(R.id.music_icon);
        mBtnPlay = findView(R.id.music_btn);
        mBtnNext = findView(R.id.next_btn);
        mTitle = findView(R.id.music_title);
        mDesc = findView(R.id.music_desc);

        mBtnPlay.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        findView(R.id.music_info_layout).setOnClickListener(this);
        findView(R.id.music_icon).setOnClickListener(this);
        mAm = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        // Hooks the card into MusicItem, so playback changes reach refreshButton and refreshView
        // without a new bind.
        MusicItem.getInstance(mContext).setUpdateListener(mUpdateListener);
    }

    /**
     * Forwards MusicItem callbacks: status changes redraw only the play button, and metadata
     * changes redraw the content and header.
     */
    private final MusicItem.UpdateListener mUpdateListener = new MusicItem.UpdateListener() {
        @Override
        public void statusUpdate(boolean active) {
            refreshButton(active);
        }

        @Override
        public void MetaDataUpdate(MusicItem.MusicInfo info) {
            refreshView(info);
        }
    };

    /**
     * Stores the state together with the icon, so the next toggle starts from what is shown: true
     * shows the pause drawable, false shows the play drawable.
     */
    public void refreshButton(boolean active) {
        mIsPlaying = active;
        if (active) {
            mBtnPlay.setBackground(mContext.getResources().getDrawable(R.drawable.music_pause));
        } else {
            mBtnPlay.setBackground(mContext.getResources().getDrawable(R.drawable.music_play));
        }
    }

    public void refreshView(MusicItem.MusicInfo info) {
        // An empty title keeps the previous one on screen, while an empty album and artist
        // description hides its view with GONE.
        if (!TextUtils.isEmpty(info.title)) {
            mTitle.setText(info.title);
        }

        String desc = MusicItem.getDecs(info.album, info.artist);
        if (!desc.isEmpty()) {
            mDesc.setVisibility(View.VISIBLE);
            mDesc.setText(desc);
        } else {
            mDesc.setVisibility(View.GONE);
        }

        if (info.artwork != null) {
            mIconView.setImageBitmap(info.artwork);
        } else {
            mIconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.music_album_default));
        }

        // The header is reloaded only when the player package changes. Repeated metadata updates
        // from the same player skip the icon and name lookups, and a switch to another player
        // loads them once. mClass is updated in the same step, so openPlayer always gets a
        // matching package and class.
        if (info.playerPackage != null && info.playerPackage.length() > 0 && !info.playerPackage.equals(mPkgName)) {
            mPkgName = info.playerPackage;
            mClass = info.playerClass;
            mImageDrawable = Util.getAppIcon(mContext, mPkgName);
            mCardIcon.setImageDrawable(mImageDrawable);
            mAppName = Util.getAppName(mContext, mPkgName);
            mCardNameView.setText(mAppName);
        }

        // INVISIBLE still reserves the buttons' space in the layout, unlike GONE.
        if (MusicItem.getInstance(mContext).isShowPlayButton(info.playerPackage)) {
            mBtnPlay.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
        } else {
            mBtnPlay.setVisibility(View.INVISIBLE);
            mBtnNext.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion, String uq, int position) {
        super.bindAsSuggestion(suggestion, uq, position);
        SuggestionExtras extras = suggestion.getExtras();
        String musicTitle = extras.getExtra("title");
        String Desc = extras.getExtra("contentDescription");
        // On this card "type" carries the player package and "uri" carries its activity class
        // name, which openPlayer later combines into an explicit intent.
        String packageName = extras.getExtra("type");
        String packageNamClass = extras.getExtra("uri");
        mPkgName = packageName;
        mClass = packageNamClass;

        // The header is shown and filled only when a package name is given.
        if(!TextUtils.isEmpty(packageName)){
            getHeaderElements();
            mCardHeader.setVisibility(View.VISIBLE);
            setValueByPkgName(packageName);
        }
        mDesc.setVisibility(View.VISIBLE);
        mDesc.setText(Desc);
        mTitle.setText(musicTitle);
        // The play state comes from MusicItem, not from the suggestion.
        mIsPlaying = MusicItem.getInstance(mContext).isMusicPlaying();
        refreshButton(mIsPlaying);
        if(MusicItem.getInstance(mContext).isShowPlayButton(packageName)){
            mBtnPlay.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
        } else {
            mBtnPlay.setVisibility(View.INVISIBLE);
            mBtnNext.setVisibility(View.INVISIBLE);
        }
        Bitmap artwork = MusicItem.getInstance(mContext).getArtWork();
        // The icon is replaced only when MusicItem has artwork; otherwise it keeps what it showed
        // before.
        if(artwork != null){
            mIconView.setImageBitmap(artwork);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_icon:
            case R.id.music_info_layout:
                Analysis.trackOnClickItemEvent(mContext, "card_item_click_music", "6", VIEW_TYPE, "main", "1");
                openPlayer();
                break;
            case R.id.music_btn:
                Analysis.trackOnClickButtonEvent(mContext, "card_item_click_music", "6", VIEW_TYPE, "music_btn");
                sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case R.id.next_btn:
                Analysis.trackOnClickButtonEvent(mContext, "card_item_click_music", "6", VIEW_TYPE, "next_btn");
                sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            default:
                break;
        }
    }

    private void sendMediaKeyEvent(int keyCode) {
        // The state is read before the call. On success, the play/pause key flips the button from
        // it: with playing true, the button changes to the play icon. The next key leaves the
        // button alone. On failure an error toast appears and nothing changes.
        boolean isPlaying = mIsPlaying;
        if (MusicItem.getInstance(mContext).sendMediaKeyEvent(mPkgName, keyCode)) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                refreshButton(!isPlaying);
            }
        } else {
            Toast.makeText(mContext, R.string.music_card_error_str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing for an empty package. FLAG_ACTIVITY_NEW_TASK lets startActivity run from a
     * non-Activity context. Any exception, such as no matching activity, is logged and not
     * rethrown.
     */
    private void openPlayer() {
        try {
            if (!TextUtils.isEmpty(mPkgName)) {
                Intent intent = new Intent();
                if(MIUI_PLAYER_PACKAGE_NAME.equals(mPkgName)) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(MIUI_PLAYER_URI));
                } else {
                    intent.setPackage(mPkgName);
                    intent.setClassName(mPkgName,mClass);

                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            PALog.e(TAG, "Exception" + e.getMessage());
        }
    }

    public static class Factory extends AbstractCardViewFactory {
        public Factory(Context context) {
            super(VIEW_TYPE, MusicCardView.class, R.layout.card_view_music, context);
        }
    }
}
