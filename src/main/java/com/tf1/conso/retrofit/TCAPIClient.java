/*
 * Declares the Retrofit service interface for three groups of endpoints. Every method carries a
 * fixed Endpoint-index header whose value, 0, 1 or 2, marks the group the request is meant for.
 * All paths begin with a slash, so they resolve against the host root of the Retrofit instance's
 * base URL. Methods returning Call are run by the caller through execute or enqueue. Methods
 * returning an rx Observable of Response emit the whole HTTP response, and they need an RxJava 1
 * call adapter on the Retrofit instance. The interface holds no state, and each call builds an
 * independent request.
 */
package com.tf1.conso.retrofit;

import com.tf1.conso.model.TCBrand;
import com.tf1.conso.model.TCCategory;
import com.tf1.conso.model.TCOneSignal;
import com.tf1.conso.model.TCOtherShops;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.addOffer.TCAddOffer;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.model.basket.TCBasketApi;
import com.tf1.conso.model.basket.TCCatalinaBasket;
import com.tf1.conso.model.courseOfferDetails.TCMainCourseOfferItemDetail;
import com.tf1.conso.model.gigya.TCCatalinaLogin;
import com.tf1.conso.model.gigya.TCCatalinaProfile;
import com.tf1.conso.model.holder.TCAddHolder;
import com.tf1.conso.model.holder.TCHolder;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.login.TCUserProfileHolder;
import com.tf1.conso.model.offers.TCApiOffer;
import com.tf1.conso.model.offers.TCHighlight;
import com.tf1.conso.model.offers.TCItem;
import com.tf1.conso.model.offers.TCOffersCatalina;
import com.tf1.conso.model.offers.bonus.TCMainNotifyQuizBonus;
import com.tf1.conso.model.offers.bonus.TCMainNotifyVideoBonus;
import com.tf1.conso.model.offers.bonus.TCMainQuizBonus;
import com.tf1.conso.model.offers.bonus.TCMainVideoBonus;
import com.tf1.conso.model.receipt.TCReceipt;
import com.tf1.conso.model.wallet.TCSummary;
import com.tf1.conso.model.wallet.TCWallet;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface TCAPIClient {

    /**
     * Header name shared by every method; through constant concatenation each annotation becomes a
     * fixed header line such as Endpoint-index:0, which Retrofit splits at the colon into name and
     * value.
     */
    String END_POINT_KEY = "Endpoint-index";

    /**
     * Index values sent in that header must stay distinct, because the header value is the only
     * thing in each method that marks its group; as compile-time constants they can appear inside
     * annotations.
     */
    int END_POINT_API = 0;
    int END_POINT_CATALINA = 1;
    /**
     * Used only by trackOpenOneSignal, the last method.
     */
    int END_POINT_ONE_SIGNAL = 2;

    //APIconso
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @GET("/api/public/offers/getOfferDetails?from=1")
    Call<TCMainShoppingOfferDetail> getApiOfferDetail(@Query("offer_id") String offerId, @Query("lat") double latitude, @Query("lng") double longitude);

    /**
     * Coordinates are Strings here, unlike the doubles in getApiOfferDetail, so they are sent
     * exactly as the caller formats them; radius is a primitive and therefore always present.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @GET("/api/public/offers/getClosestStores")
    Call<ArrayList<TCOtherShops>> getOtherShops(@Query("offer_id") String offerId, @Query("lat") String latitude, @Query("lng") String longitude, @Query("radius") int radius);

    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @FormUrlEncoded
    @POST("/api/public/home")
    Call<TCApiOffer> getApiOffers(@Field("from") String api, @Field("member_token") String token, @Field("member_id") String user_id, @Field("retailer_id") String retailer);

    /**
     * Same request as getApiOffers; subscribing sends it, HTTP error statuses arrive as a Response
     * to check with isSuccessful, and only transport or conversion failures reach onError.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @FormUrlEncoded
    @POST("/api/public/home")
    Observable<Response<TCApiOffer>> getApiOffersObservable(@Field("from") String api, @Field("member_token") String token, @Field("member_id") String user_id, @Field("retailer_id") String retailer);

    /**
     * Basket from the API group, keyed by member_id as a query; the Catalina group has its own
     * basket under /members/{member_id}/basket.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @GET("/api/public/basket")
    Observable<Response<ArrayList<TCBasketApi>>> getBasketObservable(@Query("member_id") String user_id);

    /**
     * page is a primitive int and is always sent, so paging is driven entirely by the value the
     * caller passes.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @FormUrlEncoded
    @POST("/api/public/home/getOffers")
    Call<ArrayList<TCItem>> getMoreHomeItems(@Field("member_token") String token, @Field("member_id") String user_id, @Field("page") int page, @Field("retailer_id") String retailer);

    /**
     * from travels as a form field here, while getApiOfferDetail fixes from=1 in its URL and
     * appends its dynamic queries after it.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @FormUrlEncoded
    @POST("/api/public/offers/getOffersShopping")
    Call<ArrayList<TCItem>> getOfferShopping(@Field("member_token") String token, @Field("member_id") String user_id, @Field("page") int page, @Field("from") String from);

    /**
     * The profile object is the request body, serialized by the converter configured on the
     * Retrofit instance.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @POST("/api/public/users/completeFbRegistration")
    Call<TCUserProfile> completeFacebookRegistration(@Body TCUserProfile userProfile);

    /**
     * Call<Void> discards the response body, so success can only be read from the Response status
     * code.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @FormUrlEncoded
    @POST("/api/public/basket/addItem")
    Call<Void> addApiOfferToBasket(@Field("member_id") String user_id, @Field("offer_id") String offer_id);

    /**
     * Parameters go in the query string, because this DELETE sends no body.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @DELETE("/api/public/basket/deleteItem")
    Call<Void> deleteBasket(@Query("member_id") String user_id, @Query("offer_id") String offer_id);

    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @PUT("/api/public/users/update")
    Call<TCUserProfile> updateUser(@Body TCUserProfile user);

    /**
     * uid, timestamp and signature are passed through as given; a null one is dropped from the
     * query.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @DELETE("/api/public/users/delete")
    Call<Void> deleteUser(@Query("uid") String user_id, @Query("timestamp") String timestamp, @Query("signature") String signature);

    /**
     * The response body is read as a single Integer by the configured converter.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @FormUrlEncoded
    @POST("/api/public/users/resetPassword")
    Call<Integer> forgottenPassword(@Field("email") String email);

    /**
     * Returns List rather than ArrayList, unlike the other list endpoints; page is always sent.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_API)
    @FormUrlEncoded
    @POST("/api/public/home/getSpotlights")
    Call<List<TCHighlight>> getSpotlights(@Field("member_token") String token, @Field("member_id") String user_id, @Field("page") int page, @Field("retailer_id") String retailer);

    // Catalina
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/members/{member_id}/holders")
    Call<ArrayList<TCUserProfileHolder>> catalinaHolders(@Path("member_id") String memberId);

    /**
     * member_id fills the {member_id} segment and is URL-encoded, so an id containing a slash
     * stays one segment; a null path value makes Retrofit throw when the request is built.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/members/{member_id}")
    Call<TCCatalinaProfile> catalinaProfile(@Path("member_id") String memberId);

    /**
     * Null fields are omitted from the form body, so a call can carry the email and password, the
     * refresh token, or both.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @FormUrlEncoded
    @POST("/members/authentication")
    Call<TCCatalinaLogin> catalinaLogin(@Field("email") String email,@Field("password") String password,@Field("refresh_token") String refreshToken);

    /**
     * The two booleans and gender are primitives and are always sent, while null strings are
     * dropped.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @FormUrlEncoded
    @POST("/members")
    Call<TCUserProfile> catalinaRegisterUser(@Field("email") String email, @Field("password") String password, @Field("birthday") String birthday, @Field("firstname") String firstname, @Field("lastname") String lastname, @Field("postcode") String postcode, @Field("news_optin") boolean news_optin, @Field("news_optin_partners") boolean news_optin_partners, @Field("gender") int gender);

    /**
     * Both path segments are required; the TCAddHolder body is the same type addHolder uses to
     * create a holder.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @PATCH("/members/{member_id}/holders/{holder_id}")
    Call<TCHolder> updateHolder(@Path("member_id") String memberId, @Path("holder_id") String holderId, @Body TCAddHolder holderAdd);

    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @POST("/members/{member_id}/holders")
    Call<TCHolder> addHolder(@Path("member_id") String memberId, @Body TCAddHolder holderAdd);

    /**
     * Partial update of the profile; the server's reply is decoded into the same profile type.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @PATCH("/members/{member_id}")
    Call<TCCatalinaProfile> updateCatalinaProfile(@Path("member_id") String memberId, @Body TCCatalinaProfile userProfile);

    /**
     * videoId is a String here but an int in notifyVideoBonus; both are rendered as text into the
     * same {video_id} segment.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/videos/{video_id}")
    Call<TCMainVideoBonus> getVideoBonus(@Path("video_id") String videoId);

    /**
     * The reply is decoded as a plain Object, so callers get no typed fields from it.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @POST("/videos/{video_id}/bonus")
    Call<Object> notifyVideoBonus(@Path("video_id") int videoId, @Body TCMainNotifyVideoBonus notifyVideoBonus);

    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/quizzes/{quiz_id}")
    Call<TCMainQuizBonus> getQuizBonus(@Path("quiz_id") String quizId);

    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @POST("/quizzes/{quiz_id}/bonus")
    Call<Void> notifyQuizBonus(@Path("quiz_id") String quizId, @Body TCMainNotifyQuizBonus notifyQuizBonus);

    /**
     * from and to bound the wallet period; this method and getRefundDetails build identical
     * requests.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/members/{member_id}/wallet")
    Call<TCWallet> getWallet(@Path("member_id") String userId, @Query("retailer_id") String retailer, @Query("from") String from, @Query("to") String to);

    /**
     * The offer id goes in the path, while member and retailer are optional queries that are
     * dropped when null.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/offers/{offer_id}")
    Call<TCMainCourseOfferItemDetail> getCatalinaOfferDetail(@Path("offer_id") String offer_id, @Query("member_id") String user_id, @Query("retailer_id") String retailer);

    /**
     * Returns a Call, and every filter is a boxed type, so passing null for best, order, perPage
     * or page omits that parameter instead of sending a default.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/offers")
    Call<TCOffersCatalina> getCatalinaOffersObservable(@Query("member_id") String user_id, @Query("brand_id") String brands, @Query("category_id") String categories, @Query("is_best") Boolean best, @Query("store_id") String closestStore, @Query("retailer_id") String retailer, @Query("order_by") Integer order, @Query("per_page") Integer perPage, @Query("page") Integer page);

    /**
     * The list is serialized as the body, so several offers can be added in one request.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @POST("/members/{member_id}/basket")
    Call<Object> addOfferToBasket(@Path("member_id") String user_id, @Body List<TCAddOffer> addOffer);

    /**
     * reward_id is boxed; passing null sends the DELETE with no reward_id query at all.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @DELETE("/members/{member_id}/basket")
    Call<Void> deleteCatalinaBasket(@Path("member_id") String user_id, @Query("reward_id") Integer reward_id);

    /**
     * The receipt object is the body, and Void discards the reply.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @POST("/members/{member_id}/receipts")
    Call<Void> requestReceipt(@Path("member_id") String user_id, @Body TCReceipt tcReceipt);
    /**
     * Integer parameters here and String parameters in getCategoriesObservable both become their
     * toString form, so the two build the same query.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/categories")
    Call<ArrayList<TCCategory>> getCategories(@Query("member_id") Integer user_id, @Query("retailer_id") Integer retailerId);
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/categories")
    Observable<Response<ArrayList<TCCategory>>> getCategoriesObservable(@Query("member_id") String user_id, @Query("retailer_id") String retailer);

    /**
     * Parameterless catalogue list with only the endpoint header.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/brands")
    Observable<Response<ArrayList<TCBrand>>> getBrandsObservable();

    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/retailers")
    Observable<Response<ArrayList<TCRetailer>>> getRetailersObservable();
    /**
     * Call form of the same request as getRetailersObservable.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/retailers")
    Call<ArrayList<TCRetailer>> getRetailers();

    /**
     * Same request as getWallet and getRefundDetails, delivered through an Observable.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/members/{member_id}/wallet")
    Observable<Response<TCWallet>> getRefundDetailsObservable(@Path("member_id") String user_id, @Query("retailer_id") String retailer, @Query("from") String from, @Query("to") String to);

    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/members/{member_id}/wallet")
    Call<TCWallet> getRefundDetails(@Path("member_id") String user_id, @Query("retailer_id") String retailer, @Query("from") String from, @Query("to") String to);

    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/members/{member_id}/basket")
    Observable<Response<ArrayList<TCCatalinaBasket>>> getCatalinaBasketObservable(@Path("member_id") String user_id, @Query("retailer_id") String retailerId);

    /**
     * offer_code narrows the basket query and is omitted when null; the Observable variant never
     * sends it.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/members/{member_id}/basket")
    Call<ArrayList<TCCatalinaBasket>> getCatalinaBasket(@Path("member_id") String user_id, @Query("retailer_id") String retailerId, @Query("offer_code") String offerCode);

    /**
     * Same request as catalinaHolders, decoded into TCHolder items instead of TCUserProfileHolder.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/members/{member_id}/holders")
    Call<ArrayList<TCHolder>> getHolders(@Path("member_id") String user_id);

    /**
     * The receipt id is a second path segment, and the list of strings is sent as the body.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @PUT("/members/{member_id}/receipts/{receipt_id}")
    Call<Void> updateReceipt(@Path("member_id") String user_id, @Path("receipt_id") String receiptId, @Body List<String> token);

    /**
     * Summary for the period given by from and to; unlike the wallet calls, it takes no retailer
     * filter.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_CATALINA)
    @GET("/members/{member_id}/wallet_summary")
    Call<TCSummary> getWalletSummary(@Path("member_id") String user_id, @Query("from") String from, @Query("to") String to);

    /**
     * Marks a notification as opened by sending the TCOneSignal body to the endpoint with index 2,
     * using the notification id as the path segment.
     */
    @Headers(END_POINT_KEY + ":" + END_POINT_ONE_SIGNAL)
    @PUT("/api/v1/notifications/{id}")
    Call<Void> trackOpenOneSignal(@Path("id") String id, @Body TCOneSignal oneSignal);
}
