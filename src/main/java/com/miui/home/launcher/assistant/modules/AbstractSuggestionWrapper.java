package com.miui.home.launcher.assistant.modules;

/**
 * Base of the suggestion cursors; subclasses supply the {@link Suggestion} getters.
 */
public abstract class AbstractSuggestionWrapper implements Suggestion {
}
