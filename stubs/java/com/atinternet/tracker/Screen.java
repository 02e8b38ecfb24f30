/*
 * Stand-in for the AT Internet tracker SDK's screen hit (see Tracker).
 */
package com.atinternet.tracker;

public class Screen extends Tracker.Hit<Screen> {

    private final CustomVars mCustomVars = new CustomVars(this);

    Screen(Tracker tracker) {
        super(tracker);
    }

    public CustomVars CustomVars() {
        return mCustomVars;
    }

    public void sendView() {
        mTracker.send("screen", mFields, true);
    }

    public static class CustomVars {
        private final Screen mScreen;

        CustomVars(Screen screen) {
            mScreen = screen;
        }

        public CustomVar add(int id, String value, CustomVar.CustomVarType type) {
            mScreen.set((type == CustomVar.CustomVarType.App ? "x" : "f") + id, value);
            return new CustomVar();
        }
    }
}
