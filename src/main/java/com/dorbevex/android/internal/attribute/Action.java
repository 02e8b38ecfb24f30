package com.dorbevex.android.internal.attribute;

/**
 * What an attribute row does to the user's value.
 */
public enum Action {
    REPLACE("replace");

    private final String action;

    Action(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
