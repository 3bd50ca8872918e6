/*
 * Writes one row twice under the same unique id through AssistantContentStorage, then reads it
 * back by package and group. It checks that the second write replaced the first and that the
 * stored data is ciphertext, not the JSON that was given.
 */
package com.miui.home.launcher.assistant.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.util.CryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows kept through the provider, encrypted under their timestamp and the package's last three characters. */
@RunWith(RobolectricTestRunner.class)
public class AssistantContentStorageTest {
    private static final String PKG = "com.example.sport";

    @Test
    public void storesEncryptedRowsThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        AssistantContentStorage storage = new AssistantContentStorage(context);
        // The provider serves only accepted callers, so the storage acts as com.miui.home before
        // it writes.
        Launcher.callProviderAs(context, "com.miui.home");
        assertTrue(storage.insert(context, PKG, "u1", "g1", 1500000000000L, "{\"steps\":1}"));
        // The same unique id again is an update, under the new timestamp.
        assertTrue(storage.insert(context, PKG, "u1", "g1", 1600000000000L, "{\"steps\":2}"));
        Cursor cursor = storage.query(context, PKG, "g1", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String data = cursor.getString(cursor.getColumnIndex("data"));
        assertNotEquals("{\"steps\":2}", data);
        // The key is worked out as the second insert's timestamp 1600000000000 followed by "ort",
        // the last three characters of com.example.sport.
        assertEquals("{\"steps\":2}", CryptUtil.decrypt(data, "1600000000000ort"));
        cursor.close();
    }
}
