/*
 * Drives the account screens end to end against a stub server that the shared base class runs. A
 * member registers or signs in through the sign-in form, then reaches the account, card, profile,
 * payment and legal screens by tapping views. Helpers build the screen that an action starts, fill
 * forms found by tag, answer dialogs, and wait for asynchronous work by idling the main looper.
 * Preferences and the API client come from the running application, so each test reads the
 * member's stored state there and checks the server's copy through direct API calls.
 */
package com.tf1.conso.ui.activity;

import static com.tf1.conso.ui.activity.TCOffersTest.message;
import static com.tf1.conso.ui.activity.TCOffersTest.returnResult;
import static com.tf1.conso.ui.activity.TCStartTest.pickRetailer;
import static com.tf1.conso.ui.activity.TCStartTest.waitFor;
import static com.tf1.conso.ui.activity.TCStartTest.waitForDialog;
import static com.tf1.conso.ui.activity.TCStartTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPluginFragment;
import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCBasketManager;
import com.tf1.conso.global.TCSharedPreferences;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.TCChartData;
import com.tf1.conso.model.addOffer.TCAddOffer;
import com.tf1.conso.model.holder.TCAddHolder;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.login.TCUserProfileHolder;
import com.tf1.conso.model.receipt.TCReceipt;
import com.tf1.conso.model.receipt.TCReward;
import com.tf1.conso.retrofit.TCAPIClient;
import com.tf1.conso.ui.view.TCBarChart;
import com.tf1.conso.ui.view.barcode.TCBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;


/**
 * The account's actions against the stub server, from the screens a member reaches them by,
 * and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TCAccountTest extends TCServerTestCase {

    /**
     * This is the same client the screens use, so direct calls here reach the same server as the
     * app.
     */
    private static TCAPIClient api() {
        return TCApplication.getInstance().getAPIClient();
    }

    private static TCSharedPreferences preferences() {
        return TCApplication.getInstance().getPreferences();
    }

    /**
     * The nanosecond clock makes each call's address differ, so repeated registrations in one run
     * do not share an email.
     */
    private static String newEmail() {
        return "membre" + System.nanoTime() + "@example.com";
    }

    /**
     * Taps the view and builds the screen that it starts.
     */
    private static <T extends Activity> T tap(Activity from, int id, Class<T> type) throws Exception {
        from.findViewById(id).performClick();
        return open(from, type);
    }

    private static TCHomeActivity home(Intent intent) {
        // setup runs the activity through create, start and resume, so Home is visible before any
        // tap.
        return Robolectric.buildActivity(TCHomeActivity.class, intent).setup().get();
    }

    private static String text(View root, Object tag) {
        // An Integer tag is taken as a view id and anything else as a view tag, so one helper
        // reads both the layout's views and the form's tagged fields.
        return ((TextView) (tag instanceof Integer ? root.findViewById((Integer) tag) : root.findViewWithTag(tag))).getText().toString();
    }

    /**
     * Fills the sign-in form's fields, found by their tags, and presses the button tagged button.
     */
    private static void fill(Activity activity, String button, String... fields) {
        View form = activity.findViewById(android.R.id.content);
        // fields alternates tag and value, so an odd count fails when reading fields[i + 1]. With
        // no fields only the button is pressed, which is how the tests switch between form
        // screens.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) form.findViewWithTag(fields[i])).setText(fields[i + 1]);
        }
        form.findViewWithTag(button).performClick();
    }

    /**
     * Waits for an AlertDialog and fails unless its message matches exactly.
     */
    private static AlertDialog dialog(String message) throws Exception {
        AlertDialog dialog = waitForDialog(AlertDialog.class);
        assertEquals(message, message(dialog));
        return dialog;
    }

    private static void press(AlertDialog dialog) {
        // The looper is idled after the click, so the dialog's listener and anything it posts run
        // before the caller checks the result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressOk(Activity activity, int message) throws Exception {
        press(dialog(activity.getString(message)));
    }

    private static boolean tracked(String hit) {
        // Tracking hits are found in Robolectric's captured log under the ATInternet tag; a hit
        // counts if any message contains the given piece.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ATInternet")) {
            if (item.msg.contains(hit)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A guest on Home taps the profile button and lands on the sign-in screen.
     */
    private static TCLoginActivity signInScreen(Intent home) throws Exception {
        // Only a guest lands on sign-in from this button; a connected member reaches the account
        // screen by the same tap, as account() shows.
        return tap(home(home), R.id.profile_button, TCLoginActivity.class);
    }

    private static TCLoginActivity register(String email) throws Exception {
        TCLoginActivity login = signInScreen(pickRetailer(new Intent(), 0));
        // Pressing the "gigya-register-screen" tag with no fields switches the form to
        // registration before its fields are filled.
        fill(login, "gigya-register-screen");
        // Every member registers with the password "secret", which the later sign-in and
        // password-change tests rely on.
        fill(login, "submit", "email", email, "password", "secret", "firstName", "Anne", "lastName", "Martin",
                "zip", "75001", "gender", "2", "birthDate", "05/03/1990");
        return login;
    }

    /**
     * A new member registers from the sign-in screen; returns the connected Home that follows.
     */
    private static Intent member() throws Exception {
        // Returns the Intent that started Home, which callers pass to home() to rebuild the
        // connected screen.
        return waitForStart(register(newEmail()), TCHomeActivity.class);
    }

    private static TCAccountActivity account(Intent home) throws Exception {
        return tap(home(home), R.id.profile_button, TCAccountActivity.class);
    }

    private static TCMyProfileActivity profileMenu() throws Exception {
        // Each profile test starts from a freshly registered member.
        return tap(account(member()), R.id.my_profile_button, TCMyProfileActivity.class);
    }

    /**
     * A card added on the server, and the stored profile refreshed with it as at sign-in.
     */
    private static void addCard(String ref, String retailerId) throws Exception {
        TCUserProfile profile = preferences().getProfile();
        // The card is added straight on the server; the app does not see it until the profile's
        // holders are fetched again and stored.
        assertEquals(200, api().addHolder(profile.getMemberId(), new TCAddHolder(ref, retailerId)).execute().code());
        profile.setHolders(api().catalinaHolders(profile.getMemberId()).execute().body());
        preferences().updateProfile(profile);
    }

    private static void clip(String memberId, String offerId) throws Exception {
        TCAddOffer offer = new TCAddOffer();
        // Offers are clipped for retailer "1", which the basket and logout tests then look up.
        offer.setRetailerId("1");
        offer.setOfferId(offerId);
        assertEquals(200, api().addOfferToBasket(memberId, Collections.singletonList(offer)).execute().code());
    }

    /**
     * The list once it shows rows.
     */
    private static RecyclerView laidOut(Activity activity, int id) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Measuring and laying out inside the wait lets the RecyclerView bind rows as data
        // arrives; without layout it adds no child views.
        waitFor(() -> {
            list.measure(0, 0);
            // A 1000 by 2000 pixel frame gives the rows room to be laid out.
            list.layout(0, 0, 1000, 2000);
            return list.getChildCount() > 0;
        });
        return list;
    }

    private static void allowCamera() {
        shadowOf(TCApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric reports no camera until one is registered; with the permission granted and
        // one camera info added, the scanner can open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    private static void showToCamera(TCScanActivity scan, String code) throws Exception {
        TCOffersTest.showToCamera((TCBarcodeView) scan.findViewById(R.id.scan_activity_bar_code_view), code);
    }

    /**
     * From the account's add-card button, the first retailer's card chosen.
     */
    private static TCChooseCardActivity chooseCard(TCAccountActivity account) throws Exception {
        allowCamera();
        TCChooseCardActivity choose = tap(account, R.id.my_account_add_carte, TCChooseCardActivity.class);
        // Clicking the first row picks the first retailer's card type.
        laidOut(choose, R.id.choose_card_recycler_view).getChildAt(0).performClick();
        return choose;
    }

    // Signing in -----------------------------------------------------------------------------

    @Test
    public void loggingInFetchesTheMembersProfileAndCardsAndOpensConnectedHome() throws Exception {
        String email = newEmail();
        Intent home = waitForStart(register(email), TCHomeActivity.class);
        TCUserProfile registered = preferences().getProfile();
        // Changes made while connected must all come back at the next sign-in: a card, a city sent
        // to the members service, and a country sent to the sign-in service.
        addCard("123456789", "1");
        registered.setCity("Lyon");
        api().updateUser(registered).execute();
        GSObject profile = new GSObject();
        profile.put("country", "France");
        GSObject params = new GSObject();
        params.put("profile", profile);
        GSAPI.getInstance().sendRequest("accounts.setAccountInfo", params, null, null);
        // The session ends only locally, so the same account can sign in again below.
        preferences().setDisconnected();

        TCLoginActivity login = signInScreen(home);
        fill(login, "submit", "email", email, "password", "wrong");
        // Idling lets the refused sign-in show its message in the form's tagged message view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Identifiant ou mot de passe incorrect.", text(login.findViewById(android.R.id.content), "message"));
        assertFalse(preferences().isConnected());
        fill(login, "submit", "email", email, "password", "secret");

        // Home is rebuilt from the Intent that the sign-in started, as the member would land on
        // it.
        home(waitForStart(login, TCHomeActivity.class));
        TCUserProfile member = preferences().getProfile();
        assertTrue(preferences().isConnected());
        assertEquals(registered.getMemberId(), member.getMemberId());
        assertEquals("Martin", member.getLastName());
        assertEquals("Lyon", member.getCity());
        assertEquals("France", member.getCountry());
        assertEquals("123456789", member.getHolders().get(0).getRef());
        // The tracking hit for the signed-in member carries visitorCategory=2 and the sign-in uid
        // as visitor id.
        assertTrue(tracked("&visitorId=" + registered.getUid() + "&visitorCategory=2&"));
    }

    // Registration ---------------------------------------------------------------------------

    @Test
    public void registeringConnectsTheNewMemberAndOpensHome() throws Exception {
        String email = newEmail();
        TCLoginActivity login = register(email);

        waitForStart(login, TCHomeActivity.class);
        TCUserProfile profile = preferences().getProfile();
        assertTrue(preferences().isConnected());
        assertTrue(preferences().getProfileComplete());
        assertEquals("Anne", profile.getFirstName());
        assertEquals(2, profile.getGender());
        // The email is read back from the members service, which shows the registration reached it
        // and not only the stored profile.
        assertEquals(email, api().catalinaProfile(profile.getMemberId()).execute().body().getEmail());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registrationRefusedByTheMembersServiceConnectsAnIncompleteProfile() throws Exception {
        String email = newEmail();
        // The address is taken first on the members service with another password, so the app's
        // own registration there is refused.
        assertEquals(200, api().catalinaRegisterUser(email, "other", "1990-01-01", "A", "B", "75001", false, false, 1).execute().code());

        waitForStart(register(email), TCHomeActivity.class);
        assertTrue(preferences().isConnected());
        assertFalse(preferences().getProfileComplete());
        assertEquals("Anne", preferences().getProfile().getFirstName());
        // The session is still connected with the form's name, but it has no member id and the
        // profile is marked incomplete.
        assertNull(preferences().getProfile().getMemberId());
    }

    // Forgotten password ---------------------------------------------------------------------

    @Test
    public void forgottenPasswordFormSendsTheResetAndReturnsToSignIn() throws Exception {
        // The reset needs a member registered with this address.
        Intent home = waitForStart(register("oubli@example.com"), TCHomeActivity.class);
        preferences().setDisconnected();

        TCLoginActivity login = signInScreen(home);
        fill(login, "gigya-forgot-password-screen");
        fill(login, "submit", "email", "oubli@example.com");

        View form = login.findViewById(android.R.id.content);
        assertEquals("Un e-mail de réinitialisation vous a été envoyé.", text(form, "message"));
        // After the reset the form is back on sign-in, which the visible social button shows.
        assertTrue(form.findViewWithTag("social").isShown());
        assertTrue(tracked("&name=" + TCXitiTrack.FORGOTTEN_PASSWORD_LABEL + "&"));
    }

    // Facebook sign-in -----------------------------------------------------------------------

    @Test
    public void facebookConnectCompletesTheRegistrationAndConnects() throws Exception {
        TCLoginActivity login = signInScreen(pickRetailer(new Intent(), 0));
        // The "social" tag starts the Facebook flow; the form that follows completes the profile
        // before the member is created.
        fill(login, "social");
        String email = newEmail();
        fill(login, "submit", "email", email, "firstName", "Léa", "lastName", "Petit", "zip", "69001", "gender", "2",
                "birthDate", "01/02/1985");

        waitForStart(login, TCHomeActivity.class);
        assertTrue(preferences().isConnected());
        assertEquals("Léa", preferences().getProfile().getFirstName());
        assertEquals(email, api().catalinaProfile(preferences().getMemberId()).execute().body().getEmail());
    }

    // Account screen -------------------------------------------------------------------------

    @Test
    @SuppressWarnings("unchecked")
    public void accountShowsTheNameRefundsOfSixMonthsAndCards() throws Exception {
        Intent home = member();
        String memberId = preferences().getMemberId();
        // One offer is clipped and bought: its reward id comes from the member's basket for
        // retailer "1", and a receipt with a scanned product code and a base64-encoded snapshot is
        // sent.
        clip(memberId, "102");
        TCReward bought = new TCReward();
        bought.setRewardId(api().getCatalinaBasket(memberId, "1", null).execute().body().get(0).getId());
        bought.setScannedUpc("3760000001035");
        TCReceipt receipt = new TCReceipt();
        receipt.setRewards(Collections.singletonList(bought));
        receipt.setSnapshots(Collections.singletonList(Base64.getEncoder().encodeToString(TCBasketTest.receipt())));
        assertEquals(200, api().requestReceipt(memberId, receipt).execute().code());
        // The stub server reviews the pending receipts, which turns the purchase into the refund
        // that the account then shows.
        sServer.reviewReceipts();
        addCard("4000123400058", "1");

        TCAccountActivity account = account(home);

        assertEquals("Anne\nMartin", text(account.getWindow().getDecorView(), R.id.my_account_name));
        waitFor(() -> account.findViewById(R.id.full_refund).isShown());
        // The refund reads 1,00 followed by the euro unit, with a comma as the decimal separator.
        assertEquals("1,00" + account.getString(R.string.euro_unit), text(account.getWindow().getDecorView(), R.id.refund_amount));
        // The chart keeps its data in a private field, so it is read by reflection; this breaks if
        // the field is renamed.
        Field bars = TCBarChart.class.getDeclaredField("mChartData");
        bars.setAccessible(true);
        List<TCChartData> chart = (List<TCChartData>) bars.get(account.findViewById(R.id.account_chart));
        assertEquals(6, chart.size());
        // Six bars cover six months, and the refund lands in the last one, index 5.
        assertEquals(1f, chart.get(5).getAmount(), 0.001);
        View card = laidOut(account, R.id.my_account_recycler).getChildAt(0);
        assertEquals("4000123400058", text(card, R.id.account_holder_ref));
        assertEquals("Marché Vert", text(card, R.id.account_holder_name));
    }

    // Adding a loyalty card ------------------------------------------------------------------

    @Test
    public void addingACardFromTheAccountScansItAndRefreshesTheList() throws Exception {
        TCAccountActivity account = account(member());
        TCChooseCardActivity choose = chooseCard(account);
        TCScanActivity scan = open(choose, TCScanActivity.class);

        // The scanner returns the code to the card chooser, which returns to the account; each
        // result is delivered back by hand with returnResult.
        showToCamera(scan, "4000123400017");
        returnResult(choose, scan.getIntent(), scan);
        returnResult(account, choose.getIntent(), choose);

        assertEquals("4000123400017", preferences().getUserHolders().get(0).getRef());
        assertEquals("4000123400017", api().catalinaHolders(preferences().getMemberId()).execute().body().get(0).getRef());
        assertEquals("Marché Vert", text(laidOut(account, R.id.my_account_recycler).getChildAt(0), R.id.account_holder_name));
    }

    @Test
    public void rejectedCardCodeShowsTheServersReasonAndScansAgain() throws Exception {
        TCAccountActivity account = account(member());
        TCChooseCardActivity choose = chooseCard(account);
        TCScanActivity scan = open(choose, TCScanActivity.class);
        TCManuelAddCard typing = tap(scan, R.id.manuel_typing_text, TCManuelAddCard.class);
        ((EditText) typing.findViewById(R.id.manuel_activity_editText)).setText("12");
        typing.findViewById(R.id.manuel_activity_button).performClick();
        returnResult(scan, typing.getIntent(), typing);

        press(dialog("Ce numéro de carte n'est pas valide"));
        // No card is stored after a refusal, and the scanner stays open so the next scan is
        // accepted.
        assertTrue(preferences().getUserHolders().isEmpty());
        showToCamera(scan, "4000123400025");
        assertEquals("4000123400025", preferences().getUserHolders().get(0).getRef());
    }

    @Test
    public void cardScannedOfflineCanBeScannedAgainOnceOnline() throws Exception {
        TCAccountActivity account = account(member());
        TCChooseCardActivity choose = chooseCard(account);
        TCScanActivity scan = open(choose, TCScanActivity.class);
        // The offline scan stores nothing; the card is then scanned online and returned through
        // both screens.
        scanOffline(scan);
        showToCamera(scan, "4000123400066");
        returnResult(choose, scan.getIntent(), scan);
        returnResult(account, choose.getIntent(), choose);

        // Tapping the card on the account opens the scanner again, where the offline case is
        // repeated before the new code replaces the old one.
        laidOut(account, R.id.my_account_recycler).getChildAt(0).performClick();
        TCScanActivity rescan = open(account, TCScanActivity.class);
        scanOffline(rescan);
        showToCamera(rescan, "4000123400074");
        assertEquals("4000123400074", preferences().getUserHolders().get(0).getRef());
    }

    /**
     * Shows a card to the scanner while the device is offline, acknowledges the message and goes
     * back online.
     */
    private static void scanOffline(TCScanActivity scan) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) scan.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back after the offline scan.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        TCStartTest.setOffline();
        String offline = scan.getString(R.string.no_internet_msg);
        // Here the scan helper waits until the latest dialog is a showing alert with the offline
        // message, instead of waiting for a stored card.
        TCOffersTest.showToCamera((TCBarcodeView) scan.findViewById(R.id.scan_activity_bar_code_view), "4000123400082",
                () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && offline.equals(message((AlertDialog) ShadowDialog.getLatestDialog())));
        press(dialog(offline));
        // Restoring the saved network lets the next scan go online.
        shadowOf(connectivity).setActiveNetworkInfo(online);
    }

    // Updating a loyalty card ----------------------------------------------------------------

    @Test
    public void tappingACardRescansItAndUpdatesIt() throws Exception {
        Intent home = member();
        // The card belongs to retailer "2"; after the rescan the server keeps that retailer with
        // the new number.
        addCard("4000123400033", "2");
        TCAccountActivity account = account(home);
        // Camera access is granted here because the account is reached without going through the
        // card chooser.
        allowCamera();

        laidOut(account, R.id.my_account_recycler).getChildAt(0).performClick();
        showToCamera(open(account, TCScanActivity.class), "4000123400041");

        assertEquals("4000123400041", preferences().getUserHolders().get(0).getRef());
        TCUserProfileHolder onServer = api().catalinaHolders(preferences().getMemberId()).execute().body().get(0);
        assertEquals("4000123400041", onServer.getRef());
        assertEquals(Integer.valueOf(2), onServer.getRetailerId());
    }

    // Profile menu ---------------------------------------------------------------------------

    @Test
    public void profileMenuOpensEachOfItsScreens() throws Exception {
        TCMyProfileActivity menu = profileMenu();
        int[] entries = {R.id.my_profile_change_password, R.id.my_profile_update, R.id.my_profile_payment_infos,
                R.id.my_profile_confidentiality_politics, R.id.my_profile_cookies_politics, R.id.my_profile_cgu, R.id.my_profile_legal_mentions};
        Class<?>[] screens = {TCChangePasswordActivity.class, TCUpdateProfileActivity.class, TCPaymentInfoActivity.class};
        String[] pages = {"confidentiality_politics", "cookies_politics", "cgu", "legal_mentions"};
        // The first three entries open their own screens, and the last four all open the legal
        // page screen with the page name in an extra, so screens[i] and pages[i - 3] share the
        // loop index.
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals((i < 3 ? screens[i] : TCCGUActivity.class).getName(), started.getComponent().getClassName());
            // The first three screens carry no page-type extra, so it reads as null.
            assertEquals(i < 3 ? null : pages[i - 3], started.getStringExtra(TCCGUActivity.CGU_ACTIVITY_TYPE));
        }
    }

    @Test
    public void recreatedSignInScreensKeepOneFormListenedToByTheNewScreen() throws Exception {
        member();
        Class<?>[] screens = {TCLoginActivity.class, TCUpdateProfileActivity.class, TCChangePasswordActivity.class};
        int[] frames = {R.id.login_frame, R.id.update_my_profile_frame, R.id.change_password_frame};
        Field listener = GSPluginFragment.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (int i = 0; i < screens.length; i++) {
            // recreate destroys and rebuilds each screen, as on a configuration change.
            TCBaseActivity screen = Robolectric.buildActivity(screens[i].asSubclass(TCBaseActivity.class)).setup().recreate().get();
            // One child in the frame shows the restored form was not added a second time.
            assertEquals(1, ((ViewGroup) screen.findViewById(frames[i])).getChildCount());
            // The form's listener field is read by reflection; it must point at the rebuilt
            // screen, not the destroyed one.
            assertSame(screen, listener.get(screen.getSupportFragmentManager().findFragmentById(frames[i])));
        }
    }

    // Signing out ----------------------------------------------------------------------------

    @Test
    public void loggingOutSignsOutClearsTheMembersDataAndOpensGuestHome() throws Exception {
        TCMyProfileActivity menu = profileMenu();
        String memberId = preferences().getMemberId();
        clip(memberId, "101");
        // The server basket is stored in preferences, which the basket manager then reads per
        // retailer.
        preferences().setCatalinaBasket(api().getCatalinaBasket(memberId, null, null).execute().body());
        assertEquals(1, TCBasketManager.getInstance().getCatalinaBasketPerRetailer("1").size());

        menu.findViewById(R.id.my_profile_disconnect).performClick();
        // The confirmation dialog's positive button confirms the logout.
        press(waitForDialog(AlertDialog.class));

        Intent home = waitForStart(menu, TCHomeActivity.class);
        assertFalse(preferences().isConnected());
        assertNull(preferences().getProfile());
        assertTrue(preferences().getCatalinaBasket().isEmpty());
        assertTrue(TCBasketManager.getInstance().getCatalinaBasketPerRetailer("1").isEmpty());
        assertTrue(TCBasketManager.getInstance().getBasket().isEmpty());
        // After logout the chosen retailer is "1", and guest Home is started with three categories
        // in its extras.
        assertEquals("1", preferences().getRetailer().getId());
        assertEquals(3, ((ArrayList<?>) home.getSerializableExtra(TCHomeActivity.HOME_CATEGORIES_EXTRAS)).size());
        int[] session = {0};
        // A nonzero error code from the sign-in service shows that its session ended too.
        GSAPI.getInstance().sendRequest("accounts.getAccountInfo", new GSObject(), (method, response, context) -> session[0] = response.getErrorCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(session[0] != 0);
    }

    // Account deletion -----------------------------------------------------------------------

    @Test
    public void deletingTheAccountRemovesTheMemberAndOpensGuestHome() throws Exception {
        TCMyProfileActivity menu = profileMenu();
        TCUserProfile profile = preferences().getProfile();
        // The members service learns the member's sign-in uid when the app sends its profile.
        assertEquals(200, api().updateUser(profile).execute().code());

        menu.findViewById(R.id.my_profile_remove_account).performClick();
        press(waitForDialog(AlertDialog.class));
        // The deletion runs asynchronously; the session ends before the confirmation message
        // appears.
        waitFor(() -> !preferences().isConnected());
        pressOk(menu, R.string.my_profile_after_remove_profile_message);

        waitForStart(menu, TCHomeActivity.class);
        assertNull(preferences().getProfile());
        // The members service answers 404 for the deleted member.
        assertEquals(404, api().catalinaProfile(profile.getMemberId()).execute().code());
    }

    // Password change ------------------------------------------------------------------------

    @Test
    public void changingThePasswordNeedsTheOldOneThenSucceeds() throws Exception {
        TCChangePasswordActivity screen = tap(profileMenu(), R.id.my_profile_change_password, TCChangePasswordActivity.class);
        // A wrong current password gets the old-password error and the screen stays open, so the
        // retry with "secret", the password every member registered with, succeeds.
        fill(screen, "submit", "password", "wrong", "newPassword", "nouveau");
        pressOk(screen, R.string.change_password_old_password_error);

        fill(screen, "submit", "password", "secret", "newPassword", "nouveau");
        pressOk(screen, R.string.change_password_change_password_success);
        assertTrue(screen.isFinishing());
    }

    // Profile update -------------------------------------------------------------------------

    @Test
    public void editingTheProfileUpdatesTheMemberAndTheStoredProfile() throws Exception {
        TCUpdateProfileActivity screen = tap(profileMenu(), R.id.my_profile_update, TCUpdateProfileActivity.class);
        assertEquals("Anne", text(screen.findViewById(android.R.id.content), "firstName"));
        // The birth date is typed as day/month/year; it is stored as a date and sent to the
        // members service without zero padding, as 1991-4-6.
        fill(screen, "submit", "firstName", "Annie", "zip", "13001", "birthDate", "06/04/1991");

        dialog(screen.getString(R.string.my_profile_update_success));
        TCUserProfile profile = preferences().getProfile();
        assertEquals("Annie", profile.getFirstName());
        assertEquals("13001", profile.getPostcode());
        assertEquals("1991-04-06", new SimpleDateFormat("yyyy-MM-dd").format(profile.getBirthday()));
        // A bare OkHttp call reads the raw member JSON, so the server's own field names and date
        // format are checked, not the model's.
        String member = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://localhost:8089/catalina/members/" + profile.getMemberId()).build()).execute().body().string();
        assertTrue(member, member.contains("\"firstname\":\"Annie\"") && member.contains("\"birthday\":\"1991-4-6\""));
    }

    // Payment details ------------------------------------------------------------------------

    /**
     * Taps the field, which clears a masked value, and types the value.
     */
    private static void type(Activity screen, int field, String value) {
        EditText text = (EditText) screen.findViewById(field);
        // A touch event, not a click, is what clears a masked value; the event is obtained at
        // coordinates 0,0.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        text.setText(value);
    }

    private static void save(Activity screen, int field, String value) {
        type(screen, field, value);
        screen.findViewById(R.id.payment_info_validate).performClick();
    }

    /**
     * Taps the PayPal tab and lets the screen draw until the tab's animation has selected it.
     */
    private static void choosePaypal(Activity screen) throws Exception {
        View paypal = screen.findViewById(R.id.sub_header_payment_info_right_container);
        View bank = screen.findViewById(R.id.sub_header_payment_info_left_container);
        View window = screen.getWindow().getDecorView();
        // A canvas the size of the window lets the loop draw the window, which advances the tab
        // animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        paypal.performClick();
        waitFor(() -> {
            // Each pass advances the main looper by 20 ms and draws; the PayPal tab grows taller
            // than the bank tab once it is selected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.draw(canvas);
            return paypal.getHeight() > bank.getHeight();
        });
    }

    @Test
    public void paymentInfoSavesTheBankAccountOrPaypalAndShowsThemMasked() throws Exception {
        TCPaymentInfoActivity screen = tap(profileMenu(), R.id.my_profile_payment_infos, TCPaymentInfoActivity.class);
        // Owner and BIC are typed first; save then types the IBAN and presses validate.
        type(screen, R.id.payment_info_account_owner, "Anne Martin");
        type(screen, R.id.payment_info_account_bic_swift, "BNPAFRPPXXX");
        save(screen, R.id.payment_info_account_iban, "FR1420041010050500013M02606");

        pressOk(screen, R.string.payment_info_account_updated_success);
        assertEquals("FR1420041010050500013M02606", preferences().getProfile().getBankIban());
        assertEquals("BNPAFRPPXXX", api().catalinaProfile(preferences().getMemberId()).execute().body().getBankBic());
        View form = screen.getWindow().getDecorView();
        // Saved values are shown masked: the BIC keeps three leading and two trailing characters,
        // and the IBAN keeps four and two, with spaces ignored.
        assertEquals("BNP******XX", text(form, R.id.payment_info_account_bic_swift));
        assertEquals("FR14*********************06", text(form, R.id.payment_info_account_iban).replace(" ", ""));
        // reached from the keyboard, not touched: the masked IBAN is erased and a new one typed
        ((EditText) screen.findViewById(R.id.payment_info_account_iban)).setText("FR7630006000011234567890189");
        screen.findViewById(R.id.payment_info_validate).performClick();
        pressOk(screen, R.string.payment_info_account_updated_success);
        assertEquals("FR7630006000011234567890189", preferences().getProfile().getBankIban());

        choosePaypal(screen);
        save(screen, R.id.payment_info_account_email, "anne@example.com");
        dialog(screen.getString(R.string.payment_info_account_updated_success));
        assertEquals("anne@example.com", preferences().getProfile().getPaypalId());
        // Saving PayPal clears the stored IBAN to an empty string, so only one refund method is
        // kept.
        assertEquals("", preferences().getProfile().getBankIban());
        // The email keeps its first two characters and the domain, with stars in between.
        assertEquals("an*****@example.com", text(form, R.id.payment_info_account_email));
    }

    @Test
    public void emptyOrBadlyFormedPaymentFieldsAreRefusedUntilOneSavesForTheRefund() throws Exception {
        member();
        // Opened with the scan-ticket screen's name as the payment extra, the screen sets
        // RESULT_OK and finishes once details are saved.
        TCPaymentInfoActivity screen = Robolectric.buildActivity(TCPaymentInfoActivity.class, new Intent()
                .putExtra(TCPaymentInfoActivity.PAYMENT_EXTRA, TCScanTicketActivity.class.getSimpleName())).setup().get();
        type(screen, R.id.payment_info_account_bic_swift, "BNPAFRPPXXX");
        save(screen, R.id.payment_info_account_iban, "FR1420041010050500013M02606");
        // Without an owner, the fields count as empty.
        pressOk(screen, R.string.payment_info_empty_fields_error);
        type(screen, R.id.payment_info_account_owner, "Anne Martin");
        // The last digit is changed, so the IBAN fails its check and nothing is stored.
        save(screen, R.id.payment_info_account_iban, "FR1420041010050500013M02607");
        press(dialog("IBAN invalide"));
        assertNull(preferences().getProfile().getBankIban());

        choosePaypal(screen);
        save(screen, R.id.payment_info_account_email, "");
        pressOk(screen, R.string.payment_info_empty_fields_error);
        // An address whose domain has no dot fails the format check.
        save(screen, R.id.payment_info_account_email, "anne@example");
        pressOk(screen, R.string.payment_info_email_format_error);
        save(screen, R.id.payment_info_account_email, "anne@example.com");
        pressOk(screen, R.string.payment_info_account_updated_success);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    // Legal pages ----------------------------------------------------------------------------

    @Test
    public void legalPagesShowTheirBundledPage() throws Exception {
        for (String type : new String[]{"confidentiality_politics", "cookies_politics", "cgu", "legal_mentions"}) {
            TCCGUActivity page = Robolectric.buildActivity(TCCGUActivity.class,
                    new Intent().putExtra(TCCGUActivity.CGU_ACTIVITY_TYPE, type)).setup().get();
            // Each page loads a bundled asset, and opening that asset shows the file exists.
            String url = shadowOf((WebView) page.findViewById(R.id.activity_cgu_web_view)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/"));
            page.getAssets().open(url.substring("file:///android_asset/".length())).close();
            assertFalse(text(page.getWindow().getDecorView(), R.id.cgu_title).isEmpty());
        }
    }
}
