package com.miui.home.launcher.assistant.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.interfaces.ContentStorage;
import com.miui.home.launcher.assistant.util.CryptUtil;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;

public class AssistantContentStorage implements ContentStorage {
    private static final String TAG = "module.AssistantContentStorage";

    public static final String STORAGE_SCHEME = "content";
    public static final String STORAGE_AUTHORITY = "miui_personalassistant";
    public static final Uri CONTENT_URI = Uri.parse("content://miui_personalassistant");

    public static final String DATA_TABLE_NAME = "data";
    public static final Uri DATA_TABLE_CONTENTURI = Uri.withAppendedPath(CONTENT_URI, DATA_TABLE_NAME);
    public static final String DATA_COLUMN_PACKAGE = "package";
    public static final String DATA_COLUMN_UNIQUE_ID = "unique_id";
    public static final String DATA_COLUMN_GROUP_ID = "group_id";
    public static final String DATA_COLUMN_TIMESTAMP = "timestamp";
    public static final String DATA_COLUMN_DATA = "data";
    public static final String PACKAGE = "package";
    /**
     * Match code that sURIMatcher returns for all three data URI shapes registered in
     * buildUriMatcher.
     */
    public static final int DATA = 102;
    private static final UriMatcher sURIMatcher = buildUriMatcher();
    /**
     * Timestamp of the row last decoded by getDbData, which setDbData reuses as both the key part
     * and the stored timestamp. It stays 0 until a row is read, and at 0 setDbData does not write.
     * Being static, it is shared by all callers.
     */
    public static long mTime = 0;

    /**
     * Static, so one lock covers every instance in the process. Queries take the read lock and
     * writes take the write lock, and each is released in finally even when the resolver throws.
     */
    private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private Context mContext;

    public AssistantContentStorage(Context context) {
        mContext = context;
    }

    @Override
    public Cursor query(Context context, String packageName, String sortOrder) {
        Cursor cursor = null;
        if (TextUtils.isEmpty(packageName) || null == context) {
            return cursor;
        }

        final String[] projection = new String[]{DATA_COLUMN_DATA, DATA_COLUMN_UNIQUE_ID, DATA_COLUMN_TIMESTAMP};
        final String selection = DATA_COLUMN_PACKAGE + "=?";
        final String[] selectionArgs = new String[]{packageName};
        lock.readLock().lock();
        try {
            cursor = context.getContentResolver().query(DATA_TABLE_CONTENTURI, projection, selection, selectionArgs, sortOrder);
        } catch (IllegalArgumentException e) {
            PALog.e(TAG, "IllegalArgumentException " + e);
        } finally {
            lock.readLock().unlock();
        }
        return cursor;
    }

    @Override
    public Cursor query(Context context, String packageName, String groupId, String sortOrder) {
        Cursor cursor = null;
        if (TextUtils.isEmpty(packageName) || null == context || TextUtils.isEmpty(groupId)) {
            return cursor;
        }
        final String[] projection = new String[]{DATA_COLUMN_DATA, DATA_COLUMN_UNIQUE_ID, DATA_COLUMN_TIMESTAMP};
        final String selection = DATA_COLUMN_PACKAGE + "=?" + " and " + DATA_COLUMN_GROUP_ID + "=?";
        final String[] selectionArgs = new String[]{packageName, groupId};
        lock.readLock().lock();
        try {
            cursor = context.getContentResolver().query(DATA_TABLE_CONTENTURI, projection, selection, selectionArgs, sortOrder);
        } catch (IllegalArgumentException e) {
            PALog.e(TAG, "IllegalArgumentException " + e);
        } finally {
            lock.readLock().unlock();
        }
        return cursor;
    }

    @Override
    public boolean insert(Context context, String packageName, String uniqueId, String groupId, long stamp, Object data) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(uniqueId) || null == data || null == context) {
            return false;
        }

        String where = DATA_COLUMN_PACKAGE + " = ? and " + DATA_COLUMN_UNIQUE_ID + " = ?";
        String[] whereArgs = new String[]{packageName, uniqueId};
        Cursor cursor = null;
        lock.readLock().lock();
        try {
            cursor = context.getContentResolver().query(DATA_TABLE_CONTENTURI, new String[]{DATA_COLUMN_DATA}, where, whereArgs, null);
        } catch (Exception e) {
            PALog.e(TAG, "Exception " + e);
        } finally {
            lock.readLock().unlock();
        }
        // If the lookup threw, cursor stays null and the code falls through to a fresh insert.
        if (null != cursor) {
            int count = cursor.getCount();
            cursor.close();
            if (0 != count) {
                return update(context, packageName, uniqueId, stamp, data);
            }
        }

        // The key is the timestamp followed by the last three characters of the package name
        String dataStr = (String) data;
        // Example: package com.example.app with stamp 12345 gives suffix app and key 12345app.
        String appendStr = packageName.substring(packageName.length() - 3);
        String enData = CryptUtil.encrypt(dataStr, String.valueOf(stamp) + appendStr);
        ContentValues cv = new ContentValues();
        cv.put(DATA_COLUMN_PACKAGE, packageName);
        cv.put(DATA_COLUMN_UNIQUE_ID, uniqueId);
        cv.put(DATA_COLUMN_GROUP_ID, groupId);
        cv.put(DATA_COLUMN_TIMESTAMP, stamp);
        cv.put(DATA_COLUMN_DATA, enData);
        Uri uri = null;
        lock.writeLock().lock();
        try {
            uri = context.getContentResolver().insert(DATA_TABLE_CONTENTURI, cv);
        } catch (IllegalArgumentException e) {
            PALog.e(TAG, "IllegalArgumentException " + e);
        } finally {
            lock.writeLock().unlock();
        }
        PALog.d(TAG, "insert " + packageName + " " + uniqueId + " " + stamp + " " + uri);
        return null != uri;
    }

    @Override
    public boolean update(Context context, String packageName, String uniqueId, long stamp, Object data) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(uniqueId) || null == data || null == context) {
            return false;
        }

        String dataStr = (String) data;
        String appendStr = packageName.substring(packageName.length() - 3);
        String enData = CryptUtil.encrypt(dataStr, String.valueOf(stamp) + appendStr);

        ContentValues cv = new ContentValues();
        cv.put(DATA_COLUMN_DATA, enData);
        cv.put(DATA_COLUMN_TIMESTAMP, stamp);
        String where = DATA_COLUMN_PACKAGE + " = ? and " + DATA_COLUMN_UNIQUE_ID + " = ?";
        String[] whereArgs = new String[]{packageName, uniqueId};

        int res = -1;
        lock.writeLock().lock();
        try {
            res = context.getContentResolver().update(DATA_TABLE_CONTENTURI, cv, where, whereArgs);
        } catch (IllegalArgumentException e) {
            PALog.e(TAG, "IllegalArgumentException " + e);
        } finally {
            lock.writeLock().unlock();
        }
        PALog.d(TAG, "update " + packageName + " " + uniqueId + " " + stamp + " " + res);
        return res != -1;
    }

    @Override
    public boolean del(Context context, String packageName, String uniqueId) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(uniqueId) || null == context) {
            return false;
        }

        String where = DATA_COLUMN_PACKAGE + " = ? and " + DATA_COLUMN_UNIQUE_ID + " = ?";
        String[] whereArgs = new String[]{packageName, uniqueId};

        int res = -1;
        lock.writeLock().lock();
        try {
            res = context.getContentResolver().delete(DATA_TABLE_CONTENTURI, where, whereArgs);
        } catch (IllegalArgumentException e) {
            PALog.e(TAG, "IllegalArgumentException " + e);
        } finally {
            lock.writeLock().unlock();
        }
        PALog.d(TAG, "del " + packageName + " " + uniqueId + " " + res);
        return res != -1;
    }

    @Override
    public boolean delAll(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || null == context) {
            return false;
        }
        String where = DATA_COLUMN_PACKAGE + " = ?";
        String[] whereArgs = new String[]{packageName};
        int res = -1;
        lock.writeLock().lock();
        try {
            res = context.getContentResolver().delete(DATA_TABLE_CONTENTURI, where, whereArgs);
        } catch (IllegalArgumentException e) {
            PALog.e(TAG, "IllegalArgumentException " + e);
        } finally {
            lock.writeLock().unlock();
        }
        PALog.d(TAG, "delAll " + packageName + " " + res);
        return res != -1;
    }

    @Override
    public boolean delGroup(Context context, String packageName, String groupID) {
        PALog.d(TAG, "delGroup..." + packageName);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(groupID) || null == context) {
            return false;
        }
        String where = DATA_COLUMN_PACKAGE + " = ? and " + DATA_COLUMN_GROUP_ID + " = ?";
        String[] whereArgs = new String[]{packageName, groupID};
        int res = -1;
        lock.writeLock().lock();
        try {
            res = context.getContentResolver().delete(DATA_TABLE_CONTENTURI, where, whereArgs);
        } catch (IllegalArgumentException e) {
            PALog.e(TAG, "IllegalArgumentException " + e);
        } finally {
            lock.writeLock().unlock();
        }
        return res != -1;
    }

    /**
     * Maps data, data/<segment> and data/package/<segment> under the miui_personalassistant
     * authority to the single code DATA. Any other URI gives NO_MATCH.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(STORAGE_AUTHORITY, DATA_TABLE_NAME + "/" + PACKAGE + "/*", DATA);
        matcher.addURI(STORAGE_AUTHORITY, DATA_TABLE_NAME + "/*", DATA);
        matcher.addURI(STORAGE_AUTHORITY, DATA_TABLE_NAME, DATA);
        return matcher;
    }

    /**
     * Reads the first row for packageName straight from the database, decrypts its data with the
     * timestamp plus the last three package characters, and parses the result as a JSON array.
     * Returns null when no row exists, data is empty, decryption throws or yields empty text, or
     * the JSON is invalid. It also records the row's timestamp in mTime for setDbData.
     */
    public static JSONArray getDbData(SQLiteDatabase db, String packageName) {
        JSONArray data = null;
        String sql = "SELECT * FROM data WHERE package = ? ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{packageName});
        } catch (IllegalStateException e) {
            PALog.e(TAG, "IllegalStateException", e);
        } catch (RuntimeException e) {
            PALog.e(TAG, "RuntimeException", e);
        }
        // Only the first matching row is used; any other rows for the same package are ignored.
        if (null != cursor && cursor.moveToFirst()) {
            String dbData = cursor.getString(cursor.getColumnIndex("data"));
            if (TextUtils.isEmpty(dbData)) {
                closeCursor(cursor);
                return data;
            }
            String appendStr = packageName.substring(packageName.length() - 3);
            // Set before decrypting, so mTime changes even when decryption or parsing then fails.
            mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));

            String deStr = null;
            try {
                deStr = CryptUtil.decrypt(dbData, String.valueOf(mTime) + appendStr);
            } catch (IllegalArgumentException e) {
                PALog.e(TAG, "IllegalArgumentException", e);
            }
            if (TextUtils.isEmpty(deStr)) {
                closeCursor(cursor);
                return data;
            }
            try {
                data = new JSONArray(deStr);
            } catch (JSONException e) {
                PALog.e(TAG, "JSONException", e);
            }
            closeCursor(cursor);
            return data;
        }
        closeCursor(cursor);
        return data;
    }

    public static void setDbData(SQLiteDatabase db, String strData, String packageName) {
        // mTime comes from the last getDbData call, so the row is re-encrypted with the same key
        // and timestamp it was read with. With mTime at 0 nothing is written.
        if (mTime > 0) {
            String appendStr = packageName.substring(packageName.length() - 3);
            String enData = CryptUtil.encrypt(strData, String.valueOf(mTime) + appendStr);

            String sql = "UPDATE data SET data = ?, timestamp = ? WHERE package = ? ";
            // Updates every row of packageName, not just the one getDbData read.
            db.execSQL(sql, new Object[]{enData, mTime, packageName});
        }
    }

    private static void closeCursor(Cursor c) {
        if (null != c) {
            c.close();
        }
    }
}
