/*
 * Drives the app's offer screens under Robolectric against the stub server: each test opens Home
 * as a guest or as a freshly registered member, finds an offer cell by its title, and follows taps
 * into grocery and shopping details, dialogs, scans, maps and bonus videos. Helpers share a common
 * pattern: a user action is performed, then the main looper is idled or a check is repeated
 * through waitFor until the screen reflects the server's answer. Results of started activities are
 * handed back by hand with returnResult, since nothing else delivers them here. Reflection reads
 * private fields of views and maps where no accessor exists.
 */
package com.tf1.conso.ui.activity;

import static com.tf1.conso.ui.activity.TCStartTest.connectMember;
import static com.tf1.conso.ui.activity.TCStartTest.launch;
import static com.tf1.conso.ui.activity.TCStartTest.pickRetailer;
import static com.tf1.conso.ui.activity.TCStartTest.setOffline;
import static com.tf1.conso.ui.activity.TCStartTest.waitFor;
import static com.tf1.conso.ui.activity.TCStartTest.waitForDialog;
import static com.tf1.conso.ui.activity.TCStartTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.addOffer.TCAddOffer;
import com.tf1.conso.model.holder.TCAddHolder;
import com.tf1.conso.ui.dialogs.TCBonusDialog;
import com.tf1.conso.ui.dialogs.TCCouponDialog;
import com.tf1.conso.ui.dialogs.TCHowToBenefitDialog;
import com.tf1.conso.ui.dialogs.TCHowToBenefitShoppingDialog;
import com.tf1.conso.ui.dialogs.TCOfferBenefitDoneDialog;
import com.tf1.conso.ui.dialogs.TCOfferConditions;
import com.tf1.conso.ui.dialogs.TCOfferDetailsShoppingBonPlan;
import com.tf1.conso.ui.dialogs.TCQuizDialog;
import com.tf1.conso.ui.dialogs.TCVideoDialog;
import com.tf1.conso.ui.view.TCOfferDetailScroll;
import com.tf1.conso.ui.view.barcode.TCBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;


/**
 * The offers reached from Home, against the stub server, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TCOffersTest extends TCServerTestCase {

    private static TCHomeActivity guestHome() throws Exception {
        // Nothing registers a member here, so the Home built from the retailer intent runs in
        // guest mode.
        return Robolectric.buildActivity(TCHomeActivity.class, pickRetailer(new Intent(), 0)).setup().get();
    }

    /**
     * A new member, connected, who has clipped the given offers at the first retailer.
     */
    static String register(String... clipped) throws Exception {
        // One member per call; with no arguments the member is connected but has nothing clipped.
        String id = connectMember("Offres").getMemberId();
        for (String offer : clipped) {
            TCAddOffer add = new TCAddOffer();
            add.setRetailerId("1");
            add.setOfferId(offer);
            // One basket call per offer, each always at retailer "1"; the call is executed
            // synchronously so the basket is filled before Home starts.
            TCApplication.getInstance().getAPIClient().addOfferToBasket(id, Collections.singletonList(add)).execute();
        }
        return id;
    }

    /**
     * Home as the app starts it for a stored retailer.
     */
    private static TCHomeActivity startHome() throws Exception {
        // Starts the app through launch, takes the intent it sends towards Home and builds Home
        // from it, so Home sees whatever retailer and member state was stored before.
        return Robolectric.buildActivity(TCHomeActivity.class, waitForStart(launch(), TCHomeActivity.class)).setup().get();
    }

    private static TCHomeActivity memberHome(String... clipped) throws Exception {
        // The retailer pick comes first so that the registration and the app start that follow
        // both run with a retailer already chosen.
        pickRetailer(new Intent(), 0);
        register(clipped);
        return startHome();
    }

    /**
     * The view of the cell titled so in the list of Home's tab.
     */
    private static View cell(TCHomeActivity home, int tab, String title) throws Exception {
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_view_pager);
        // No smooth scroll, so the page switch finishes at once; idling the main looper then lets
        // the pager create the tab's fragment before it is looked up.
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        // For a page the pager already holds, instantiateItem hands back that fragment rather than
        // a new one, so its view and list are the ones on screen.
        RecyclerView list = (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView()
                .findViewById(R.id.home_unit_fragment_recycler);
        // A one-element array because the lambda cannot assign a local; it carries the match out
        // of the check.
        View[] cell = new View[1];
        waitFor(() -> {
            // Nothing lays views out by itself here, so each check measures and lays out the list
            // at a fixed 1000 by 5000 pixels; only the cells that fit in that area are created and
            // searched.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 5000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.offer_brand_text_view);
                // If several cells share the title, the last one found wins.
                if (text != null && text.getText().toString().equals(title)) {
                    cell[0] = list.getChildAt(i);
                }
            }
            return cell[0] != null;
        });
        return cell[0];
    }

    private static TCOfferDetailsCourseActivity courseDetail(TCHomeActivity home, String title) throws Exception {
        // Tab 0 holds the grocery offers; tab 4, used by shoppingDetail, holds the shopping
        // offers.
        cell(home, 0, title).findViewById(R.id.offer_detail_click_area).performClick();
        return open(home, TCOfferDetailsCourseActivity.class);
    }

    private static TCOfferDetailsShoppingActivity shoppingDetail(TCHomeActivity home, String title) throws Exception {
        cell(home, 4, title).findViewById(R.id.offer_detail_click_area).performClick();
        return open(home, TCOfferDetailsShoppingActivity.class);
    }

    private static GoogleMap map(Activity activity, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(id)).getMapAsync(ready -> map[0] = ready);
        return map[0];
    }

    /**
     * Hands the result of a finished activity back to the activity that started it, as the
     * system does.
     */
    static void returnResult(Activity caller, Intent request, Activity finished) {
        // Checked first so the result code and intent read from the finished screen are its final
        // ones.
        assertTrue(finished.isFinishing());
        // The request intent is passed back so the caller can match the result to the request it
        // started.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static String message(AlertDialog dialog) {
        // Reads the standard message view of the AlertDialog; it throws if the dialog has no such
        // view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only fields declared on the runtime class itself are seen, so a name declared on a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Shows a product code to the scanner: the preview gets its surface as a window would give
     * it, and the camera's shadow, standing in for the device, hands the decoder preview frames
     * with the code's barcode drawn by zxing core, until its screen finishes (or is done with it).
     */
    static void showToCamera(TCBarcodeView scanner, String code) throws Exception {
        // The scanner's context is cast to Activity, so a scanner whose context is not an Activity
        // throws ClassCastException here.
        showToCamera(scanner, code, ((Activity) scanner.getContext())::isFinishing);
    }

    static void showToCamera(TCBarcodeView scanner, String code, Callable<Boolean> done) throws Exception {
        // A child and a width above zero mean the scanner has built its preview and been laid out,
        // so its size can be passed to the surface callback.
        waitFor(() -> scanner.getChildCount() > 0 && scanner.getWidth() > 0);
        TextureView preview = (TextureView) scanner.getChildAt(0);
        preview.setSurfaceTexture(new SurfaceTexture(0));
        // No window gives the preview a surface here, so the listener is called by hand with the
        // scanner's own size.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), scanner.getWidth(), scanner.getHeight());
        waitFor(scanner::isPreviewActive);
        // The scanner's camera manager and its camera are both private, reached by field name in
        // two steps.
        Camera camera = (Camera) field(field(scanner.getCameraInstance(), "cameraManager"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The barcode covers half the preview's width and a quarter of its height; for a 640x480
        // preview that is a 320x120 matrix.
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, size.width / 2, size.height / 4);
        // Width times height luma bytes followed by half as many chroma bytes, the layout of a YUV
        // 4:2:0 preview frame: 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Fills every byte, chroma included, with the unsigned value 128, which carries no colour;
        // the loop below then rewrites only the luma part.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The offsets place the bars in the middle: for 640x480 they span x 160 to 479 and
                // y 180 to 299, the rest stays white.
                int barX = x - size.width / 4;
                int barY = y - size.height * 3 / 8;
                // The bounds checks keep pixels outside the matrix white even if zxing returns a
                // matrix of another size than the one asked for.
                boolean dark = barX >= 0 && barX < bars.getWidth() && barY >= 0 && barY < bars.getHeight() && bars.get(barX, barY);
                frame[y * size.width + x] = dark ? 0 : (byte) 255;
            }
        }
        waitFor(() -> {
            // The same frame is handed to the decoder on every check until the done condition
            // holds.
            shadowOf(camera).invokePreviewCallback(frame);
            return done.call();
        });
    }

    // Grocery offer details ------------------------------------------------------------------

    @Test
    public void tappingAnOfferOpensItsDetailFromTheServerAndCachesIt() throws Exception {
        TCOfferDetailsCourseActivity detail = courseDetail(guestHome(), "Yaourts nature");

        assertEquals("Yaourts nature", text(detail, R.id.offer_detail_course_brand));
        // The discount is shown with a comma as decimal separator followed by the euro unit
        // string.
        assertEquals("0,50" + detail.getString(R.string.euro_unit), text(detail, R.id.offer_detail_course_discount));
        // Opening the detail also stored the offer, under id "101", in the local database.
        assertEquals("Yaourts nature", detail.getDatabase().getCourseOfferById("101").getTitle());
    }

    @Test
    public void offlineTheDetailOpensFromTheCache() throws Exception {
        TCHomeActivity home = guestHome();
        // The first open fills the cache; the screen is finished before going offline so the
        // second open must build its detail from that cache.
        courseDetail(home, "Yaourts nature").finish();
        setOffline();

        TCOfferDetailsCourseActivity detail = courseDetail(home, "Yaourts nature");
        assertEquals("Yaourts nature", text(detail, R.id.offer_detail_course_brand));
    }

    // Clipping offers ------------------------------------------------------------------------

    @Test
    public void clippingFromACellOrTheDetailFillsTheBasketAndTheHeader() throws Exception {
        TCHomeActivity home = memberHome();
        View cell = cell(home, 0, "Yaourts nature");
        cell.findViewById(R.id.offer_add_button).performClick();
        // The header counter is read again on each check until the server's answer has turned it
        // to "1".
        waitFor(() -> "1".equals(text(home, R.id.basket_number)));
        // The cell is fetched again after the clip, so the check sees the list as redrawn rather
        // than the view tapped.
        assertEquals(View.VISIBLE, cell(home, 0, "Yaourts nature").findViewById(R.id.offer_added).getVisibility());

        TCOfferDetailsCourseActivity detail = courseDetail(home, "Fromage frais");
        detail.findViewById(R.id.offer_detail_course_benefit).performClick();
        // The dialog's OK must be pressed and the looper idled before the detail shows its check
        // mark.
        waitForDialog(TCOfferBenefitDoneDialog.class).findViewById(R.id.dialog_message_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.course_offer_details_check).getVisibility());
        String member = detail.getPreferences().getMemberId();
        // Two items: the offer clipped from the cell and the one clipped from the detail.
        assertEquals(2, detail.getAPIClient().getCatalinaBasket(member, "1", null).execute().body().size());
    }

    @Test
    public void aGuestClippingIsSentToLoginFromTheCellAndTheDetail() throws Exception {
        TCHomeActivity home = guestHome();
        cell(home, 0, "Yaourts nature").findViewById(R.id.offer_add_button).performClick();
        // The guest's tap on the cell's plus leads straight to login, as does the benefit button
        // of the detail below.
        waitForStart(home, TCLoginActivity.class);

        TCOfferDetailsCourseActivity detail = courseDetail(home, "Yaourts nature");
        detail.findViewById(R.id.offer_detail_course_benefit).performClick();
        waitForStart(detail, TCLoginActivity.class);
    }

    // Product code check ---------------------------------------------------------------------

    @Test
    public void aProductCodeScannedOrTypedIsCheckedAgainstTheOffer() throws Exception {
        TCOfferDetailsCourseActivity detail = courseDetail(guestHome(), "Yaourts nature");
        // Camera permission and one camera entry for id 0 are set up before the scan button is
        // tapped, so the scan screen can open the camera.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        detail.findViewById(R.id.offer_detail_course_scan).performClick();
        Intent request = waitForStart(detail, TCScanActivity.class);
        TCScanActivity scan = Robolectric.buildActivity(TCScanActivity.class, request).setup().get();
        // The code reaches the scanner as a drawn barcode, not as text, so it goes through the
        // real decoder.
        showToCamera((TCBarcodeView) scan.findViewById(R.id.scan_activity_bar_code_view), "3760000001011");
        returnResult(detail, request, scan);
        AlertDialog matching = waitForDialog(AlertDialog.class);
        assertEquals(detail.getString(R.string.offer_detail_course_scan_success), message(matching));
        // The positive button closes the first dialog so the second waitForDialog meets only the
        // dialog of the typed code.
        matching.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        detail.findViewById(R.id.offer_detail_course_scan).performClick();
        request = waitForStart(detail, TCScanActivity.class);
        scan = Robolectric.buildActivity(TCScanActivity.class, request).setup().get();
        // Typing by hand goes through a second screen started by the scan screen, not by the
        // detail.
        scan.findViewById(R.id.manuel_typing_text).performClick();
        Intent typing = waitForStart(scan, TCManuelAddCard.class);
        TCManuelAddCard manual = Robolectric.buildActivity(TCManuelAddCard.class, typing).setup().get();
        ((TextView) manual.findViewById(R.id.manuel_activity_editText)).setText("3760000003015");
        manual.findViewById(R.id.manuel_activity_button).performClick();
        // The order matters: the scan screen must first get the typed code from the manual screen,
        // which leaves it finishing, before its own result can be handed to the detail.
        returnResult(scan, typing, manual);
        returnResult(detail, request, scan);
        // A code that does not match gives the failure text followed by a space and the offer's
        // title.
        assertEquals(detail.getString(R.string.offer_detail_course_scan_failure) + " Yaourts nature", message(waitForDialog(AlertDialog.class)));
    }

    // Shopping offer details -----------------------------------------------------------------

    @Test
    public void aShoppingOfferShowsItsStoreAndMapAndOnceGotItsBenefitAndExpiry() throws Exception {
        TCOfferDetailsShoppingActivity detail = shoppingDetail(memberHome(), "-20 % sur l'outillage");
        assertEquals("Maison Bricole Paris 10e", text(detail, R.id.offer_detail_shopping_shop_name));
        // The distance is shown in kilometres with one decimal and a comma separator.
        assertEquals("2,1 km", text(detail, R.id.offer_detail_shopping_shop_distance));
        LatLngBounds shown = map(detail, R.id.offer_detail_shopping_map).getProjection().getVisibleRegion().latLngBounds;
        // The visible bounds must enclose both points: latitudes 48.866667 and 48.8763, longitudes
        // 2.333333 and 2.3590, the second pair being the store address used for the route below.
        assertTrue(shown.southwest.latitude < 48.866667 && shown.northeast.latitude > 48.8763);
        assertTrue(shown.southwest.longitude < 2.333333 && shown.northeast.longitude > 2.3590);
        // Before the benefit is taken the expiry block keeps its space but is not drawn.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.offer_detail_shopping_expiration_date_container).getVisibility());

        detail.findViewById(R.id.offer_detail_shopping_benefit).performClick();
        waitForDialog(TCOfferDetailsShoppingBonPlan.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.offer_detail_shopping_expiration_date_container).getVisibility());
        assertEquals(detail.getString(R.string.offer_details_expire_in), text(detail, R.id.offer_detail_shopping_expiration_expiration_title));
    }

    @Test
    public void locationGrantedOnHomeGivesTheStoreNearestTheUser() throws Exception {
        TCHomeActivity home = guestHome();
        // The first screen Home started is kept so its result can be answered as granted.
        Intent ask = shadowOf(home).getNextStartedActivity();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted before the result comes back, so Home finds it in place when
        // it handles the answer.
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null);
        Location lyon = new Location(LocationManager.GPS_PROVIDER);
        lyon.setLatitude(45.76);
        lyon.setLongitude(4.83);
        // The simulated fix near Lyon reaches Home before the detail is opened, so the detail
        // picks the store nearest that point.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lyon);

        assertEquals("Maison Bricole Lyon", text(shoppingDetail(home, "-20 % sur l'outillage"), R.id.offer_detail_shopping_shop_name));
    }

    @Test
    public void plusOnAShoppingCellAddsItToTheBasket() throws Exception {
        TCHomeActivity home = memberHome();
        cell(home, 4, "Livraison offerte").findViewById(R.id.offer_add_button).performClick();
        // The plus of a shopping cell updates the same header counter as a grocery clip.
        waitFor(() -> "1".equals(text(home, R.id.basket_number)));
        // The basket is read straight from the server, and its first item must be the tapped
        // offer's id.
        assertEquals("202", home.getAPIClient().getBasketObservable(home.getPreferences().getMemberId()).toBlocking().first().body().get(0).getId());
    }

    @Test
    public void eachShoppingTypeGivesItsBenefitAgainWhenAlreadyAdded() throws Exception {
        TCHomeActivity home = memberHome();
        TCOfferDetailsShoppingActivity code = shoppingDetail(home, "10 € offerts");
        for (int i = 0; i < 2; i++) {
            // Clears the shadow's record of shown dialogs before each tap, so each pass waits for
            // the dialog that tap opened.
            ShadowDialog.reset();
            code.findViewById(R.id.offer_detail_shopping_benefit).performClick();
            TCCouponDialog coupon = waitForDialog(TCCouponDialog.class);
            assertEquals("BRICO10", ((TextView) coupon.findViewById(R.id.coupon_dialog_bar_code_text)).getText().toString());
            coupon.findViewById(R.id.coupon_dialog_ok).performClick();
        }
        // Two taps on the benefit leave one basket item: a second tap shows the coupon again
        // without adding the offer twice.
        assertEquals(1, home.getAPIClient().getBasketObservable(home.getPreferences().getMemberId()).toBlocking().first().body().size());

        TCOfferDetailsShoppingActivity image = shoppingDetail(home, "Un livre acheté, un marque-page offert");
        image.findViewById(R.id.offer_detail_shopping_benefit).performClick();
        // This offer's coupon is given as a barcode image rather than as text.
        assertEquals(View.VISIBLE, waitForDialog(TCCouponDialog.class).findViewById(R.id.coupon_dialog_bar_code_image).getVisibility());

        TCOfferDetailsShoppingActivity partner = shoppingDetail(home, "Livraison offerte");
        partner.findViewById(R.id.offer_detail_shopping_benefit).performClick();
        waitFor(() -> shadowOf(partner).peekNextStartedActivity() != null);
        // A partner offer gives its benefit by starting a screen on the partner's address instead
        // of showing a dialog.
        assertEquals("https://www.example.com/", shadowOf(partner).getNextStartedActivity().getDataString());
    }

    // How to benefit and conditions ----------------------------------------------------------

    /**
     * Opens the detail's how-to and returns its slides, turned to the last one.
     */
    private static ViewPager howTo(TCOfferDetailsCourseActivity detail) throws Exception {
        detail.findViewById(R.id.offer_detail_course_how_to).performClick();
        ViewPager slides = (ViewPager) waitForDialog(TCHowToBenefitDialog.class).findViewById(R.id.dialog_how_to_benefit_pager);
        // Turns straight to the last slide and idles so the pager creates that page and its
        // neighbour before they are searched.
        slides.setCurrentItem(slides.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        return slides;
    }

    private static View scanCardAction(ViewPager slides) {
        // Only pages the pager has created are its children; the first one whose extra action is
        // visible is returned, null if none.
        for (int i = 0; i < slides.getChildCount(); i++) {
            View extra = slides.getChildAt(i).findViewById(R.id.how_to_benefit_slide_extra);
            if (extra.getVisibility() == View.VISIBLE) {
                return extra;
            }
        }
        return null;
    }

    @Test
    public void howToFollowsTheUsersModeAndTheShoppingType() throws Exception {
        TCHomeActivity guest = guestHome();
        ViewPager slides = howTo(courseDetail(guest, "Yaourts nature"));
        // A guest gets two slides and no card scan action.
        assertEquals(2, slides.getAdapter().getCount());
        assertNull(scanCardAction(slides));
        shoppingDetail(guest, "-20 % sur l'outillage").findViewById(R.id.offer_detail_shopping_how_to).performClick();
        // The shopping how-to opens its own dialog, whose text depends on the offer's shopping
        // type.
        assertEquals(guest.getString(R.string.how_to_benefit_shopping_bon_plan),
                ((TextView) waitForDialog(TCHowToBenefitShoppingDialog.class).findViewById(R.id.how_to_benefit_shopping_message)).getText().toString());

        // The guest's screens are left as they are; a new member is connected and Home started
        // again for them.
        String member = register();
        TCOfferDetailsCourseActivity noCard = courseDetail(startHome(), "Yaourts nature");
        slides = howTo(noCard);
        // A member gets four slides; without a loyalty card one of them offers to scan it.
        assertEquals(4, slides.getAdapter().getCount());
        shadowOf(noCard.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanCardAction(slides).performClick();
        // The scan screen is started with the offer's retailer, id "1", as an extra.
        assertEquals("1", ((TCRetailer) waitForStart(noCard, TCScanActivity.class).getSerializableExtra(TCScanActivity.SCAN_ACTIVITY_RETAILER_EXTRA)).getId());

        // Adding a card for the member through the server makes the next start see a member with a
        // card.
        noCard.getAPIClient().addHolder(member, new TCAddHolder("990000" + member, "1")).execute();
        slides = howTo(courseDetail(startHome(), "Yaourts nature"));
        assertEquals(4, slides.getAdapter().getCount());
        // Still four slides, but the scan action is hidden once a card is held.
        assertNull(scanCardAction(slides));
    }

    @Test
    public void conditionsShowTheOffersDisclaimerOrConditions() throws Exception {
        TCHomeActivity home = guestHome();
        courseDetail(home, "Yaourts nature").findViewById(R.id.offer_detail_course_offer_condition).performClick();
        // Trimmed because the dialog's text may carry surrounding whitespace or line breaks.
        assertEquals("Une offre par foyer, valable sur le pack de 4.",
                ((TextView) waitForDialog(TCOfferConditions.class).findViewById(R.id.dialog_message_text)).getText().toString().trim());

        shoppingDetail(home, "10 € offerts").findViewById(R.id.offer_detail_shopping_offer_condition).performClick();
        assertEquals("Dès 50 € d'achat.",
                ((TextView) waitForDialog(TCOfferConditions.class).findViewById(R.id.dialog_message_text)).getText().toString().trim());
    }

    // Other shops, call, route and website ---------------------------------------------------

    @Test
    public void otherShopsListsTheStoresAroundWhatTheMapShows() throws Exception {
        TCOfferDetailsShoppingActivity detail = shoppingDetail(guestHome(), "-20 % sur l'outillage");
        detail.findViewById(R.id.offer_detail_shopping_other_shops).performClick();
        TCOtherShopsActivity shops = open(detail, TCOtherShopsActivity.class);
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.activity_other_shops_recycler);
        // Repeated until the list has four shops, the first result of the request the screen makes
        // on opening.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        GoogleMap map = map(shops, R.id.activity_other_shops_map);
        // The marker count is read from the map's private list, as the map offers no accessor for
        // it.
        assertEquals(5, ((List<?>) field(map, "mMarkers")).size());

        // A finger drags Lyon to the middle of the map.
        View mapView = shops.findViewById(R.id.activity_other_shops_map);
        LatLngBounds shown = map.getProjection().getVisibleRegion().latLngBounds;
        // Turns a longitude into a pixel by its share of the visible span: for bounds 4.80 to 4.90
        // on a 1000 pixel wide view, 4.8357 lands at x 357.
        float x = (float) ((4.8357 - shown.southwest.longitude) / (shown.northeast.longitude - shown.southwest.longitude) * mapView.getWidth());
        // Latitude grows upwards while pixels grow downwards, so the share is taken from the north
        // edge.
        float y = (float) ((shown.northeast.latitude - 45.7640) / (shown.northeast.latitude - shown.southwest.latitude) * mapView.getHeight());
        drag(mapView, x, y, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            // The list is measured and laid out on each check, and its first row must be the Lyon
            // store once the pan's request has answered.
            return "Maison Bricole Lyon".equals(((TextView) list.getChildAt(0).findViewById(R.id.title_textview)).getText().toString());
        });

        // A second pan while the first one's shops are still on their way replaces that request
        // without any error shown.
        drag(mapView, 0, 0, 10, 10);
        // The second drag starts before the first drag's request can answer, so two requests
        // overlap.
        drag(mapView, 10, 10, 0, 0);
        // The screen's pending call field falls back to null once the last request is done.
        waitFor(() -> field(shops, "mCall") == null);
        // A short real-time wait, then a looper idle, lets any late answer of the replaced request
        // arrive and be handled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The content root keeps a single child, so nothing was laid over the screen by the
        // replaced request.
        assertEquals(1, ((ViewGroup) shops.findViewById(android.R.id.content)).getChildCount());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp and a single move, so the gesture is one straight
        // jump from start to end.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void aShoppingDetailArrivingOnceHomeIsClosedOpensNothing() throws Exception {
        ActivityController<TCHomeActivity> home = Robolectric.buildActivity(TCHomeActivity.class, pickRetailer(new Intent(), 0)).setup();
        cell(home.get(), 4, "-20 % sur l'outillage").findViewById(R.id.offer_detail_click_area).performClick();
        // Home goes through pause, stop and destroy right after the tap, before the detail's
        // answer arrives.
        home.pause().stop().destroy();
        // The only check is that the offer still lands in the database after Home is gone, which
        // shows the late answer is handled without failing.
        waitFor(() -> home.get().getDatabase().getShoppingOfferById("201") != null);
    }

    @Test
    public void anOfferDetailScrollWithoutItsImageAttributeTakesAPictureWithoutPlaceholder() {
        TCOfferDetailScroll scroll = new TCOfferDetailScroll(TCApplication.getInstance(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.offerView, "@layout/loading_footer_unit").build());
        scroll.setImageUrl("http://localhost:8089/images/video.png");
        // No drawable means no placeholder was set when the URL was given.
        assertNull(scroll.getImage().getDrawable());
    }

    @Test
    public void callRouteAndWebsiteLeaveTheAppWithTheirIntents() throws Exception {
        TCHomeActivity home = guestHome();
        TCOfferDetailsShoppingActivity store = shoppingDetail(home, "-20 % sur l'outillage");
        // The call permission is granted before the tap, so the screen starts a direct call rather
        // than asking.
        shadowOf(store.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        store.findViewById(R.id.offer_detail_shopping_phone).performClick();
        Intent call = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0100000001", call.getDataString());
        store.findViewById(R.id.offer_detail_shopping_path).performClick();
        // The route is a maps URL whose destination is the store's latitude and longitude.
        assertEquals("http://maps.google.com/maps?daddr=48.8763,2.3590", shadowOf(store).getNextStartedActivity().getDataString());

        TCOfferDetailsShoppingActivity site = shoppingDetail(home, "Livraison offerte");
        site.findViewById(R.id.offer_detail_shopping_web_site).performClick();
        Intent web = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/", web.getDataString());
    }

    // Video and quiz bonuses -----------------------------------------------------------------

    /**
     * Lets the bonus video play on the looper's clock until its screen closes.
     */
    private static TCOfferVideoBonusActivity play(Intent request) throws Exception {
        TCOfferVideoBonusActivity video = Robolectric.buildActivity(TCOfferVideoBonusActivity.class, request).setup().get();
        waitFor(() -> {
            // Each check advances the looper's clock by one second, so the video runs on simulated
            // time until its screen finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return video.isFinishing();
        });
        return video;
    }

    @Test
    public void theVideoBonusPlaysToItsEndAndTheOfferShowsItsBonus() throws Exception {
        TCOfferDetailsCourseActivity detail = courseDetail(memberHome("101"), "Yaourts nature");
        // With offer "101" clipped the member sees the video bonus block on the detail.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.video_bonus_container).getVisibility());
        detail.findViewById(R.id.video_bonus_container).performClick();
        Intent request = waitForStart(detail, TCOfferVideoBonusActivity.class);

        returnResult(detail, request, play(request));
        // The note changes to the bravo text once the result has been handed back and the server
        // has credited the bonus.
        waitFor(() -> detail.getString(R.string.bravo).equals(text(detail, R.id.video_bonus_note)));
    }

    @Test
    public void leavingTheVideoEarlyAsksAndThenGivesNoBonus() throws Exception {
        TCHomeActivity home = memberHome("101");
        // From a cell, the bonus label opens a choice dialog instead of the detail.
        cell(home, 0, "Yaourts nature").findViewById(R.id.offre_bonus_text).performClick();
        waitForDialog(TCBonusDialog.class).findViewById(R.id.tv_video).performClick();
        Intent request = waitForStart(home, TCOfferVideoBonusActivity.class);
        TCOfferVideoBonusActivity video = Robolectric.buildActivity(TCOfferVideoBonusActivity.class, request).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Progress above zero shows the video is playing before back is pressed.
            return ((ProgressBar) video.findViewById(R.id.offer_video_bonus_progress)).getProgress() > 0;
        });

        video.onBackPressed();
        TCVideoDialog exit = waitForDialog(TCVideoDialog.class);
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Twenty simulated seconds let the screen close after the negative answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
        // The server still shows no video bonus for offer "101", compared with a delta of zero.
        assertEquals(0f, home.getAPIClient().getCatalinaOfferDetail("101", home.getPreferences().getMemberId(), "1").execute().body().getVideo().getBonus(), 0f);
    }

    @Test
    public void aQuizAnswerEarnsTheQuizBonus() throws Exception {
        TCOfferDetailsCourseActivity detail = courseDetail(memberHome("101"), "Yaourts nature");
        detail.findViewById(R.id.quiz_bonus_container).performClick();
        answer(waitForDialog(TCQuizDialog.class), 1);
        waitFor(() -> detail.getString(R.string.bravo).equals(text(detail, R.id.quiz_bonus_note)));
    }

    private static void answer(TCQuizDialog quiz, int position) throws Exception {
        RecyclerView answers = (RecyclerView) quiz.findViewById(R.id.dialog_quiz_answers);
        waitFor(() -> {
            answers.measure(0, 0);
            answers.layout(0, 0, 1000, 1000);
            // The list is laid out on each check until three answers are shown; the chosen one is
            // then clicked and the quiz validated.
            return answers.getChildCount() == 3;
        });
        answers.findViewHolderForAdapterPosition(position).itemView.performClick();
        quiz.findViewById(R.id.dialog_quiz_validate).performClick();
    }

    private static String bonusShown(TCHomeActivity home) throws Exception {
        return ((TextView) cell(home, 0, "Yaourts nature").findViewById(R.id.offer_bonus_discount)).getText().toString();
    }

    @Test
    public void theBonusLabelOfAnOfferWithBothLetsChooseQuizOrVideoAndTheCellShowsTheBonus() throws Exception {
        TCHomeActivity home = memberHome("101");
        String euro = home.getString(R.string.euro_unit);
        cell(home, 0, "Yaourts nature").findViewById(R.id.offre_bonus_text).performClick();
        TCBonusDialog choice = waitForDialog(TCBonusDialog.class);
        // The video choice shows its bonus, 0,50 with the euro unit, followed by the single-bonus
        // text.
        assertEquals("0,50" + euro + " " + home.getString(R.string.bonus_text_single),
                ((TextView) choice.findViewById(R.id.tv_video)).getText().toString());
        choice.findViewById(R.id.tv_quiz).performClick();
        answer(waitForDialog(TCQuizDialog.class), 2);
        // Answer 2 earns the quiz bonus, so the cell shows 0,30 with the euro unit.
        waitFor(() -> home.getString(R.string.bonus_discount_text, "0,30" + euro).equals(bonusShown(home)));

        cell(home, 0, "Yaourts nature").findViewById(R.id.offre_bonus_text).performClick();
        waitForDialog(TCBonusDialog.class).findViewById(R.id.tv_video).performClick();
        Intent request = waitForStart(home, TCOfferVideoBonusActivity.class);
        returnResult(home, request, play(request));
        // The video then adds its 0,50 to the quiz's 0,30, so the cell shows 0,80.
        waitFor(() -> home.getString(R.string.bonus_discount_text, "0,80" + euro).equals(bonusShown(home)));
    }
}
