/*
 * Compile-time debug switch; DBG is a constant true flag.
 */
package com.miui.home.launcher.assistant.config;

public class Debug {
    public static final boolean DBG = true;
}
