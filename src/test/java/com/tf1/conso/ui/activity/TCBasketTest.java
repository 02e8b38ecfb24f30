/*
 * Robolectric tests of the basket, receipt sending and refund history against a stub server, in
 * which state is built in layers. connect registers a member with clipped offers and stores a
 * profile with a payout. send posts receipts directly through the API client. photographReceipt,
 * photograph and sendReceipt walk the screens from basket through receipt scan, verification and
 * product scan, and each next activity is built from the intent the previous one started, via
 * waitForStart. The ReceiptCamera shadow, enabled for the whole class, focuses at once and returns
 * a drawn JPEG; the static sBlankPage and sFailedCaptures flags steer it. history() combines both
 * paths to seed four offers in different states that the refund history tests read.
 */
package com.tf1.conso.ui.activity;

import static com.tf1.conso.ui.activity.TCOffersTest.showToCamera;
import static com.tf1.conso.ui.activity.TCStartTest.waitFor;
import static com.tf1.conso.ui.activity.TCStartTest.waitForDialog;
import static com.tf1.conso.ui.activity.TCStartTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.adapter.TCRefundDetailsAdapter;
import com.tf1.conso.adapter.TCRefundViewPagerAdapter;
import com.tf1.conso.adapter.TCScanProductsAdapter;
import com.tf1.conso.adapter.TCStickyRecyclerHeadersAdapter;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.basket.TCOffer;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.receipt.TCReceipt;
import com.tf1.conso.model.receipt.TCReward;
import com.tf1.conso.model.wallet.TCItem;
import com.tf1.conso.model.wallet.TCWallet;
import com.tf1.conso.retrofit.TCAPIClient;
import com.tf1.conso.ui.dialogs.TCRefundDialog;
import com.tf1.conso.ui.view.barcode.TCBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubserver.StubServer;


/**
 * The basket and the refunds against the stub server, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TCBasketTest.ReceiptCamera.class)
public class TCBasketTest extends TCServerTestCase {

    /**
     * Kept by openBasket so a later step can deliver an intent to the same home through newIntent.
     * It is null until openBasket runs.
     */
    private ActivityController<TCHomeActivity> mHome;

    /**
     * Every direct server call in these tests goes through the application's API client.
     */
    private static TCAPIClient api() {
        return TCApplication.getInstance().getAPIClient();
    }

    /**
     * A member of retailer 1 with a PayPal payout who clipped the given grocery offers there,
     * connected on this device.
     */
    private static String connect(String... offerIds) throws Exception {
        TCStartTest.pickRetailer(new Intent(), 0);
        String memberId = TCOffersTest.register(offerIds);
        TCUserProfile profile = TCApplication.getInstance().getPreferences().getProfile();
        // The email doubles as the PayPal id, and setConnected stores the updated profile so the
        // app treats the member as connected with a payout.
        profile.setPaypalId(profile.getEmail());
        TCApplication.getInstance().getPreferences().setConnected(null, profile);
        return memberId;
    }

    /**
     * Sends a receipt of one photo for the member's rewards of these offers, each with a product code.
     */
    private static void send(String memberId, String... offersAndCodes) throws Exception {
        List<TCReward> rewards = new ArrayList<>();
        // Pairs each of the member's basket entries for retailer "1" with the arguments, read two
        // at a time as offer id then product code. For example, ("101", "3760000001011") turns the
        // entry for offer 101 into a reward scanned with that code. Entries for offers not listed
        // are left out.
        for (TCCatalinaBasket entry : api().getCatalinaBasket(memberId, "1", null).execute().body()) {
            for (int i = 0; i < offersAndCodes.length; i += 2) {
                if (offersAndCodes[i].equals(String.valueOf(entry.getOffer().getId()))) {
                    TCReward reward = new TCReward();
                    reward.setRewardId(entry.getId());
                    reward.setScannedUpc(offersAndCodes[i + 1]);
                    rewards.add(reward);
                }
            }
        }
        TCReceipt receipt = new TCReceipt();
        receipt.setRewards(rewards);
        // The receipt carries one snapshot, the drawn JPEG in Base64. Asserting 200 makes setup
        // fail right here if the server rejects it.
        receipt.setSnapshots(Collections.singletonList(Base64.getEncoder().encodeToString(receipt())));
        assertEquals(200, api().requestReceipt(memberId, receipt).execute().code());
    }

    /**
     * A member whose receipts made a paid reward (101), a refused one whose product didn't match
     * (102), one refused for the blank page photographed on the receipt screen (106), and one
     * still in progress (105).
     */
    private String history() throws Exception {
        // Offers 101 and 102 are sent through the API. Offer 106 is sent through the screens,
        // photographed with sBlankPage set. The server then reviews receipts, and 105 is sent only
        // after that review.
        String memberId = connect("101", "102", "106", "105");
        send(memberId, "101", "3760000001011", "102", "3760000009999");
        // The flag is set only around the one photo and cleared before sendReceipt, so every later
        // picture shows its text again.
        sBlankPage = true;
        TCVerifyTicket verify = photographReceipt();
        sBlankPage = false;
        sendReceipt(verify, "3760000003022");
        sServer.reviewReceipts();
        send(memberId, "105", "3760000003015");
        return memberId;
    }

    /**
     * Account's refund line, as the user reaches the history, once the paid tab's retailers show.
     */
    private static TCRefundActivity openHistory() throws Exception {
        // A fresh account screen is built, and clicking its refund line starts the refund
        // activity, which is then built from the captured intent.
        TCAccountActivity account = Robolectric.buildActivity(TCAccountActivity.class).setup().get();
        account.findViewById(R.id.refund_textview).performClick();
        TCRefundActivity refund = Robolectric.buildActivity(TCRefundActivity.class, waitForStart(account, TCRefundActivity.class)).setup().get();
        // Three rows in the paid tab is the count the seeded history produces. Callers read rows
        // only after that.
        waitFor(() -> tab(refund, 0).getAdapter().getItemCount() == 3);
        return refund;
    }

    /**
     * Taps the first retailer of the paid tab, which filters the three tabs by it.
     */
    private static void filter(TCRefundActivity refund) throws Exception {
        row(tab(refund, 0), 0).performClick();
        // The filtered state is detected by the third tab's adapter becoming a
        // TCRefundDetailsAdapter.
        waitFor(() -> tab(refund, 2).getAdapter() instanceof TCRefundDetailsAdapter);
    }

    private static RecyclerView tab(TCRefundActivity refund, int position) {
        ViewPager pager = (ViewPager) refund.findViewById(R.id.main_view_pager);
        // Reaches a tab's list through the pager adapter's fragment. The fragment's view must
        // already exist, so this works only after setup.
        return (RecyclerView) ((TCRefundViewPagerAdapter) pager.getAdapter()).getFragment(position).getView().findViewById(R.id.recyclerview);
    }

    private static View row(RecyclerView list, int position) {
        // An explicit measure and layout at 1000 by 5000 px makes the list bind holders for the
        // rows that fit, so findViewHolderForAdapterPosition can find one. A position that isn't
        // bound gives null, and reading itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Home as the app opens it for the connected member, then its basket button.
     */
    private TCBasketActivity openBasket() throws Exception {
        // Home is built from the intent the launch screen starts, as the app itself would open it,
        // and the controller is kept in mHome.
        mHome = Robolectric.buildActivity(TCHomeActivity.class, waitForStart(TCStartTest.launch(), TCHomeActivity.class)).setup();
        TCHomeActivity home = mHome.get();
        home.findViewById(R.id.view_basket).performClick();
        TCBasketActivity basket = Robolectric.buildActivity(TCBasketActivity.class, waitForStart(home, TCBasketActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) basket.findViewById(R.id.recyclerview);
        // Callers read rows by position right after this returns, so the method waits for more
        // than two items first.
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        return basket;
    }

    private static View row(TCBaseActivity activity, int position) {
        return row((RecyclerView) activity.findViewById(R.id.recyclerview), position);
    }

    /**
     * Throws if the row has no view with that id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Whether the camera is pointed at a blank page rather than at a receipt.
     */
    private static boolean sBlankPage;

    /**
     * How many of the next pictures the camera fails to take.
     */
    private static int sFailedCaptures;

    /**
     * The device's back camera: it focuses at once and its pictures are the receipt the run drew.
     */
    @Implements(Camera.class)
    public static class ReceiptCamera extends ShadowCamera {
        /**
         * Reports a successful focus synchronously, so code that waits for focus goes on within
         * the same call.
         */
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            callback.onAutoFocus(true, null);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Each call while sFailedCaptures is above zero uses up one failure and throws. With
            // sFailedCaptures = 2, the first two calls throw and the third delivers a picture.
            // Only the jpeg callback is ever called; shutter and raw are not.
            if (sFailedCaptures > 0) {
                sFailedCaptures--;
                throw new RuntimeException("takePicture failed");
            }
            jpeg.onPictureTaken(receipt(), null);
        }
    }

    /**
     * A device whose RenderScript can't start.
     */
    @Implements(RenderScript.class)
    public static class NoRenderScript {
        @Implementation
        protected static RenderScript create(Context context) {
            // Every attempt to create RenderScript throws. The test whose config names this shadow
            // checks that the screen copes.
            throw new RSRuntimeException("no RenderScript");
        }
    }

    static byte[] receipt() {
        // A white 300 by 400 image. Its text is black, or white when sBlankPage is set, which
        // leaves the page blank. System.nanoTime in the text makes successive photos differ.
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 300, 400);
        graphics.setColor(sBlankPage ? Color.WHITE : Color.BLACK);
        graphics.drawString("MARCHE VERT  " + System.nanoTime(), 20, 40);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            // An encoding failure becomes an AssertionError, so callers need no checked exception.
            throw new AssertionError(e);
        }
        return jpeg.toByteArray();
    }

    /**
     * Opens the receipt screen, lets the device create its preview surface and takes a photo.
     */
    private static TCScanTicketActivity photograph(Intent intent) {
        // Registers camera 0 with default info so the screen finds a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        TCScanTicketActivity scan = Robolectric.buildActivity(TCScanTicketActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        // A permission request is answered only when the screen made one: it is granted in the
        // shadow application and fed back as granted with the same request code.
        if (asked != null) {
            shadowOf(TCApplication.getInstance()).grantPermissions(asked.requestedPermissions);
            scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        SurfaceView surface = (SurfaceView) ((ViewGroup) scan.findViewById(R.id.scan_ticket_camera_preview)).getChildAt(0);
        // The surface callbacks are invoked by hand on the preview's first child. Iterating a copy
        // keeps the loop working if a callback changes the list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Gives the main looper 100 ms of posted work before the next button must be enabled and
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View button = scan.findViewById(R.id.scan_ticket_activity_next);
        assertTrue(button.isEnabled());
        button.performClick();
        return scan;
    }

    /**
     * Home's basket, its refund button and a photo taken on the receipt screen: the screen that shows the photos.
     */
    private TCVerifyTicket photographReceipt() throws Exception {
        TCBasketActivity basket = openBasket();
        // The camera permission is granted before the receipt screen starts.
        shadowOf(TCApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        basket.findViewById(R.id.refund_button).performClick();
        TCScanTicketActivity scan = photograph(waitForStart(basket, TCScanTicketActivity.class));
        return Robolectric.buildActivity(TCVerifyTicket.class, waitForStart(scan, TCVerifyTicket.class)).setup().get();
    }

    /**
     * Goes on to the products screen, shows its camera this product code and sends the receipt: Home's intent.
     */
    private static Intent sendReceipt(TCVerifyTicket verify, String code) throws Exception {
        verify.findViewById(R.id.verify_button).performClick();
        TCScanProductsActivity products = Robolectric.buildActivity(TCScanProductsActivity.class, waitForStart(verify, TCScanProductsActivity.class)).setup().get();
        TCScanProductsAdapter rows = (TCScanProductsAdapter) ((RecyclerView) products.findViewById(R.id.scan_products_recycler)).getAdapter();
        // showToCamera feeds the code to the scanner view and waits until exactly one row is
        // checked. Only then is the next button clicked.
        showToCamera((TCBarcodeView) products.findViewById(R.id.scan_products_barcode_view), code, () -> rows.getCheckedItems() == 1);
        products.findViewById(R.id.scan_activity_next).performClick();
        // The intent returned is the one the products screen started for home, so callers can
        // deliver it to a home.
        return waitForStart(products, TCHomeActivity.class);
    }

    // Basket contents ------------------------------------------------------------------------

    @Test
    public void basketShowsGroceryAndShoppingRowsWithStatusesAndTotal() throws Exception {
        // Three clipped offers, with 103 sent on a receipt, plus shopping offer 201 give the six
        // adapter items asserted below.
        String memberId = connect("101", "102", "103");
        send(memberId, "103", "3760000002018");
        api().addApiOfferToBasket(memberId, "201").execute();
        TCBasketActivity basket = openBasket();

        assertEquals(6, ((RecyclerView) basket.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("1,50" + basket.getString(R.string.euro_unit), text(row(basket, 0), R.id.amount_textview));
        assertEquals("YAOURTS NATURE", text(row(basket, 1), R.id.title_textview));
        // 86400000 ms is one day. The long suffix matters because 30 × 86,400,000 = 2,592,000,000,
        // which is above Integer.MAX_VALUE (2,147,483,647). The expected date is formatted as
        // dd/MM/yyyy.
        String expiry = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertEquals(basket.getString(R.string.basket_expire_at, expiry), text(row(basket, 2), R.id.time_textview));
        assertEquals(basket.getString(R.string.basket_expiration_label_pending_validation), text(row(basket, 3), R.id.time_textview));
        assertEquals("-20 % SUR L'OUTILLAGE", text(row(basket, 4), R.id.title_textview));

        // With no active network, a new basket screen must still show the same six items and the
        // same total.
        shadowOf((ConnectivityManager) basket.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TCBasketActivity offline = Robolectric.buildActivity(TCBasketActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) offline.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 6);
        assertEquals("1,50" + basket.getString(R.string.euro_unit), text(row(offline, 0), R.id.amount_textview));
    }

    // Removing and counting basket rows ------------------------------------------------------

    @Test
    public void removeButtonsTakeRowsOutOnTheServerAndOnScreen() throws Exception {
        String memberId = connect("101", "102");
        api().addApiOfferToBasket(memberId, "201").execute();
        TCBasketActivity basket = openBasket();
        RecyclerView.Adapter<?> rows = ((RecyclerView) basket.findViewById(R.id.recyclerview)).getAdapter();

        // The count drops from 5 to 4 and then to 3. The assertions below show that one shopping
        // row and one grocery row went, both on the server and in the stored baskets.
        row(basket, 3).findViewById(R.id.remove_button).performClick();
        waitFor(() -> rows.getItemCount() == 4);
        row(basket, 1).findViewById(R.id.remove_button).performClick();
        waitFor(() -> rows.getItemCount() == 3);

        assertEquals("FROMAGE FRAIS", text(row(basket, 1), R.id.title_textview));
        assertEquals(0, api().getBasketObservable(memberId).toBlocking().first().body().size());
        assertEquals(1, api().getCatalinaBasket(memberId, "1", null).execute().body().size());
        assertEquals(0, basket.getPreferences().getBasket().size());
        assertEquals(1, basket.getPreferences().getCatalinaBasket().size());
    }

    /**
     * Rows sent with a receipt are neither removable nor counted, and with no other row the
     * refund button asks for none.
     */
    @Test
    public void onlyRefundableRowsCountAndAllowARefund() throws Exception {
        String memberId = connect("101");
        // Offer 101 goes out on a receipt, which leaves a total of 0,00, an invisible remove
        // button, and a refund button that only shows the empty-basket message without asking for
        // the camera.
        send(memberId, "101", "3760000001011");
        TCBasketActivity basket = openBasket();

        assertEquals("0,00" + basket.getString(R.string.euro_unit), text(row(basket, 0), R.id.amount_textview));
        assertEquals(View.INVISIBLE, row(basket, 1).findViewById(R.id.remove_button).getVisibility());
        basket.findViewById(R.id.refund_button).performClick();
        assertEquals(basket.getString(R.string.empty_basket_msg), text(waitForDialog(AlertDialog.class).getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(basket).getLastRequestedPermission());
    }

    /**
     * The basket shows without its retailer's picture when that can't be had, a rebound row shows
     * none of the texts it held, and the screen listens for the location only while open and only
     * through an enabled provider.
     */
    @Test
    public void basketShowsWithoutRetailerPictureRebindsRowsAndListensForLocationWhileOpen() throws Exception {
        String memberId = connect("101", "102");
        api().addApiOfferToBasket(memberId, "201").execute();
        TCRetailer retailer = TCApplication.getInstance().getPreferences().getRetailer();
        // The picture points to a stub path, and the basket must still load its five items.
        retailer.setPictureUrl("http://localhost:" + StubServer.DEFAULT_PORT + "/images/none.png");
        TCApplication.getInstance().getPreferences().setRetailer(retailer);
        shadowOf(TCApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<TCBasketActivity> screen = Robolectric.buildActivity(TCBasketActivity.class).setup();
        TCBasketActivity basket = screen.get();
        RecyclerView list = (RecyclerView) basket.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 5);

        TCStickyRecyclerHeadersAdapter rows = (TCStickyRecyclerHeadersAdapter) list.getAdapter();
        // Laying out through row() binds holders, so positions 1 and 3 have holders to rebind.
        row(basket, 0);
        RecyclerView.ViewHolder grocery = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder shopping = list.findViewHolderForAdapterPosition(3);
        // Nulling the grocery texts and emptying the shopping title, then binding the same holders
        // again, checks that no earlier text stays visible.
        rows.getCatalinaList().get(0).getOffer().setTitle(null);
        rows.getCatalinaList().get(0).getOffer().setSubtitle(null);
        rows.getApiList().get(0).setTitle("");
        rows.onBindViewHolder(grocery, 1);
        rows.onBindViewHolder(shopping, 3);
        assertEquals("", text(grocery.itemView, R.id.title_textview));
        assertEquals("", text(grocery.itemView, R.id.description_textview));
        assertEquals("", text(shopping.itemView, R.id.title_textview));

        LocationManager locations = (LocationManager) basket.getSystemService(Context.LOCATION_SERVICE);
        // One location listener exists while the screen is open, and none after destroy.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
        // With every provider disabled, a fresh basket screen must still set up without throwing,
        // and no assertion follows.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        Robolectric.buildActivity(TCBasketActivity.class).setup();
    }

    // Sending a receipt ----------------------------------------------------------------------

    /**
     * A failed capture leaves the shutter for another try, and the receipt screens close when
     * started with no retailer.
     */
    @Test
    public void receiptScreensSurviveFailedCapturesAndCloseWithNoRetailer() throws Exception {
        connect("101");
        // Trace: photograph's own click is the first capture and fails (2 becomes 1). Loop pass 0
        // fails again (1 becomes 0). Pass 1 succeeds and starts the verification screen. Each pass
        // idles 100 ms first so the shutter can come back.
        sFailedCaptures = 2;
        TCScanTicketActivity scan = photograph(new Intent().putExtra(TCBasketActivity.SELECTED_RETAILER_FROM_BASKET, TCApplication.getInstance().getPreferences().getRetailer()));
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            scan.findViewById(R.id.scan_ticket_activity_next).performClick();
        }
        Intent verify = waitForStart(scan, TCVerifyTicket.class);

        // Without the retailer extra the verification screen finishes at once. The products screen
        // started with an empty URI list and no retailer also finishes.
        verify.removeExtra(TCVerifyTicket.RETAILER_EXTRA);
        assertTrue(Robolectric.buildActivity(TCVerifyTicket.class, verify).setup().get().isFinishing());
        Intent products = new Intent().putParcelableArrayListExtra(TCScanProductsActivity.BITMAPS_URIS_EXTRA, new ArrayList<Uri>());
        assertTrue(Robolectric.buildActivity(TCScanProductsActivity.class, products).setup().get().isFinishing());
    }

    @Test
    public void refundPhotographsTheReceiptMatchesProductsAndSendsIt() throws Exception {
        String memberId = connect("101", "102");
        TCVerifyTicket verify = photographReceipt();
        // The second photo is taken for a result, and that result is handed back to the
        // verification screen. After layout, its pager holds two pages, one per photo.
        verify.findViewById(R.id.verify_activity_scan_next).performClick();
        ShadowActivity.IntentForResult again = shadowOf(verify).getNextStartedActivityForResult();
        TCScanTicketActivity second = photograph(again.intent);
        shadowOf(verify).receiveResult(again.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        ViewPager pages = (ViewPager) verify.findViewById(R.id.verify_activity_pager);
        pages.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1000, 1000);
        assertEquals(2, pages.getChildCount());

        // The home intent from sendReceipt is delivered to the home kept in mHome, which then
        // shows the refund dialog.
        mHome.newIntent(sendReceipt(verify, "3760000001028"));

        waitForDialog(TCRefundDialog.class);
        // Sending removes the cached tickets directory.
        assertFalse(new File(verify.getCacheDir(), "tickets").exists());
        List<TCCatalinaBasket> sent = api().getCatalinaBasket(memberId, "1", null).execute().body();
        // On the server and in the stored basket, the first entry's status becomes 5 while the
        // second stays 1.
        assertEquals(5, sent.get(0).getStatus());
        assertEquals(1, sent.get(1).getStatus());
        assertEquals(5, verify.getPreferences().getCatalinaBasket().get(0).getStatus());
    }

    /**
     * Scanning also goes on after a scan made offline or answered by a server error, on a device
     * whose RenderScript can't start (the camera mask then shows no blur).
     */
    @Test
    @Config(shadows = NoRenderScript.class)
    public void productCodeOfNoRewardIsRefusedAndScanningGoesOn() throws Exception {
        String memberId = connect("101", "102");
        // The products screen reads its rows from the stored basket, so the server's basket is
        // copied there first.
        TCApplication.getInstance().getPreferences().setCatalinaBasket(api().getCatalinaBasket(memberId, "1", null).execute().body());
        shadowOf(TCApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent intent = new Intent().putExtra(TCScanProductsActivity.RETAILERS_EXTRA, TCApplication.getInstance().getPreferences().getRetailer())
                .putParcelableArrayListExtra(TCScanProductsActivity.BITMAPS_URIS_EXTRA, new ArrayList<Uri>());
        TCScanProductsActivity products = Robolectric.buildActivity(TCScanProductsActivity.class, intent).setup().get();
        TCScanProductsAdapter rows = (TCScanProductsAdapter) ((RecyclerView) products.findViewById(R.id.scan_products_recycler)).getAdapter();
        assertEquals(2, rows.getItemCount());

        TCBarcodeView scanner = (TCBarcodeView) products.findViewById(R.id.scan_products_barcode_view);
        ConnectivityManager network = (ConnectivityManager) products.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The first scan is made offline and waits for the message band to appear. The network is
        // then restored, and the band is cleared so the next check sees only new text.
        TCStartTest.setOffline();
        showToCamera(scanner, "3760000001035", () -> products.findViewById(R.id.message_band_textview) != null);
        shadowOf(network).setActiveNetworkInfo(online);
        TextView band = (TextView) products.findViewById(R.id.message_band_textview);
        band.setText("");
        TCUserProfile profile = TCApplication.getInstance().getPreferences().getProfile();
        // An unknown member id makes the server answer the next scan with an error, which writes
        // to the band. The real id is put back afterwards.
        profile.setMemberId("unknown");
        TCApplication.getInstance().getPreferences().setConnected(null, profile);
        showToCamera(scanner, "3760000001035", () -> band.length() > 0);
        profile.setMemberId(memberId);
        TCApplication.getInstance().getPreferences().setConnected(null, profile);

        // A code matching no reward of offers 101 or 102 opens the product_code_error dialog.
        showToCamera(scanner, "3760000003015", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = waitForDialog(AlertDialog.class);
        assertEquals(products.getString(R.string.product_code_error), text(error.getWindow().getDecorView(), android.R.id.message));

        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is dismissed, scanning goes on: this code checks one row, for offer
        // 102.
        showToCamera(scanner, "3760000001035", () -> rows.getCheckedItems() == 1);
        assertEquals(102, (int) rows.getCheckedBaskets().get(0).getOffer().getId());
    }

    // Refund history -------------------------------------------------------------------------

    @Test
    public void historyShowsPaidByRetailerThenFiltersTabsByRetailer() throws Exception {
        history();
        TCRefundActivity refund = openHistory();
        // The unfiltered paid tab lists amounts per retailer, 0,50 then 0,00.
        assertEquals("0,50" + refund.getString(R.string.euro_unit), text(row(tab(refund, 0), 0), R.id.amount_item_text));
        assertEquals("0,00" + refund.getString(R.string.euro_unit), text(row(tab(refund, 0), 1), R.id.amount_item_text));

        filter(refund);
        assertEquals(2, tab(refund, 0).getAdapter().getItemCount());
        assertEquals(2, tab(refund, 1).getAdapter().getItemCount());
        // Once filtered, the in-progress tab shows two rows, the first at 0,70. The refused tab
        // shows both refusal comments.
        assertEquals("0,70" + refund.getString(R.string.euro_unit), text(row(tab(refund, 1), 0), R.id.amount_textview));
        assertEquals(2, tab(refund, 2).getAdapter().getItemCount());
        assertEquals("Le produit acheté ne correspond pas à l'offre.", text(row(tab(refund, 2), 0), R.id.comment_textview));
        assertEquals("Ticket illisible : envoyez une nouvelle photo.", text(row(tab(refund, 2), 1), R.id.comment_textview));

        // Clicking the retailer container clears the filter, restores the unfiltered paid totals
        // and hides the container.
        refund.findViewById(R.id.retailer_container).performClick();
        waitFor(() -> !(tab(refund, 2).getAdapter() instanceof TCRefundDetailsAdapter));
        assertEquals("0,50" + refund.getString(R.string.euro_unit), text(row(tab(refund, 0), 0), R.id.amount_item_text));
        assertEquals(View.GONE, refund.findViewById(R.id.retailer_container).getVisibility());
    }

    /**
     * Each month shown asks for its own days only, and the month picker goes no later than now.
     */
    @Test
    public void historyMonthsStepBackAndPickNoLaterThanTheCurrentOne() throws Exception {
        history();
        TCRefundActivity refund = openHistory();
        RecyclerView paid = tab(refund, 0);
        Calendar month = Calendar.getInstance();
        String[] months = refund.getResources().getStringArray(R.array.months);
        TextView date = (TextView) ((View) paid.getParent()).findViewById(R.id.date_textview);

        ((View) paid.getParent()).findViewById(R.id.left_button).performClick();
        // Calendar.add also changes the year when needed: from January, stepping back one month
        // gives December of the previous year, so the expected label is built the same way.
        month.add(Calendar.MONTH, -1);
        String previous = months[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR);
        waitFor(() -> date.getText().toString().equals(previous));
        assertEquals("0,00" + refund.getString(R.string.euro_unit), text(row(paid, 0), R.id.amount_item_text));

        date.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) pickers.getChildAt(0)).setValue(12);
        ((NumberPicker) pickers.getChildAt(1)).setValue(Calendar.getInstance().get(Calendar.YEAR));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        month.add(Calendar.MONTH, 1);
        String current = months[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR);
        waitFor(() -> date.getText().toString().equals(current));
        assertEquals("0,50" + refund.getString(R.string.euro_unit), text(row(paid, 0), R.id.amount_item_text));
    }

    /**
     * Rows are rebound with only their own item's texts.
     */
    @Test
    public void refundRowOfNoOfferShowsNoEarlierTexts() {
        TCOffer offer = new TCOffer();
        offer.setTitle("Yaourts nature");
        offer.setSubtitle("pot de 4");
        TCItem clipped = new TCItem();
        clipped.setAmount("0.5");
        clipped.setOffer(offer);
        TCItem bare = new TCItem();
        bare.setAmount("0.5");
        RecyclerView list = new RecyclerView(TCApplication.getInstance());
        list.setLayoutManager(new LinearLayoutManager(TCApplication.getInstance()));
        // The two items sit at adapter positions 1 and 2, and the holder is created for position
        // 1's view type.
        TCRefundDetailsAdapter rows = new TCRefundDetailsAdapter(new ArrayList<>(Arrays.asList(clipped, bare)), 1, list);
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(list, rows.getItemViewType(1));
        rows.onBindViewHolder(holder, 1);
        assertEquals("YAOURTS NATURE", text(holder.itemView, R.id.title_textview));
        // Binding the same holder to the item with no offer must clear the title and description
        // left from the first bind.
        rows.onBindViewHolder(holder, 2);
        assertEquals("", text(holder.itemView, R.id.title_textview));
        assertEquals("", text(holder.itemView, R.id.description_textview));
    }

    /**
     * The screen turns with the month picker open, then closes with a month's and a retailer's
     * requests pending, whose answers then touch none of its pages or dialogs.
     */
    @Test
    public void historyTurnsWithPickerOpenAndClosesWithRequestsPending() throws Exception {
        history();
        ActivityController<TCRefundActivity> screen = Robolectric.buildActivity(TCRefundActivity.class).setup();
        waitFor(() -> tab(screen.get(), 0).getAdapter().getItemCount() == 3);
        ((View) tab(screen.get(), 0).getParent()).findViewById(R.id.date_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();

        TCRefundActivity refund = screen.get();
        waitFor(() -> tab(refund, 0).getAdapter().getItemCount() == 3);
        ((View) tab(refund, 0).getParent()).findViewById(R.id.left_button).performClick();
        row(tab(refund, 0), 0).performClick();
        screen.pause().stop().destroy();
        // The sleep gives the pending answers time to arrive, and idle then delivers them. No
        // AlertDialog may result.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    // Sending a refused receipt again --------------------------------------------------------

    @Test
    public void refusedItemSendsNewReceiptPhotos() throws Exception {
        String memberId = history();
        TCRefundActivity refund = openHistory();
        filter(refund);
        // The refusal for the wrong product offers no resubmission, while the illegible-receipt
        // refusal does.
        assertEquals(View.GONE, row(tab(refund, 2), 0).findViewById(R.id.submit_again).getVisibility());
        row(tab(refund, 2), 1).findViewById(R.id.submit_again).performClick();

        TCScanTicketActivity scan = photograph(waitForStart(refund, TCScanTicketActivity.class));
        TCVerifyTicket verify = Robolectric.buildActivity(TCVerifyTicket.class, waitForStart(scan, TCVerifyTicket.class)).setup().get();
        verify.findViewById(R.id.verify_button).performClick();
        // Sending new photos only, with no product scan, brings home VERIFY_OK.
        assertEquals(TCVerifyTicket.VERIFY_OK, waitForStart(verify, TCHomeActivity.class).getIntExtra(TCScanProductsActivity.VERIFY_OK_EXTRA, 0));

        TCWallet wallet = api().getRefundDetails(memberId, "1", null, null).execute().body();
        // On the server, one refusal remains and two refunds are now current.
        assertEquals(1, wallet.getRefused().size());
        assertEquals(2, wallet.getCurrentRefund().size());
    }
}
