/*
 * Drives the provider's data table through a ContentResolver while the calling package is switched
 * between callers. An accepted caller can insert, replace, update, query, get the type and delete.
 * A refused caller is checked for what each operation returns or throws, and the row written
 * earlier is then read back unchanged.
 */
package com.miui.home.launcher.assistant.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.home.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P1: the data table for the two accepted callers, and what a refused caller gets. */
@RunWith(RobolectricTestRunner.class)
public class PersonalAssistantProviderTest {
    private static final Uri DATA = Uri.parse("content://miui_personalassistant/data");

    /**
     * Builds a full data row. unique_id joins package and id, so row 7 of com.example.app gets the
     * unique id com.example.app7, which the update and delete selections below match. The
     * timestamp is a fixed 1.
     */
    private static ContentValues row(long id, String pkg, String data) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("package", pkg);
        values.put("unique_id", pkg + id);
        values.put("timestamp", 1L);
        values.put("data", data);
        return values;
    }

    /**
     * Reads only the data column of every row of one package, so getString(0) is that column.
     */
    private static Cursor all(ContentResolver resolver, String pkg) {
        return resolver.query(DATA, new String[]{"data"}, "package=?", new String[]{pkg}, null);
    }

    @Test
    public void acceptedCallerReadsAndWritesDataTable() {
        Context context = RuntimeEnvironment.getApplication();
        // Acts as the assistant app, one of the two callers the provider accepts.
        Launcher.callProviderAs(context, "com.miui.personalassistant");
        ContentResolver resolver = context.getContentResolver();

        Uri inserted = resolver.insert(Uri.withAppendedPath(DATA, "package/com.example.app"), row(7, "com.example.app", "first"));
        // The returned URI is the insert URI with the new row's _id appended, here 7 from the
        // values.
        assertEquals("content://miui_personalassistant/data/package/com.example.app/7", inserted.toString());
        // A clash on the primary key replaces the row.
        resolver.insert(DATA, row(7, "com.example.app", "second"));
        Cursor cursor = all(resolver, "com.example.app");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("second", cursor.getString(0));
        cursor.close();

        ContentValues change = new ContentValues();
        change.put("data", "third");
        // Update and delete return the number of rows their selection matched. Exactly one row has
        // the unique id com.example.app7.
        assertEquals(1, resolver.update(DATA, change, "unique_id=?", new String[]{"com.example.app7"}));
        // Any path under data gets the directory type, here data/x.
        assertEquals("vnd.android.cursor.dir/vnd.android.application", resolver.getType(Uri.withAppendedPath(DATA, "x")));
        assertEquals(1, resolver.delete(DATA, "unique_id=?", new String[]{"com.example.app7"}));
        cursor = all(resolver, "com.example.app");
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void refusedCallerGetsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // The row is written as the launcher, so the refused caller has an existing row to try to
        // reach.
        Launcher.callProviderAs(context, "com.miui.home");
        resolver.insert(DATA, row(1, "com.example.kept", "kept"));
        Launcher.callProviderAs(context, "com.example.other");

        // A refused caller meets two behaviours. Insert returns null and update returns 0 without
        // an error, while delete and query throw IllegalArgumentException.
        assertNull(resolver.insert(DATA, row(2, "com.example.kept", "refused")));
        ContentValues change = new ContentValues();
        change.put("data", "changed");
        assertEquals(0, resolver.update(DATA, change, "package=?", new String[]{"com.example.kept"}));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(DATA, "package=?", new String[]{"com.example.kept"}));
        assertThrows(IllegalArgumentException.class, () -> all(resolver, "com.example.kept"));
        // The type needs no accepted caller, but only data URIs have one.
        assertEquals("vnd.android.cursor.dir/vnd.android.application", resolver.getType(DATA));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(Uri.parse("content://miui_personalassistant/other")));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse("content://miui_personalassistant/other"), null, null, null, null));

        // Back as an accepted caller, there is still exactly one row holding "kept". So the
        // refused insert of row 2 added nothing and the refused update changed nothing.
        Launcher.callProviderAs(context, "com.miui.home");
        Cursor cursor = all(resolver, "com.example.kept");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertTrue(cursor.getString(0).equals("kept"));
        cursor.close();
    }
}
