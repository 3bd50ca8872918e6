package com.miui.home.launcher.assistant.modules;

/**
 * Search settings of the card pipeline; nothing is set yet.
 */
public class SearchSettings {
}
