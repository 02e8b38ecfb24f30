/*
 * Gathers the app's fixed values: default coordinates, paging and size limits, HTTP and API codes,
 * view-type ids, date patterns, screen names and basket states. Its static methods build lookup
 * tables that tie screen keys or modes to Android resource ids from R.string and R.drawable for
 * the CGU pages, the how-to-benefit slides and the intro slides. Each method allocates a new
 * collection on every call, so a caller can change the result without affecting any other caller.
 */
package com.tf1.conso.global;

import android.support.v4.util.Pair;

import com.tf1.conso.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Application TF1 Conso constants
 *
 */

public class TCConstants {

    //***************************************************************************
    // CUSTOM CONSTANTS
    //***************************************************************************

    // default localisation if new position are not found
    public static final double DEFAULT_LOCALIZATION_LATITUDE = 48.866667;
    public static final double DEFAULT_LOCALIZATION_LONGITUDE = 2.333333;
    // number of API elements returned per page
    public static final int NUMBER_ITEMS_PER_PAGE =  20;
    // scan / carousel offer or shoppin id
    public static final String NEWS_ID = "0";
    public static final String SHOPPING_ID = "-2";
    // mocked member Id
    public static final String DUMMY_MEMBER_ID = "TFA_dummy_member_id";
    public static final String DUMMY_MEMBER_TOKEN = "TF1_dummy_member_token";
    // home slider timer
    public static final int HOME_SLIDER_TIME_INTERVAL = 5000;
    // maximum items authorized in a shopping list
    public static final int MAX_SHOPPING_ITEMS = 5;
    // compressed image max size (pixels)
    public static final int IMAGE_MAX_WIDTH = 1500;
    public static final int IMAGE_MAX_HEIGHT = 1200;
    /**
     * Equals 1024 * 1024; unlike the two limits above, it bounds a single total rather than one
     * dimension.
     */
    public static final int IMAGE_MAX_SIZE = 1048576;

    //***************************************************************************
    // HTTP CODE ERROR
    //***************************************************************************
    public static final int HTTP_OK = 200;
    public static final int HTTP_ACCOUNT_CREATION_EMAIL_EXIST_CATALINA = 421;
    /**
     * This shares 409 with HTTP_BENEFIT_OFFER_ADDED, and HTTP_OLD_PASSWORD_ERROR shares 403 with
     * HTTP_EMAIL_NOT_FOUND. A status code's meaning therefore depends on which request returned
     * it, and one switch cannot use both names of a pair as case labels.
     */
    public static final int HTTP_ACCOUNT_CREATION_EMAIL_EXIST_GIGYA = 409;
    public static final int HTTP_ACCOUNT_CREATION_INVALID_PASSWORD = 406;
    public static final int HTTP_OLD_PASSWORD_ERROR = 403;
    public static final int HTTP_BENEFIT_OFFER_ADDED  = 409;
    public static final int HTTP_EMAIL_NOT_FOUND  = 403;

    //***************************************************************************
    // TF1 CONSO API ERROR CODES
    //***************************************************************************
    public static final int SCAN_TICKET_ERROR =  422;
    /**
     * Equal to SCAN_TICKET_ERROR (422), so the two can only be told apart by the call that
     * produced the code.
     */
    public static final int PAYMENT_INFO_USED = 422;
    public static final int GIGYA_ERROR_PROFILE_NOT_COMPLETE = 206;
    // custom error code for specifics cases (not official API error code)
    public static final int CUSTOM_ERROR_CODE = 600;

    //***************************************************************************
    // TF1 CONSO API VALUES
    //***************************************************************************
    public static final String API_OFFER_FROM_MOBILE = "1";
    /**
     * The offer type values are strings, not ints, so they must be compared with equals.
     * API_OFFER_TYPE_NEWS holds the same "1" as API_OFFER_FROM_MOBILE.
     */
    public static final String API_OFFER_TYPE_NEWS = "1";
    public static final String API_OFFER_TYPE_SHOPPING = "2";

    //***************************************************************************
    // RECYCLER VIEW TYPE
    //***************************************************************************
    public static final int HEADER = 0;
    /**
     * HEADER, FOOTER, CONTENT and EMPTY take the distinct values 0 to 3, since a RecyclerView
     * adapter needs a separate int for each layout kind it returns from getItemViewType.
     */
    public static final int FOOTER = 1;
    public static final int CONTENT = 2;
    public static final int EMPTY = 3;

    //***************************************************************************
    // INTRO SLIDER VIEW TYPE
    //***************************************************************************
    public static final int INTRO_RESOURCE_TITLE = 1;
    /**
     * These are the keys used inside each slide map built by getIntroResources. Because the values
     * 1 to 6 are distinct, one map can hold any mix of them without one entry overwriting another.
     */
    public static final int INTRO_RESOURCE_SMALL_TITLE = 2;
    public static final int INTRO_RESOURCE_SUBTITLE = 3;
    public static final int INTRO_RESOURCE_MESSAGE = 4;
    public static final int INTRO_RESOURCE_IMAGE = 5;
    public static final int INTRO_RESOURCE_HIGHLIGHT = 6;

    //***************************************************************************
    //  PROFILE DATE FORMATS
    //***************************************************************************
    public static final String DISPLAY_PROFILE_DATE = "dd/MM/yyyy";
    /**
     * Both are SimpleDateFormat patterns. Converting between them means parsing with one and
     * formatting with the other, which moves the year from first place to last and swaps day and
     * month.
     */
    public static final String PROFILE_DATE = "yyyy-MM-dd";

    //***************************************************************************
    //  GIGYA MODULES CONSTANTS
    //***************************************************************************
    public static final String GIGYA_AFTER_SUBMIT = "afterSubmit";
    public static final String GIGYA_LOGIN_SCREEN = "gigya-login-screen";
    public static final String GIGYA_REGISTER_SCREEN = "gigya-register-screen";
    public static final String GIGYA_FORGOT_PASSWORD_SCREEN = "gigya-forgot-password-screen";
    public static final String GIGYA_PROFILE_COMPLETION = "gigya-complete-registration-screen";

    //***************************************************************************
    //  FACEBOOKCONNECT CONST
    //***************************************************************************
    public static final String FACEBOOK_CONNECT_END_LINK = "dummyfacebook.example";
    public static final String FB_LOGIN = "/fbLogin";

    //***************************************************************************
    // CGU MENU CONTENT CONSTANTS
    //***************************************************************************
    public static final String CONFIDENTIALITY_POLITICS = "confidentiality_politics";
    public static final String COOKIES_POLITICS = "cookies_politics";
    public static final String CGU = "cgu";
    public static final String LEGAL_MENTIONS = "legal_mentions";

    /**
     * Builds a new map from each of the four CGU keys to a pair of an HTML file name and the
     * string resource id of its title. A key outside those four gives null from get.
     */
    public static HashMap<String, Pair<String, Integer>> getCguContent() {

        final HashMap<String, Pair<String, Integer>> resources = new HashMap<>();

        resources.put(CONFIDENTIALITY_POLITICS, new Pair<>("security_politics.html", R.string.security_politics_title));
        resources.put(COOKIES_POLITICS, new Pair<>("cookies_politics.html", R.string.cookies_title));
        resources.put(CGU, new Pair<>("cgu.html", R.string.cgu_title));
        resources.put(LEGAL_MENTIONS, new Pair<>("legal_mentions.html", R.string.legal_mentions_header));

        return resources;
    }

    /**
     * Uses the same four keys as getCguContent but maps each to a header string resource id. A key
     * added to one map must be added to the other, or a lookup in the second returns null.
     */
    public static HashMap<String, Integer> getCGUHeader() {

        final HashMap<String, Integer> resources = new HashMap<>();

        resources.put(CONFIDENTIALITY_POLITICS, R.string.activity_security_politics_title);
        resources.put(COOKIES_POLITICS, R.string.my_profile_cookies_politics);
        resources.put(CGU, R.string.activity_cgu_title);
        resources.put(LEGAL_MENTIONS, R.string.my_profile_legal_mentions);

        return resources;
    }

    //***************************************************************************
    //  CATALINA BASKET STATE
    //***************************************************************************
    public static final int CATALINA_STATUS_PENDING_VALIDATION = 5;
    /**
     * The Catalina basket states are unordered ints: ACTIVATED is 1, PENDING_VALIDATION is 5 and
     * PENDING_SUBMISSION is 7. Test them for equality, not by range.
     */
    public static final int CATALINA_BASKET_PENDING_SUBMISSION = 7;
    public static final int CATALINA_BASKET_ACTIVATED = 1;

    //***************************************************************************
    //  USER NOTE CONSTANTS
    //***************************************************************************
    public static final int NOTE_MAX_COUNT = 5;
    /**
     * -1 lies outside 0 to NOTE_MAX_COUNT, so it can never be mistaken for a count.
     */
    public static final int NOTE_NEVER_SHOW_AGAIN = -1;

    //***************************************************************************
    //  METHODS
    //***************************************************************************

    public static ArrayList<Pair<Integer, Integer>> getHowToBenefitFourSlides() {

        // List order is slide order. Each pair holds a drawable id first and a string id second;
        // for example index 0 joins the first header image to the first message.
        final ArrayList<Pair<Integer, Integer>> resources = new ArrayList<>();

        resources.add(new Pair<>(R.drawable.header_image_offer_retailer_supports_card_slide_one, R.string.how_to_benefit_retailer_supports_card_slide_one_message));
        resources.add(new Pair<>(R.drawable.header_image_offer_retailer_supports_card_slide_two, R.string.how_to_benefit_retailer_supports_card_slide_two_message));
        resources.add(new Pair<>(R.drawable.header_image_offer_retailer_supports_card_slide_three, R.string.how_to_benefit_retailer_supports_card_slide_three_message));
        resources.add(new Pair<>(R.drawable.header_image_offer_retailer_supports_card_slide_four, R.string.how_to_benefit_retailer_supports_card_slide_four_message));

        return resources;
    }

    /**
     * Uses the same pair layout and ordering as getHowToBenefitFourSlides, with only two slides.
     */
    public static ArrayList<Pair<Integer, Integer>> getHowToBenefitTwoSlides() {

        final ArrayList<Pair<Integer, Integer>> resources = new ArrayList<>();

        resources.add(new Pair<>(R.drawable.header_image_offer_retailer_do_not_supports_card_slide_one, R.string.how_to_benefit_retailer_do_not_supports_card_slide_one_message));
        resources.add(new Pair<>(R.drawable.header_image_offer_retailer_do_not_supports_card_slide_two, R.string.how_to_benefit_retailer_do_not_supports_card_slide_two_message));

        return resources;
    }

    //***************************************************************************
    //  HOW TO BENEFIT - SHOPPING MODE
    //***************************************************************************
    public static final int HOW_TO_BENEFIT_SHOPPING_MODE_PARTENER = 2;
    public static final int HOW_TO_BENEFIT_SHOPPING_MODE_COUPON = 3;
    public static final int HOW_TO_BENEFIT_SHOPPING_MODE_BON_PLAN = 4;

    /**
     * Maps a shopping mode to a pair of a drawable id and a string id. Any other mode, for example
     * 1, gets (0, 0); since 0 is never a generated Android resource id, callers can spot an
     * unknown mode by testing for 0.
     */
    public static Pair<Integer, Integer> getHowToBenefitShoppingResource(int mode) {

        final Pair<Integer, Integer> resources;

        // The case labels work only because the HOW_TO_BENEFIT_SHOPPING_MODE_* fields are
        // compile-time int constants.
        switch (mode) {
            case HOW_TO_BENEFIT_SHOPPING_MODE_PARTENER:
                resources = new Pair<>(R.drawable.header_image_how_to_benefit_shopping_partenaire, R.string.how_to_benefit_shopping_partener);
                break;
            case HOW_TO_BENEFIT_SHOPPING_MODE_COUPON:
                resources = new Pair<>(R.drawable.header_image_how_to_benefit_shopping_coupon, R.string.how_to_benefit_shopping_coupon);
                break;
            case HOW_TO_BENEFIT_SHOPPING_MODE_BON_PLAN:
                resources = new Pair<>(R.drawable.header_image_how_to_benefit_shopping_bon_plan, R.string.how_to_benefit_shopping_bon_plan);
                break;
            default:
                resources = new Pair<>(0, 0);
                break;
        }

        return resources;
    }

    /**
     * Builds four slide maps keyed by the INTRO_RESOURCE_* constants, and the slides differ in
     * which keys they hold. An absent key returns null, and unboxing that null into an int throws.
     * For example, slideFour holds only IMAGE and SMALL_TITLE, so get(INTRO_RESOURCE_TITLE) on it
     * returns null.
     */
    public static  ArrayList<HashMap<Integer,Integer>> getIntroResources() {

        final ArrayList<HashMap<Integer,Integer>> resources = new ArrayList<>();

        final HashMap<Integer,Integer> slideOne = new HashMap<>();
        final HashMap<Integer,Integer> slideTwo = new HashMap<>();
        final HashMap<Integer,Integer> slideThree = new HashMap<>();
        final HashMap<Integer,Integer> slideFour = new HashMap<>();

        slideOne.put(INTRO_RESOURCE_IMAGE, R.drawable.header_intro_slide_one);
        slideOne.put(INTRO_RESOURCE_TITLE, R.string.intro_title_slide_one);
        slideOne.put(INTRO_RESOURCE_SUBTITLE, R.string.intro_subtitle_slide_one);
        slideOne.put(INTRO_RESOURCE_HIGHLIGHT, R.string.intro_highlight_slide_one);

        slideTwo.put(INTRO_RESOURCE_IMAGE, R.drawable.header_intro_slide_two);
        slideTwo.put(INTRO_RESOURCE_TITLE, R.string.intro_title_slide_two);
        slideTwo.put(INTRO_RESOURCE_MESSAGE, R.string.intro_message_slide_two);

        slideThree.put(INTRO_RESOURCE_IMAGE, R.drawable.header_intro_slide_three);
        slideThree.put(INTRO_RESOURCE_TITLE, R.string.intro_title_slide_three);
        slideThree.put(INTRO_RESOURCE_MESSAGE, R.string.intro_message_slide_three);

        slideFour.put(INTRO_RESOURCE_IMAGE, R.drawable.header_intro_slide_four);
        slideFour.put(INTRO_RESOURCE_SMALL_TITLE, R.string.intro_small_title_slide_four);

        // The order of these add calls fixes each slide's index in the returned list.
        resources.add(slideOne);
        resources.add(slideTwo);
        resources.add(slideThree);
        resources.add(slideFour);

        return resources;
    }
}
