/*
 * Stand-in for the AT Internet tracker SDK's custom variable (see Tracker).
 */
package com.atinternet.tracker;

public class CustomVar {

    public enum CustomVarType {
        App, Screen
    }
}
