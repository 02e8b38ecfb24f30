/*
 * Builds and sends AT Internet analytics hits for the screens of a coupon app. Each screen method
 * adds one Screen on the application's tracker and sets its chapters, name and level-2 section. It
 * then attaches app custom variables (device, OS and two account-state flags, plus coupon fields
 * on coupon screens) and calls sendView last, so the variables go out with that hit. Names,
 * brands, ids and titles pass through normalize first, and most coupon fields are wrapped in
 * square brackets. The two product methods instead build a fresh Tracker on each call, set its
 * site and send product, cart and order data.
 */
package com.tf1.conso.global;

import android.content.Context;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.SetConfigCallback;
import com.atinternet.tracker.Tracker;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.model.courseOfferDetails.TCMainCourseOfferItemDetail;

import java.text.Normalizer;

/**
 * All fields and methods are static; the constructor's only job is to build and configure the
 * shared mTracker.
 */
public class TCXitiTrack {

    /**
     * Shared tracker set by the constructor and replaced each time a new instance is made; it
     * stays null until then.
     */
    private static Tracker mTracker;

    /**
     * Wraps a value in square brackets, e.g. "lait" becomes "[lait]". A null argument prints as
     * "[null]" because String.format writes null as text.
     */
    private static final String PAGE_INDICATOR_FORMAT = "[%s]";

    /**
     * Screen names and chapter labels. Each is already lowercase, hyphenated ASCII, so passing one
     * through normalize returns it unchanged.
     */
    public static final String HOME_LABEL = "accueil";
    public static final String SHOPPING_LABEL = "shopping";
    public static final String RETAILER_SHOPPING_LABEL = "enseigne-shopping";
    public static final String ALIMENTARY_LABEL = "alimentaire";

    //TUTO
    public static final String TUTORIAL_LABEL = "tutos";
    public static final String INTRODUCTION_LABEL = "introduction";
    public static final String HOW_TO_BENEFIT_LABEL = "comment-profiter";

    //HOME PAGE
    public static final String HOME_PAGE_LABEL = "home-page";
    public static final String CLICK_CARROUSSEL_LABEL = "clic-carroussel";
    public static final String SHOW_CARROUSSEL_LABEL = "affichage-carroussel";


    //AUTHENTIFICATION
    public static final String AUTHENTICATION_LABEL = "authentification";
    public static final String CONNECTION_LABEL = "connexion";
    public static final String FORGOTTEN_PASSWORD_LABEL = "mot-de-passe-oublie";
    public static final String CREATE_ACCOUNT_LABEL = "creation-compte";
    public static final String INSCRIPTION_LABEL = "formulaire-inscription";

    //MON COMPTE
    public static final String MY_ACCOUNT_LABEL = "mon-compte";
    public static final String MY_PROFILE_LABEL = "mon-profil";
    public static final String CHANGE_PASSWORD_LABEL = "modification-mot-de-passe";
    public static final String PAYMENT_INFO_LABEL = "infos-paiement";
    public static final String BANK_LABEL = "bancaire";
    public static final String PAYPAL_LABEL = "paypal";
    public static final String CARD_LABEL = "carte-fidelite";
    public static final String CHOOSE_RETAILER_LABEL = "choix-enseigne";
    public static final String SCAN_CARD_LABEL = "scanner-carte";
    public static final String MANUEL_SCAN_CARD_LABEL = "enregistrer-carte-manuellement";
    public static final String REFUND_LABEL = "suivi-remboursement";
    public static final String REFUND_DETAIL_LABEL = "detail-enseigne";
    public static final String CURRENT_PENDING_LABEL = "demandes-en-cours";
    public static final String CURRENT_REFUSED_LABEL = "demandes-refuse";

    //MA SELECTION
    public static final String MY_SELECTION_LABEL = "ma-selection";
    public static final String ACCOUNT_LABEL = "compte";
    public static final String BASKET_LABEL = "panier";
    public static final String ASK_FOR_A_REFUND_LABEL = "demander-un-remboursement";
    public static final String SCAN_TICKET_LABEL = "scanner-ticket";
    public static final String VALIDATION_LABEL = "validation";
    public static final String VERIFY_PRODUCT_LABEL = "verifier-produit";
    public static final String MY_EARNING_LABEL = "mes-gains";
    public static final String SCAN_TO_VERIFY_LABEL = "scanner-pour-verifier";

    //MES BONUS
    public static final String BONUS_LABEL = "bonus";


    //ENSEIGNE
    public static final String RETAILER_LABEL = "marques-enseignes";
    public static final String PARTNER_WEB_LABEL = "site-web-partenaire";

    //HOME OFFREE
    public static final String TYPE_COUPON_LABEL = "type-coupon";
    public static final String ID_COUPON_LABEL = "id-coupon";
    public static final String LABEL_COUPON_LABEL = "libelle-coupon";
    public static final String CATEGORY_LABEL = "categorie-rayon-alimentaire";
    public static final String BRAND_LABEL = "marque";
    public static final String COUPON_LABEL = "coupons";
    public static final String COUPON_CARD_LABEL = "fiche-coupon";

    public static final String STATUS_COUPON_LABEL = "statut-coupon";
    public static final String ACCOUNT_CONNECTION_LABEL = "compte-connexion";
    public static final String ACCOUNT_CREATION_LABEL = "compte-creation";

    public static final String CLIP_LABEL = "clip";
    public static final String CLIP_VALIDATION_LABEL = "clip-validation";
    public static final String BONUS_VIDEO_LABEL = "bonus-video";
    public static final String BONUS_VIDEO_VALIDATION_LABEL = "bonus-video-validation";

    public static final String SHOWED_ALL = "affichage-100";
    public static final String SCAN_PRODUCTS_LABEL = "scanner-code-barre-produit";


    //CUSTOM VARS
    private static final int DEVICE_LABEL_ID = 1;
    /**
     * Custom variable slot numbers passed as the first argument of every CustomVars().add call; no
     * constant here uses slot 3.
     */
    private static final int OS_LABEL_ID = 2;
    public static final int PAGE_TYPE_LABEL_ID = 4;
    public static final int TYPE_COUPON_LABEL_ID = 5;
    public static final int ID_COUPON_LABEL_ID = 6;
    public static final int BRAND_LABEL_ID = 7;
    public static final int LABEL_COUPON_LABEL_ID = 8;
    public static final int CATEGORY_LABEL_ID = 9;
    public static final int RETAILER_SHOPPING_LABEL_ID = 10;
    public static final int STATUS_COUPON_LABEL_ID = 11;
    public static final int ACCOUNT_CONNECTION_LABEL_ID = 12;
    public static final int ACCOUNT_CREATION_LABEL_ID = 13;
    public static final int ACTION_LABEL_ID = 14;

    public static final String PAGE_TYPE_LABEL = "type-de-page-(coupon)";
    public static final String ACTION_LABEL = "action";



    //DEVICE LABEL
    private static final String DEVICE_LABEL = "device";

    // OS LABEL
    private static final String OS_LABEL = "os";

    //TYPE COUPON LABEL VALUE
    public static final int TYPE_COUPON_ALIMENTARY = 1;
    /**
     * Values for the TYPE_COUPON_LABEL_ID slot, sent as strings through String.valueOf: alimentary
     * screens send "1", shopping screens send "2".
     */
    public static final int TYPE_COUPON_SHOPPING = 2;

    //Page level 2 values
    public static final int ID_LEVEL_2_TUTORIAL = 1;
    /**
     * Values passed to setLevel2 to file each screen under a section; for example, every tutorial
     * screen uses 1 and every coupon screen uses 6.
     */
    public static final int ID_LEVEL_2_HOME = 2;
    public static final int ID_LEVEL_2_CONNECTION = 3;
    public static final int ID_LEVEL_2_ACCOUNT = 4;
    public static final int ID_LEVEL_2_RETAILER = 5;
    public static final int ID_LEVEL_2_COUPON = 6;
    public static final int ID_LEVEL_2_BASKET = 7;

    /**
     * Values sent in the PAGE_TYPE_LABEL_ID slot. The coupon card sends 1, clip 2, clip validation
     * 3, bonus video 4 and bonus video validation 5; the scan verification screen sends no page
     * type.
     */
    public static final int PAGE_TYPE_COUPON = 1;
    public static final int PAGE_TYPE_CLIP = 2;
    public static final int PAGE_TYPE_CLIP_VALIDATION = 3;
    public static final int PAGE_TYPE_BONUS = 4;
    public static final int PAGE_TYPE_BONUS_VALIDATION = 5;
    public static final int PAGE_TYPE_BENEFIT = 6;

    /**
     * Values sent in the ACTION_LABEL_ID slot: clip and clip validation screens send 1, the two
     * bonus video screens send 3, and coupon card and scan screens send no action.
     */
    public static final int ACTION_CLIP = 1;
    public static final int ACTION_VIDEO_PLAY = 3;

    // user type
    public static final int NEW_GUEST_LABEL = 1;
    public static final int OLD_GUEST_LABEL = 2;

    // platform
    private static final String MOBILE = "2";
    /**
     * Constant device and OS values; every screen method sends MOBILE in slot 1 and the bracketed
     * ANDROID text in slot 2.
     */
    private static final String ANDROID = "[android]";

    /**
     * Site identifier passed as the "site" setting to every Tracker this class creates.
     */
    private static final String ID_SITE_LEVEL_1 = "580668";


    private static Tracker mAppTracker;

    /**
     * Creates the shared tracker from the given context and sets its site. setConfig reports
     * completion through the callback, which only logs the site id.
     */
    public TCXitiTrack(Context context) {
        mTracker = new Tracker(context);
        mTracker.setConfig("site", ID_SITE_LEVEL_1, new SetConfigCallback() {
            @Override
            public void setConfigEnd() {
                TCDebugLog.d("XitiTAG", "Site :" + ID_SITE_LEVEL_1);
            }
        });
    }

    /**
     * Logs mTracker before returning it, so the constructor must have run first; on a null
     * mTracker the toString call throws NullPointerException.
     */
    public static Tracker getTracker() {
        TCDebugLog.d("XitiTracker", mTracker.toString());
        return mTracker;
    }

    /**
     * Turns free text into a lowercase, hyphenated ASCII label and returns null for null input.
     * Example: "Fruits & Légumes" loses its accent to give "Fruits & Legumes", then spaces become
     * hyphens ("Fruits-&-Legumes"), then lowercasing gives "fruits-&-legumes", and finally "&"
     * becomes "-" to give "fruits---legumes".
     */
    static String normalize(String text) {
        String normalizedString = null;
        if (text != null) {
            // NFD splits an accented letter into its base letter and a combining mark, and the
            // regex then drops every non-ASCII character. So "é" becomes "e", while a character
            // with no ASCII base, such as "€", disappears entirely.
            normalizedString = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
            // Only plain spaces are replaced here; tabs and other whitespace pass through
            // unchanged.
            normalizedString = normalizedString.replaceAll(" ", "-");
            // toLowerCase without arguments uses the device's default locale.
            normalizedString = normalizedString.toLowerCase();
            // This replacement runs after the space step, so "a & b" gives "a---b": the two spaces
            // and the ampersand each become a hyphen.
            normalizedString = normalizedString.replaceAll("&","-");
            TCDebugLog.d("TCUtils", "normalizeString :" + normalizedString);
        }
        return normalizedString;
    }

    //TUTORIAL
    public static void trackIntro(int id) {
        // Intro tutorial screen. The page index becomes the screen name as digits (id 2 gives
        // "2"); normalize leaves digits unchanged and a negative index keeps its minus sign.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setName(normalize(String.valueOf(id)))
                .setChapter1(INTRODUCTION_LABEL)
                .setLevel2(ID_LEVEL_2_TUTORIAL);
        // Device and OS variables carry the same constant values on every screen this class sends.
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        // isConnected is read from preferences at send time: a connected user gives "1" and anyone
        // else "2".
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        // The creation slot receives exactly the same "1"/"2" value, computed again from the same
        // isConnected flag rather than from any account-creation state.
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        // sendView comes after every variable is added, so the hit carries all of them.
        screen.sendView();
    }



    /**
     * Same structure as trackIntro, but filed under the "comment-profiter" chapter instead of
     * "introduction"; the page index again becomes the name.
     */
    public static void trackHowToBenefit(int id) {
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setName(normalize(String.valueOf(id)))
                .setChapter1(HOW_TO_BENEFIT_LABEL)
                .setLevel2(ID_LEVEL_2_TUTORIAL);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }


    // HOME PAGE
    public static void trackHomePage() {
        // Home screen. It has no chapter, only the name "home-page" and level-2 section 2.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setName(normalize(HOME_PAGE_LABEL))
                .setLevel2(ID_LEVEL_2_HOME);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    // AUTHENTIFICATION
    public static void trackAuthentification() {
        // Authentication screen: named "authentification" with no chapter, under level-2 section
        // 3, the section shared by the two screens that follow.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setName(normalize(AUTHENTICATION_LABEL))
                .setLevel2(ID_LEVEL_2_CONNECTION);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }


    public static void trackForgetPassword() {
        // Forgotten-password screen, in the same connection section as the authentication screen.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setName(normalize(FORGOTTEN_PASSWORD_LABEL))
                .setLevel2(ID_LEVEL_2_CONNECTION);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    public static void trackAccountCreation() {
        // Registration form screen, named "formulaire-inscription" under chapter "compte-creation"
        // in the connection section.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setName(normalize(INSCRIPTION_LABEL))
                .setChapter1(ACCOUNT_CREATION_LABEL)
                .setLevel2(ID_LEVEL_2_CONNECTION);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    //MON COMPTE
    public static void trackMyProfile() {
        // Profile screen in the account section: chapter "mon-compte", name "mon-profil", level 2
        // set to 4.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setName(normalize(MY_PROFILE_LABEL))
                .setChapter1(MY_ACCOUNT_LABEL)
                .setLevel2(ID_LEVEL_2_ACCOUNT);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    public static void trackChangePassword() {
        // Password-change screen in the account section, under the same "mon-compte" chapter as
        // the profile screen.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setName(normalize(CHANGE_PASSWORD_LABEL))
                .setChapter1(MY_ACCOUNT_LABEL)
                .setLevel2(ID_LEVEL_2_ACCOUNT);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }


    public static void trackPaymentInfoBanc() {
        // Bank payment screen with a two-level hierarchy: mon-compte, then infos-paiement, named
        // "bancaire".
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setName(normalize(BANK_LABEL))
                .setChapter1(MY_ACCOUNT_LABEL)
                .setChapter2(PAYMENT_INFO_LABEL)
                .setLevel2(ID_LEVEL_2_ACCOUNT);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    public static void trackPaymentInfoPayPal() {
        // PayPal payment screen; same hierarchy as the bank screen, but named "paypal".
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setName(normalize(PAYPAL_LABEL))
                .setChapter1(MY_ACCOUNT_LABEL)
                .setChapter2(PAYMENT_INFO_LABEL)
                .setLevel2(ID_LEVEL_2_ACCOUNT);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    public static void trackHolderChooseRetailer() {
        // Loyalty card retailer-choice screen: mon-compte, then carte-fidelite, named
        // "choix-enseigne".
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setChapter1(MY_ACCOUNT_LABEL)
                .setChapter2(CARD_LABEL)
                .setName(normalize(CHOOSE_RETAILER_LABEL))
                .setLevel2(ID_LEVEL_2_ACCOUNT);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    public static void trackHolderScanCard() {
        // Card scanning screen, under the same mon-compte and carte-fidelite chapters as the
        // retailer choice.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setChapter1(MY_ACCOUNT_LABEL)
                .setChapter2(CARD_LABEL)
                .setName(normalize(SCAN_CARD_LABEL))
                .setLevel2(ID_LEVEL_2_ACCOUNT);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    public static void trackHolderScanManuel() {
        // Manual card entry screen, a sibling of the scan screen under mon-compte and
        // carte-fidelite.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setChapter1(MY_ACCOUNT_LABEL)
                .setChapter2(CARD_LABEL)
                .setName(normalize(MANUEL_SCAN_CARD_LABEL))
                .setLevel2(ID_LEVEL_2_ACCOUNT);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    public static void trackRefund(String level3, String name) {
        // Refund tracking screen with three chapter levels. level3 is set as chapter 3 exactly as
        // given, without normalize, so callers must pass it in its final form. name is normalized,
        // e.g. "Détail Enseigne" gives "detail-enseigne", and a null name stays null.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setChapter1(MY_ACCOUNT_LABEL)
                .setChapter2(REFUND_LABEL)
                .setChapter3(level3)
                .setName(normalize(name))
                .setLevel2(ID_LEVEL_2_ACCOUNT);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    public static void trackBasketHome() {
        // Basket home screen: chapter "ma-selection", name "accueil", level-2 section 7. The same
        // chapter and section are shared by every basket screen that follows.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setChapter1(MY_SELECTION_LABEL)
                .setName(normalize(HOME_LABEL))
                .setLevel2(ID_LEVEL_2_BASKET);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }


    public static void trackBasketAskRefund() {
        // Refund request screen within the basket section.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setChapter1(MY_SELECTION_LABEL)
                .setName(normalize(ASK_FOR_A_REFUND_LABEL))
                .setLevel2(ID_LEVEL_2_BASKET);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }


    public static void trackBasketScanTicket() {
        // Receipt scanning screen within the basket section.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setChapter1(MY_SELECTION_LABEL)
                .setName(normalize(SCAN_TICKET_LABEL))
                .setLevel2(ID_LEVEL_2_BASKET);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }


    public static void trackBasketVerifyProduct() {
        // Product verification screen within the basket section.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setChapter1(MY_SELECTION_LABEL)
                .setName(normalize(VERIFY_PRODUCT_LABEL))
                .setLevel2(ID_LEVEL_2_BASKET);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    public static void trackBasketScanBarCode() {
        // Product barcode scanning screen within the basket section, named
        // "scanner-code-barre-produit".
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setChapter1(MY_SELECTION_LABEL)
                .setName(normalize(SCAN_PRODUCTS_LABEL))
                .setLevel2(ID_LEVEL_2_BASKET);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    public static void trackBasketValidation() {
        // Basket validation screen, the last of the basket section methods.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setChapter1(MY_SELECTION_LABEL)
                .setName(normalize(VALIDATION_LABEL))
                .setLevel2(ID_LEVEL_2_BASKET);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }


    // BLOC ALIMENTAIRE : COUPON
    public static void trackAlimentaryCoupon(TCMainCourseOfferItemDetail offerDetails, TCCategory category,
                                             String brandLabel, boolean registered) {

        //Retrieve level 3
        String level3 = normalize(offerDetails.getCategories().get(0).getName());
        // level4 joins the brand label and offer id with an underscore before normalizing; brand
        // "Marque Bio" and id "A12" give "marque-bio_a12". A null brandLabel becomes the text
        // "null". level3, just above, reads the first category's name, so the offer must have at
        // least one category.
        String level4 = normalize(brandLabel + "_" + offerDetails.getId());
        // A registered coupon sends status "2", an unregistered one "1".
        String couponStatus = String.valueOf(registered ? 2 : 1);
        // Maps the first category's id to its tracking id; the lookup may return null, which is
        // handled when the category variable is added below.
        String alimentaryCategory = TCXitiCategoryManager.getInstance().getCategoryXitiId(offerDetails.getCategories().get(0).getId());
        // Hierarchy: "alimentaire", then the category name, then brand_id, with the screen named
        // "fiche-coupon" in the coupon section.
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                        .setChapter1(ALIMENTARY_LABEL)
                        .setChapter2(level3)
                        .setChapter3(level4)
                        .setName(normalize(COUPON_CARD_LABEL))
                        .setLevel2(ID_LEVEL_2_COUPON);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        // Coupon card page type 1, with coupon type 1 for alimentary.
        screen.CustomVars().add(PAGE_TYPE_LABEL_ID, String.valueOf(PAGE_TYPE_COUPON), CustomVar.CustomVarType.App);
        screen.CustomVars().add(TYPE_COUPON_LABEL_ID, String.valueOf(TYPE_COUPON_ALIMENTARY), CustomVar.CustomVarType.App);
        // Id, brand and title are normalized and then bracketed, e.g. title "Lait Entier" gives
        // "[lait-entier]". A null title gives "[null]", because normalize returns null and format
        // prints it as text.
        screen.CustomVars().add(ID_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getId())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(BRAND_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(brandLabel)), CustomVar.CustomVarType.App);
        screen.CustomVars().add(LABEL_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getTitle())), CustomVar.CustomVarType.App);
        // The category variable is added only when the lookup found a value, and it is normalized
        // but not bracketed, unlike the three fields above.
        if (alimentaryCategory != null) {
            screen.CustomVars().add(CATEGORY_LABEL_ID, normalize(alimentaryCategory), CustomVar.CustomVarType.App);
        }
        // Status comes after the coupon fields and before the two account flags; only the coupon
        // card screens send it.
        screen.CustomVars().add(STATUS_COUPON_LABEL_ID, couponStatus, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    //BLOC ALIMENTAIRE : CLIP
    public static void trackAlimentaryCouponClip(TCMainCourseOfferItemDetail offerDetails, TCCategory category, String brandLabel) {
        // Builds the same level3, level4 and category lookup as the coupon card screen, and relies
        // on the same non-empty category list. There is no registration status here.
        String level3 = normalize(offerDetails.getCategories().get(0).getName());
        String level4 = normalize(brandLabel + "_" + offerDetails.getId());
        String alimentaryCategory = TCXitiCategoryManager.getInstance().getCategoryXitiId(offerDetails.getCategories().get(0).getId());
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                        .setChapter1(ALIMENTARY_LABEL)
                        .setChapter2(level3)
                        .setChapter3(level4)
                        .setName(normalize(CLIP_LABEL))
                        .setLevel2(ID_LEVEL_2_COUPON);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        // Page type 2 marks the clip screen.
        screen.CustomVars().add(PAGE_TYPE_LABEL_ID, String.valueOf(PAGE_TYPE_CLIP), CustomVar.CustomVarType.App);
        screen.CustomVars().add(TYPE_COUPON_LABEL_ID, String.valueOf(TYPE_COUPON_ALIMENTARY), CustomVar.CustomVarType.App);
        screen.CustomVars().add(ID_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getId())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(BRAND_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(brandLabel)), CustomVar.CustomVarType.App);
        screen.CustomVars().add(LABEL_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getTitle())), CustomVar.CustomVarType.App);
        if (alimentaryCategory != null) {
            screen.CustomVars().add(CATEGORY_LABEL_ID, normalize(alimentaryCategory), CustomVar.CustomVarType.App);
        }
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        // The clip action value 1 is the last variable added before the view is sent.
        screen.CustomVars().add(ACTION_LABEL_ID, String.valueOf(ACTION_CLIP), CustomVar.CustomVarType.App);
        screen.sendView();
    }

    // BLOC ALIMENTAIRE: CLIP VALIDATION
    public static void trackAlimentaryCouponClipValidation(TCMainCourseOfferItemDetail offerDetails, TCCategory category, String brandLabel) {
        //Retrieve level 3
        String level3 = normalize(offerDetails.getCategories().get(0).getName());
        // Same derivation as the clip screen; the brand and offer id again form chapter 3, e.g.
        // "marque-bio_a12".
        String level4 = normalize(brandLabel + "_" + offerDetails.getId());
        String alimentaryCategory = TCXitiCategoryManager.getInstance().getCategoryXitiId(offerDetails.getCategories().get(0).getId());
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                        .setChapter1(ALIMENTARY_LABEL)
                        .setChapter2(level3)
                        .setChapter3(level4)
                        .setName(normalize(CLIP_VALIDATION_LABEL))
                        .setLevel2(ID_LEVEL_2_COUPON);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        // Page type 3 marks clip validation; the other coupon variables match the clip screen.
        screen.CustomVars().add(PAGE_TYPE_LABEL_ID, String.valueOf(PAGE_TYPE_CLIP_VALIDATION), CustomVar.CustomVarType.App);
        screen.CustomVars().add(TYPE_COUPON_LABEL_ID, String.valueOf(TYPE_COUPON_ALIMENTARY), CustomVar.CustomVarType.App);
        screen.CustomVars().add(ID_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getId())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(BRAND_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(brandLabel)), CustomVar.CustomVarType.App);
        screen.CustomVars().add(LABEL_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getTitle())), CustomVar.CustomVarType.App);
        if (alimentaryCategory != null) {
            screen.CustomVars().add(CATEGORY_LABEL_ID, normalize(alimentaryCategory), CustomVar.CustomVarType.App);
        }
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        // Clip validation reuses the clip action value 1, not a separate action.
        screen.CustomVars().add(ACTION_LABEL_ID, String.valueOf(ACTION_CLIP), CustomVar.CustomVarType.App);
        screen.sendView();
    }


    // BLOC ALIMENTAIRE : BONUS VIDEO
    public static void trackAlimentaryBonusVideo(TCMainCourseOfferItemDetail offerDetails, TCCategory category, String brandLabel) {
        //Retrieve level 3
        String level3 = normalize(offerDetails.getCategories().get(0).getName());
        // Bonus video screen, with the same chapter hierarchy and category lookup as the other
        // alimentary coupon screens.
        String level4 = normalize(brandLabel + "_" + offerDetails.getId());
        String alimentaryCategory = TCXitiCategoryManager.getInstance().getCategoryXitiId(offerDetails.getCategories().get(0).getId());
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                        .setChapter1(ALIMENTARY_LABEL)
                        .setChapter2(level3)
                        .setChapter3(level4)
                        .setName(normalize(BONUS_VIDEO_LABEL))
                        .setLevel2(ID_LEVEL_2_COUPON);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        // Page type 4 for the bonus video screen.
        screen.CustomVars().add(PAGE_TYPE_LABEL_ID, String.valueOf(PAGE_TYPE_BONUS), CustomVar.CustomVarType.App);
        screen.CustomVars().add(TYPE_COUPON_LABEL_ID, String.valueOf(TYPE_COUPON_ALIMENTARY), CustomVar.CustomVarType.App);
        screen.CustomVars().add(ID_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getId())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(BRAND_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(brandLabel)), CustomVar.CustomVarType.App);
        screen.CustomVars().add(LABEL_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getTitle())), CustomVar.CustomVarType.App);
        if (alimentaryCategory != null) {
            screen.CustomVars().add(CATEGORY_LABEL_ID, normalize(alimentaryCategory), CustomVar.CustomVarType.App);
        }
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        // Action value 3 marks the video play on both bonus video screens.
        screen.CustomVars().add(ACTION_LABEL_ID, String.valueOf(ACTION_VIDEO_PLAY), CustomVar.CustomVarType.App);
        screen.sendView();
    }


    // BLOC ALIMENTAIRE: BONUS VIDEO VALIDATION
    public static void trackAlimentaryBonusVideoValidation(TCMainCourseOfferItemDetail offerDetails, TCCategory category, String brandLabel) {
        //Retrieve level 3
        String level3 = normalize(offerDetails.getCategories().get(0).getName());
        // Bonus video validation screen; same derivation and requirements as the bonus video
        // screen.
        String level4 = normalize(brandLabel + "_" + offerDetails.getId());
        String alimentaryCategory = TCXitiCategoryManager.getInstance().getCategoryXitiId(offerDetails.getCategories().get(0).getId());
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                        .setChapter1(ALIMENTARY_LABEL)
                        .setChapter2(level3)
                        .setChapter3(level4)
                        .setName(normalize(BONUS_VIDEO_VALIDATION_LABEL))
                        .setLevel2(ID_LEVEL_2_COUPON);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        // Page type 5 for bonus video validation.
        screen.CustomVars().add(PAGE_TYPE_LABEL_ID, String.valueOf(PAGE_TYPE_BONUS_VALIDATION), CustomVar.CustomVarType.App);
        screen.CustomVars().add(TYPE_COUPON_LABEL_ID, String.valueOf(TYPE_COUPON_ALIMENTARY), CustomVar.CustomVarType.App);
        screen.CustomVars().add(ID_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getId())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(BRAND_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(brandLabel)), CustomVar.CustomVarType.App);
        screen.CustomVars().add(LABEL_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getTitle())), CustomVar.CustomVarType.App);
        if (alimentaryCategory != null) {
            screen.CustomVars().add(CATEGORY_LABEL_ID, normalize(alimentaryCategory), CustomVar.CustomVarType.App);
        }
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        // Sends the same video play action, 3, as the bonus video screen.
        screen.CustomVars().add(ACTION_LABEL_ID, String.valueOf(ACTION_VIDEO_PLAY), CustomVar.CustomVarType.App);
        screen.sendView();
    }

    // BLOC ALIMENTAIRE: SCAN VERIFICATION CODE BARRE
    public static void trackAlimentaryScanVerification(TCMainCourseOfferItemDetail offerDetails, TCCategory category, String brandLabel) {
		//Retrieve level 3
        String level3 = normalize(offerDetails.getCategories().get(0).getName());
        // Barcode verification screen, with the same hierarchy as the other alimentary screens but
        // named "scanner-pour-verifier".
        String level4 = normalize(brandLabel + "_" + offerDetails.getId());
        String alimentaryCategory = TCXitiCategoryManager.getInstance().getCategoryXitiId(offerDetails.getCategories().get(0).getId());
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                .setChapter1(ALIMENTARY_LABEL)
                .setChapter2(level3)
                .setChapter3(level4)
                .setName(normalize(SCAN_TO_VERIFY_LABEL))
                .setLevel2(ID_LEVEL_2_COUPON);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        // Unlike the other coupon screens, this one adds no page type and no action; it sends
        // coupon type, id, brand and title only.
        screen.CustomVars().add(TYPE_COUPON_LABEL_ID, String.valueOf(TYPE_COUPON_ALIMENTARY), CustomVar.CustomVarType.App);
        screen.CustomVars().add(ID_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getId())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(BRAND_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(brandLabel)), CustomVar.CustomVarType.App);
        screen.CustomVars().add(LABEL_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(offerDetails.getTitle())), CustomVar.CustomVarType.App);

        // As on the other alimentary screens, the category variable is skipped when the lookup
        // returned null.
        if (alimentaryCategory != null) {
            screen.CustomVars().add(CATEGORY_LABEL_ID, normalize(alimentaryCategory), CustomVar.CustomVarType.App);
        }

        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);

        screen.sendView();
    }



    // BLOC SHOPPING : COUPON FICHE
    public static void trackShoppingCoupon(String brandLabel, TCMainShoppingOfferDetail shoppingDetails, boolean registered) {
        // In the shopping block, chapter 2 is the normalized retailer label passed in, not a
        // category.
        String level3 = normalize(brandLabel);
        // level4 uses the offer's own brand rather than brandLabel, e.g. brand "Marque" and id
        // "55" give "marque_55"; a null brand becomes "null".
        String level4 = normalize(shoppingDetails.getBrand() + "_" + shoppingDetails.getId());
        // A registered coupon sends status "2", an unregistered one "1", as on the alimentary
        // coupon card.
        String couponStatus = String.valueOf(registered ? 2 : 1);
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                        .setChapter1(SHOPPING_LABEL)
                        .setChapter2(level3)
                        .setChapter3(level4)
                        .setName(normalize(COUPON_CARD_LABEL))
                        .setLevel2(ID_LEVEL_2_COUPON);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        screen.CustomVars().add(PAGE_TYPE_LABEL_ID, String.valueOf(PAGE_TYPE_COUPON), CustomVar.CustomVarType.App);
        screen.CustomVars().add(TYPE_COUPON_LABEL_ID, String.valueOf(TYPE_COUPON_SHOPPING), CustomVar.CustomVarType.App);
        screen.CustomVars().add(ID_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(shoppingDetails.getId())), CustomVar.CustomVarType.App);
        // The brand variable comes from the offer, while the retailer variable below reuses
        // level3. level3 is already normalized, so it is only bracketed, e.g. "[enseigne-x]".
        screen.CustomVars().add(BRAND_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(shoppingDetails.getBrand())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(LABEL_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(shoppingDetails.getTitle())), CustomVar.CustomVarType.App);
        // Slot 10 holds the retailer, and only shopping screens send it.
        screen.CustomVars().add(RETAILER_SHOPPING_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, level3), CustomVar.CustomVarType.App);
        screen.CustomVars().add(STATUS_COUPON_LABEL_ID, couponStatus, CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.sendView();
    }

    // BLOC SHOPPING : CLIP
    public static void trackShoppingCouponClip(String brandLabel, TCMainShoppingOfferDetail shoppingDetails) {
        // Shopping clip screen. It derives level3 and level4 as the shopping coupon card does,
        // with no registration status.
        String level3 = normalize(brandLabel);
        String level4 = normalize(shoppingDetails.getBrand() + "_" + shoppingDetails.getId());

        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                        .setChapter1(SHOPPING_LABEL)
                        .setChapter2(level3)
                        .setChapter3(level4)
                        .setName(normalize(CLIP_LABEL))
                        .setLevel2(ID_LEVEL_2_COUPON);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        // Page type 2 and coupon type 2 (shopping).
        screen.CustomVars().add(PAGE_TYPE_LABEL_ID, String.valueOf(PAGE_TYPE_CLIP), CustomVar.CustomVarType.App);
        screen.CustomVars().add(TYPE_COUPON_LABEL_ID, String.valueOf(TYPE_COUPON_SHOPPING), CustomVar.CustomVarType.App);
        screen.CustomVars().add(ID_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(shoppingDetails.getId())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(BRAND_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(shoppingDetails.getBrand())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(LABEL_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(shoppingDetails.getTitle())), CustomVar.CustomVarType.App);
        // The retailer variable is again built from the already normalized level3.
        screen.CustomVars().add(RETAILER_SHOPPING_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, level3), CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        // The clip action value 1 is added last, just before sending.
        screen.CustomVars().add(ACTION_LABEL_ID, String.valueOf(ACTION_CLIP), CustomVar.CustomVarType.App);
        screen.sendView();
    }

    // BLOC SHOPPING: CLIP VALIDATION
    public static void trackShoppingCouponClipValidation(String brandLabel, TCMainShoppingOfferDetail shoppingDetails) {
        // Shopping clip validation screen, with the same chapters and coupon variables as the
        // shopping clip.
        String level3 = normalize(brandLabel);
        String level4 = normalize(shoppingDetails.getBrand() + "_" + shoppingDetails.getId());
        Screen screen = TCApplication.getInstance().getTracker().Screens().add()
                        .setChapter1(SHOPPING_LABEL)
                        .setChapter2(level3)
                        .setChapter3(level4)
                        .setName(normalize(CLIP_VALIDATION_LABEL))
                        .setLevel2(ID_LEVEL_2_COUPON);
        screen.CustomVars().add(DEVICE_LABEL_ID, MOBILE, CustomVar.CustomVarType.App);
        screen.CustomVars().add(OS_LABEL_ID, ANDROID, CustomVar.CustomVarType.App);
        // Page type 3 marks the validation step; the coupon type stays 2 (shopping).
        screen.CustomVars().add(PAGE_TYPE_LABEL_ID, String.valueOf(PAGE_TYPE_CLIP_VALIDATION), CustomVar.CustomVarType.App);
        screen.CustomVars().add(TYPE_COUPON_LABEL_ID, String.valueOf(TYPE_COUPON_SHOPPING), CustomVar.CustomVarType.App);
        screen.CustomVars().add(ID_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(shoppingDetails.getId())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(BRAND_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(shoppingDetails.getBrand())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(LABEL_COUPON_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, normalize(shoppingDetails.getTitle())), CustomVar.CustomVarType.App);
        screen.CustomVars().add(RETAILER_SHOPPING_LABEL_ID, String.format(PAGE_INDICATOR_FORMAT, level3), CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CONNECTION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        screen.CustomVars().add(ACCOUNT_CREATION_LABEL_ID, TCApplication.getInstance().getPreferences().isConnected()
                ? "1" :"2", CustomVar.CustomVarType.App);
        // Validation reuses the clip action value 1.
        screen.CustomVars().add(ACTION_LABEL_ID, String.valueOf(ACTION_CLIP), CustomVar.CustomVarType.App);
        screen.sendView();
    }

    //tracker pour la lecture des produits le scan

    public static void trackViewProduct(Context context, String id, String product, String retailerChapter1, String retailerChapter2){
        // The product label appends the bracketed product to the id before normalizing: id "123"
        // and product "Lait Demi" give "123[Lait Demi]", which becomes "123[lait-demi]".
        String productId = id + String.format(PAGE_INDICATOR_FORMAT, product);
        // Each call builds its own Tracker from the context, separate from the shared screen
        // tracker, and sets the same site on it.
        Tracker tag1 = new Tracker(context);
        tag1.setConfig("site", ID_SITE_LEVEL_1, new SetConfigCallback() {
            @Override
            public void setConfigEnd() {
                TCDebugLog.d("XitiTAG", "Site :" + ID_SITE_LEVEL_1);
            }
        });
        // Adds one product with two bracketed, normalized categories and sends it as a view right
        // away.
        tag1.Products()
                .add(normalize(productId), String.format(PAGE_INDICATOR_FORMAT, normalize(retailerChapter1)), String.format(PAGE_INDICATOR_FORMAT, normalize(retailerChapter2)))
                .sendView();

    }

    /**
     * Sends one cart line and one order on a fresh Tracker, attached to the
     * "enregistrement-coupon" screen. price is the unit price; the order is price times quantity.
     */
    public static void trackProductsCart(Context context, String id, String product, String chapter1, String chapter2, String chapter3, int quantity, double price) {

        // A fresh Tracker is built on each call, so cart and order state start empty here.
        Tracker tag2 = new Tracker(context);
        tag2.setConfig("site", ID_SITE_LEVEL_1, new SetConfigCallback() {
            @Override
            public void setConfigEnd() {
                TCDebugLog.d("XitiTAG", "Site :" + ID_SITE_LEVEL_1);
            }
        });

        // Same id-plus-bracketed-product scheme as trackViewProduct; normalize runs on it below.
        String idProduct = id + String.format(PAGE_INDICATOR_FORMAT,product);

        // Current time in whole seconds, because integer division by 1000 drops the milliseconds.
        Long tsLong = System.currentTimeMillis()/1000;
        String ts = tsLong.toString();

        // Without a profile the order id is just the seconds; with one, the member id is prefixed
        // with no separator, so member "m7" at second "100" gives "m7100". Two orders from the
        // same member in the same second therefore share an id.
        String orderId = ts;
        if (TCApplication.getInstance().getPreferences().getProfile() != null) {
            orderId =  TCApplication.getInstance().getPreferences().getProfile().getMemberId() + ts;
        }

        // The cart takes the normalized order id so the cart and the order added below share one
        // identifier.
        tag2.Cart().set(normalize(orderId));
        // The product's three categories are normalized and bracketed, and the unit price and
        // quantity are set as given.
        tag2.Cart().Products().add(normalize(idProduct))
                .setCategory1(String.format(PAGE_INDICATOR_FORMAT, normalize(chapter1)))
                .setCategory2(String.format(PAGE_INDICATOR_FORMAT, normalize(chapter2)))
                .setCategory3(String.format(PAGE_INDICATOR_FORMAT, normalize(chapter3)))
                .setQuantity(quantity)
                .setUnitPriceTaxIncluded(price);
        // The order amount and the tax-included amount are price times quantity. Quantity 3 at
        // 2.5 gives an order of 7.5.
        tag2.Orders().add(normalize(orderId), price * quantity)
                .setNewCustomer(true)
                .setStatus(3)
                .Amount()
                .setAmountTaxIncluded(price * quantity);
        // The screen is sent after the cart and order are filled, so the view carries them.
        tag2.Screens().add("enregistrement-coupon").sendView();
        // Clears the cart on this tracker once the view has been sent.
        tag2.Cart().unset();
        tag2.Screens()
                .add();

    }


}
