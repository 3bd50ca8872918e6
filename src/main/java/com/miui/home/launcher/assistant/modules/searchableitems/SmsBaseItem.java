package com.miui.home.launcher.assistant.modules.searchableitems;

import android.database.Cursor;

/**
 * Base for SMS items whose queries also need the matched card URI code.
 */
public abstract class SmsBaseItem implements SearchableItem {

    /**
     * The two-argument form always returns null; callers must use the variant taking searchType.
     */
    @Override
    public Cursor queryItem(String searchKey, int limit) {
        return null;
    }

    public abstract Cursor queryItem(String searchKey, int limit, int searchType);
}
