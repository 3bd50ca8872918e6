package com.miui.home.launcher.assistant.modules.searchableitems;

import android.database.Cursor;

public interface SearchableItem {
    /**
     * Suggest column contains a JSON string describing a search card.
     */
    String SUGGEST_COLUMN_CONTENT_JSON = "json";
    String SUGGEST_COLUMN_CONTENT_TYPE = "contentType";
    /**
     * Suggestion column. Description text of this suggestion.
     * <p>
     * TYPE: TEXT
     * <p>
     */
    String SUGGEST_COLUMN_CONTENT_DESC = "contentDescription";
    /**
     * Suggest column. Target of this suggestion.
     * <p>
     * TYPE: TEXT
     * <p>
     */
    String SUGGEST_COLUMN_CONTENT_URI = "uri";

    /**
     * Suggest column. Target of the "more" page of this suggestion.
     */
    String SUGGEST_COLUMN_CONTENT_MOREURI = "moreUri";

    String SUGGEST_COLUMN_CONTENT_URI2 = "uri2";

    /**
     * An image that will be displayed next to the suggestion.
     */
    String SUGGEST_COLUMN_CONTENT_ICON = "icon";

    /**
     * Timestamp Column, used for sorting.
     * <p>
     * TYPE: Long
     * <p>
     */
    String SUGGEST_COLUMN_CONTENT_TIMESTAMP = "timestamp";

    /**
     * Expiration Time Column.
     * <p>
     * TYPE: Long
     * <p>
     */
    String SUGGEST_COLUMN_CONTENT_EXPIRATION_TIME = "expirationTime";


    /**
     * Extra Column - JSON String with extras.
     * <p>
     * TYPE: TEXT
     * <p>
     */
    String SUGGEST_COLUMN_CONTENT_EXTRA_JSON = "extrasJson";

    String SUGGEST_COLUMN_GUIDE = "guide";

    String SUGGEST_COLUMN_TITLE = "title";

    String SUGGEST_COLUMN_TYPE = "type";

    String SUGGEST_COLUMN_UPDATETIME = "updateTime";

    String SUGGEST_COLUMN_TRAFFICREMIND = "trafficRemind";
    String SUGGEST_COLUMN_LASTMESSAGETIME = "lastMessageTime";

    /**
     * Recharge
     */
    String RECHARGE_MONTH_USED = "monthUsed";
    String RECHARGE_DAY_USED = "dayUsed";
    String RECHARGE_MONTH_LEFT = "monthLeft";

    /**
     * Columns of a guide row.
     */
    String[] mColumnGuide = new String[]{
            "_id", SUGGEST_COLUMN_GUIDE, SUGGEST_COLUMN_TITLE, SUGGEST_COLUMN_CONTENT_DESC
    };

    /**
     * Implementations may return null, for example a null key, or the two-argument SMS variant.
     */
    public Cursor queryItem(String searchKey, int limit);
}
