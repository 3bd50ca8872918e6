/*
 * Drives the assistant holder screen as a process-wide singleton. onCreate binds it to an
 * AssistHolderView, prepares the view and data, and registers broadcast receivers, which onDestroy
 * later unregisters. Entering or leaving the screen arrives as a broadcast that toggles focus,
 * status-bar mode, page tracking and a delayed service reset. Suggestion loads run through one
 * shared posted runnable, so a burst of requests collapses into a single pass: pick corpora, ask
 * the suggestions provider, then hand the result to the view. Per-card cursor updates are delayed,
 * then rebuilt off the main thread into a single-source result, with at most one task tracked per
 * source id.
 */
package com.miui.home.launcher.assistant.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.miui.home.launcher.assistant.AssistantApplication;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.Analysis;
import com.miui.home.launcher.assistant.modules.AssistantReceiver;
import com.miui.home.launcher.assistant.modules.AssistantSourceResult;
import com.miui.home.launcher.assistant.modules.Config;
import com.miui.home.launcher.assistant.modules.Corpus;
import com.miui.home.launcher.assistant.modules.CorpusRanker;
import com.miui.home.launcher.assistant.modules.CorpusResult;
import com.miui.home.launcher.assistant.modules.DailyGreetingReceiver;
import com.miui.home.launcher.assistant.modules.InternalWhiteList;
import com.miui.home.launcher.assistant.modules.LocationReceiver;
import com.miui.home.launcher.assistant.modules.SearchSettings;
import com.miui.home.launcher.assistant.modules.SingleSourceCorpusResult;
import com.miui.home.launcher.assistant.modules.SourceResult;
import com.miui.home.launcher.assistant.modules.Suggestions;
import com.miui.home.launcher.assistant.modules.SuggestionsProvider;
import com.miui.home.launcher.assistant.modules.UnusualWeatherReceiver;
import com.miui.home.launcher.assistant.modules.UserQuery;
import com.miui.home.launcher.assistant.modules.searchableitems.AgendaItem;
import com.miui.home.launcher.assistant.modules.searchableitems.AppsItem;
import com.miui.home.launcher.assistant.modules.searchableitems.DiDiItem;
import com.miui.home.launcher.assistant.modules.searchableitems.MusicItem;
import com.miui.home.launcher.assistant.modules.searchableitems.WidgetItem;
import com.miui.home.launcher.assistant.ui.view.AssistHolderView;
import com.miui.home.launcher.assistant.ui.view.receiver.FunctionLaunchReceiver;
import com.miui.home.launcher.assistant.ui.widget.GadgetClearView;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.Consumer;
import com.miui.home.launcher.assistant.util.Consumers;
import com.miui.home.launcher.assistant.util.Preference;
import com.miui.home.launcher.assistant.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AssistHolderController {
    private AssistantApplication mApp;

    /**
     * Holds at most one in-flight card update task per source id. A newer update for the same id
     * cancels the older one, whose onCancelled then closes its cursor.
     */
    private ConcurrentHashMap<Integer, AsyncTask> mTasks = new ConcurrentHashMap<>();

    private static final String TAG = "AssistHolderController";
    private AssistHolderView mAssistHolderView;
    private View mAssistLayout;
    /**
     * This field is volatile so that the double-checked locking in getInstance publishes a fully
     * built instance.
     */
    private static volatile AssistHolderController sInstance;
    /**
     * The Handler is built without a looper argument, so it posts to the looper of the thread that
     * first builds the singleton through getInstance.
     */
    private final Handler mHandler = new Handler();

    /**
     * Holds the hasLightBgForStatusBar extra from the last enter broadcast. That value is only
     * applied to the status bar when the screen is left.
     */
    private boolean isStatusBarDark = false;
    private boolean isInMinusScreen;
    /**
     * Stays zero until onResume first runs, and it is only ever assigned there. A nonzero value
     * therefore means the screen has been shown at least once, and it gives trackPageEnd its
     * session start.
     */
    private long mLastScreenViewTime = 0;
    /**
     * Sessions no longer than this many milliseconds are reported by trackPageEnd with an empty
     * card count.
     */
    private final long MIN_SESSION_TIME = 3000;
    private final long DELAY_LOADING_TIME = 0;
    /**
     * Used both to debounce resetAssistService and to delay updateCardAdapter, 500 ms in each
     * case.
     */
    private final long DELAY_RESET_ASSIST_SERVICE = 500;
    /**
     * One shared runnable lets updateSuggestionsBuffered remove a pending run before posting, so
     * repeated requests collapse into one.
     */
    private final Runnable mUpdateSuggestionsTask = new Runnable() {

        @Override
        public void run() {
            updateSuggestions();
        }
    };

    private BroadcastReceiver mPkgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any removed package makes the apps item reset its query time. initBroadcast adds the
            // package data scheme so these broadcasts match at all.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                if (mApp != null) {
                    AppsItem.getInstance(mApp.getAppContext()).resetQueryTime();
                }
            }
        }
    };

    private BroadcastReceiver mHeadSetPluginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) &&
                    intent.hasExtra("state")) {
                // Headset changes refresh suggestions only after the screen has been shown once,
                // and only while no music card exists yet.
                if(mLastScreenViewTime!=0&&
                        !MusicItem.getInstance(mApp.getAppContext()).isCardExsit()) {
                    updateSuggestionsBuffered(0);
                }
            }
        }
    };

    private BroadcastReceiver mMinusScreenViewUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getPackage();
            String action = intent.getAction();
            PALog.i(TAG, "onReceive packageName:" + packageName + ", action:" + action);
            if ("miui.intent.action.MINUS_SCREEN_UPDATE".equals(action)) {
                // True means the screen is being left. A missing extra counts as entering.
                boolean leave = intent.getBooleanExtra("leavePersonalAssistant", false);
                PALog.i(TAG, "leave=" + leave);
                // Leaving closes the page session, restores the saved status-bar state and drops
                // focus. It then applies the dark-mode value remembered from the enter broadcast.
                if(leave) {
                    trackPageEnd();
                    PALog.i(TAG, "go out of minus screen");
                    StatusBarUtil.resetStatusBarColorState(AssistantApplication.getInstance(mApp.getAppContext()).getActivity());
                    mAssistHolderView.setFocusableInTouchMode(false);
                    mAssistHolderView.clearFocus();
                    updateStatusBarColor(isStatusBarDark);
                    isInMinusScreen = false;
                }else {
                    Bundle bundle = intent.getExtras();
                    // A page start is tracked only when isFromSetting is present and false. A
                    // broadcast without the extra, or with it true, starts no new session here.
                    if(bundle != null && bundle.containsKey("isFromSetting") && !intent.getBooleanExtra("isFromSetting",false))
                        trackPageStart();
                    // Restarts the session clock and queues a suggestion refresh before the
                    // analysis state is cleared.
                    AssistHolderController.this.onResume();
                    Analysis.clear();
                    // Only broadcasts carrying hasLightBgForStatusBar switch the controller into
                    // the in-screen state; all other enter broadcasts just refresh.
                    if(bundle != null && bundle.containsKey("hasLightBgForStatusBar")) {
                        // The current status-bar state is saved first so that the leave branch can
                        // restore it.
                        StatusBarUtil.saveStatusBarColorState(AssistantApplication.getInstance(mApp.getAppContext()).getActivity());
                        mAssistHolderView.setFocusableInTouchMode(true);
                        mAssistHolderView.requestFocus();
                        isStatusBarDark = intent.getBooleanExtra("hasLightBgForStatusBar", false);
                        PALog.i(TAG, "137 isStatusBarDark= " + isStatusBarDark);
                        // While inside the screen, dark mode is forced off. The extra's value
                        // waits in isStatusBarDark until the screen is left.
                        updateStatusBarColor(false);
                        PALog.i(TAG, "into minus screen");
                        isInMinusScreen = true;
                        // The service reset is requested only on API 23 and above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            resetAssistService();
                        }
                    }

                }
            }
        }
    };

    private Runnable mResetAssistRunnable = new Runnable() {
        @Override
        public void run() {
            // Any failure to start the service is logged and swallowed, so nothing is thrown out
            // of the main-thread handler.
            try {
                PALog.i(TAG,"reset assist service");
                Intent activateIntent = new Intent("com.miui.personalassistant.RESET_ASSIST_SERVICE");
                activateIntent.setPackage("com.miui.personalassistant");
                mApp.getAppContext().startService(activateIntent);
            } catch (Throwable t) {
                PALog.e(TAG, "unable to start service", t);
            }
        }
    };

    /**
     * Debounced: any pending reset is removed before a new one is posted. Several enter broadcasts
     * within 500 ms therefore start the service once.
     */
    private void resetAssistService() {
        if (mApp != null) {
            mApp.getMainThreadHandler().removeCallbacks(mResetAssistRunnable);
            mApp.getMainThreadHandler().postDelayed(mResetAssistRunnable, DELAY_RESET_ASSIST_SERVICE);
        }
    }

    private BroadcastReceiver mMinusScreenViewOnResumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("miui.intent.action.MINUS_SCREEN_ONRESUME".equals(action)) {
                mAssistHolderView.requestFocus();
                trackPageStart();
            }
        }
    };

    public boolean isInMinusScreen() {
        return isInMinusScreen;
    }

    private void trackPageStart(){
        PALog.i(TAG, "trackPageStart");
        // Analysis is skipped while the key_cta card status is set; trackPageEnd checks the same
        // flag.
        if(!CardStatusUtil.getCardStatus(mApp.getAppContext(), "key_cta")) {
            Analysis.trackPageStart(mApp.getAppContext(),mAssistHolderView.getCardViewCount());
        }
    }

    public void trackPageEnd(){
        PALog.i(TAG, "trackPageEnd");
        // No session has started yet, so there is nothing to end.
        if(mLastScreenViewTime == 0){
            return;
        }
        if (CardStatusUtil.getCardStatus(mApp.getAppContext(), "key_cta")) {
            return;
        }
        // Focusable-in-touch-mode is set only between entering and leaving, so it marks an open
        // session. Example: shown at 10000 ms and left at 12500 ms gives 2500, which is not over
        // 3000, so an empty count is sent. Left at 14000 ms gives 4000, so the card count is sent.
        if(mAssistHolderView.isFocusableInTouchMode()){
            if(System.currentTimeMillis()-mLastScreenViewTime > MIN_SESSION_TIME) {
                Analysis.trackPageEnd(mApp.getAppContext(),String.valueOf(mAssistHolderView.getCardViewCount()));
            }else {
                Analysis.trackPageEnd(mApp.getAppContext(),"");
            }
        }
    }

    private void updateStatusBarColor(boolean darkmode){
        if(mApp != null) {
            PALog.i(TAG, "updateStatusBarColor...darkmode=" + darkmode);
            StatusBarUtil.setMiuiStatusBarDarkMode(AssistantApplication.getInstance(mApp.getAppContext()).getActivity(), darkmode);
        }else {
            PALog.i(TAG, "updateStatusBarColor...mApp=" + mApp);
        }
    }

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists. The
     * inner check stops two racing threads from each creating an instance.
     */
    public static AssistHolderController getInstance() {
        if(sInstance == null) {
            synchronized(AssistHolderController.class) {
                if(sInstance == null) {
                    sInstance = new AssistHolderController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must run before the other members, because it sets mApp and mAssistHolderView, which most
     * methods dereference without null checks. The view is prepared before its data, and receivers
     * are registered last.
     */
    public void onCreate(Context context, AssistHolderView view) {
        PALog.i(TAG, "onCreate");
        mApp = AssistantApplication.getInstance(context);
        mAssistHolderView = view;
        initCommonView(view);
        initAssistView();
        initAssistData();
        initBroadcast();
    }

    public void onResume() {
        // The loading view is shown only on the first resume, while mLastScreenViewTime is still
        // zero.
        if(mAssistHolderView != null && mLastScreenViewTime == 0) {
            mAssistHolderView.initLoadingView();

        }

        mLastScreenViewTime = System.currentTimeMillis();
        updateSuggestionsBuffered();
        Preference.setInt(mApp.getAppContext(), "key_ride", 2);
    }

    public void onDestroy() {
        // All the unregistering sits in one try block. The first exception, for example from a
        // receiver that was never registered, skips every later cleanup step and is only logged.
        try {
            if(mApp != null && mApp.getAppContext() != null) {
                Context context = mApp.getAppContext();
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
                // The update receiver is registered both locally and with the context in
                // initBroadcast, so it is removed from both.
                lbm.unregisterReceiver(mMinusScreenViewUpdateReceiver);
                lbm.unregisterReceiver(mMinusScreenViewOnResumeReceiver);
                context.unregisterReceiver(mMinusScreenViewUpdateReceiver);
                context.unregisterReceiver(mPkgReceiver);
                context.unregisterReceiver(mHeadSetPluginReceiver);
                context.unregisterReceiver(mMinusScreenUpdateCardStatusReceiver);
                MusicItem.getInstance(context).unRegisterRemoteController();
                WidgetItem.getInstance(context).stopWidgetListening();
                AgendaItem.getInstance(context).unregisterListener();
                WidgetItem.getInstance(context).unregisterReceiver();
                LocationReceiver.unRegisterReceiver(context);
                AssistantReceiver.getInstance().unregisterReceiver(context);
                DailyGreetingReceiver.getInstance(context).unRegisterReceiver();
                FunctionLaunchReceiver.getInstance(context).unregisterReceiver();
                GadgetClearView.clearCached();
                UnusualWeatherReceiver.getInstance(context).unRegisterReceiver();
                DiDiItem.getInstance(context).unRegisterReceiver();
            }
        } catch (Exception e) {
            PALog.e(TAG, "onDestroy " + e.getMessage());
        }
    }


    private BroadcastReceiver mMinusScreenUpdateCardStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            PALog.i(TAG, "onReceive..." + intent);
            if (context == null || intent == null)
                return;
            // Delegates to CardStatusUtil, using the application context rather than the
            // receiver's context.
            CardStatusUtil.updateCardStatus(mApp.getAppContext());
        }
    };



    /**
     * Takes a source id and a fresh cursor and posts the rebuild to the main thread after 500 ms.
     * When mApp is null nothing is posted and the cursor is not touched here.
     */
    public void updateCardAdapter(final int id, final Cursor cursor) {
        if (mApp != null) {
            mApp.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTaskExcute(id, cursor);
                }
            }, DELAY_RESET_ASSIST_SERVICE);
        }
    }

    private void updateTaskExcute(final int id, final Cursor ccursor) {
        // Cancelling with interruption lets the older task's onCancelled close its cursor instead
        // of delivering a stale result.
        if (mTasks.containsKey(id)) {
            AsyncTask task = mTasks.get(id);
            task.cancel(true);
            mTasks.remove(id);
        }
        AsyncTask<Void, Void, CorpusResult> task = new AsyncTask<Void, Void, CorpusResult>() {
            @Override
            protected CorpusResult doInBackground(Void... voids) {
                try {
                    // Runs off the main thread and reads the view's current suggestions. If there
                    // are none, null is returned and onPostExecute closes the cursor.
                    Suggestions suggestions = mAssistHolderView.getSuggestions();
                    if (suggestions == null) {
                        return null;
                    }
                    Iterator<CorpusResult> iter = suggestions.getCorpusResults().iterator();
                    while(iter.hasNext()) {
                        CorpusResult corpusResult = iter.next();
                        if(corpusResult == null) {
                            continue;
                        }
                        // Only the first corpus result whose source id matches is rebuilt. It
                        // keeps that result's source, query, style and latency but uses the new
                        // cursor; with no match the task returns null.
                        if(corpusResult.getSuggestionSource().getId() == id) {
                            SourceResult sourceResult = new AssistantSourceResult(corpusResult.getSuggestionSource(),corpusResult.getUserQuery(),ccursor,corpusResult.getStyleName());
                            CorpusResult result = new SingleSourceCorpusResult(corpusResult.getCorpus(),sourceResult.getUserQuery(),sourceResult, corpusResult.getLatency());
                            return result;
                        }
                    }
                } catch (Exception e) {
                    PALog.e(TAG, "Exception", e);
                }
                return null;

            }

            @Override
            protected void onPostExecute(CorpusResult c) {
                // A built result passes the cursor on to the view's adapter; otherwise the cursor
                // is closed here.
                if (c != null) {
                    mAssistHolderView.updateCardAdapter(c);
                } else if (ccursor != null) {
                    ccursor.close();
                }
                mTasks.remove(id);
            }

            @Override
            protected void onCancelled(CorpusResult c) {
                if (ccursor != null) {
                    ccursor.close();
                }
            }

        };
        // The task is stored before execute so that a later call for the same id can find and
        // cancel it.
        mTasks.put(id, task);
        task.execute();
    }


    public void updateSuggestionsBuffered() {
        updateSuggestionsBuffered(0);
    }

    /**
     * Any pending run is removed first. A zero or negative delay then posts at once, and a
     * positive one restarts the wait, so at most one refresh stays queued.
     */
    public void updateSuggestionsBuffered(long delayMillis) {
        mHandler.removeCallbacks(mUpdateSuggestionsTask);
        if (delayMillis > 0) {
            mHandler.postDelayed(mUpdateSuggestionsTask, delayMillis);
        } else {
            mHandler.post(mUpdateSuggestionsTask);
        }
    }

    /**
     * Final step of a refresh: fetch suggestions for the query over the chosen corpora and hand
     * them to the view.
     */
    protected void updateSuggestions(
            UserQuery query, List<Corpus> corporaToQuery) {
        SuggestionsProvider provider = getSuggestionsProvider();
        Suggestions suggestions = provider.getSuggestions(query, corporaToQuery);

        showSuggestions(suggestions);
    }

    protected void showSuggestions(Suggestions suggestions) {
        mAssistHolderView.setSuggestions(suggestions);
    }

    protected UserQuery getQuery() {
        // Every refresh uses this same fixed query text.
        UserQuery query = new UserQuery("testAssistant");
        return query;
    }

    protected SearchSettings getSettings() {
        return mApp.getSettings();
    }

    protected Corpus getSearchCorpus() {
        return mAssistHolderView.getCorpus();
    }


    private void initBroadcast() {
        if (mApp != null && mApp.getAppContext() != null) {
            final Context context = mApp.getAppContext();
            IntentFilter filter;
            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            filter.addDataScheme("package");
            context.registerReceiver(mPkgReceiver, filter);
            context.registerReceiver(mHeadSetPluginReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            // register receiver within the app
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            // The same update receiver is also registered with the context below. Enter and leave
            // handling therefore runs for broadcasts sent inside this app and from other apps.
            lbm.registerReceiver(mMinusScreenViewUpdateReceiver,
                    new IntentFilter("miui.intent.action.MINUS_SCREEN_UPDATE"));
            lbm.registerReceiver(mMinusScreenViewOnResumeReceiver,
                    new IntentFilter("miui.intent.action.MINUS_SCREEN_ONRESUME"));

            // register receiver between apps
            context.registerReceiver(mMinusScreenViewUpdateReceiver,
                    new IntentFilter("miui.intent.action.MINUS_SCREEN_UPDATE"));

            context.registerReceiver(mMinusScreenUpdateCardStatusReceiver,
                    new IntentFilter("miui.intent.action.MINUS_SCREEN_UPDATE_CARD_STATUS"));
        }
    }

    private void updateSuggestions() {
        // The white-list show map is cleared before each refresh.
        InternalWhiteList.cleanShowMap();
        final UserQuery query = getQuery();
        final Consumer<List<Corpus>> finisher = new Consumer<List<Corpus>>() {
            @Override
            public boolean consume(List<Corpus> corporaToQuery) {
                updateSuggestions(query, corporaToQuery);
                return true;
            }
        };
        // Pending source tasks from an earlier refresh are cancelled, so their results do not
        // arrive after this one.
        mApp.getSourceTaskExecutor().cancelPendingTasks();
        // The finisher runs the query once the corpora are known, which may happen later on
        // mHandler.
        getCorporaToQuery(finisher);
    }

    private Config getConfig() {
        return mApp.getConfig();
    }

    private Corpus getCorpus() {
        return mAssistHolderView.getCorpus();
    }

    private CorpusRanker getCorpusRanker() {
        return AssistantApplication.getInstance(mApp.getAppContext()).getCorpusRanker();
    }

    private void getCorporaToQuery(
            Consumer<List<Corpus>> consumer) {
        // With no corpus on the view, all corpora are ranked asynchronously and delivered back on
        // mHandler. Otherwise the consumer runs at once with a list holding the view's corpus, or
        // an empty list if getSearchCorpus returns null.
        Corpus corpus = getCorpus();
        if (corpus == null) {
            getCorpusRanker().getCorporaInAll(Consumers.createAsyncConsumer(mHandler, consumer));
        } else {
            List<Corpus> list = new ArrayList<>();
            Corpus corpus2 = getSearchCorpus();
            if (corpus2 != null) {
                list.add(corpus2);
            }
            consumer.consume(list);
        }
    }

    private void initCommonView(AssistHolderView assistHolderView) {
        mAssistLayout = assistHolderView.findViewById(R.id.assist_content);
    }

    private void initAssistView() {
        mAssistLayout.setVisibility(View.VISIBLE);
    }

    private void initAssistData() {
        PALog.i(TAG, "initAssistData sendUpdateCardStatusBroadcast");
        mAssistHolderView.initData();
        // Loads the view's data first, then broadcasts a request for the card statuses to be
        // updated.
        CardStatusUtil.sendUpdateCardStatusBroadcast(mApp.getAppContext());
    }

    private SuggestionsProvider getSuggestionsProvider() {
        return mApp.getSuggestionsProvider();
    }


}
