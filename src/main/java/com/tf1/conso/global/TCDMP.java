/*
 * Builds key/value maps that describe screen views, offer consultations, offer selections, video
 * plays and ticket submissions. Each map is sent to Adobe Audience Manager through
 * AudienceManager.signalWithData, with a callback that ignores the reply. Every tracker starts
 * from getBaseDataPythagore, which stamps site, device class, orientation, OS, login flag, date,
 * French weekday, hour and, when logged in, an xt_atg value, then adds event-specific keys on top.
 * Multi-valued fields are joined with '|' after normalize strips accents and turns spaces into
 * underscores. synchroniseDMP, trackViewSplash and trackViewHome each run on a new thread holding
 * mLock, so their bodies never overlap.
 */
package com.tf1.conso.global;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.AudienceManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.basket.TCOffer;
import com.tf1.conso.model.courseOfferDetails.TCMainCourseOfferItemDetail;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.login.TCUserProfileHolder;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TCDMP
{
	private static final String TAG = TCDMP.class.getSimpleName();

	/**
	 * Key that carries the page name in trackView, trackViewCourses and trackViewShopping, and the
	 * category name or "courses" in trackViewHome.
	 */
	private static final String KEY_XTN = "xtn2";

	private static final String KEY_COURSES_CARD_RETAILER = "carte_fidelite_enseigne_courses";

	private static final String KEY_SITE = "xtsite";
	private static final String VALUE_SITE = "tf1conso_app";
	private static final String VALUE_PHONE = "smartphone";
	private static final String VALUE_TABLET = "tablette";
	private static final String VALUE_PORTRAIT = "portrait";
	private static final String VALUE_ANDROID = "android";
	private static final String KEY_DEVICE = "s_device";
	private static final String KEY_ORIENTATION = "s_orientation";
	private static final String PAGE = "xtpage";
	private static final String KEY_OS = "s_os";
	private static final String KEY_AUTHENTICATED = "authenticated";
	private static final String KEY_DATE = "moment_jour_date";
	private static final String KEY_DATE_NAME = "moment_jour_nomme";
	private static final String KEY_DATE_HOUR = "moment_heure";

	private static final String KEY_XT_AT = "xt_atg";

	private static final String VALUE_PAGE_CARD = "carte-fidelite";
	private static final String VALUE_PAGE_INTRODUCTION = "presentation";
	private static final String VALUE_PAGE_PLASH = "chargement";
	private static final String VALUE_PAGE_SIGN_IN = "authentification";
	private static final String VALUE_PAGE_SIGN_UP = "inscription";
	private static final String VALUE_PAGE_ACCOUNT = "mon-compte";
	private static final String VALUE_PAGE_BASKET = "selection";
	private static final String VALUE_PAGE_LEGAL = "legal";
	private static final String VALUE_PAGE_COURSES = "courses";
	private static final String VALUE_PAGE_SHOPPING = "shopping";
	private static final String KEY_CONSULT_SHOPPING_ID = "consultation_shopping_offer_id";
	private static final String KEY_CONSULT_SHOPPING_BRAND = "consultation_shopping_offer_brand";
	private static final String KEY_CONSULT_SHOPPING_CATEGORY = "consultation_shopping_offer_category";
	private static final String KEY_CONSULT_SHOPPING_CATEGORY_ID = "consultation_shopping_offercategory_id";

	/**
	 * Plain category keys, written by trackViewHome and, next to the coupon-specific keys, by
	 * trackViewCourses.
	 */
	private static final String KEY_CONSULT_COURSES_C_CATEGORY = "category";
	private static final String KEY_CONSULT_COURSES_C_CATEGORY_ID = "category_id";
	private static final String KEY_CONSULT_COURSES_ID = "consultation_courses_coupon_id";
	private static final String KEY_CONSULT_COURSES_BRAND = "consultation_courses_coupon_brand";
	private static final String KEY_CONSULT_COURSES_CATEGORY = "consultation_courses_coupon_category";
	private static final String KEY_CONSULT_COURSES_CATEGORY_ID = "consultation_courses_couponcategory_id";

	private static final String KEY_SELECT_SHOPPING_ID = "selection_shopping_offer_id";
	private static final String KEY_SELECT_SHOPPING_BRAND = "selection_shopping_offer_brand";
	private static final String KEY_SELECT_SHOPPING_CATEGORY = "selection_shopping_offer_category";
	private static final String KEY_SELECT_SHOPPING_CATEGORY_ID = "selection_shopping_offer_category_id";
	private static final String KEY_SELECT_SHOPPING_CATEGORY_VALUE = "shopping";
	/**
	 * "-1" is sent as the category id for every shopping offer and for home categories of type 3.
	 * "-2" is sent for the other home categories for which isCatalinaCategory() is false.
	 */
	private static final String KEY_SELECT_SHOPPING_CATEGORY_ID_VALUE = "-1";

	private static final String KEY_SELECT_SHOPPING_NEWS_ID_VALUE = "-2";



	private static final String KEY_SELECT_COURSES_ID = "selection_courses_coupon_id";
	private static final String KEY_SELECT_COURSES_BRAND = "selection_courses_coupon_brand";
	private static final String KEY_SELECT_COURSES_CATEGORY = "selection_courses_coupon_category";
	private static final String KEY_SELECT_COURSES_CATEGORY_ID = "selection_courses_couponcategory_id";
	private static final String KEY_SELECT_COURSES_RETAILER = "enseigne_courses";
	private static final String KEY_SELECT_COURSES_CARD = "carte_fidelite_courses";
	/**
	 * These hold the same strings as KEY_SELECT_COURSES_RETAILER and KEY_SELECT_COURSES_CARD, so
	 * consultation and selection events report retailer and card under identical keys.
	 */
	private static final String KEY_CONSULT_COURSES_RETAILER = "enseigne_courses";
	private static final String KEY_CONSULT_COURSES_RETAILER_CARD = "carte_fidelite_courses";
	private static final String SUBMISSION_ID = "soumission_courses_coupon_id";
	private static final String SUBMISSION_BRAND = "soumission_courses_coupon_brand";
	private static final String SUBMISSION_CATEGORY = "soumission_courses_coupon_category";
	private static final String SUBMISSION_CATEGORY_ID = "soumission_courses_coupon_category_id";
	private static final String KEY_VIDEO_OFFER_ID = "video_courses_coupon_id";
	private static final String KEY_VIDEO_OFFER_BRAND = "video_courses_coupon_brand";
	private static final String KEY_VIDEO_OFFER_CATEGORY = "video_courses_coupon_category";
	private static final String KEY_VIDEO_OFFER_CATEGORY_ID = "video_courses_coupon_category_id";

	/**
	 * Data-provider ids given to setDpidAndDpuuid. The first is paired with the TCUtils.sha256
	 * value of a connected user's email, the second with the advertising id.
	 */
	private static final String DMP_CONNECTED_DPI = "81415";
	private static final String DMP_NON_CONNECTED_DPI = "20914";

	/**
	 * Amount added to Analytics lifetime value on every call to either addOffer overload.
	 */
	private static final double LTV_VALUE = 5;
	/**
	 * Monitor held by the splash, home and DMP-sync worker threads. The other trackers run on the
	 * caller's thread and never take it.
	 */
	private static final Object mLock = new Object();

	/**
	 * Category fields come from the passed category only when isCatalinaCategory() is true.
	 * Otherwise they come from the offer's own list, joined by getCategoryName and getCategoryIds.
	 * When that list is null or empty, no category keys are sent at all. A null brand id yields an
	 * empty brand through getBrand.
	 */
	public static void trackVideo(final TCMainCourseOfferItemDetail offer, final TCCategory category)
	{
        TCDebugLog.d(TAG, "trackVideo");

		HashMap<String, Object> datapythagore = getBaseDataPythagore();
		datapythagore.put(KEY_VIDEO_OFFER_ID, offer.getId());
		datapythagore.put(KEY_VIDEO_OFFER_BRAND, normalize(getBrand(offer.getBrandId())));
		if(category != null && category.isCatalinaCategory())
		{
			datapythagore.put(KEY_VIDEO_OFFER_CATEGORY, normalize(category.getName()));
			datapythagore.put(KEY_VIDEO_OFFER_CATEGORY_ID, category.getId());

		}
		else if (offer.getCategories() != null && !offer.getCategories().isEmpty())
		{
			datapythagore.put(KEY_VIDEO_OFFER_CATEGORY, getCategoryName(offer.getCategories()));
			datapythagore.put(KEY_VIDEO_OFFER_CATEGORY_ID, getCategoryIds(offer.getCategories()));
		}
		AudienceManager.signalWithData(datapythagore, new AudienceManager.AudienceManagerCallback<Map<String, Object>>()
		{
			@Override
			public void call(Map<String, Object> item)
			{
			}
		});

	}

	/**
	 * The loop appends every id but the last followed by '|', then the last is appended bare, so
	 * no separator trails: ids 3 and 7 give "3|7", and one id gives just that id. The list must be
	 * non-empty because of the size()-1 index, and every caller checks isEmpty first.
	 */
	private static String getCategoryIds(ArrayList<com.tf1.conso.model.courseOfferDetails.TCCategory> categories)
	{

		String categoryId = "";
		for (int i = 0; i < categories.size() - 1; i++)
		{
			categoryId = String.format("%s%s|", categoryId, categories.get(i).getId());
		}
		return String.format("%s%s", categoryId, categories.get(categories.size() - 1).getId());

	}

	/**
	 * Joins like getCategoryIds but over normalized names, so "Épicerie salée" and "Boissons" give
	 * "Epicerie_salee|Boissons". It also needs a non-empty list.
	 */
	private static String getCategoryName(ArrayList<com.tf1.conso.model.courseOfferDetails.TCCategory> categories)
	{
		String category = "";
		for (int i = 0; i < categories.size() - 1; i++)
		{
			category = String.format("%s%s|", category, normalize(categories.get(i).getName()));
		}
		return String.format("%s%s", category, normalize(categories.get(categories.size() - 1).getName()));
	}

	/**
	 * Returns "1" when the profile has at least one holder, and "0" for a null profile or a null
	 * or empty holder list. As a side effect it writes carte_fidelite_enseigne_courses into the
	 * passed map, with normalized retailer names joined by '|': "Grand Marché" and "Epi" give
	 * "Grand_Marche|Epi". With no holders that key is left out.
	 */
	private static String hasRetailerCard(TCUserProfile profile, HashMap<String, Object> datapythagore)
	{
		String retailerCard = "0";

		if(profile != null && profile.getHolders()!=null && !profile.getHolders().isEmpty())
		{
			String retailer = "";
			for (int i = 0; i < profile.getHolders().size() - 1; i++)
			{
				TCUserProfileHolder holder = profile.getHolders().get(i);
				retailer = String.format("%s%s|",retailer,normalize(holder.getRetailer().getName()));
			}

			TCUserProfileHolder holder = profile.getHolders().get(profile.getHolders().size()-1);
			retailer = String.format("%s%s",retailer,normalize(holder.getRetailer().getName()));
			datapythagore.put(KEY_COURSES_CARD_RETAILER, retailer);
			retailerCard = "1";

		}

		return retailerCard;

	}

	/**
	 * Shopping-offer selection: raises lifetime value by LTV_VALUE, then sends the id, the
	 * normalized brand string, and the fixed category "shopping" with id "-1". No retailer or
	 * loyalty-card keys are added.
	 */
	public static void addOffer(TCMainShoppingOfferDetail offerDetail)
	{
        TCDebugLog.d(TAG, "addOffer TCMainCourseOfferItemDetail");

		Analytics.trackLifetimeValueIncrease(BigDecimal.valueOf(LTV_VALUE), null);

		HashMap<String, Object> datapythagore = getBaseDataPythagore();
		datapythagore.put(KEY_SELECT_SHOPPING_ID, offerDetail.getId());
		datapythagore.put(KEY_SELECT_SHOPPING_BRAND, normalize(offerDetail.getBrand()));
		datapythagore.put(KEY_SELECT_SHOPPING_CATEGORY, KEY_SELECT_SHOPPING_CATEGORY_VALUE);
		datapythagore.put(KEY_SELECT_SHOPPING_CATEGORY_ID, KEY_SELECT_SHOPPING_CATEGORY_ID_VALUE);
		AudienceManager.signalWithData(datapythagore, new AudienceManager.AudienceManagerCallback<Map<String, Object>>()
		{
			@Override
			public void call(Map<String, Object> item)
			{
			}
		});


	}

	/**
	 * Course-coupon selection: raises lifetime value, then sends the id, the brand via getBrand,
	 * and category fields chosen as in trackVideo. It then adds the stored retailer and the card
	 * flag. hasRetailerCard must run before signalWithData, because it may add the card-retailer
	 * key to this same map.
	 */
	public static void addOffer(TCMainCourseOfferItemDetail offer, TCCategory category)
	{
        TCDebugLog.d(TAG, "addOffer TCMainCourseOfferItemDetail");

		Analytics.trackLifetimeValueIncrease(BigDecimal.valueOf(LTV_VALUE), null);

		HashMap<String, Object> datapythagore = getBaseDataPythagore();
		datapythagore.put(KEY_SELECT_COURSES_ID, offer.getId());
		datapythagore.put(KEY_SELECT_COURSES_BRAND, normalize(getBrand(offer.getBrandId())));
		if(category != null && category.isCatalinaCategory())
		{
			datapythagore.put(KEY_SELECT_COURSES_CATEGORY, normalize(category.getName()));
			datapythagore.put(KEY_SELECT_COURSES_CATEGORY_ID, category.getId());

		}
		else if (offer.getCategories() != null && !offer.getCategories().isEmpty())
		{
			datapythagore.put(KEY_SELECT_COURSES_CATEGORY, getCategoryName(offer.getCategories()));
			datapythagore.put(KEY_SELECT_COURSES_CATEGORY_ID, getCategoryIds(offer.getCategories()));
		}
		TCRetailer retailer = TCApplication.getInstance().getPreferences().getRetailer();
		TCUserProfile profile = TCApplication.getInstance().getPreferences().getProfile();
		// The retailer name is sent as stored, without normalize.
		datapythagore.put(KEY_SELECT_COURSES_RETAILER, retailer.getName());
		datapythagore.put(KEY_SELECT_COURSES_CARD, hasRetailerCard(profile, datapythagore));
		AudienceManager.signalWithData(datapythagore, new AudienceManager.AudienceManagerCallback<Map<String, Object>>()
		{
			@Override
			public void call(Map<String, Object> item)
			{
			}
		});
	}

	/**
	 * A null id gives "" without consulting TCBrandsManager. Otherwise the name is looked up by
	 * the id's decimal string, so 42 becomes "42". Callers normalize the result.
	 */
	private static String getBrand(Integer brandId)
	{
		return (brandId == null?"":TCBrandsManager.getInstance().getBrandName(String.valueOf(brandId)));
	}

	/**
	 * Ticket-submission event: ids and brands of the checked baskets are '|'-joined by getIds and
	 * getBrands. Retailer and card info are added as in the course addOffer; no category keys are
	 * sent.
	 */
	public static void trackTicketSubmission(ArrayList<TCCatalinaBasket> checkedBaskets)
	{
        TCDebugLog.d(TAG, "trackTicketSubmission");
		HashMap<String, Object> datapythagore = getBaseDataPythagore();
		datapythagore.put(SUBMISSION_ID, getIds(checkedBaskets));
		datapythagore.put(SUBMISSION_BRAND, getBrands(checkedBaskets));
		TCRetailer retailer = TCApplication.getInstance().getPreferences().getRetailer();
		TCUserProfile profile = TCApplication.getInstance().getPreferences().getProfile();
		datapythagore.put(KEY_SELECT_COURSES_RETAILER, retailer.getName());
		datapythagore.put(KEY_SELECT_COURSES_CARD, hasRetailerCard(profile, datapythagore));

		AudienceManager.signalWithData(datapythagore, new AudienceManager.AudienceManagerCallback<Map<String, Object>>()
		{
			@Override
			public void call(Map<String, Object> item)
			{
			}
		});

	}

	/**
	 * An empty list gives "". Baskets whose offer is null are skipped. The last basket is handled
	 * after the loop so no '|' trails it, and when its offer is null, the '|' left by an earlier
	 * entry is cut. For example, brands A, (none), (none) give "A|" and then "A". A null brand id
	 * still leaves an empty segment, as in "A||B".
	 */
	private static String getBrands(ArrayList<TCCatalinaBasket> checkedBaskets)
	{
		String brands = "";
		if (checkedBaskets.size() == 0)
		{
			return brands;
		}
		for (int i = 0; i < checkedBaskets.size() - 1; i++)
		{
			TCOffer offer = checkedBaskets.get(i).getOffer();
			if (offer != null)
			{
                brands = String.format("%s%s|", brands, normalize(getBrand(offer.getBrandId())));
			}

		}
		TCOffer offer = checkedBaskets.get(checkedBaskets.size() - 1).getOffer();
		if (offer != null)
		{
            brands = String.format("%s%s", brands, normalize(getBrand(offer.getBrandId())));
		}
		else if (brands.endsWith("|"))
		{
			brands = brands.substring(0, brands.length() - 1);
		}

		return brands;
	}

	/**
	 * Uses the same skipping and trimming as getBrands, with raw offer ids: 10, (no offer), 12
	 * give "10|12".
	 */
	private static String getIds(ArrayList<TCCatalinaBasket> checkedBaskets)
	{
		String ids = "";
		if (checkedBaskets.size() == 0)
		{
			return ids;
		}
		for (int i = 0; i < checkedBaskets.size() - 1; i++)
		{
			TCOffer offer = checkedBaskets.get(i).getOffer();
			if (offer != null)
			{
				ids = String.format("%s%s|", ids, offer.getId());
			}

		}
		TCOffer offer = checkedBaskets.get(checkedBaskets.size() - 1).getOffer();
		if (offer != null)
		{
			ids = String.format("%s%s", ids, offer.getId());
		}
		else if (ids.endsWith("|"))
		{
			ids = ids.substring(0, ids.length() - 1);
		}

		return ids;
	}

	public static void trackViewBasket()
	{
		trackView(VALUE_PAGE_BASKET);
	}

	public static void trackViewSelectCard()
	{
		trackView(VALUE_PAGE_CARD);
	}

	public static void trackViewIntroduction()
	{
		trackView(VALUE_PAGE_INTRODUCTION);
	}
	public static void trackViewSplash()
	{

		// Runs off the calling thread, under mLock, so it cannot interleave with synchroniseDMP.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (mLock)
				{
					trackView(VALUE_PAGE_PLASH);
				}
			}

		}).start();

	}
	public static void trackViewAccount()
	{
		trackView(VALUE_PAGE_ACCOUNT);

	}
	public static void trackViewSignUp()
	{
		trackView(VALUE_PAGE_SIGN_UP);
	}
	public static void trackViewSignIn()
	{
		trackView(VALUE_PAGE_SIGN_IN);
	}

	/**
	 * category must be non-null, since its name is read before any check. isCatalinaCategory() is
	 * tested first and sends the real id. Otherwise type 3 sends the category name with id "-1",
	 * and any other type sends "courses" with id "-2". In every case the 'category' key holds the
	 * normalized name.
	 */
	public static void trackViewHome(final TCCategory category)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				synchronized (mLock)
				{

					HashMap<String, Object> datapythagore = getBaseDataPythagore();
					datapythagore.put(KEY_CONSULT_COURSES_C_CATEGORY, normalize(category.getName()));

					if (category.isCatalinaCategory())
					{
						datapythagore.put(KEY_XTN, normalize(category.getName()));
						datapythagore.put(KEY_CONSULT_COURSES_C_CATEGORY_ID, category.getId());
					}
					else if (category.getType() == 3)
					{
						datapythagore.put(KEY_XTN, normalize(category.getName()));
						datapythagore.put(KEY_CONSULT_COURSES_C_CATEGORY_ID, KEY_SELECT_SHOPPING_CATEGORY_ID_VALUE);
					}
					else
					{
						datapythagore.put(KEY_XTN, VALUE_PAGE_COURSES);
						datapythagore.put(KEY_CONSULT_COURSES_C_CATEGORY_ID, KEY_SELECT_SHOPPING_NEWS_ID_VALUE);
					}

					AudienceManager.signalWithData(datapythagore, new AudienceManager.AudienceManagerCallback<Map<String, Object>>()
					{
						@Override
						public void call(Map<String, Object> item)
						{
						}
					});
				}

			}
		}).start();

	}
	public static void trackViewLegal()
	{
		trackView(VALUE_PAGE_LEGAL);
	}
	/**
	 * Course-offer consultation with both page keys set to "courses". Category data is written
	 * twice, under the coupon-specific keys and the plain 'category'/'category_id' keys, with the
	 * same source choice as trackVideo. The card flag is computed last, so any card-retailer key
	 * is in the map before sending.
	 */
	public static void trackViewCourses(TCMainCourseOfferItemDetail offer, TCCategory category)
	{
        TCDebugLog.d(TAG, "ConsultOffer TCMainCourseOfferItemDetail");

		HashMap<String, Object> datapythagore = getBaseDataPythagore();
		datapythagore.put(KEY_XTN, VALUE_PAGE_COURSES);
		datapythagore.put(PAGE, VALUE_PAGE_COURSES);
		datapythagore.put(KEY_CONSULT_COURSES_ID, offer.getId());
		datapythagore.put(KEY_CONSULT_COURSES_BRAND, normalize(getBrand(offer.getBrandId())));
		if(category != null && category.isCatalinaCategory())
		{
			datapythagore.put(KEY_CONSULT_COURSES_CATEGORY, normalize(category.getName()));
			datapythagore.put(KEY_CONSULT_COURSES_C_CATEGORY, normalize(category.getName()));

			datapythagore.put(KEY_CONSULT_COURSES_CATEGORY_ID, category.getId());
			datapythagore.put(KEY_CONSULT_COURSES_C_CATEGORY_ID, category.getId());

		}
		else if (offer.getCategories() != null && !offer.getCategories().isEmpty())
		{
			datapythagore.put(KEY_CONSULT_COURSES_CATEGORY, getCategoryName(offer.getCategories()));
			datapythagore.put(KEY_CONSULT_COURSES_C_CATEGORY, getCategoryName(offer.getCategories()));

			datapythagore.put(KEY_CONSULT_COURSES_CATEGORY_ID, getCategoryIds(offer.getCategories()));
			datapythagore.put(KEY_CONSULT_COURSES_C_CATEGORY_ID, getCategoryIds(offer.getCategories()));

		}
		TCRetailer retailer = TCApplication.getInstance().getPreferences().getRetailer();
		TCUserProfile profile = TCApplication.getInstance().getPreferences().getProfile();
		datapythagore.put(KEY_CONSULT_COURSES_RETAILER, retailer.getName());
		datapythagore.put(KEY_CONSULT_COURSES_RETAILER_CARD, hasRetailerCard(profile, datapythagore));
		AudienceManager.signalWithData(datapythagore, new AudienceManager.AudienceManagerCallback<Map<String, Object>>()
		{
			@Override
			public void call(Map<String, Object> item)
			{
			}
		});
	}

	/**
	 * Shopping-offer consultation with page "shopping", category "shopping" and id "-1". The brand
	 * comes straight from the offer detail rather than TCBrandsManager, and no retailer keys are
	 * added.
	 */
	public static void trackViewShopping(TCMainShoppingOfferDetail offerDetail)
	{
        TCDebugLog.d(TAG, "ConsultOffer TCMainCourseOfferItemDetail");

		HashMap<String, Object> datapythagore = getBaseDataPythagore();
		datapythagore.put(KEY_XTN, VALUE_PAGE_SHOPPING);
		datapythagore.put(PAGE, VALUE_PAGE_SHOPPING);

		datapythagore.put(KEY_CONSULT_SHOPPING_ID, offerDetail.getId());
		datapythagore.put(KEY_CONSULT_SHOPPING_BRAND, normalize(offerDetail.getBrand()));
		datapythagore.put(KEY_CONSULT_SHOPPING_CATEGORY, KEY_SELECT_SHOPPING_CATEGORY_VALUE);
		datapythagore.put(KEY_CONSULT_SHOPPING_CATEGORY_ID, KEY_SELECT_SHOPPING_CATEGORY_ID_VALUE);
		AudienceManager.signalWithData(datapythagore, new AudienceManager.AudienceManagerCallback<Map<String, Object>>()
		{
			@Override
			public void call(Map<String, Object> item)
			{
			}
		});
	}
	/**
	 * Shared path for simple page views: the name goes into both xtn2 and xtpage on top of the
	 * base map, without normalization.
	 */
	private static void trackView(String pageName)
	{
		HashMap<String, Object> datapythagore = getBaseDataPythagore();
		datapythagore.put(KEY_XTN, pageName);
		datapythagore.put(PAGE, pageName);
		AudienceManager.signalWithData(datapythagore, new AudienceManager.AudienceManagerCallback<Map<String, Object>>()
		{
			@Override
			public void call(Map<String, Object> item)
			{
			}
		});
	}
	
	
	
	/**
	 * Registers the visitor id with Audience Manager on a new thread under mLock. For a connected
	 * user, the profile email passed through TCUtils.sha256 is paired with DMP_CONNECTED_DPI.
	 * Otherwise the advertising id is fetched and paired with DMP_NON_CONNECTED_DPI. context is
	 * used only for that lookup.
	 */
	public static void synchroniseDMP(@NonNull final Context context, final TCSharedPreferences preferences)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (mLock)
				{
					if(preferences.isConnected())
					{
						TCDebugLog.d(TAG, "is connected ");

						String emailHash = TCUtils.sha256(preferences.getProfile().getEmail())
;						AudienceManager.setDpidAndDpuuid(DMP_CONNECTED_DPI, emailHash);
					}
					else
					{
						TCDebugLog.d(TAG, "is not connected ");

						getAndroidIdAndSynchronise(context);
					}
				}
			}
		}).start();

	}

	/**
	 * getAdvertisingIdInfo blocks and may not be called on the main thread, so this runs only from
	 * synchroniseDMP's worker. A null info sends an empty id. When the lookup throws, for instance
	 * because Play services are unavailable, the exception is caught and setDpidAndDpuuid is
	 * skipped.
	 */
	private static void getAndroidIdAndSynchronise(@NonNull Context context) {
		try
		{
			String androidId;
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (adInfo != null)
			{
				androidId = adInfo.getId();
			}
			else
			{
				androidId = "";
			}
			TCDebugLog.d(TAG, String.format("androidId %s", androidId));
			AudienceManager.setDpidAndDpuuid(DMP_NON_CONNECTED_DPI, androidId);
		}
		catch (Exception e)
		{
			TCDebugLog.e(TAG, "");
		}
	}

	/**
	 * Builds a fresh map per event, so callers can add keys freely. One Date instance feeds date,
	 * weekday and hour, so the three agree. When connected, xt_atg carries TCUtils.md5 of the
	 * profile uid; otherwise the key is absent. Preferences come from TCApplication.getInstance(),
	 * which must be available.
	 */
	private static HashMap<String, Object> getBaseDataPythagore()
	{
		HashMap<String, Object> datapythagore = new HashMap<>();
		datapythagore.put(KEY_SITE, VALUE_SITE);
		datapythagore.put(KEY_DEVICE, (isTabletDevice() ? VALUE_TABLET : VALUE_PHONE));
		// Orientation is sent as "portrait" whatever the device's actual orientation.
		datapythagore.put(KEY_ORIENTATION, VALUE_PORTRAIT);
		datapythagore.put(KEY_OS, VALUE_ANDROID);
		datapythagore.put(KEY_AUTHENTICATED, isConnected());
		Date date = new Date();
		datapythagore.put(KEY_DATE, getDate(date));
		datapythagore.put(KEY_DATE_NAME, getDateName(date));
		datapythagore.put(KEY_DATE_HOUR, getDateHour(date));
		TCSharedPreferences preferences = TCApplication.getInstance().getPreferences();
		if(preferences.isConnected())
		{
			datapythagore.put(KEY_XT_AT, TCUtils.md5(preferences.getProfile().getUid()));
		}
		return datapythagore;
	}


	/**
	 * Full weekday name in French whatever the device locale, for example "lundi".
	 */
	private static String getDateName(Date date)
	{
		return new SimpleDateFormat("EEEE", Locale.FRANCE).format(date.getTime());
	}



	/**
	 * Two-digit 24-hour hour in the default time zone, "00" to "23", or "" if formatting throws.
	 */
	private static String getDateHour(Date date)
	{
		String dateHour = "";

		SimpleDateFormat dateToSend;
		dateToSend = new SimpleDateFormat("HH");
		try
		{
			dateHour = dateToSend.format(date);
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
		return dateHour;
	}

	/**
	 * Zero-padded year-month-day in the default time zone, or "" if formatting throws.
	 */
	private static String getDate(Date date)
	{
		String dateToSended = "";

		SimpleDateFormat dateToSend;
		dateToSend = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			dateToSended = dateToSend.format(date);
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
		return dateToSended;
	}
	
	
	/**
	 * Returns "1" or "0" as a string, the form stored under the authenticated key.
	 */
	public static String isConnected()
	{
		return (	TCApplication.getInstance().getPreferences().isConnected()?"1":"0");

	}
	
	/**
	 * Pixels divided by dots per inch on each axis gives inches (xdpi and ydpi are floats, so the
	 * division is not integer), and Pythagoras gives the diagonal; 6.5 or more counts as tablet.
	 * For example, 1080×1920 at 400 dpi gives 2.7 and 4.8, about 5.51, so phone. 1600×2560 at 320
	 * dpi gives 5 and 8, about 9.43, so tablet. A missing window manager or display, or any
	 * Exception or Error, yields false.
	 */
	private static boolean isTabletDevice()
	{
		boolean bIsTabletDevice = false;

		try 
		{
			WindowManager wm = (WindowManager) TCApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
			if (null != wm)
			{
				Display display = wm.getDefaultDisplay();
				if (null != display)
				{
					DisplayMetrics dm = new DisplayMetrics();
					display.getMetrics(dm);
					double x = Math.pow(dm.widthPixels/dm.xdpi,2);
					double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		
					Double fInches = Math.sqrt(x+y);
					if(fInches >= 6.5) bIsTabletDevice = true;
				}
			}
		} 
		catch (Exception ex) 
		{
			TCDebugLog.e( TAG, "exception in isTabletDevice:" + ex.toString(), ex);
		}
		catch (Error er)
		{
			TCDebugLog.e( TAG, "error in isTabletDevice:" + er.toString(), er);
		}

		return bIsTabletDevice;
	}
	
	/**
	 * Null or "" returns "". Otherwise NFD splits accented letters into a base letter plus a
	 * combining mark, the regex drops every non-ASCII char, and spaces become underscores, keeping
	 * case. "Crème brûlée" becomes "Creme_brulee". Characters with no ASCII decomposition, such as
	 * "œ", vanish entirely.
	 */
	private static String normalize(final String text)
	{
		return TextUtils.isEmpty(text)?"":Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replace(" ","_");
	}
	
}
