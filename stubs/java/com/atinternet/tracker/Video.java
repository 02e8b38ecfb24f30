/*
 * Stand-in for the AT Internet tracker SDK's video media (see Tracker): each action is a hit.
 */
package com.atinternet.tracker;

public class Video extends Tracker.Hit<Video> {

    Video(Tracker tracker) {
        super(tracker);
    }

    public Video setEmbedded(boolean embedded) {
        return set("embedded", embedded);
    }

    public void sendPlay(int refreshDuration) {
        send("play");
    }

    public void sendPause() {
        send("pause");
    }

    public void sendStop() {
        send("stop");
    }

    private void send(String action) {
        mFields.put("action", action);
        mTracker.send("richmedia", mFields, false);
    }
}
