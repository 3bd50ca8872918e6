package com.miui.home.launcher.assistant.modules;

/**
 * A {@link SuggestionCursor} that keeps the {@link UserQuery} it was created for.
 */
public abstract class AbstractSuggestionCursorWrapper extends AbstractSuggestionWrapper implements SuggestionCursor {

    /**
     * Set once in the constructor; getUserQuery returns this same reference, null included.
     */
    private final UserQuery mUserQuery;

    public AbstractSuggestionCursorWrapper(UserQuery userQuery) {
        mUserQuery = userQuery;
    }
    

    @Override
    public UserQuery getUserQuery() {
        return mUserQuery;
    }
}
