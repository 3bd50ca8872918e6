/*
 * Sorts a fresh copy of all corpora by source weight and passes the list straight to the consumer,
 * with no threading and no caching.
 */
package com.miui.home.launcher.assistant.modules;

import com.miui.home.launcher.assistant.util.Consumer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the corpora to query by source weight, lowest first (the order of the card list), so
 * the cards at the top are asked first.
 */
public class CorpusRanker {
    private final Corpora mCorpora;

    public CorpusRanker(Corpora corpora) {
        mCorpora = corpora;
    }

    /**
     * Hands every corpus, ranked, to the consumer on the calling thread.
     */
    public void getCorporaInAll(Consumer<List<Corpus>> consumer) {
        List<Corpus> corpora = mCorpora.getAllCorpora();
        Collections.sort(corpora, new Comparator<Corpus>() {
            @Override
            public int compare(Corpus c1, Corpus c2) {
                int w1 = c1.getSource().getWeight();
                int w2 = c2.getSource().getWeight();
                // A three-way compare avoids the overflow that subtracting weights could cause.
                // The sort is stable, so equal weights keep the XML order: weights 3, 1, 3 give
                // the 1 first, then the two 3s in their original order.
                return w1 < w2 ? -1 : (w1 == w2 ? 0 : 1);
            }
        });
        consumer.consume(corpora);
    }
}
