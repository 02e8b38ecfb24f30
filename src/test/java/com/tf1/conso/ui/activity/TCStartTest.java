/*
 * Drives the app's start under Robolectric against the stub server that the base class runs for
 * each test class. The launch helper resolves the launcher activity and builds the splash screen.
 * waitForDialog and waitForStart poll through waitFor, which idles the main looper between checks
 * so work handed back from background calls can finish. pickRetailer runs the retailer screen
 * through to the Home intent, so a test can store a retailer before launching. Tests share the
 * application's preferences and database and the static sServer, and each test sets its own state
 * before it launches.
 */
package com.tf1.conso.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.addOffer.TCAddOffer;
import com.tf1.conso.model.gigya.TCCatalinaLogin;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.retrofit.TCAPIClient;
import com.tf1.conso.ui.dialogs.TCIntroductionDialog;
import com.tf1.conso.ui.fragment.TCHomeFragment;
import com.tf1.conso.ui.view.TCTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The start of the app against the stub server: splash, introduction, retailer choice and Home,
 * and the fallbacks the splash rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class TCStartTest extends TCServerTestCase {

    /**
     * Lets the app's threads and its main looper run until the condition holds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waiting is measured in wall-clock time because replies from the stub server arrive on
        // other threads, outside the paused looper.
        long end = System.currentTimeMillis() + 15000;
        do {
            // Runs every task posted to the main looper so far, which includes callbacks that
            // background threads have posted. The condition is checked after each idle, so a
            // condition that already holds returns after one pass without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Yields to the app's worker threads. At 20 ms per pass, a slow condition is polled up
            // to roughly 750 times before the deadline.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // Fails the test instead of letting it hang forever.
        throw new AssertionError("timed out");
    }

    static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the type and isShowing must match, so a dismissed dialog of the same type
                // does not count. Only the most recent dialog is ever looked at.
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static Intent waitForStart(final Activity from, final Class<? extends Activity> to) throws Exception {
        // A one-element array lets the anonymous Callable store the match across polls, since it
        // can only capture final locals.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so any intent
                // for another class that is read here is dropped for good.
                Intent next = shadowOf(from).getNextStartedActivity();
                // An intent with no component is skipped. The match is on the fully qualified
                // class name of the target.
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(to.getName())) {
                    started[0] = next;
                }
                // Once an intent has matched, the condition stays true even if later polls find
                // nothing new.
                return started[0] != null;
            }
        });
        return started[0];
    }

    static TCSplashActivity launch() {
        // Limiting the launcher intent to the app's own package makes resolution return this app's
        // entry activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TCApplication.getInstance().getPackageName());
        String name = TCApplication.getInstance().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // Checks that the manifest declares the splash screen as the launcher before the test
        // builds it.
        assertEquals(TCSplashActivity.class.getName(), name);
        return Robolectric.buildActivity(TCSplashActivity.class, launcher).setup().get();
    }

    static void setOffline() {
        ConnectivityManager manager = (ConnectivityManager) TCApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check sees the device as offline.
        // This lasts for the rest of the test.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Taps a retailer of the retailer screen once its grid is filled.
     */
    private static TCRetailerActivity tapRetailer(Intent intent, final int position) throws Exception {
        TCRetailerActivity retailers = Robolectric.buildActivity(TCRetailerActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) retailers.findViewById(R.id.retailers_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Views are not laid out unless asked, and a RecyclerView creates no child views
                // until it is laid out. The 0 specs are UNSPECIFIED, and layout then gives the
                // grid a 1000 by 1000 box.
                grid.measure(0, 0);
                grid.layout(0, 0, 1000, 1000);
                // With no scroll, the children start at adapter position 0, so having more than
                // position children means the target row has a view holder.
                return grid.getChildCount() > position;
            }
        });
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // wait above rules that case out.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return retailers;
    }

    /**
     * Picks a retailer and returns the Home intent that follows.
     */
    static Intent pickRetailer(Intent intent, int position) throws Exception {
        TCRetailerActivity retailers = tapRetailer(intent, position);
        return waitForStart(retailers, TCHomeActivity.class);
    }

    /**
     * A new member of the members service, signed in on this device as the login screen leaves it.
     */
    static TCUserProfile connectMember(String firstName) throws Exception {
        TCAPIClient api = TCApplication.getInstance().getAPIClient();
        // The nanoTime suffix makes each address unique within one server run. For example, "Anne"
        // becomes anne followed by a number, then @example.com.
        String email = firstName.toLowerCase() + System.nanoTime() + "@example.com";
        // The registration response is not checked. A failed registration shows up instead when
        // the login below returns no usable body.
        api.catalinaRegisterUser(email, "secret", "1990-01-01", firstName, "Martin", "75001", false, false, 2).execute();
        TCCatalinaLogin login = api.catalinaLogin(email, "secret", null).execute().body();
        TCUserProfile profile = new TCUserProfile();
        // The member id is the login id as a string, and the uid takes the form "uid-" plus that
        // id.
        profile.setMemberId(String.valueOf(login.getId()));
        profile.setMemberToken(login.getAccessToken());
        profile.setEmail(email);
        profile.setUid("uid-" + login.getId());
        // Writes to the same preferences the app reads at start, so the next launch sees a
        // connected member.
        TCApplication.getInstance().getPreferences().setConnected(null, profile);
        return profile;
    }

    // Splash screen --------------------------------------------------------------------------

    @Test
    public void firstLaunchStoresRetailersAndBrandsThenIntroducesAndOpensRetailers() throws Exception {
        TCSplashActivity splash = launch();
        TCIntroductionDialog introduction = waitForDialog(TCIntroductionDialog.class);

        // These counts depend on the stub server's data. The splash screen must have stored them
        // before the introduction dialog appears.
        assertEquals(3, splash.getDatabase().getRetailers().size());
        assertEquals(5, splash.getPreferences().getBrands().size());
        assertTrue(splash.getPreferences().showCookiesDialog());

        // Pressing back dismisses the introduction, and the test expects the retailer screen to
        // start next.
        introduction.onBackPressed();
        Intent retailers = waitForStart(splash, TCRetailerActivity.class);
        assertEquals(3, ((ArrayList<?>) retailers.getSerializableExtra(TCSplashActivity.SPLASH_RETAILERS_EXTRAS)).size());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedRetailerFetchesHomeDataAndOpensHome() throws Exception {
        // Picking position 1 stores a retailer, so the launch below follows the stored-retailer
        // path and not the first-launch path.
        pickRetailer(new Intent(), 1);
        TCSplashActivity splash = launch();

        Intent home = waitForStart(splash, TCHomeActivity.class);
        ArrayList<?> categories = (ArrayList<?>) home.getSerializableExtra(TCHomeActivity.HOME_CATEGORIES_EXTRAS);
        assertEquals(3, categories.size());
        assertNotNull(home.getSerializableExtra(TCHomeActivity.HOME_API_CATEGORY_DETAIL_EXTRAS));
    }

    @Test
    public void offlineWithCacheOpensHomeFromTheDatabase() throws Exception {
        // The visit while online fills the database, which the offline launch must then read from.
        pickRetailer(new Intent(), 0);
        setOffline();
        TCSplashActivity splash = launch();

        Intent home = waitForStart(splash, TCHomeActivity.class);
        assertEquals(3, ((ArrayList<?>) home.getSerializableExtra(TCHomeActivity.HOME_CATEGORIES_EXTRAS)).size());
    }

    @Test
    public void offlineWithoutCacheOffersRetryAndQuit() throws Exception {
        setOffline();
        TCSplashActivity splash = launch();
        AlertDialog dialog = waitForDialog(AlertDialog.class);
        assertEquals(splash.getString(R.string.retry_text), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // The negative button is the quit action, and idling lets its click handler run before the
        // finishing check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failingRetailerCallOffersRetryWhichStartsAgain() throws Exception {
        // Stopping the server makes the retailer call fail. The restart sits in finally so that
        // later tests and stopServer find a running server even if launch throws.
        sServer.stop();
        TCSplashActivity splash;
        try {
            splash = launch();
            waitForDialog(AlertDialog.class);
        } finally {
            sServer = StubServer.start(StubServer.DEFAULT_PORT);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForDialog(TCIntroductionDialog.class);
        assertFalse(splash.isFinishing());
        assertEquals(3, splash.getDatabase().getRetailers().size());
    }

    // Introduction ---------------------------------------------------------------------------

    @Test
    public void introductionSlidesLeadToItsLastSlideWhoseOkLeadsOn() throws Exception {
        TCSplashActivity splash = launch();
        TCIntroductionDialog introduction = waitForDialog(TCIntroductionDialog.class);
        ViewPager pager = (ViewPager) introduction.findViewById(R.id.dialog_introduction_pager);

        // After three taps on next, the pager's current item is index 1, and that page shows the
        // fourth slide's small title.
        for (int i = 0; i < 3; i++) {
            introduction.findViewById(R.id.slider_intro_intermediate_next).performClick();
            // Idling between taps lets each page change settle before the next tap.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, pager.getCurrentItem());
        assertEquals(splash.getString(R.string.intro_small_title_slide_four),
                ((TextView) pager.getChildAt(1).findViewById(R.id.intro_slide_small_title)).getText().toString());

        pager.getChildAt(1).findViewById(R.id.intro_slide_ok_light_blue).performClick();
        // The dialog must already be closed right after the click, with no idle in between.
        assertFalse(introduction.isShowing());
        waitForStart(splash, TCRetailerActivity.class);
    }

    // Retailer choice ------------------------------------------------------------------------

    @Test
    public void changingRetailerFromHomeStoresItAndRebuildsHome() throws Exception {
        ActivityController<TCHomeActivity> home = Robolectric.buildActivity(TCHomeActivity.class, pickRetailer(new Intent(), 0)).setup();
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.main_view_pager);
        // The adapter is kept so its identity can be compared after the new intent.
        PagerAdapter before = pager.getAdapter();

        home.get().findViewById(R.id.retailer_container).performClick();
        Intent change = waitForStart(home.get(), TCRetailerActivity.class);
        // The intent from the second pick is delivered through onNewIntent to the same Home
        // instance, not to a new one.
        home.newIntent(pickRetailer(change, 2));

        // Position 2 is stored as id "3". Elsewhere in this test class, position 1 maps to "2" and
        // position 0 maps to "1".
        assertEquals("3", TCApplication.getInstance().getPreferences().getRetailer().getId());
        assertNotSame(before, pager.getAdapter());
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void connectedUserPickingAnAutomaticRetailerWithoutCardIsAskedToScanIt() throws Exception {
        pickRetailer(new Intent(), 1);
        // This profile has no member token, unlike the one that connectMember builds.
        TCUserProfile profile = new TCUserProfile();
        profile.setMemberId("1");
        profile.setEmail("membre@example.com");
        profile.setUid("uid-1");
        TCApplication.getInstance().getPreferences().setConnected(null, profile);

        TCRetailerActivity retailers = tapRetailer(new Intent().putExtra(TCRetailerActivity.ENABLE_SELECT_RETAILER, true), 0);

        Intent scan = waitForStart(retailers, TCScanCardActivity.class);
        assertEquals("1", ((TCRetailer) scan.getSerializableExtra(TCScanCardActivity.RETAILER_EXTRA)).getId());
        // Choosing the retailer only opens the scan screen. The stored retailer stays "2" until a
        // card is saved.
        assertEquals("2", TCApplication.getInstance().getPreferences().getRetailer().getId());

        // the system recreates the retailer screen while the scan is open, then the card is saved
        TCRetailerActivity recreated = Robolectric.buildActivity(TCRetailerActivity.class, retailers.getIntent()).setup().get();
        // receiveResult finds the request code that the scan was started with, so the recreated
        // instance handles the result. The data copies the scan intent's extras, including the
        // retailer.
        shadowOf(recreated).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtras(scan));
        waitForStart(recreated, TCHomeActivity.class);
        assertEquals("1", TCApplication.getInstance().getPreferences().getRetailer().getId());
    }

    // Home -----------------------------------------------------------------------------------

    @Test
    public void homeShowsCategoryTabsCarouselAndPagesItsList() throws Exception {
        TCHomeActivity home = Robolectric.buildActivity(TCHomeActivity.class, pickRetailer(new Intent(), 0)).setup().get();

        TCTabLayout tabs = (TCTabLayout) home.findViewById(R.id.main_tab_layout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(home.getString(R.string.category_first), tabs.getTabAt(0).getText().toString());
        // This title comes from the stub server's category data, not from a resource.
        assertEquals("Crèmerie", tabs.getTabAt(1).getText().toString());
        assertEquals(home.getString(R.string.category_shopping), tabs.getTabAt(4).getText().toString());

        final RecyclerView list = (RecyclerView) home.findViewById(R.id.home_unit_fragment_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one item means the list has loaded entries beyond its first row.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
            }
        });
        final ViewPager carousel = (ViewPager) list.findViewById(R.id.fragment_highlights);
        // The carousel starts with two pages. Moving to page 1 is expected to load more, reaching
        // four pages.
        assertEquals(2, carousel.getAdapter().getCount());
        carousel.setCurrentItem(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return carousel.getAdapter().getCount() == 4;
            }
        });

        // This snapshot of the item count is the baseline for the paging check below.
        final int firstPage = list.getAdapter().getItemCount();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scroll happens inside the condition, so each poll scrolls 2000 px further
                // until a new page of items arrives.
                list.scrollBy(0, 2000);
                return list.getAdapter().getItemCount() > firstPage;
            }
        });
    }

    @Test
    public void connectedStartShowsTheMembersBasketCountAndAmountInHomeHeader() throws Exception {
        pickRetailer(new Intent(), 0);
        TCUserProfile profile = connectMember("Anne");
        TCAddOffer offer = new TCAddOffer();
        offer.setRetailerId("1");
        offer.setOfferId("101");
        // Puts offer 101 of retailer 1 in the new member's basket on the server, so the start has
        // one item worth 0,50 to show.
        assertEquals(200, TCApplication.getInstance().getAPIClient().addOfferToBasket(profile.getMemberId(), Collections.singletonList(offer)).execute().code());

        Intent intent = waitForStart(launch(), TCHomeActivity.class);
        TCHomeActivity home = Robolectric.buildActivity(TCHomeActivity.class, intent).setup().get();
        // connectMember sets no first name on the stored profile, so this checks the profile as it
        // stands after the start has run.
        assertEquals("Anne", home.getPreferences().getProfile().getFirstName());
        assertEquals("1", ((TextView) home.findViewById(R.id.basket_number)).getText().toString());
        TextView amount = (TextView) home.findViewById(R.id.basket_amount);
        assertTrue(amount.isShown());
        // The amount uses a comma as the decimal separator and ends with the euro unit string.
        assertEquals("0,50" + home.getString(R.string.euro_unit), amount.getText().toString());
    }

    @Test
    public void homeBroughtBackOrToFrontByABareIntentKeepsItsPagesEvenOneWithoutCategory() throws Exception {
        ActivityController<TCHomeActivity> home = Robolectric.buildActivity(TCHomeActivity.class, pickRetailer(new Intent(), 0)).setup();
        PagerAdapter pages = ((ViewPager) home.get().findViewById(R.id.main_view_pager)).getAdapter();
        // Adds a Home fragment created with null arguments, which is the page without a category
        // that the test name refers to.
        home.get().getFragmentManager().beginTransaction().add(TCHomeFragment.newInstance(null, null, false), null).commitNow();

        // A full background and foreground cycle, followed by an intent that names Home and
        // carries no extras.
        home.pause().stop().restart().start().resume().newIntent(new Intent(home.get(), TCHomeActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame requires the very same adapter instance, not just an equal page count.
        assertSame(pages, ((ViewPager) home.get().findViewById(R.id.main_view_pager)).getAdapter());
    }

    @Test
    public void homeListensToLocationUntilDestroyedAndOpensWithLocationOff() throws Exception {
        Intent intent = pickRetailer(new Intent(), 0);
        // The permission is granted before Home is built, so Home can register for location
        // updates while it starts.
        shadowOf(TCApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) TCApplication.getInstance().getSystemService(Context.LOCATION_SERVICE));
        ActivityController<TCHomeActivity> home = Robolectric.buildActivity(TCHomeActivity.class, intent).setup();
        // The activity itself is the registered location listener.
        assertTrue(locations.getLocationUpdateListeners().contains(home.get()));
        home.pause().stop().destroy();
        assertFalse(locations.getLocationUpdateListeners().contains(home.get()));

        // With location turned off, building Home must not make it finish.
        locations.setLocationEnabled(false);
        assertFalse(Robolectric.buildActivity(TCHomeActivity.class, intent).setup().get().isFinishing());
    }

    // Cookies notice -------------------------------------------------------------------------

    @Test
    public void firstHomeShowsTheCookiesNoticeWhoseLearnMoreOpensTheCookiesPage() throws Exception {
        Intent intent = pickRetailer(new Intent(), 0);
        // Setting the flag makes sure the notice shows, whatever earlier tests left in
        // preferences.
        TCApplication.getInstance().getPreferences().setShowCookiesDialog(true);
        TCHomeActivity home = Robolectric.buildActivity(TCHomeActivity.class, intent).setup().get();

        AlertDialog notice = waitForDialog(AlertDialog.class);
        // The flag is already cleared while the notice is still open, before any button is tapped.
        assertFalse(home.getPreferences().showCookiesDialog());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent cookies = waitForStart(home, TCCGUActivity.class);
        // The extra tells the shared terms screen to show the cookies page.
        assertEquals("cookies_politics", cookies.getStringExtra(TCCGUActivity.CGU_ACTIVITY_TYPE));
    }
}
