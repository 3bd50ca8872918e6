package com.miui.home.launcher.assistant.provider.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.miui.home.launcher.assistant.provider.AssistantContentStorage;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.Preference;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P2: the database is created, and upgraded from an older version as DatabaseHelper says. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    @Test
    public void upgradesVersionFiveDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("assistant.db"), null);
        old.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,package TEXT, unique_id TEXT, group_id TEXT, timestamp BIGINT, data TEXT);");
        String launch = "[{\"id\":\"10\",\"name\":\"old\"},{\"id\":\"20\"},{\"id\":\"30\"},{\"id\":\"51\"},{\"id\":\"66\"}]";
        ContentValues row = new ContentValues();
        row.put("package", AppIndex.FUNCTIONLAUNCH_PACKAGENAME);
        row.put("unique_id", "0");
        row.put("timestamp", 1500000000000L);
        row.put("data", CryptUtil.encrypt(launch, "1500000000000NCH"));
        old.insert("data", null, row);
        old.setVersion(5);
        old.close();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        JSONArray functions = AssistantContentStorage.getDbData(db, AppIndex.FUNCTIONLAUNCH_PACKAGENAME);
        assertEquals("scan_code", functions.getJSONObject(0).getString("name"));
        assertEquals("scan_parent", functions.getJSONObject(0).getString("parentName"));
        assertTrue(functions.getJSONObject(4).getString("drawablePath").endsWith("/MIUI/assistant/launch_icon/launch_icon5.png"));
        assertEquals("com.tencent.mm.plugin.sns.ui.En_424b8e16", functions.getJSONObject(4).getString("className"));
        JSONArray order = AssistantContentStorage.getDbData(db, AppIndex.SETTING_ORDER_PACKAGENAME);
        assertEquals(5, order.length());
        assertEquals(AppIndex.PACKAGE_FLOW, order.getJSONObject(0).getString("packageName"));
        assertEquals(AppIndex.PACKAGE_DIDI_TRIP, order.getJSONObject(4).getString("packageName"));
        assertEquals(0, Preference.getInt(context, "key_widget_fav", 1));
        assertEquals(DatabaseHelper.VERSION, db.getVersion());
    }
}
