/*
 * Adapts one SourceResult into a CorpusResult: moving through rows, reading row data and closing
 * all go straight to the wrapped result, while the corpus and the latency given at construction
 * are held beside it. The user query is passed to the parent wrapper.
 */
package com.miui.home.launcher.assistant.modules;

/**
 * The result of a corpus made of one source: the source's rows plus the corpus and the latency.
 */
public class SingleSourceCorpusResult extends AbstractSuggestionCursorWrapper implements CorpusResult {
    private final Corpus mCorpus;
    private final SourceResult mResult;
    private final long mLatency;

    public SingleSourceCorpusResult(Corpus corpus, UserQuery userQuery, SourceResult result, long latency) {
        super(userQuery);
        mCorpus = corpus;
        mResult = result;
        mLatency = latency;
    }

    @Override
    public Corpus getCorpus() {
        return mCorpus;
    }

    @Override
    public long getLatency() {
        return mLatency;
    }

    @Override
    public int getCount() {
        // Count and position belong to the wrapped result, so moving this wrapper also moves the
        // cursor of anyone else holding mResult.
        return mResult.getCount();
    }

    @Override
    public boolean moveTo(int pos) {
        return mResult.moveTo(pos);
    }

    @Override
    public boolean moveToNext() {
        return mResult.moveToNext();
    }

    @Override
    public Source getSuggestionSource() {
        return mResult.getSuggestionSource();
    }

    @Override
    public SuggestionExtras getExtras() {
        return mResult.getExtras();
    }

    @Override
    public String getStyleName() {
        return mResult.getStyleName();
    }

    @Override
    public void close() {
        // Suggestions calls this when a round is closed or when this result is replaced by another
        // from the same source.
        mResult.close();
    }
}
