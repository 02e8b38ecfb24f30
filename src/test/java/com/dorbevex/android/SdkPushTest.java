/*
 * Checks push handling end to end. Each test starts the stub server and a fresh SDK, opens one
 * activity and drains services, then feeds pushes to FollowPushService directly through receive.
 * Results are read from Robolectric's shadow NotificationManager, AlarmManager and started
 * activities, from the inbox manager, from the SDK's log table through rows, and from what the
 * stub server stored. recordClicks installs a handler that collects the data map of each push it
 * is handed, so tests can check what reaches the app.
 */
package com.dorbevex.android;

import static com.dorbevex.android.SdkHost.rows;
import static com.dorbevex.android.SdkHost.runServices;
import static com.dorbevex.android.SdkHost.stored;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dorbevex.android.internal.inbox.FollowInboxManager;
import com.dorbevex.android.internal.network.ImageDownloaderTask;
import com.dorbevex.android.internal.service.FollowPushService;
import com.followanalytics.FollowAnalytics;
import com.google.android.gms.iid.InstanceID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The SDK's push token, notifications and inbox, and their rules, from a push as Android hands it to
 * FollowPushService, with a screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPushTest {

    /**
     * A titled push with a data map and one button; BASKET_PUSH has no title and its own button,
     * so the two can be told apart by their text.
     */
    private static final String OFFERS_PUSH = "{\"identifier\":\"spring\",\"title\":\"Spring offers\",\"message\":\"20 new offers\","
        + "\"data\":{\"screen\":\"home\"},\"buttons\":[{\"identifier\":\"see\",\"text\":\"See\",\"url\":\"https://www.example.org/spring\"}]}";
    private static final String BASKET_PUSH = "{\"identifier\":\"basket\",\"message\":\"Your basket waits\","
        + "\"buttons\":[{\"identifier\":\"open\",\"text\":\"Open\",\"url\":\"https://www.example.org/basket\"}]}";

    /**
     * Filled by the handler from recordClicks, in call order.
     */
    private final List<Map<String, String>> clicked = new ArrayList<>();
    private StubServer server;
    private Application application;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8089);
        application = SdkHost.start();
        // The open activity and drained services let the SDK start as it does in a running app,
        // which includes posting the push token.
        Robolectric.buildActivity(Activity.class).setup();
        runServices();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFreshStartsPushTokenIsPostedToTheServer() throws Exception {
        // Asks for the token that the SDK's sender id yields, which the server must have stored as
        // deviceToken.
        String token = InstanceID.getInstance(application).getToken(application.getString(R.string.dorbevex_push_sender_id), "GCM");
        assertEquals(asList(token), stored("tokens", "deviceToken"));
    }

    @Test
    public void aReceivedPushIsShownKeptInTheInboxAndLogged() throws Exception {
        receive(OFFERS_PUSH);

        Notification notification = notifications().get(0);
        assertEquals("Spring offers", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("20 new offers", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals("See", notification.actions[0].title);
        // The inbox keeps the push's message as the item's body.
        assertEquals("20 new offers", FollowInboxManager.getPush().get(0).getBody());
        // The log details are the push identifier written as a JSON string.
        assertEquals(asList("\"spring\""), rows("SELECT log_details FROM logs WHERE log_name = 'FALogNameReceivedRemoteNotification'"));
    }

    @Test
    public void tappingANotificationOpensItThroughTheHandler() throws Exception {
        recordClicks();
        receive(OFFERS_PUSH);
        // Sending the content intent runs the receiver on the main looper; the services it starts
        // then mark the inbox item read, cancel the notification and log the open.
        notifications().get(0).contentIntent.send();
        shadowMainLooper().idle();
        runServices();

        assertEquals("home", clicked.get(0).get("screen"));
        assertTrue(FollowInboxManager.getPush().get(0).isRead());
        assertTrue(notifications().isEmpty());
        assertEquals(1, rows("SELECT * FROM logs WHERE log_name = 'FALogNameApplicationOpenedFromPushMessage'").size());
    }

    @Test
    public void aTriggeredNotificationCampaignIsShownThenViewed() throws Exception {
        // This event triggers refund-reminder, which schedules an alarm instead of notifying at
        // once; firing the alarm's operation shows the notification.
        FollowAnalytics.logEvent("Btn_Cart_Reimburse");
        runServices();
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        shadowMainLooper().idle();

        assertEquals("Your receipt is on its way", notifications().get(0).extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals(asList("1"), rows("SELECT viewed FROM campaigns WHERE identifier = 'refund-reminder'"));
    }

    @Test
    public void theInboxListsMarksAndDeletesMessages() throws Exception {
        receive(OFFERS_PUSH);
        receive(BASKET_PUSH);
        String first = FollowInboxManager.getPush().get(0).getId();
        String second = FollowInboxManager.getPush().get(1).getId();
        // markAsRead takes several ids; marking the second unread again and deleting the first
        // leaves only the second, unread.
        FollowInboxManager.markAsRead(first, second);
        FollowInboxManager.markAsUnread(second);
        FollowInboxManager.delete(first);

        assertEquals(1, FollowInboxManager.getPush().size());
        assertEquals("Your basket waits", FollowInboxManager.get(second).getBody());
        assertFalse(FollowInboxManager.get(second).isRead());
    }

    @Test
    public void aSilentPushGoesToTheHandlerOnly() throws Exception {
        recordClicks();
        // A silent push carries data but no message or title.
        receive("{\"identifier\":\"sync\",\"silent\":true,\"data\":{\"refresh\":\"basket\"}}");

        // The data map reaches the handler although nothing was tapped, and neither a notification
        // nor an inbox item is made.
        assertEquals("basket", clicked.get(0).get("refresh"));
        assertTrue(notifications().isEmpty());
        assertTrue(FollowInboxManager.getPush().isEmpty());
    }

    @Test
    public void aPushThatIsNotTheSdksIsLeftAlone() throws Exception {
        // A push without any of the SDK's fields.
        receive("{\"alert\":\"Hello\"}");

        assertTrue(notifications().isEmpty());
        // No log of type 3 is written for it.
        assertTrue(rows("SELECT * FROM logs WHERE log_type = 3").isEmpty());
    }

    @Test
    public void aPictureOverItsSizeLimitIsNotDownloaded() throws Exception {
        String picture = "http://localhost:8089/images/coupon.png";

        // The second argument is the size limit in bytes: 10 bytes is below the picture's size, so
        // nothing comes back, while 2 MiB (2097152 bytes) lets the bitmap through.
        assertNull(new ImageDownloaderTask(picture, 10).execute().get());
        assertNotNull(new ImageDownloaderTask(picture, 2 * 1024 * 1024).execute().get());
    }

    @Test
    public void aTappedButtonRunsItsOwnAction() throws Exception {
        receive(OFFERS_PUSH);
        receive(BASKET_PUSH);
        // Taps the first button of the basket notification only.
        for (Notification notification : notifications()) {
            if ("Your basket waits".equals(notification.extras.getString(NotificationCompat.EXTRA_TEXT))) {
                notification.actions[0].actionIntent.send();
            }
        }
        shadowMainLooper().idle();

        // Only the basket URL opens, and only the tapped notification is removed.
        assertEquals("https://www.example.org/basket", shadowOf(application).getNextStartedActivity().getDataString());
        assertEquals(1, notifications().size());
    }

    /**
     * Notification ids come from the push's identifier, title and message: these two are one apart.
     */
    @Test
    public void buttonsOfNotificationsWithNeighbouringIdsRunTheirOwnActions() throws Exception {
        // Both pushes share the identifier and differ by message; A has two buttons and B has one.
        receive("{\"identifier\":\"code\",\"message\":\"Code A\",\"buttons\":[{\"identifier\":\"a1\",\"text\":\"Use\","
            + "\"url\":\"https://www.example.org/a1\"},{\"identifier\":\"a2\",\"text\":\"Keep\",\"url\":\"https://www.example.org/a2\"}]}");
        receive("{\"identifier\":\"code\",\"message\":\"Code B\",\"buttons\":[{\"identifier\":\"b1\",\"text\":\"Use\","
            + "\"url\":\"https://www.example.org/b1\"}]}");
        for (Notification notification : notifications()) {
            if ("Code B".equals(notification.extras.getString(NotificationCompat.EXTRA_TEXT))) {
                notification.actions[0].actionIntent.send();
            }
        }
        shadowMainLooper().idle();

        // B's only button opens its own URL, not one of A's.
        assertEquals("https://www.example.org/b1", shadowOf(application).getNextStartedActivity().getDataString());
    }

    private void receive(String push) throws Exception {
        // The JSON goes under the message key of the data bundle, the shape the service reads; the
        // service is created directly, its callback is called, and the services it starts are then
        // drained.
        Bundle data = new Bundle();
        data.putString("message", push);
        Robolectric.buildService(FollowPushService.class).create().get().onMessageReceived("sender", data);
        runServices();
    }

    private List<Notification> notifications() {
        // All notifications currently posted, as Robolectric's shadow records them.
        return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void recordClicks() {
        // Both click overloads record the data map; the building hook leaves the builder
        // unchanged.
        FollowAnalytics.setMessageHandler(new MessageHandler() {
            @Override
            public void onPushMessageClicked(Context context, String url, Map<String, String> data) {
                clicked.add(data);
            }

            @Override
            public void onPushMessageClicked(Context context, Map<String, String> data) {
                clicked.add(data);
            }

            @Override
            public void onPushMessageNotificationBuilding(Context context, NotificationCompat.Builder builder, DorbeVex.Message message) {
            }
        });
    }
}
