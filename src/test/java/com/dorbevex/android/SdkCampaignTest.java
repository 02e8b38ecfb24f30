/*
 * Checks campaign behaviour end to end. Each test starts the stub server, a fresh SDK and one
 * plain activity, then drains the started services so the campaigns are fetched and stored before
 * the test body runs. Tests act through the SDK's public calls and read its SQLite tables with
 * rows. They follow the activities and broadcasts the SDK starts through Robolectric's shadows.
 * shownAfter is the shared path for event-triggered campaigns: it logs events, runs the resulting
 * services and collects the campaign id of each activity started, opening dialog activities so
 * that their own side effects also run.
 */
package com.dorbevex.android;

import static com.dorbevex.android.SdkHost.rows;
import static com.dorbevex.android.SdkHost.runServices;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.activities.InAppActivity;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.network.InAppTemplateManager;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.service.CampaignService;
import com.dorbevex.android.view.BannerView;
import com.dorbevex.android.view.EmbeddedView;
import com.dorbevex.android.view.RichInAppView;
import com.followanalytics.FollowAnalytics;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The SDK's campaigns, their triggers and displays, and their rules: the campaigns of the stub server's
 * analytics.json, loaded when a screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCampaignTest {

    private StubServer server;
    private Application application;
    /**
     * Kept so that the location test can send this same screen to the background and bring it
     * back.
     */
    private ActivityController<Activity> opened;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        // Started before the SDK, which fetches its campaigns from it once the screen below opens
        // and services run.
        server = StubServer.start(8089);
        application = SdkHost.start();
        opened = Robolectric.buildActivity(Activity.class).setup();
        screen = opened.get();
        // Drains the services started by init and by the opened screen, so the campaign tables are
        // filled before any test reads them.
        runServices();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void campaignsAreStoredWithTheirTriggersAndTriggeredByLogs() throws Exception {
        // Ordered by _id, so this also pins the order the campaigns are stored in, including
        // summer-sale, which is stored even though it is not current.
        assertEquals(asList("refund-reminder", "product-help", "offers-banner", "news-embedded", "conditions-popup", "summer-sale"),
            rows("SELECT identifier FROM campaigns ORDER BY _id"));
        // Columns joined by '|': the event is product, the threshold is 2 and the operator is >=,
        // so the second matching log fires the campaign.
        assertEquals(asList("product|2|>="), rows("SELECT identifier, threshold, operator FROM event_conf WHERE campaign_identifier = 'product-help'"));

        assertEquals(asList("product-help"), shownAfter("Page_Product", "Page_Product"));
    }

    @Test
    public void anEventTriggerWaitsForItsThreshold() throws Exception {
        // The first log leaves the count at 1, below the threshold of 2; the second reaches it and
        // the dialog activity starts.
        assertEquals(asList(), shownAfter("Page_Product"));
        assertEquals(asList("product-help"), shownAfter("Page_Product"));
    }

    @Test
    public void anUnlessEventCancelsTheCampaign() throws Exception {
        // The unless event comes before the threshold is reached, so two later product pages show
        // nothing and the campaign row is marked canceled.
        assertEquals(asList(), shownAfter("Btn_Product_Help", "Page_Product", "Page_Product"));
        assertEquals(asList("1"), rows("SELECT canceled FROM campaigns WHERE identifier = 'product-help'"));
    }

    @Test
    public void anEveryTimeCampaignIsReArmedOnceShown() throws Exception {
        // shownAfter also opens the dialog, and the services it runs reset the viewed, triggered
        // and count columns; that is what lets the same two logs fire the campaign again.
        shownAfter("Page_Product", "Page_Product");
        assertEquals(asList("0|0|0"), rows("SELECT c.viewed, c.triggered, e.count FROM campaigns c JOIN event_conf e"
            + " ON e.campaign_identifier = c.identifier WHERE c.identifier = 'product-help'"));
        assertEquals(asList("product-help"), shownAfter("Page_Product", "Page_Product"));
    }

    @Test
    public void aCampaignPastItsEndDateIsNotCurrent() {
        List<String> current = new ArrayList<>();
        // An expired campaign stays stored, as the first test shows, but is left out of this list.
        for (Campaign campaign : Hub.getDatabase().getCurrentCampaigns()) {
            current.add(campaign.getIdentifier());
        }
        assertTrue(current.contains("offers-banner"));
        assertFalse(current.contains("summer-sale"));
    }

    @Test
    public void templatesAreDownloadedAndServedLocally() throws Exception {
        File index = new File(application.getFilesDir(), "dorbevex_templates/offers-banner/index.html");
        assertEquals(index.toURI().toString().replace("file:/", "file:///"), InAppTemplateManager.getIndexUrl("offers-banner"));
        // The file holds the template as the stub server served it, read back as UTF-8.
        assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("New offers this week"));
    }

    @Test
    public void aBannerShowsOverTheScreenUntilItsTimeout() throws Exception {
        // The banner is added to the screen's content view, which is where banner() looks for it.
        FollowAnalytics.showBanner(screen);
        BannerView banner = banner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(asList("1"), rows("SELECT viewed FROM campaigns WHERE identifier = 'offers-banner'"));

        // Six seconds of main-thread time carry the banner past its display timeout; it is then
        // hidden and removed from the view tree.
        shadowMainLooper().idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(banner.getParent());
    }

    @Test
    public void anEmbeddedViewShowsItsCampaignAndTheNextOnClose() throws Exception {
        // Building the view alone displays the embedded campaign and marks it viewed, with no
        // service run needed.
        EmbeddedView view = new EmbeddedView(screen, null);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(asList("1"), rows("SELECT viewed FROM campaigns WHERE identifier = 'news-embedded'"));

        view.onClose();
        // The main looper idles for one second before the check, so work the view posts on close
        // has run.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aRichCampaignShowsItsCloseButtonAfterItsDelay() throws Exception {
        // Robolectric only records the started InAppActivity, so it is built here from the same
        // campaign id.
        assertEquals(asList("conditions-popup"), shownAfter("Page_Offer_Conditions"));
        Activity popup = Robolectric.buildActivity(InAppActivity.class, new Intent().putExtra(CampaignService.EXTRA_CAMPAIGN_ID,
            "conditions-popup")).setup().get();
        // The RichInAppView is the first child of the content view.
        RichInAppView view = (RichInAppView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(view.isCloseButtonVisible());

        // Two seconds of main-thread time pass the close button's delay.
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertTrue(view.isCloseButtonVisible());
    }

    @Test
    public void aRichCampaignKeepsItsTemplateUntilItsPageHasLoaded() throws Exception {
        File index = new File(application.getFilesDir(), "dorbevex_templates/conditions-popup/index.html");
        shownAfter("Page_Offer_Conditions");
        Activity popup = Robolectric.buildActivity(InAppActivity.class, new Intent().putExtra(CampaignService.EXTRA_CAMPAIGN_ID,
            "conditions-popup")).setup().get();
        WebView page = ((RichInAppView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        // The downloaded template is still on disk while the page has not finished loading.
        assertTrue(index.exists());

        // Robolectric's WebView renders nothing, so the test calls the client's onPageFinished
        // itself with the last loaded URL; that marks the campaign viewed and deletes its template
        // file.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(asList("1"), rows("SELECT viewed FROM campaigns WHERE identifier = 'conditions-popup'"));
        assertFalse(index.exists());
    }

    @Test
    public void aNativeDialogShowsItsTextAndItsButtonRunsItsAction() throws Exception {
        // Built directly from product-help's id, without its trigger, to check only the dialog's
        // layout and action.
        Activity dialog = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra(CampaignService.EXTRA_CAMPAIGN_ID,
            "product-help")).setup().get();
        assertEquals("Scan the product's barcode to check it is the right one.",
            ((TextView) dialog.findViewById(R.id.content_view)).getText().toString());
        assertEquals("Later", ((Button) dialog.findViewById(R.id.button1)).getText().toString());
        // button2 carries the campaign's action: it finishes the dialog and starts a view of the
        // campaign's URL.
        dialog.findViewById(R.id.button2).performClick();

        assertTrue(dialog.isFinishing());
        assertEquals("https://www.example.org/how-to", shadowOf(application).getNextStartedActivity().getDataString());
    }

    /**
     * The campaigns came before the location grant; they come again when the app is back in the foreground.
     */
    @Test
    public void campaignAreasAreWatchedOnceLocationIsGrantedAndCrossingsLogged() throws Exception {
        // Location is not granted yet, so no area PendingIntent exists.
        assertNull(area());
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Sending the screen to the background and back makes the SDK handle its campaigns again,
        // now with the permission, and register the area.
        opened.pause().stop();
        opened.start().resume();
        runServices();

        PendingIntent area = area();
        assertNotNull(area);
        // Sends what LocationManager sends on entering a proximity area: KEY_PROXIMITY_ENTERING
        // set to true.
        area.send(application, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        // Delivers the broadcast on the main looper, then runs any service it started so the log
        // gets stored.
        shadowMainLooper().idle();
        runServices();

        // The area identifier is stored as JSON log details, so it keeps its quotes.
        assertEquals(asList("\"store-paris\""), rows("SELECT log_details FROM logs WHERE log_name = 'FALogNameUserEnteredArea'"));
    }

    /**
     * The campaigns whose screen opens after these events are logged.
     */
    private List<String> shownAfter(String... events) throws Exception {
        for (String event : events) {
            FollowAnalytics.logEvent(event);
        }
        // One drain covers all the logged events and whatever campaign displays they start.
        runServices();
        List<String> shown = new ArrayList<>();
        // Drains every started activity, including any started by the services run for an opened
        // dialog.
        for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
            shown.add(intent.getStringExtra(CampaignService.EXTRA_CAMPAIGN_ID));
            // Only dialog activities are opened here; opening one and running services lets the
            // SDK record the view and re-arm the campaign.
            if (intent.getComponent().getClassName().equals(DialogActivity.class.getName())) {
                Robolectric.buildActivity(DialogActivity.class, intent).setup();
                runServices();
            }
        }
        return shown;
    }

    /**
     * FLAG_NO_CREATE returns the existing PendingIntent or null, so this checks whether the SDK
     * registered the area without creating one; the request code is the identifier's hashCode and
     * must match the one the SDK used.
     */
    private PendingIntent area() {
        return PendingIntent.getBroadcast(application, "store-paris".hashCode(),
            FaSdkReceiver.getBroadCastIntent(application, FaSdkReceiver.ACTION_GEOFENCE), PendingIntent.FLAG_NO_CREATE);
    }

    private BannerView banner() {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The banner is expected to be the last child added to the content view.
        return (BannerView) content.getChildAt(content.getChildCount() - 1);
    }
}
