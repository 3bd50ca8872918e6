/*
 * Robolectric test that feeds XmlParser.getAssistantInfoList a document cut off in the middle of a
 * tag, and checks that the read ends and keeps the one info that was read in full.
 */
package com.miui.home.launcher.assistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Xml;

import com.miui.home.launcher.assistant.modules.AssistantInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** S1: the card sources are read from their XML; a document cut short ends the read. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {
    @Test
    public void truncatedDocumentEndsTheRead() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<assistant_infos><info><id>7</id><name>music</name><la"));
        List<AssistantInfo> read = new ArrayList<AssistantInfo>();
        // Runs on its own thread so that a parse that never ended fails the test after join's ten
        // seconds. The thread is a daemon so that it cannot keep the JVM alive.
        Thread reader = new Thread(() -> read.addAll(XmlParser.getAssistantInfoList(parser)));
        reader.setDaemon(true);
        reader.start();
        reader.join(10000);
        // Once the thread has ended, join makes its additions to read visible here.
        assertFalse(reader.isAlive());
        assertEquals(1, read.size());
        assertEquals("music", read.get(0).getName());
    }
}
