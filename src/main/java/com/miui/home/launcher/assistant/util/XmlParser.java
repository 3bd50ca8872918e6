/*
 * Reads an XML pull-parser stream and builds a list of AssistantInfo records, one per info
 * element, in document order. The loop steps one event at a time, and only start tags do anything:
 * an info tag opens a new record, and each known field tag fills in the current one from its text.
 * Parse and I/O errors are logged instead of thrown, so a bad field is left unset and a failed
 * step ends the read with whatever was gathered so far.
 */
package com.miui.home.launcher.assistant.util;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.modules.AssistantInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static parsing code, and the private constructor keeps it from being instantiated.
 */
public class XmlParser {
    private static final String TAG = "XmlParser";

    private XmlParser() {
    }

    public static List<AssistantInfo> getAssistantInfoList(XmlPullParser parser) {
        AssistantInfo info = null;
        List<AssistantInfo> list = new ArrayList<AssistantInfo>();

        // Starting from END_DOCUMENT means that if the first event type cannot be read, the loop
        // is skipped and an empty list is returned.
        int eventCode = XmlPullParser.END_DOCUMENT;
        try {
            eventCode = parser.getEventType();
        } catch (XmlPullParserException e) {
            PALog.e(TAG, "XmlPullParserException", e);
        }

        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
                case XmlPullParser.START_TAG:
                    // Tags are matched by name only, whatever their depth. The new record joins
                    // the list right away and later field tags fill it in place, so an info
                    // element with no fields still yields a record with defaults.
                    if ("info".equals(parser.getName())) {
                        info = new AssistantInfo();
                        list.add(info);
                    } else if ("id".equals(parser.getName())) {
                        try {
                            // nextText returns the element's text, so <id>7</id> stores 7. The
                            // text must be a decimal integer; other text makes Integer.valueOf
                            // throw NumberFormatException, which is not caught here.
                            info.setId(Integer.valueOf(parser.nextText()));
                        } catch (XmlPullParserException e) {
                            PALog.e(TAG, "XmlPullParserException", e);
                        } catch (IOException e) {
                            PALog.e(TAG, "IOException", e);
                        }
                    } else if ("weight".equals(parser.getName())) {
                        try {
                            // Weight text follows the same integer rule as id.
                            info.setWeight(Integer.valueOf(parser.nextText()));
                        } catch (XmlPullParserException e) {
                            PALog.e(TAG, "XmlPullParserException", e);
                        } catch (IOException e) {
                            PALog.e(TAG, "IOException", e);
                        }
                    } else if ("name".equals(parser.getName())) {
                        try {
                            info.setName(parser.nextText());
                        } catch (XmlPullParserException e) {
                            PALog.e(TAG, "XmlPullParserException", e);
                        } catch (IOException e) {
                            PALog.e(TAG, "IOException", e);
                        }
                    } else if ("label".equals(parser.getName())) {
                        try {
                            info.setLabel(parser.nextText());
                        } catch (XmlPullParserException e) {
                            PALog.e(TAG, "XmlPullParserException", e);
                        } catch (IOException e) {
                            PALog.e(TAG, "IOException", e);
                        }
                    } else if ("style_name".equals(parser.getName())) {
                        try {
                            info.setStyleName(parser.nextText());
                        } catch (XmlPullParserException e) {
                            PALog.e(TAG, "XmlPullParserException", e);
                        } catch (IOException e) {
                            PALog.e(TAG, "IOException", e);
                        }
                    } else if ("package_name".equals(parser.getName())) {
                        try {
                            info.setPackageName(parser.nextText());
                        } catch (XmlPullParserException e) {
                            PALog.e(TAG, "XmlPullParserException", e);
                        } catch (IOException e) {
                            PALog.e(TAG, "IOException", e);
                        }
                    } else if ("authority".equals(parser.getName())) {
                        try {
                            info.setSuggestAuthority(parser.nextText());
                        } catch (XmlPullParserException e) {
                            PALog.e(TAG, "XmlPullParserException", e);
                        } catch (IOException e) {
                            PALog.e(TAG, "IOException", e);
                        }
                    } else if ("path".equals(parser.getName())) {
                        try {
                            info.setSuggestPath(parser.nextText());
                        } catch (XmlPullParserException e) {
                            PALog.e(TAG, "XmlPullParserException", e);
                        } catch (IOException e) {
                            PALog.e(TAG, "IOException", e);
                        }
                    }
                    break;
                default:
                    break;
            }
            // nextText() has already moved the parser to the field's end tag, so this step goes
            // past it rather than reading the text again. A step that fails ends the read.
            eventCode = XmlPullParser.END_DOCUMENT;
            try {
                eventCode = parser.next();
            } catch (XmlPullParserException e) {
                PALog.e(TAG, "XmlPullParserException", e);
            } catch (IOException e) {
                PALog.e(TAG, "IOException", e);
            }
        }
        // Records keep the order of their info tags, and the list may be empty.
        return list;
    }
}
