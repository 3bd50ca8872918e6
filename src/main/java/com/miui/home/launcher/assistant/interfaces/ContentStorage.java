package com.miui.home.launcher.assistant.interfaces;

import android.content.Context;
import android.database.Cursor;

/**
 * Generic interface for content store/retrieve.
 */
public interface ContentStorage {

    /**
     * Queries the storage.
     *
     * @param context the context.
     * @param field the field.
     * @param filter the filter to apply.
     * @return the query cursor.
     */
    public abstract Cursor query(Context context, String field, String filter);
    
    /**
     * Queries the storage.
     * 
     * @param context the context.
     * @param field the field.
     * @param filter the filter to apply
     * @param extra the extra to apply
     */
    public abstract Cursor query(Context context, String field, String filter,
            String extra);

    /**
     * Deletes one element.
     *
     * @param context the context.
     * @param field the field key.
     * @param id the element ID.
     */
    public abstract boolean del(final Context context, final String field,
            final String id);

    
    /**
     * Deletes group elements.
     * @param context the context.
     * @param field the field key.
     * @param filter the filter to apply.
     */
    public abstract boolean delGroup(final Context context,
            final String field, final String filter);

    
    /**
     * Deletes all elements.
     *
     * @param context the context.
     * @param field the field key.
     */
    public abstract boolean delAll(final Context context, final String field);

    /**
     * Inserts an element.
     *
     * @param context the context.
     * @param field the field name.
     * @param id the element ID.
     * @param userId the user ID.
     * @param ts the element timestamp.
     * @param bs the data to insert.
     * @return true if ok false otherwise.
     */
    public abstract boolean insert(final Context context, final String field,
            final String id, final String userId, final long ts, final Object bs);

    /**
     * update an element.
     *
     * @param context the context.
     * @param field the field name.
     * @param id the element ID.
     * @param ts the element timestamp.
     * @param bs the data to insert.
     * @return true if ok false otherwise.
     */
    public abstract boolean update(final Context context, final String field,
            final String id, final long ts, final Object bs);
}
