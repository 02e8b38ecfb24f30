/*
 * Tests the SDK through the calls the app makes. Each test starts a stub server on port 8089 and
 * the SDK through SdkHost, opens an Activity so the SDK has a screen in front, logs or sets data,
 * then drains the SDK's pending service work with runServices. Assertions read two sides: rows
 * runs SQL against the SDK's local database, and stored gives fields of what reached the server.
 * The server is stopped after each test.
 */
package com.dorbevex.android;

import static com.dorbevex.android.SdkHost.rows;
import static com.dorbevex.android.SdkHost.runServices;
import static com.dorbevex.android.SdkHost.stored;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import com.dorbevex.android.internal.service.NetworkStateService;
import com.followanalytics.FollowAnalytics;
import com.tf1.conso.global.TCFollowAnalytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

/**
 * The SDK's events, sessions, user id and user attributes, and their sending, from its front door as the app calls it,
 * with a screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkAnalyticsTest {

    private StubServer server;
    private Application application;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8089);
        application = SdkHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loggedEventsAreStoredInTheCurrentSession() throws Exception {
        // Opening a screen starts a session, so a session-start log comes first in each expected
        // list.
        Robolectric.buildActivity(Activity.class).setup();
        TCFollowAnalytics.logLoginScreen();
        TCFollowAnalytics.logHomeScreen("Fruits");
        TCFollowAnalytics.logGetItNowHomeButton("Fruits", "Jam");
        // Drains the pending SDK service work before anything is read.
        runServices();

        // Each row is name|details: the session start and the login screen have none, a screen
        // with one value stores it as a JSON string, and a button with two values stores a one-key
        // JSON object.
        assertEquals(asList("FALogNameStartSession|null", "Page_Login|null", "Page_Catalogue|\"Fruits\"",
                "Btn_Get_It_Now_Catalogue|{\"Fruits\":\"Jam\"}"),
            rows("SELECT log_name, log_details FROM logs JOIN sessions USING (session_local_id) ORDER BY logs._id"));
    }

    @Test
    public void aSessionEndsAfterTheTimeoutInTheBackground() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        FollowAnalytics.logEvent("Page_Login");
        runServices();
        // Leaving the screen puts the app in the background, and idling the main looper for three
        // minutes lets the session timeout pass.
        screen.pause().stop();
        shadowMainLooper().idleFor(Duration.ofMinutes(3));
        // A new screen after the timeout opens a second session.
        Robolectric.buildActivity(Activity.class).setup();
        runServices();

        List<String> names = stored("logs", "name");
        List<String> sessionIds = stored("logs", "sessionId");
        Map<String, List<String>> logsBySession = new LinkedHashMap<>();
        // Groups the uploaded log names by session id in first-seen order, so the expected value
        // lists the sessions in order.
        for (int i = 0; i < names.size(); i++) {
            logsBySession.computeIfAbsent(sessionIds.get(i), id -> new ArrayList<>()).add(names.get(i));
        }
        // The first session holds its start, the event and its end log; the second holds only its
        // start.
        assertEquals(asList(asList("FALogNameStartSession", "Page_Login", "FALogNameEndSession"), asList("FALogNameStartSession")),
            new ArrayList<>(logsBySession.values()));
        // Locally only one session row is left, and it is still open.
        assertEquals(asList("0"), rows("SELECT closed FROM sessions"));
    }

    @Test
    public void theUserIdGoesWithTheSessionsLogs() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        FollowAnalytics.logEvent("Page_Login");
        FollowAnalytics.setUserId("jane@example.com");
        FollowAnalytics.logEvent("Btn_Login_Connect");
        runServices();

        // DISTINCT gives a single value, so even the log made before setUserId carries the user
        // id.
        assertEquals(asList("jane@example.com"), rows("SELECT DISTINCT log_user_id FROM logs"));
        // Three uploaded logs carry it: the session start and both events.
        assertEquals(asList("jane@example.com", "jane@example.com", "jane@example.com"), stored("logs", "userId"));
    }

    @Test
    public void pendingLogsAreSentAndMarked() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        FollowAnalytics.logEvent("Page_Cart");
        runServices();

        assertEquals(asList("FALogNameStartSession", "Page_Cart"), stored("logs", "name"));
        // Index 1 is Page_Cart, which comes after the start log; its session id must match the one
        // uploaded session.
        assertEquals(stored("sessions", "sessionId").get(0), stored("logs", "sessionId").get(1));
        // Both local logs stay in the table after sending, with their sent flag set.
        assertEquals(asList("1", "1"), rows("SELECT log_sent FROM logs"));
    }

    @Test
    public void userAttributesAreStoredThenUploaded() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        FollowAnalytics.setUserId("jane@example.com");
        FollowAnalytics.UserAttributes.setFirstName("Jane");
        // Calendar months are zero-based, so month index 4 is expected back as 05.
        FollowAnalytics.UserAttributes.setDateOfBirth(new GregorianCalendar(1990, 4, 17).getTime());
        FollowAnalytics.UserAttributes.setGender(FollowAnalytics.Gender.FEMALE);
        FollowAnalytics.UserAttributes.setString("ZipCode", "75001");
        // Attributes are written locally at once, one row per call, before any service work runs.
        assertEquals(4, rows("SELECT * FROM user_attribute WHERE customer_id = 'jane@example.com'").size());
        runServices();

        // Uploaded in call order: built-in attributes under snake-case keys, the custom one under
        // its own key.
        assertEquals(asList("first_name", "date_of_birth", "gender", "ZipCode"), stored("attributes", "key"));
        // Gender is sent as lower-case text and the birth date as year-month-day.
        assertEquals(asList("Jane", "1990-05-17", "female", "75001"), stored("attributes", "value"));
        // Attributes that were uploaded no longer remain in the local table.
        assertTrue(rows("SELECT * FROM user_attribute").isEmpty());
    }

    @Test
    public void sendingResumesWhenTheNetworkReturns() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        // With the network off, the upload can't happen, so a job is scheduled and nothing reaches
        // the server.
        SdkHost.setNetwork(false);
        FollowAnalytics.logEvent("Page_Scan");
        runServices();
        JobScheduler scheduler = (JobScheduler) application.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1111 is the job the SDK scheduled; the JobParameters below carry the same id.
        assertNotNull(scheduler.getPendingJob(1111));
        assertEquals(0, stored("logs").length());

        SdkHost.setNetwork(true);
        // As on a device, the job's service has a context of its own, whose receivers go once the job is done.
        NetworkStateService job = new NetworkStateService();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, job, "attachBaseContext",
            ClassParameter.from(Context.class, application.createConfigurationContext(new Configuration())));
        // The parameters are built with only the job id set; every other argument is null, zero or
        // false.
        job.onStartJob(new JobParameters(null, null, 1111, null, null, null, 0, false, false, false, null, null, null));
        // Checks that no connectivity receiver is left under the job's own context, so the upload
        // below can't rely on a receiver that goes with the job.
        shadowOf(application).assertNoBroadcastListenersOfActionRegistered(job, ConnectivityManager.CONNECTIVITY_ACTION);
        // The connectivity broadcast then leads to the pending upload, which runServices carries
        // out.
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runServices();

        assertEquals(asList("FALogNameStartSession", "Page_Scan"), stored("logs", "name"));
    }
}
