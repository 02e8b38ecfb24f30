/*
 * Robolectric tests that start the home and card-scan screens through activity controllers and
 * check the rating prompt, the camera permission explanation and the analytics hits. Results are
 * read from ShadowDialog, ShadowLog, the shadow application's queue of started services, a
 * serialized queue file and a stub HTTP endpoint. Helpers shared with TCStartTest select a
 * retailer (pickRetailer) and poll until a condition holds (waitFor, waitForDialog). The rating
 * test relies on the note count in the application's preferences lasting across separate activity
 * builds in one test.
 */
package com.tf1.conso.ui.activity;

import static com.tf1.conso.ui.activity.TCStartTest.pickRetailer;
import static com.tf1.conso.ui.activity.TCStartTest.waitFor;
import static com.tf1.conso.ui.activity.TCStartTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.ActivityPackage;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCAdjust;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.offers.TCItem;

import java.io.ObjectInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


/**
 * The rating prompt, the permission explanations and the analytics trackers.
 */
@RunWith(RobolectricTestRunner.class)
public class TCAppServicesTest extends TCServerTestCase {

    /**
     * Gives the text of the dialog's standard message view, or null when there is no dialog or no
     * such view, so callers can pass the result straight to equals.
     */
    private static String noteMessage(Dialog dialog) {
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * The intent as Android hands it to a new activity: its extras parcelled, so each start gets its own copy.
     */
    private static Intent delivered(Intent intent) {
        // The parcel is rewound to position 0 before reading, so createFromParcel reads from the
        // start of what writeToParcel just wrote. The parcel is recycled only after the copy
        // exists.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    // Rating prompt --------------------------------------------------------------------------

    @Test
    public void ratingPromptComesEveryFifthHomeUntilDeclined() throws Exception {
        // One retailer-picked intent is reused for every home start, and delivered() copies it
        // each time.
        Intent intent = pickRetailer(new Intent(), 0);
        String prompt = TCApplication.getInstance().getString(R.string.note_dialog_message);
        // Covers two full cycles: if NOTE_MAX_COUNT is 5, homes run from 1 to 10 and the prompt is
        // expected exactly at homes 5 and 10, where home % 5 == 0.
        for (int home = 1; home <= 2 * TCConstants.NOTE_MAX_COUNT; home++) {
            // Clearing the shadow's dialogs makes getLatestDialog reflect only this start, so a
            // prompt left over from an earlier home can't count as asked.
            ShadowDialog.reset();
            Robolectric.buildActivity(TCHomeActivity.class, delivered(intent)).setup();
            boolean asked = prompt.equals(noteMessage(ShadowDialog.getLatestDialog()));
            assertEquals("home " + home, home % TCConstants.NOTE_MAX_COUNT == 0, asked);
            // The first prompt is left unanswered so that counting goes on. Only the second one,
            // past NOTE_MAX_COUNT, is declined with the negative button.
            if (asked && home > TCConstants.NOTE_MAX_COUNT) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                // Runs the click's posted work on the main looper before the next home is built,
                // so the decline is stored first.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Declining replaces the running count with the NOTE_NEVER_SHOW_AGAIN marker in
        // preferences.
        assertEquals(TCConstants.NOTE_NEVER_SHOW_AGAIN, TCApplication.getInstance().getPreferences().getNoteCount());
        // A full further cycle of starts, enough to reach the next multiple, must show no prompt
        // at all.
        for (int home = 0; home < TCConstants.NOTE_MAX_COUNT; home++) {
            ShadowDialog.reset();
            Robolectric.buildActivity(TCHomeActivity.class, delivered(intent)).setup();
            assertFalse(prompt.equals(noteMessage(ShadowDialog.getLatestDialog())));
        }
    }

    // Permission explanations ----------------------------------------------------------------

    @Test
    public void aRefusedCameraIsExplainedWithTheWayToTheSettings() throws Exception {
        // The scan screen is given a retailer with only its id set, through RETAILER_EXTRA.
        TCRetailer retailer = new TCRetailer();
        retailer.setId("1");
        TCScanCardActivity screen = Robolectric.buildActivity(TCScanCardActivity.class,
                new Intent().putExtra(TCScanCardActivity.RETAILER_EXTRA, retailer)).setup().get();
        screen.findViewById(R.id.scan_card_activity_scan_button).performClick();
        // The request code of the permission request is kept so the denial below can be answered
        // with the same code.
        int request = shadowOf(screen).getLastRequestedPermission().requestCode;
        // Takes any activity already started off the shadow's queue, so the later
        // getNextStartedActivity returns the settings intent.
        shadowOf(screen).getNextStartedActivity();
        screen.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = waitForDialog(AlertDialog.class);
        assertEquals(screen.getString(R.string.permission_camera_message), noteMessage(dialog));
        // The positive button opens the app details settings. Idling the main looper lets the
        // click's posted handling start that activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    // Analytics trackers ---------------------------------------------------------------------

    @Test
    public void homeAndItsOffersReachEveryTracker() throws Exception {
        Intent intent = pickRetailer(new Intent(), 0);
        TCStartTest.connectMember("tracker");
        final ActivityController<TCHomeActivity> home = Robolectric.buildActivity(TCHomeActivity.class, intent).setup();
        // Pausing and resuming runs the home's resume path a second time after setup.
        home.pause().resume();

        // AT Internet: the home page hit; Adobe Audience Manager: the home signal; the SDK: the home screen event
        assertTrue(waitForLog("ATInternet", "name=home-page"));
        // Polls the stub server's stored endpoint until its body holds the "c_xtpage" key.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return read("http://localhost:8089/adobe/stored").contains("\"c_xtpage\"");
            }
        });

        // Adjust: getting a shopping offer from its "+" on Home
        final RecyclerView list = (RecyclerView) home.get().findViewById(R.id.home_unit_fragment_recycler);
        // On each poll, looks through the attached rows for a visible add button whose tagged
        // TCItem has getFrom() equal to "2", and clicks the first one found. If none is found, it
        // scrolls 300 px so more rows get bound, and tries again on the next poll.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View add = list.getChildAt(i).findViewById(R.id.offer_add_button);
                    if (add != null && add.isShown() && "2".equals(((TCItem) add.getTag()).getFrom())) {
                        add.performClick();
                        return true;
                    }
                }
                list.scrollBy(0, 300);
                return false;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Deserializes the list stored in the "AdjustIoPackageQueue" file and looks for a
                // package whose event_token is the coupon-created token. A missing file means
                // nothing is queued yet, so polling goes on. The stream is closed by
                // try-with-resources.
                try (ObjectInputStream queue = new ObjectInputStream(TCApplication.getInstance().openFileInput("AdjustIoPackageQueue"))) {
                    for (Object item : (List<?>) queue.readObject()) {
                        if (TCAdjust.ADJUST_SHOPPING_COUPON_CREATED.equals(((ActivityPackage) item).getParameters().get("event_token"))) {
                            return true;
                        }
                    }
                } catch (java.io.FileNotFoundException notYet) {
                    return false;
                }
                return false;
            }
        });
        assertTrue(waitForLog("ATInternet", "name=enregistrement-coupon"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Adding the offer is complete once the stored basket holds exactly one entry.
                return TCApplication.getInstance().getPreferences().getBasket().size() == 1;
            }
        });
        // sdkLogged takes services off the queue as it reads them, so this is checked after every
        // action of the test.
        assertTrue(sdkLogged("Page_Catalogue"));
    }

    /**
     * Returns true once waitFor comes back after a log message of the tag containing the text has
     * been seen.
     */
    private static boolean waitForLog(final String tag, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                    if (item.msg.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return true;
    }

    private static String read(String url) throws Exception {
        // Reads the whole response body and decodes it as UTF-8.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Whether an event of that name went to the SDK's storage service.
     */
    private static boolean sdkLogged(String name) {
        // Takes started services off the shadow application's queue one at a time until it is
        // empty. It returns at the first service whose name extra matches. Services taken before
        // the match are consumed, and later ones stay queued.
        for (Intent service; (service = shadowOf(TCApplication.getInstance()).getNextStartedService()) != null; ) {
            if (name.equals(service.getStringExtra("com.dorbevex.internal.storage.NAME"))) {
                return true;
            }
        }
        return false;
    }
}
