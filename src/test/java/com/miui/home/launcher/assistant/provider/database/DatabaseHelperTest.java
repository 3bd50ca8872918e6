/*
 * Writes an older version's database file by hand, then opens it through the DatabaseHelper
 * instance so the upgrade runs. It checks the rewritten shortcut list, a newly written settings
 * order, preference values, the final version, and that each rewritten row still decrypts under
 * its own timestamp. The same helper is then closed and pointed at a fresh version-1 file to check
 * the other upgrade path.
 */
package com.miui.home.launcher.assistant.provider.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.Preference;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P2: the database is created, and upgraded from older versions as DatabaseHelper says. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /** An older database as that version left it: the data table with one shortcut list row. */
    private static void writeOldDatabase(Context context, String launch, int version) throws Exception {
        // Opens the same file the helper uses, so the helper finds an existing database and
        // upgrades it instead of creating one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("assistant.db"), null);
        old.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,package TEXT, unique_id TEXT, group_id TEXT, timestamp BIGINT, data TEXT);");
        ContentValues row = new ContentValues();
        row.put("package", AppIndex.FUNCTIONLAUNCH_PACKAGENAME);
        row.put("unique_id", "0");
        row.put("timestamp", 1500000000000L);
        // The stored text is encrypted under the row's timestamp followed by NCH. The check below
        // rebuilds that same key from each row.
        row.put("data", CryptUtil.encrypt(launch, "1500000000000NCH"));
        old.insert("data", null, row);
        // A second row of the package, written at another time.
        row.put("unique_id", "1");
        row.put("timestamp", 1600000000000L);
        row.put("data", CryptUtil.encrypt(launch, "1600000000000NCH"));
        old.insert("data", null, row);
        // The version set here is the one the upgrade starts from. Closing releases the file
        // before the helper opens it.
        old.setVersion(version);
        old.close();
    }

    @Test
    public void upgradesOlderDatabases() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        writeOldDatabase(context,
                "[{\"id\":\"10\",\"name\":\"old\"},{\"id\":\"20\"},{\"id\":\"30\"},{\"id\":\"51\"},{\"id\":\"66\"}]", 5);
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // The first entry, stored with the name "old", comes back renamed and with a parentName.
        // The fifth entry gains an icon path under launch_icon and a class name.
        JSONArray functions = AssistantContentStorage.getDbData(db, AppIndex.FUNCTIONLAUNCH_PACKAGENAME);
        assertEquals("scan_code", functions.getJSONObject(0).getString("name"));
        assertEquals("scan_parent", functions.getJSONObject(0).getString("parentName"));
        assertTrue(functions.getJSONObject(4).getString("drawablePath").endsWith("/MIUI/assistant/launch_icon/launch_icon5.png"));
        assertEquals("com.tencent.mm.plugin.sns.ui.En_424b8e16", functions.getJSONObject(4).getString("className"));
        // The old file held no settings order, so this list of five packages was written by the
        // upgrade.
        JSONArray order = AssistantContentStorage.getDbData(db, AppIndex.SETTING_ORDER_PACKAGENAME);
        assertEquals(5, order.length());
        assertEquals(AppIndex.PACKAGE_FLOW, order.getJSONObject(0).getString("packageName"));
        assertEquals(AppIndex.PACKAGE_DIDI_TRIP, order.getJSONObject(4).getString("packageName"));
        // key_widget_fav reads 0 against a default of 1, so the upgrade stored it.
        assertEquals(0, Preference.getInt(context, "key_widget_fav", 1));
        assertEquals(DatabaseHelper.VERSION, db.getVersion());
        // Every rewritten row still opens with its own stored timestamp.
        Cursor rows = db.rawQuery("SELECT timestamp, data FROM data WHERE package = ?",
                new String[]{AppIndex.FUNCTIONLAUNCH_PACKAGENAME});
        assertEquals(2, rows.getCount());
        while (rows.moveToNext()) {
            // The key is rebuilt from each row's own timestamp, so both rows must have been
            // re-encrypted under their own time rather than under a shared one.
            String opened = CryptUtil.decrypt(rows.getString(1), rows.getLong(0) + "NCH");
            assertEquals(functions.toString(), new JSONArray(opened).toString());
        }
        rows.close();

        // Version 1: its shortcut list is dropped and the switches' old names carried over.
        helper.close();
        // A fresh file at version 1. The same helper instance reopens it after close.
        context.deleteDatabase("assistant.db");
        writeOldDatabase(context, "[{\"id\":\"10\"}]", 1);
        // This is set before the database is opened, so the upgrade can read the old key.
        Preference.setInt(context, "key_taxi", 0);
        db = helper.getWritableDatabase();
        // The version-1 shortcut list is gone. key_ride reads 0 against a default of 1, so the 0
        // stored under key_taxi was carried over.
        assertNull(AssistantContentStorage.getDbData(db, AppIndex.FUNCTIONLAUNCH_PACKAGENAME));
        assertEquals(0, Preference.getInt(context, "key_ride", 1));
        assertEquals(DatabaseHelper.VERSION, db.getVersion());
    }
}
