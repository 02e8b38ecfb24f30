package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.array;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

/**
 * Stands in for the catalogue of the offers service and of the app's API: retailers, brands,
 * categories, grocery offers with their video and quiz bonuses, shopping offers, their stores and
 * the highlights, read from stubserver/catalogue.json, and the JSON shapes that the app's model
 * classes read them in.
 */
final class Catalogue {

    static final int HOME_PAGE = 4;
    static final int HIGHLIGHT_PAGE = 2;
    static final int SHOPPING_PAGE = 5;
    private static final double EARTH_RADIUS_METRES = 6371000;

    final JsonObject mData;

    /**
     * The picture URLs in the file name port 8089; they are moved to the port this server has.
     */
    Catalogue(String json, String baseUrl) {
        mData = new JsonParser().parse(json.replace("http://localhost:8089", baseUrl)).getAsJsonObject();
    }

    List<JsonObject> list(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray(name)) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    JsonObject find(String list, String id) {
        for (JsonObject object : list(list)) {
            if (str(object, "id").equals(id)) {
                return object;
            }
        }
        return null;
    }

    JsonObject video(String id) {
        return find("videos", id);
    }

    JsonObject quiz(String id) {
        return find("quizzes", id);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static boolean has(JsonObject object, String list, String value) {
        return object.has(list) && object.getAsJsonArray(list).contains(new JsonPrimitive(value));
    }

    /**
     * Grocery offers that the retailer takes part in; all of them without a retailer.
     */
    List<JsonObject> offersAt(String retailerId) {
        List<JsonObject> offers = new ArrayList<>();
        for (JsonObject offer : list("offers")) {
            if (retailerId == null || has(offer, "retailers", retailerId)) {
                offers.add(offer);
            }
        }
        return offers;
    }

    /**
     * The categories that hold at least one of the retailer's offers.
     */
    JsonArray categories(String retailerId) {
        List<JsonObject> categories = new ArrayList<>();
        for (JsonObject category : list("categories")) {
            for (JsonObject offer : offersAt(retailerId)) {
                if (has(offer, "categories", str(category, "id"))) {
                    categories.add(category);
                    break;
                }
            }
        }
        return array(categories);
    }

    /**
     * One page of the highlights whose offer can be had at the retailer.
     */
    JsonArray highlights(String retailerId, int page) {
        List<JsonObject> highlights = new ArrayList<>();
        for (JsonObject highlight : list("highlights")) {
            if ("2".equals(str(highlight, "from")) || offersAt(retailerId).contains(find("offers", str(highlight, "offer_id")))) {
                highlights.add(highlight);
            }
        }
        return array(page(highlights, page, HIGHLIGHT_PAGE));
    }

    static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
        return to;
    }

    /**
     * TCVideo or TCQuiz: the bonus to earn, and what the member's reward was credited.
     */
    private JsonObject bonus(JsonObject bonus, double credited) {
        return bonus == null ? null : copy(bonus, obj("bonus", credited), "id", "title", "amount", "small_picture_url");
    }

    /**
     * offers.TCItem of a grocery offer; reward may be null (a guest, or the offer not clipped).
     */
    JsonObject groceryItem(JsonObject offer, Members.Reward reward, boolean locked) {
        JsonObject item = basketOffer(offer, reward);
        item.addProperty("from", "1");
        item.add("reward", obj("locked", locked));
        return item;
    }

    /**
     * basket.TCOffer, the offer inside a basket entry or a wallet item.
     */
    JsonObject basketOffer(JsonObject offer, Members.Reward reward) {
        JsonObject item = copy(offer, new JsonObject(), "id", "ref", "discount_value", "title", "subtitle", "best", "brand_id", "picture_url", "is_new");
        item.add("video", bonus(video(str(offer, "video_id")), reward == null ? 0 : reward.mVideoBonus));
        item.add("quizz", bonus(quiz(str(offer, "quiz_id")), reward == null ? 0 : reward.mQuizBonus));
        return item;
    }

    /**
     * TCMainCourseOfferItemDetail.
     */
    JsonObject courseDetail(JsonObject offer, Members.Reward reward, boolean locked) {
        JsonObject detail = copy(offer, groceryItem(offer, reward, locked), "codes", "points", "overview", "disclaimer");
        List<JsonObject> categories = new ArrayList<>();
        for (JsonElement id : offer.getAsJsonArray("categories")) {
            categories.add(copy(find("categories", id.getAsString()), new JsonObject(), "id", "name", "tag"));
        }
        detail.add("categories", array(categories));
        detail.add("carousel_pictures", array(List.of(offer.get("picture_url"))));
        detail.addProperty("no_discount", false);
        detail.addProperty("no_barcode", false);
        return detail;
    }

    /**
     * offers.TCItem of a shopping offer.
     */
    JsonObject shoppingItem(JsonObject offer) {
        JsonObject item = copy(offer, new JsonObject(), "id", "type", "title", "subtitle", "brand", "brand_id", "picture_url", "discount_value", "is_new", "best", "website", "coupon");
        item.addProperty("from", "2");
        return item;
    }

    JsonArray shoppingItems(int page) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject offer : list("shopping")) {
            items.add(shoppingItem(offer));
        }
        return array(page(items, page, SHOPPING_PAGE));
    }

    /**
     * TCBasketApi, a shopping offer in a member's basket.
     */
    JsonObject basketApi(JsonObject offer) {
        return copy(offer, shoppingItem(offer), "ref", "reward", "expiration_date");
    }

    /**
     * TCMainShoppingOfferDetail, with the store closest to the given point.
     */
    StubServer.Reply shoppingDetail(String offerId, double lat, double lng) {
        JsonObject offer = find("shopping", offerId);
        if (offer == null) {
            return StubServer.Reply.error(404, "Offre inconnue");
        }
        JsonObject detail = copy(offer, basketApi(offer), "condition", "coupon_type", "coupon_code", "coupon_exclusif_code", "coupon_img", "coupon_pdf");
        List<JsonObject> stores = stores(offer, lat, lng);
        detail.addProperty("nb_stores", String.valueOf(stores.size()));
        if (!stores.isEmpty()) {
            JsonObject store = stores.get(0);
            detail.add("store_name", store.get("store_name"));
            detail.add("store_city", store.get("city"));
            detail.add("store_street", store.get("street"));
            detail.add("store_postal_code", store.get("postal_code"));
            detail.add("store_tel", store.get("tel"));
            detail.add("store_lat", store.get("lat"));
            detail.add("store_lng", store.get("lng"));
            detail.add("store_distance", store.get("distance"));
        }
        return StubServer.Reply.ok(detail);
    }

    /**
     * TCOtherShops: the offer's stores within radius metres of the point, closest first; a radius
     * of 0 or less sets no limit.
     */
    StubServer.Reply closestStores(String offerId, double lat, double lng, double radius) {
        JsonObject offer = find("shopping", offerId);
        if (offer == null) {
            return StubServer.Reply.error(404, "Offre inconnue");
        }
        List<JsonObject> stores = new ArrayList<>();
        for (JsonObject store : stores(offer, lat, lng)) {
            if (radius <= 0 || store.get("distance").getAsDouble() <= radius) {
                stores.add(store);
            }
        }
        return StubServer.Reply.ok(array(stores));
    }

    private List<JsonObject> stores(JsonObject offer, double lat, double lng) {
        List<JsonObject> stores = new ArrayList<>();
        if (offer.has("stores")) {
            for (JsonElement id : offer.getAsJsonArray("stores")) {
                JsonObject store = find("stores", id.getAsString()).deepCopy();
                store.addProperty("distance", Math.round(distance(lat, lng, store.get("lat").getAsDouble(), store.get("lng").getAsDouble())));
                stores.add(store);
            }
        }
        stores.sort(Comparator.comparingDouble(store -> store.get("distance").getAsDouble()));
        return stores;
    }

    /**
     * Great-circle distance in metres.
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
    }
}
