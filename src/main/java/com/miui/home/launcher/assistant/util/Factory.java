/*
 * Supplies values of type T through a single create method.
 */
package com.miui.home.launcher.assistant.util;

public interface Factory<T> {

    T create();
}
