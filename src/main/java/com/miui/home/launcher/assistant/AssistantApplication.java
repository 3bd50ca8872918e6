/*
 * Holds one instance per process, which the screen's parts reach through getInstance. Each getter
 * builds its object on the first call, under the instance lock, and returns that same object
 * afterwards. The pieces depend on each other: the ranker is built over getCorpora, and the
 * suggestions provider receives the source executor plus the main-thread handler for posting
 * results. onDestroy closes the executor and clears the static field, so the next caller starts
 * from an empty instance; references kept from before still point to the old one.
 */
package com.miui.home.launcher.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.miui.home.launcher.assistant.interfaces.CardViewManager;
import com.miui.home.launcher.assistant.modules.Config;
import com.miui.home.launcher.assistant.modules.Corpora;
import com.miui.home.launcher.assistant.modules.CorpusRanker;
import com.miui.home.launcher.assistant.modules.SearchSettings;
import com.miui.home.launcher.assistant.modules.SuggestionsProvider;
import com.miui.home.launcher.assistant.util.Factory;
import com.miui.home.launcher.assistant.util.NamedTaskExecutor;
import com.miui.home.launcher.assistant.util.PerNameExecutor;
import com.miui.home.launcher.assistant.util.SingleThreadNamedTaskExecutor;

/**
 * Process-wide state of the assistant screen, which runs inside the host's process: contexts,
 * main-thread handler and the card pipeline objects, each built on first use. onDestroy drops it
 * all, so the next inflate builds it again.
 */
public class AssistantApplication {
    private static AssistantApplication sInstance;

    private final Context mAppContext;
    private Activity mActivity;
    /**
     * Tied to the main looper from construction, whatever thread first calls getInstance.
     */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private Config mConfig;
    private SearchSettings mSettings;
    private Corpora mCorpora;
    private CorpusRanker mCorpusRanker;
    private SuggestionsProvider mSuggestionsProvider;
    private NamedTaskExecutor mSourceTaskExecutor;
    private CardViewManager mCardViewManager;

    private AssistantApplication(Context context) {
        // Only the application context is kept in this field; the Activity is held separately in
        // mActivity.
        mAppContext = context.getApplicationContext();
    }

    /**
     * The shared instance. An Activity found behind {@code context} becomes the host Activity; an
     * application context leaves the stored one in place.
     */
    public static synchronized AssistantApplication getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AssistantApplication(context);
        }
        // This runs on every call, so the Activity passed in last replaces the previous one.
        Activity activity = findActivity(context);
        if (activity != null) {
            sInstance.mActivity = activity;
        }
        return sInstance;
    }

    private static Activity findActivity(Context context) {
        // Unwraps chains of wrappers, such as a theme wrapper around an Activity, and returns null
        // once it reaches a base context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Closes the source task executor and drops the instance.
     */
    public static synchronized void onDestroy() {
        // Nothing is closed when no instance exists or its executor was never built.
        if (sInstance != null && sInstance.mSourceTaskExecutor != null) {
            sInstance.mSourceTaskExecutor.close();
        }
        // The next getInstance builds a new instance, and its getters rebuild every piece on
        // demand.
        sInstance = null;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * The host Activity, or null when none was seen.
     */
    public Activity getActivity() {
        return mActivity;
    }

    public Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    /**
     * The getters synchronize on the instance, so two threads cannot build two copies of one
     * piece.
     */
    public synchronized Config getConfig() {
        if (mConfig == null) {
            mConfig = new Config();
        }
        return mConfig;
    }

    public synchronized SearchSettings getSettings() {
        if (mSettings == null) {
            mSettings = new SearchSettings();
        }
        return mSettings;
    }

    public synchronized Corpora getCorpora() {
        if (mCorpora == null) {
            mCorpora = new Corpora(mAppContext);
        }
        return mCorpora;
    }

    public synchronized CorpusRanker getCorpusRanker() {
        if (mCorpusRanker == null) {
            // Going through getCorpora means the ranker and other callers share one Corpora.
            mCorpusRanker = new CorpusRanker(getCorpora());
        }
        return mCorpusRanker;
    }

    /**
     * Runs the per-source query tasks: tasks of one name in order on their own thread.
     */
    public synchronized NamedTaskExecutor getSourceTaskExecutor() {
        if (mSourceTaskExecutor == null) {
            mSourceTaskExecutor = new PerNameExecutor(new Factory<NamedTaskExecutor>() {
                @Override
                public NamedTaskExecutor create() {
                    return new SingleThreadNamedTaskExecutor();
                }
            });
        }
        return mSourceTaskExecutor;
    }

    public synchronized SuggestionsProvider getSuggestionsProvider() {
        if (mSuggestionsProvider == null) {
            // Builds the executor first if needed; the handler lets the provider post results onto
            // the main thread.
            mSuggestionsProvider = new SuggestionsProvider(getSourceTaskExecutor(), mMainThreadHandler);
        }
        return mSuggestionsProvider;
    }

    /**
     * Built on first use: its constructor registers the card receivers.
     */
    public synchronized CardViewManager getCardViewManager() {
        if (mCardViewManager == null) {
            // Fully qualified because the interface and this implementation share the simple name
            // CardViewManager.
            mCardViewManager = new com.miui.home.launcher.assistant.ui.view.factory.CardViewManager(mAppContext);
        }
        return mCardViewManager;
    }
}
