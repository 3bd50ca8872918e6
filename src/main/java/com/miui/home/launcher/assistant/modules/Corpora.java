/*
 * Reads assistant_info once per instance and builds a Source and a Corpus for each entry. They are
 * kept in XML order in a LinkedHashMap keyed by name; a repeated name replaces the value but keeps
 * the first entry's position. URI registration is guarded by a static flag under the class lock,
 * so it runs once per process even when onDestroy lets a new Corpora be built. Sources that only a
 * later Corpora knows are never added to the matcher.
 */
package com.miui.home.launcher.assistant.modules;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.provider.AssistantUriMatcher;
import com.miui.home.launcher.assistant.util.XmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;

/**
 * All card corpora, one per &lt;info&gt; of R.xml.assistant_info, by name. The first build also
 * registers each source's URI with the provider's matcher, the source id being the match code.
 */
public class Corpora {
    private static boolean sUrisRegistered;

    private final LinkedHashMap<String, Corpus> mCorpora = new LinkedHashMap<String, Corpus>();

    public Corpora(Context context) {
        XmlResourceParser parser = context.getResources().getXml(R.xml.assistant_info);
        try {
            for (AssistantInfo info : XmlParser.getAssistantInfoList(parser)) {
                mCorpora.put(info.getName(), new Corpus(new Source(context, info)));
            }
        } finally {
            // The parser is closed even if parsing throws.
            parser.close();
        }
        registerUris();
    }

    private void registerUris() {
        synchronized (Corpora.class) {
            if (sUrisRegistered) {
                return;
            }
            AssistantUriMatcher matcher = AssistantUriMatcher.getInstance();
            for (Corpus corpus : mCorpora.values()) {
                Source source = corpus.getSource();
                matcher.addURI(source.getSuggestAuthority(), source.getSuggestPath(), source.getId());
            }
            sUrisRegistered = true;
        }
    }

    /**
     * The corpus of that name, or null.
     */
    public Corpus getCorpus(String name) {
        return mCorpora.get(name);
    }

    public List<Corpus> getAllCorpora() {
        // Returns a copy, so callers such as CorpusRanker can sort it without reordering the map.
        return new ArrayList<Corpus>(mCorpora.values());
    }
}
