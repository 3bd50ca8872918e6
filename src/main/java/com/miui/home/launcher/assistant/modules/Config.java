package com.miui.home.launcher.assistant.modules;

/**
 * Configuration of the card pipeline; nothing is configurable yet.
 */
public class Config {
}
