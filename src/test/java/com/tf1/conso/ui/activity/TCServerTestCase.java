package com.tf1.conso.ui.activity;

import static com.tf1.conso.ui.activity.TCStartTest.waitForStart;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * The screens' tests run against the stub server, started once for each test class.
 */
public abstract class TCServerTestCase {

    static StubServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * Builds the screen that from has just started.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, waitForStart(from, type)).setup().get();
    }
}
