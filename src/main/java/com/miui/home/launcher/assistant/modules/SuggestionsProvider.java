/*
 * Sends one query to every corpus and gathers the answers into one Suggestions object. Each corpus
 * runs as a NamedTask on the executor, and its result goes through an async consumer that posts it
 * to the main thread handler, where addCorpusResult stores it and notifies observers. The
 * Suggestions expects corpora.size() results, so isDone becomes true only after every task has
 * answered.
 */
package com.miui.home.launcher.assistant.modules;

import android.os.Handler;

import com.miui.home.launcher.assistant.util.Consumer;
import com.miui.home.launcher.assistant.util.Consumers;
import com.miui.home.launcher.assistant.util.NamedTask;
import com.miui.home.launcher.assistant.util.NamedTaskExecutor;

import java.util.List;

/**
 * Starts one query round: each corpus is asked on the source task executor (tasks named after
 * the corpus) and its result is added to the Suggestions on the main thread.
 */
public class SuggestionsProvider {
    private final NamedTaskExecutor mExecutor;
    private final Handler mMainThreadHandler;

    public SuggestionsProvider(NamedTaskExecutor executor, Handler mainThreadHandler) {
        mExecutor = executor;
        mMainThreadHandler = mainThreadHandler;
    }

    /**
     * Returns at once; the results arrive later.
     */
    public Suggestions getSuggestions(final UserQuery query, List<Corpus> corpora) {
        // An empty corpus list gives a round that is already done, and no task is started.
        final Suggestions suggestions = new Suggestions(corpora.size());
        final Consumer<CorpusResult> receiver = Consumers.createAsyncConsumer(mMainThreadHandler,
                new Consumer<CorpusResult>() {
                    @Override
                    public boolean consume(CorpusResult result) {
                        suggestions.addCorpusResult(result);
                        return true;
                    }
                });
        for (final Corpus corpus : corpora) {
            mExecutor.execute(new NamedTask() {
                @Override
                public String getName() {
                    return corpus.getName();
                }

                @Override
                public void run() {
                    // corpus.getSuggestions runs on the executor thread; only the add to
                    // suggestions runs on the main thread.
                    receiver.consume(corpus.getSuggestions(query));
                }
            });
        }
        return suggestions;
    }
}
