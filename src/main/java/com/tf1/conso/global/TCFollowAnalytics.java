/*
 * Records the app's screen views and button taps as named events with the FollowAnalytics SDK.
 * Each static method sends one fixed private event name. Callers pick the event by choosing the
 * method and supply only the details: a single string, an int tab index that is turned into a tab
 * label, or a one-entry map whose key and value both come from the caller. logUserConnected copies
 * the stored user profile into the SDK's user id and attributes, and logUserDisconnect clears that
 * id. The class holds no state between calls apart from constants.
 */
package com.tf1.conso.global;

import com.followanalytics.FollowAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.login.TCUserProfileHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class TCFollowAnalytics {

	/**
	 * These strings reach the SDK verbatim, so changing a value changes the event name and any
	 * report keyed on the old name stops receiving it.
	 */
	private static final String SPLASH_SCREEN = "Page_Splashscreen";
	private static final String LOGIN_SCREEN = "Page_Login";
	private static final String BUTTON_LOGIN_CONNECT = "Btn_Login_Connect";
	private static final String CREATE_ACCOUNT_SCREEN = "Page_CreateAccount";
	private static final String BUTTON_CREATE_ACCOUNT_REGISTER = "Btn_CreateAccount_Register";
	private static final String FACEBOOK_SCREEN = "Page_Facebook";
	private static final String BUTTON_FACEBOOK_LOGIN = "Btn_Facebook_Login";
	private static final String FORGOTTEN_PASSWORD_SCREEN = "Page_Forgotten_Password";
	private static final String BUTTON_FORGOTTEN_PASSWORD = "Btn_Forgotten_Password_Send";
	private static final String HOME_SCREEN = "Page_Catalogue";
	private static final String BUTTON_HIGHLIGHT_PRODUCT = "Btn_Featured_Product";
	private static final String BUTTON_GET_IT_NOW_HOME = "Btn_Get_It_Now_Catalogue";
	private static final String PRODUCT_SCREEN = "Page_Product";
	private static final String SCAN_SCREEN = "Page_Scan";
	private static final String BUTTON_GET_IT_NOW_PRODUCT = "Btn_Get_It_Now_Product";
	private static final String BUTTON_HELP_PRODUCT = "Btn_Product_Help";
	private static final String TUTORIAL_SCREEN = "Page_Tutorial";
	private static final String BUTTON_TUTORIAL_OK = "Btn_Tutorial_OK";
	private static final String BUTTON_TUTORIAL_CLOSE = "Btn_Tutorial_Close";
	private static final String OFFER_CONDITION_SCREEN = "Page_Offer_Conditions";
	private static final String CART_SCREEN = "Page_Cart";
	private static final String BUTTON_CART_REMOVE = "Btn_Cart_Remove";
	private static final String BUTTON_CART_REIMBURSE = "Btn_Cart_Reimburse";
	private static final String SUPERMARKET_SELECTION_SCREEN = "Page_Supermarket_Selection";
	private static final String BUTTON_SUPERMARKET_SELECT = "Btn_Supermarket_Select";
	private static final String LOYALTY_CARD_SCREEN = "Page_Loyalty_Card_Popup";
	private static final String BUTTON_LOYALTY_CARD_SCAN = "Btn_Loyalty_Card_Scan";
	private static final String BUTTON_LOYALTY_CARD_NOT_NOW = "Btn_Loyalty_Card_Not_Now";
	private static final String MY_ACCOUNT_SCREEN = "Page_My_Account";
	private static final String MY_PROFILE_SCREEN = "Page_My_Profile";
	private static final String BUTTON_MY_PROFILE_VALIDATE = "Btn_My_Profile_Validate";
	private static final String REIMBURSEMENT_SCREEN = "Page_Reimbursement";
	private static final String REIMBURSEMENT_VALUE_SCREEN = "Page_Reimbursement_Value";
	private static final String PAYMENT_TYPE_SCREEN = "Page_Payment_Type";
	private static final String BUTTON_PAYMENY_TYPE_VALIDATE = "Btn_Payment_Type_Validate";
	private static final String ADD_LOYALTY_CARD_SCREEN = "Page_Add_Loyalty_Card";
	private static final String BUTTON_ADD_LOYALTY_CARD_SUPERMARKET = "Btn_Add_Loyalty_Card_Supermarket";
	private static final String CHANGE_PASSWORD_SCREEN = "Page_Change_Password";
	private static final String BUTTON_CHANGE_PASSWORD_VALIDATE = "Btn_Change_Password_Validate";
	private static final String BUTTON_DISCONNECT = "Btn_Disconnect";
	private static final String BUTTON_DELETE_ACCOUNT = "Btn_Delete_Account";
	private static final String MANUAL_BARCODE_SCREEN = "Page_Manual_Barcode";

	private static final String CONFIDENTIALITY_POLICY_SCREEN = "Page_Confidentiality_Policy";
	private static final String COOKIES_POLICY_SCREEN = "Page_Cookies_Policy";
	private static final String GENERAL_TERMS_SCREEN = "Page_General_Terms";
	private static final String LEGAL_MENTIONS_SCREEN = "Page_Legal_Mentions";
	/**
	 * For {@link #logScanScreen(String)} and {@link #logManualBarcode(String)} barcodeType
	 */
	public static final String BARCODE_TYPE_LOYALTY_CARD = "LoyaltyCard";
	/**
	 * This has the same value "Product" as TUTORIAL_PRODUCT; the two can only be told apart by the
	 * event they are sent with.
	 */
	public static final String BARCODE_TYPE_PRODUCT = "Product";
	
	/**
	 * For tracking {@link #logTutorialScreen(String, String)} appSection
	 */
	public static final String TUTORIAL_CART = "Cart";
	public static final String TUTORIAL_PRODUCT = "Product";
	/**
	 * These are the values meant for logPaymentTypeScreen's cardOrPaypal argument, though that
	 * method forwards any string.
	 */
	public static final String PAYMENT_TYPE_CARD = "Card";
	public static final String PAYMENT_TYPE_PAYPAL = "Paypal";
	
	/**
	 * These tab labels are chosen from the tab index in logReimbursementScreen and
	 * logReimbursementValueScreen; they are private, so callers pass 0, 1 or 2 instead.
	 */
	private static final String REIMBURSEMENT_HISTORY = "History";
	private static final String REIMBURSEMENT_IN_PROGRESS = "InProgress";
	private static final String REIMBURSEMENT_REFUSED = "Refused";
	
	/****************************************************************************** Page_Splashscreen */
	public static void logSplashScreen() {
		// Sends the bare event name with no detail; the other no-argument methods below follow the
		// same one-call pattern.
		FollowAnalytics.logEvent(SPLASH_SCREEN);
	}

	/******************************************************************************* Page_Login */
	public static void logLoginScreen() {
		FollowAnalytics.logEvent(LOGIN_SCREEN);
	}
	
	public static void logLoginButton() {
		FollowAnalytics.logEvent(BUTTON_LOGIN_CONNECT);
	}
	
	/***************************************************************************** Page_CreateAccount */
	public static void logRegisterScreen() {
		FollowAnalytics.logEvent(CREATE_ACCOUNT_SCREEN);
	}

	public static void logRegisterButton() {
		FollowAnalytics.logEvent(BUTTON_CREATE_ACCOUNT_REGISTER);
	}
	
	/******************************************************************************* Page_Facebook */
	public static void logFacebookScreen() {
		FollowAnalytics.logEvent(FACEBOOK_SCREEN);
	}
	
	public static void logFacebookButton() {
		FollowAnalytics.logEvent(BUTTON_FACEBOOK_LOGIN);
	}
	
	/*************************************************************************** Page_Forgotten_Password */
	public static void logForgottenPassword() {		
		FollowAnalytics.logEvent(FORGOTTEN_PASSWORD_SCREEN);
	}
	
	public static void logForgottenPasswordButton() {
		FollowAnalytics.logEvent(BUTTON_FORGOTTEN_PASSWORD);
	}
	
	/********************************************************************************** Page_Catalogue */
	public static void logHomeScreen(final String categoryName) {
		// The category name is sent as the event's single detail string, so each category shows up
		// as a separate value of one event.
		FollowAnalytics.logEvent(HOME_SCREEN, categoryName);
	}
	
	public static void logHighLightButton(final String productName) {
		FollowAnalytics.logEvent(BUTTON_HIGHLIGHT_PRODUCT, productName);
	}

	public static void logGetItNowHomeButton(final String categoryName, final String productName) {
		// A new map is built on each call, so no details carry over from one event to the next.
		HashMap<String, String> detailsMap = new HashMap<String, String>();
		// The category is the key and the product is the value: category "Snacks" with product
		// "Crisps" gives {Snacks=Crisps}; a null category becomes a null key, which HashMap
		// accepts.
		detailsMap.put(categoryName, productName);
		
		FollowAnalytics.logEvent(BUTTON_GET_IT_NOW_HOME, detailsMap);
	}
	
	/******************************************************************************* Page_Product */
	public static void logProductScreen(String productName) {
		// The product name is passed through unchanged as the event detail.
		FollowAnalytics.logEvent(PRODUCT_SCREEN, productName);
	}
	
	/********************************************************************************** Page_Scan */
	/**
	 * {@link #logScanScreen(String)}
	 *
	 * @param barcodeType BARCODE_TYPE_LOYALTY_CARD or BARCODE_TYPE_PRODUCT
	 */
	public static void logScanScreen(String barcodeType) {
		// The value is forwarded without any check, so a string other than the two barcode
		// constants is logged as given.
		FollowAnalytics.logEvent(SCAN_SCREEN, barcodeType);
	}
	
	/********************************************************************************* Page_Manual_Barcode */
	public static void logManualBarcode(String barcodeType) {
		// Takes the same barcode-type constants as logScanScreen; the two events differ only in
		// their name.
		FollowAnalytics.logEvent(MANUAL_BARCODE_SCREEN, barcodeType);
	}
	
	/**************************************************************************** Btn_Get_It_Now_Product */
	public static void logGetItNowProductButton(final String productName) {
		FollowAnalytics.logEvent(BUTTON_GET_IT_NOW_PRODUCT, productName);
	}
	
	/********************************************************************************* Btn_Product_Help */
	public static void logProductHelpButton() {
		FollowAnalytics.logEvent(BUTTON_HELP_PRODUCT);
	}

	/*********************************************************************************** Page_Tutorial */
	/**
	 * {@link #logTutorialScreen(String, String)}
	 * @param appSection TUTORIAL_CART or TUTORIAL_PRODUCT
	 * @param pageNumber page number
	 */
	public static void logTutorialScreen(final String appSection, final String pageNumber) {
		// Each tutorial event carries exactly one section-to-page pair in a fresh map.
		HashMap<String, String> detailsMap = new HashMap<String, String>();
		// The page number arrives as a string and gets a prefix: TUTORIAL_CART with "2" gives
		// {Cart=Page 2}; a null page number yields "Page null", because string concatenation does
		// not fail on null.
		detailsMap.put(appSection, "Page " + pageNumber);
		
		FollowAnalytics.logEvent(TUTORIAL_SCREEN, detailsMap);
	}
	
	/******************************************************************************* Btn_Tutorial_OK */
	/**
	 * {@link #logTutorialButton(String, String)}
	 * @param appSection TUTORIAL_CART or TUTORIAL_PRODUCT
	 * @param pageNumber page number
	 */
	public static void logTutorialButton(final String appSection, final String pageNumber) {
		HashMap<String, String> detailsMap = new HashMap<String, String>();
		// Builds the same one-entry map as logTutorialScreen, so a screen view and the OK tap on
		// the same page carry identical details and differ only in event name.
		detailsMap.put(appSection, "Page " + pageNumber);
		
		FollowAnalytics.logEvent(BUTTON_TUTORIAL_OK, detailsMap);
	}
	
	/********************************************************************************* Btn_Tutorial_Close */
	/**
	 * {@link #logTutorialButtonClose(String, String)}
	 * @param appSection TUTORIAL_CART or TUTORIAL_PRODUCT
	 * @param pageNumber page number
	 */
	public static void logTutorialButtonClose(final String appSection, final String pageNumber) {
		HashMap<String, String> detailsMap = new HashMap<String, String>();
		// The same section-to-page map again, sent here under the close-button event.
		detailsMap.put(appSection, "Page " + pageNumber);
		
		FollowAnalytics.logEvent(BUTTON_TUTORIAL_CLOSE, detailsMap);
	}

	/************************************************************************** Page_Offer_Conditions */
	public static void logOfferConditionsScreen() {
		FollowAnalytics.logEvent(OFFER_CONDITION_SCREEN);
	}
	
	/********************************************************************************* Page_Cart */
	public static void logCartScreen() {
		FollowAnalytics.logEvent(CART_SCREEN);
	}
	
	/*********************************************************************************Btn_Cart_Remove */
	public static void logCartRemoveButton(final String productName) {
		// The removed product's name is the only detail; nothing about the rest of the cart is
		// logged.
		FollowAnalytics.logEvent(BUTTON_CART_REMOVE, productName);
	}
	
	/********************************************************************************* Btn_Cart_Reimburse */
	public static void logCartReimburseButton() {
		FollowAnalytics.logEvent(BUTTON_CART_REIMBURSE);
	}

	/********************************************************************************* Page_Supermarket_Selection */
	public static void logSupermarketSelectionScreen() {
		FollowAnalytics.logEvent(SUPERMARKET_SELECTION_SCREEN);
	}
	
	/***************************************************************************************** Btn_Supermarket_Select */
	public static void logSupermarketSelectButton(final String superMarketName) {
		// The supermarket name is forwarded unchanged as the event detail.
		FollowAnalytics.logEvent(BUTTON_SUPERMARKET_SELECT, superMarketName);
	}
	
	/********************************************************************************* Page_Loyalty_Card_Popup */
	public static void logLoyaltyCardScreen() {
		FollowAnalytics.logEvent(LOYALTY_CARD_SCREEN);
	}
	
	/***************************************************************************************** Btn_Loyalty_Card_Scan */
	public static void logLoyaltyCardButtonScan() {
		FollowAnalytics.logEvent(BUTTON_LOYALTY_CARD_SCAN);
	}
	
	/**************************************************************************************Btn_Loyalty_Card_Not_Now */
	public static void logLoyaltyCardButtonNotNow() {
		FollowAnalytics.logEvent(BUTTON_LOYALTY_CARD_NOT_NOW);
	}
	
	/******************************************************************************************** Page_My_Account */
	public static void logMyAccountScreen() {
		FollowAnalytics.logEvent(MY_ACCOUNT_SCREEN);
	}
	
	/********************************************************************************************* Page_My_Profile */
	public static void logMyProfileScreen() {
		FollowAnalytics.logEvent(MY_PROFILE_SCREEN);
	}
	
	/*************************************************************************************** Btn_My_Profile_Validate */
	public static void logMyProfileButtonValidate() {
		FollowAnalytics.logEvent(BUTTON_MY_PROFILE_VALIDATE);
	}
	
	/*************************************************************************************************** Page_Reimbursement */
	/**
	 * {@link #logReimbursementScreen(int)}
	 * <p>
	 * 0 = Reimbursement history <br> 
	 * 1 = Reimbursement in progress <br> 
	 * 2 = Refused requests <br> 
	 * </p>
	 * @param currentTabIndex tabItem index
	 */
	public static void logReimbursementScreen(final int currentTabIndex) {
		
		// Only indexes 0 to 2 log anything; any other index falls to default and sends no event at
		// all.
		switch (currentTabIndex) {
		case 0: // Reimbursement history
			FollowAnalytics.logEvent(REIMBURSEMENT_SCREEN, REIMBURSEMENT_HISTORY);
			break;
		case 1: // Reimbursement in progress
			FollowAnalytics.logEvent(REIMBURSEMENT_SCREEN, REIMBURSEMENT_IN_PROGRESS);
			break;
		case 2: // Refused requests
			FollowAnalytics.logEvent(REIMBURSEMENT_SCREEN, REIMBURSEMENT_REFUSED);
			break;
		default:
			break;
		}
	}
	
	/*********************************************************************************************** Page_Reimbursement_Value */
	public static void logReimbursementValueScreen(final int currentTabIndex, final String superMarketName) {
		
		// This stays null unless the index is 0, 1 or 2.
		String tabName = null;
		
		switch (currentTabIndex) {
		case 0: // Reimbursement history
			tabName = REIMBURSEMENT_HISTORY;
			break;
		case 1: // Reimbursement in progress
			tabName = REIMBURSEMENT_IN_PROGRESS;
			break;
		case 2: // Refused requests
			tabName = REIMBURSEMENT_REFUSED;
			break;
		default:
			break;
		}
		
		HashMap<String, String> detailsMap = new HashMap<String, String>();
		// The tab label is the key and the supermarket is the value: index 1 with supermarket "S"
		// gives {InProgress=S}; unlike logReimbursementScreen, other indexes still log, with a
		// null key.
		detailsMap.put(tabName, superMarketName);
		FollowAnalytics.logEvent(REIMBURSEMENT_VALUE_SCREEN, detailsMap);
	}
	
	/********************************************************************************************** Page_Payment_Type */
	public static void logPaymentTypeScreen(final String cardOrPaypal) {
		// Expects PAYMENT_TYPE_CARD or PAYMENT_TYPE_PAYPAL but forwards the string unchecked.
		FollowAnalytics.logEvent(PAYMENT_TYPE_SCREEN, cardOrPaypal);
	}
	
	/**************************************************************************************** Btn_Payment_Type_Validate */
	public static void logPaymentTypeButton() {
		FollowAnalytics.logEvent(BUTTON_PAYMENY_TYPE_VALIDATE);
	}
	
	/************************************************************************************** Page_Add_Loyalty_Card */
	public static void logAddLoyaltyCard() {
		FollowAnalytics.logEvent(ADD_LOYALTY_CARD_SCREEN);
	}
	
	/*********************************************************************************** Btn_Add_Loyalty_Card_Supermarket */
	public static void logAddLoyaltyCardButton(final String supermarketName) {
		// The name of the supermarket whose loyalty card is being added becomes the event detail.
		FollowAnalytics.logEvent(BUTTON_ADD_LOYALTY_CARD_SUPERMARKET, supermarketName);
	}
	
	/************************************************************************************** Page_Change_Password */
	public static void logChangePassword() {
		FollowAnalytics.logEvent(CHANGE_PASSWORD_SCREEN);
	}
	
	/*********************************************************************************** Btn_Change_Password_Validate */
	public static void logChangePasswordButton() {
		FollowAnalytics.logEvent(BUTTON_CHANGE_PASSWORD_VALIDATE);
	}
	
	/************************************************************************************************* Btn_Disconnect */
	public static void logDisconnectButton() {
		FollowAnalytics.logEvent(BUTTON_DISCONNECT);
	}
	
	/************************************************************************************ Btn_Delete_Account */
	public static void logDeleteAccountButton() {
		FollowAnalytics.logEvent(BUTTON_DELETE_ACCOUNT);
	}

	/************************************************************** Page_Confidentiality_Policy */
	public static void logConfidentialityPolicyScreen() {
		FollowAnalytics.logEvent(CONFIDENTIALITY_POLICY_SCREEN);
	}
	
	/********************************************************************* Page_Cookies_Policy */
	public static void logCookiesPolicyScreen() {
		FollowAnalytics.logEvent(COOKIES_POLICY_SCREEN);
	}
	
	/********************************************************************* Page_General_Terms */
	public static void logGeneralTermsScreen() {
		FollowAnalytics.logEvent(GENERAL_TERMS_SCREEN);
	}
	
	/********************************************************************* Page_Legal_Mentions */
	public static void logLegalMentionsScreen() {
		FollowAnalytics.logEvent(LEGAL_MENTIONS_SCREEN);
	}
	
	/*****************************************************************************
	 * LOGS
	 *****************************************************************************/

    public static void logUserConnected() {
        
        // Identity and attributes are pushed only for a complete profile; for an incomplete one
        // the method does nothing, so any user id set earlier stays in place.
        if (TCApplication.getInstance().getPreferences().getProfileComplete() == true) {
            
            // The profile is read from stored preferences rather than passed in, so it must be
            // saved before this call for the SDK to get the latest data.
            TCUserProfile profile = TCApplication.getInstance().getPreferences().getProfile();
            
            // The email becomes the analytics user id; logUserDisconnect later resets it to null.
            FollowAnalytics.setUserId(profile.getEmail());
            
            FollowAnalytics.UserAttributes.setLastName(profile.getLastName());
            FollowAnalytics.UserAttributes.setFirstName(profile.getFirstName());
            FollowAnalytics.UserAttributes.setDateOfBirth(profile.getBirthday());
            // Any gender value other than TCUserProfile.GENDER_MALE, including an unset one, is
            // reported as FEMALE.
            FollowAnalytics.UserAttributes.setGender((profile.getGender() == TCUserProfile.GENDER_MALE) ? FollowAnalytics.Gender.MALE
                : FollowAnalytics.Gender.FEMALE);
            // The postcode is stored under the custom key ZipCode through the generic string
            // setter.
            FollowAnalytics.UserAttributes.setString("ZipCode", profile.getPostcode());
            
            ArrayList<TCUserProfileHolder> holders = new ArrayList<TCUserProfileHolder>();
            
            // A null holder list is replaced by the empty list created above, so the loop runs
            // zero times and the attribute becomes the JSON text [].
            if (profile.getHolders() != null) {
                holders = profile.getHolders();
            }
            
            // The array length equals the holder count, so the JSON has one entry per loyalty
            // card.
            String[] cards = new String[holders.size()];
            
            for (int i = 0; i < cards.length; i++) {
                // Each holder contributes its retailer's name, in the order of the holder list.
                cards[i] = holders.get(i).getRetailer().getName();
            }
            
            // A default Gson instance is used, since only an array of strings is serialized.
            Gson gson = new GsonBuilder().create();
            
            // Gson turns the String array into JSON array text: retailers "A" and "B" give
            // ["A","B"]. The result is stored as one string attribute, because the SDK setter
            // takes a single String.
            String jsonArray = gson.toJson(cards);

            FollowAnalytics.UserAttributes.setString("LoyaltyCards", jsonArray);
        }
    }

    public static void logUserDisconnect() {
        // Passing null clears the id set by logUserConnected; the name, birth date, gender,
        // ZipCode and LoyaltyCards attributes are not reset here.
        FollowAnalytics.setUserId(null);
    }

}
