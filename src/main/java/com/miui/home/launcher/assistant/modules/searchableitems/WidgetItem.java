/*
 * Lists allowed widget providers and hosts their views. queryItem filters the installed providers
 * through InternalWhiteList and records them in mWidgets by short component name. It then drops
 * cached views whose provider is no longer listed, starts a WidgetItemAppWidgetHost when any row
 * exists and tears it down when none do. createWidgetView needs that host and an mWidgets key, so
 * it only works after a queryItem that returned rows. A broadcast receiver turns favourite item
 * counts into a height reported to the UpdateListener.
 */
package com.miui.home.launcher.assistant.modules.searchableitems;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.modules.InternalWhiteList;
import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.ui.view.WidgetItemHostView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WidgetItem implements SearchableItem {

	public static final String SUGGEST_COLUMN_CONTENT_HEIGHT = "height";
	public static final String SUGGEST_COLUMN_PROVIDER = "provider";

	private static final String TAG = "WidgetItem";
	private static final int APPWIDGET_HOST_ID = 0x200;
	private static int mMaxH = 220;
	private static WidgetItem sInstance;
	/**
	 * The field initialisers below read this while the instance is being built, which is why
	 * getInstance assigns it before constructing.
	 */
	private static Context sContext;

	private static String[] mColumnNames = { "_id",
			"type", SUGGEST_COLUMN_PROVIDER,
			SUGGEST_COLUMN_CONTENT_HEIGHT, "timestamp" };

	public static final String FAV_ACTION_ITEM_COUNT = "com.miui.personalassistant.favorite.provider.ITEM_COUNT";

	private ContentStorage mContentStorage;
	private WidgetItemAppWidgetHost mAppWidgetHost;

	private boolean mIsHostListening = false;
	/**
	 * Held weakly so this singleton does not keep the listener alive; once the listener is
	 * collected, it simply stops receiving heights.
	 */
	private WeakReference<UpdateListener> mUpdateListener = null;
	/**
	 * Keyed by ComponentName.toShortString(), rebuilt by each queryItem and cleared when listening
	 * stops; ConcurrentHashMap rejects null keys and values.
	 */
	private Map<String, AppWidgetProviderInfo> mWidgets = new ConcurrentHashMap<String, AppWidgetProviderInfo>();
	private Map<String, View> mWidgetViewMap = new ConcurrentHashMap<String, View>();
	private BroadcastReceiver mFavChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || mUpdateListener == null
					|| mUpdateListener == null) {
				return;
			}
			String action = intent.getAction();
			// More than one favourite item selects the taller height; itemCount 1, or 0 when the
			// extra is absent, keeps mMinFavH.
			int itemCount = intent.getIntExtra("itemCount", 0);
			if (itemCount > 1) {
				mFavItemH = mMaxFavH;
			} else {
				mFavItemH = mMinFavH;
			}
			if (mUpdateListener != null && mUpdateListener.get() != null) {
				mUpdateListener.get().itemCountUpdate(mFavItemH);
			}
		}
	};
	private int mMinFavH = sContext.getResources().getDimensionPixelSize(
			R.dimen.fav_list_min_height);
	private int mMaxFavH = sContext.getResources().getDimensionPixelSize(
			R.dimen.fav_list_max_height);

	/**
	 * Declared after mMinFavH, so it is initialised from the minimum that is already loaded.
	 */
	public int mFavItemH = mMinFavH;

	private WidgetItem() {

	}

	/**
	 * Refreshes sContext with the application context on every call, while the instance itself is
	 * created only once.
	 */
	public synchronized static WidgetItem getInstance(Context ctx) {
		sContext = ctx.getApplicationContext();
		if (sInstance == null) {
			sInstance = new WidgetItem();
		}
		return sInstance;
	}

	public interface UpdateListener {
		void itemCountUpdate(int itemHeight);
	}

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter(FAV_ACTION_ITEM_COUNT);
		sContext.registerReceiver(mFavChangedReceiver, filter);
	}

	/**
	 * Also stops the widget host. Exceptions are swallowed, such as the IllegalArgumentException
	 * that unregisterReceiver throws for a receiver that is not registered.
	 */
	public void unregisterReceiver() {
		try {
			stopWidgetListening();
			sContext.unregisterReceiver(mFavChangedReceiver);
		} catch (Exception e) {
		}

	}

	/**
	 * Host whose views are all WidgetItemHostView instances; stopping it also clears its views.
	 */
	private class WidgetItemAppWidgetHost extends AppWidgetHost {
		public WidgetItemAppWidgetHost(Context context, int hostId) {
			super(context, hostId);
		}

		@Override
		protected WidgetItemHostView onCreateView(Context context,
				int appWidgetId, AppWidgetProviderInfo appWidget) {
			return new WidgetItemHostView(context);
		}

		@Override
		public void stopListening() {
			super.stopListening();
			clearViews();
		}
	}

	public AppWidgetProviderInfo getWidgetInfo(int position) {
		if (position > 0 && position < mWidgets.size()) {
			mWidgets.get(position);
		}
		return null;
	}

	/**
	 * Returns null unless a provider string is given, the host exists and mWidgets has the key.
	 * Each call allocates a new widget id, and the cast holds because onCreateView always creates
	 * a WidgetItemHostView.
	 */
	public WidgetItemHostView createWidgetView(String provider) {
		WidgetItemHostView appWidgetHostView = null;
		if (!TextUtils.isEmpty(provider) && mAppWidgetHost != null) {
			if (mWidgets.containsKey(provider)) {
				int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(sContext);
				appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId,
						mWidgets.get(provider).provider);
				appWidgetHostView = (WidgetItemHostView) mAppWidgetHost
						.createView(sContext, appWidgetId,
								mWidgets.get(provider));
				appWidgetHostView.setPadding();
				PALog.d(TAG, "createWidgeView " + provider);
			}
		}
		return appWidgetHostView;
	}

	/**
	 * Caches one view per provider key; queryItem drops entries whose provider has left the list.
	 */
	public void addWidgetCacheView(String provider, View widget) {
		mWidgetViewMap.put(provider, widget);
	}

	public View getWidgetCacheView(String provider) {
		return mWidgetViewMap.get(provider);
	}

	/**
	 * Ignores position and allocates a fresh id from the host, or returns 0 while no host exists.
	 */
	public int getAppWidgetId(int position) {
		if (mAppWidgetHost != null) {
			return mAppWidgetHost.allocateAppWidgetId();
		}
		return 0;
	}

	@TargetApi(3)
	@Override
	public Cursor queryItem(String queryStr, int maxCount) {
		if (mContentStorage == null) {
			mContentStorage = new AssistantContentStorage(sContext);
		}
		MatrixCursor cursor = null;

		cursor = new MatrixCursor(mColumnNames);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(sContext);
		List<AppWidgetProviderInfo> byPackage = appWidgetManager
				.getInstalledProviders();
		// Cleared before refilling, so a provider that was uninstalled or removed from the white
		// list disappears from mWidgets.
		mWidgets.clear();
		for (AppWidgetProviderInfo widgetProviderInfo : byPackage) {
			if (InternalWhiteList.inWidgetList(widgetProviderInfo.provider)) {
			PALog.i(TAG, "queryItem..."
					+ widgetProviderInfo.provider.getClassName());
			mWidgets.put(widgetProviderInfo.provider.toShortString(), widgetProviderInfo);
			// _id and timestamp are 0, type is the provider's package, provider is the short
			// component name used as the mWidgets key, and height is the provider's minHeight.
			cursor.addRow(new Object[] {
					0,
					widgetProviderInfo.provider.getPackageName(),
					widgetProviderInfo.provider.toShortString(),
					widgetProviderInfo.minHeight, 0 });
			PALog.d(TAG, " add " + widgetProviderInfo.provider.toShortString());
		}
		}
		// Removing through the map while iterating is allowed here, because ConcurrentHashMap
		// iterators are weakly consistent and don't throw ConcurrentModificationException.
		Iterator<String> iter = mWidgetViewMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (!mWidgets.containsKey(key.toString())) {
				mWidgetViewMap.remove(key);
			}
		}

		try {
			// The host is created lazily, and startListening runs once until stopWidgetListening
			// resets mIsHostListening; with no rows, everything is torn down.
			if (cursor != null && cursor.getCount() > 0) {
				if (mAppWidgetHost == null) {
					mAppWidgetHost = new WidgetItemAppWidgetHost(sContext,
							APPWIDGET_HOST_ID);
				}
				if (!mIsHostListening) {
					mAppWidgetHost.startListening();
					mIsHostListening = true;
				}
			} else {
				stopWidgetListening();
			}
		} catch (Exception e) {
			PALog.d(TAG, "e " + e.getMessage());
		}

		return cursor;
	}

	/**
	 * Clears both maps and stops the host. mAppWidgetHost is nulled in finally even if
	 * stopListening throws, so the next queryItem with rows builds a new host.
	 */
	public void stopWidgetListening() {
		try {
			if (mAppWidgetHost != null) {
				mIsHostListening = false;
				mWidgets.clear();
				mWidgetViewMap.clear();
				mAppWidgetHost.stopListening();
				mAppWidgetHost = null;
			}
		} catch (Exception e) {
		} finally {
			mAppWidgetHost = null;
		}
	}

	public void setUpdateListener(UpdateListener listener) {
		mUpdateListener = new WeakReference<UpdateListener>(listener);
	}
}
