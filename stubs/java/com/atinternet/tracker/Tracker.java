/*
 * Stand-in for the AT Internet tracker SDK (com.atinternet.tracker), which no registry serves.
 * Only the members the app calls. Each send builds the hit from the fields that were set (the
 * tracker's configuration, the cart, the pending orders and the object's own fields) and logs it
 * under the tag "ATInternet" instead of sending it to AT Internet's collection servers.
 */
package com.atinternet.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    static final String TAG = "ATInternet";

    private final Map<String, String> mConfig = new LinkedHashMap<>();
    private final Cart mCart = new Cart(this);
    private final List<Order> mOrders = new ArrayList<>();

    public Tracker(Context context) {
    }

    public void setConfig(String key, String value, SetConfigCallback callback) {
        mConfig.put(key, value);
        if (callback != null) {
            callback.setConfigEnd();
        }
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public Gestures Gestures() {
        return new Gestures(this);
    }

    public Products Products() {
        return new Products(this, null);
    }

    public Cart Cart() {
        return mCart;
    }

    public Orders Orders() {
        return new Orders(this);
    }

    public MediaPlayers Players() {
        return new MediaPlayers(this);
    }

    /**
     * Builds one hit: configuration, then the object's fields, then what the page carries with it.
     */
    String send(String type, Map<String, String> fields, boolean withCartAndOrders) {
        StringBuilder hit = new StringBuilder("type=").append(type);
        append(hit, mConfig);
        append(hit, fields);
        if (withCartAndOrders) {
            if (mCart.mId != null) {
                hit.append("&cart=").append(mCart.mId);
                for (Product product : mCart.mProducts) {
                    append(hit, product.mFields);
                }
            }
            for (Order order : mOrders) {
                append(hit, order.mFields);
            }
            mOrders.clear();
        }
        Log.i(TAG, hit.toString());
        return hit.toString();
    }

    private static void append(StringBuilder hit, Map<String, String> fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            hit.append('&').append(field.getKey()).append('=').append(field.getValue());
        }
    }

    /**
     * Fields of one tracked object, in the order they were set.
     */
    static class Hit<T extends Hit<T>> {
        final Tracker mTracker;
        final Map<String, String> mFields = new LinkedHashMap<>();

        Hit(Tracker tracker) {
            mTracker = tracker;
        }

        @SuppressWarnings("unchecked")
        T set(String key, Object value) {
            mFields.put(key, String.valueOf(value));
            return (T) this;
        }

        public T setName(String name) {
            return set("name", name);
        }

        public T setChapter1(String chapter) {
            return set("chapter1", chapter);
        }

        public T setChapter2(String chapter) {
            return set("chapter2", chapter);
        }

        public T setChapter3(String chapter) {
            return set("chapter3", chapter);
        }

        public T setLevel2(int level2) {
            return set("s2", level2);
        }
    }

    public static class Screens {
        private final Tracker mTracker;

        Screens(Tracker tracker) {
            mTracker = tracker;
        }

        public Screen add() {
            return new Screen(mTracker);
        }

        public Screen add(String name) {
            return new Screen(mTracker).setName(name);
        }
    }

    public static class Gestures {
        private final Tracker mTracker;

        Gestures(Tracker tracker) {
            mTracker = tracker;
        }

        public Gesture add(String name) {
            return new Gesture(mTracker).setName(name);
        }

        public Gesture add(String name, String chapter1, String chapter2, String chapter3) {
            return new Gesture(mTracker).setName(name).setChapter1(chapter1).setChapter2(chapter2).setChapter3(chapter3);
        }
    }

    public static class Gesture extends Hit<Gesture> {
        Gesture(Tracker tracker) {
            super(tracker);
        }

        public void sendNavigation() {
            mTracker.send("navigation", mFields, false);
        }

        public void sendTouch() {
            mTracker.send("touch", mFields, false);
        }
    }

    public static class Products {
        private final Tracker mTracker;
        private final List<Product> mList;

        Products(Tracker tracker, List<Product> list) {
            mTracker = tracker;
            mList = list;
        }

        public Product add(String id) {
            Product product = new Product(mTracker).set("product", id);
            if (mList != null) {
                mList.add(product);
            }
            return product;
        }

        public Product add(String id, String category1, String category2) {
            return add(id).setCategory1(category1).setCategory2(category2);
        }
    }

    public static class Product extends Hit<Product> {
        Product(Tracker tracker) {
            super(tracker);
        }

        public Product setCategory1(String category) {
            return set("category1", category);
        }

        public Product setCategory2(String category) {
            return set("category2", category);
        }

        public Product setCategory3(String category) {
            return set("category3", category);
        }

        public Product setQuantity(int quantity) {
            return set("quantity", quantity);
        }

        public Product setUnitPriceTaxIncluded(double price) {
            return set("unitPriceTaxIncluded", price);
        }

        public void sendView() {
            mTracker.send("product", mFields, false);
        }
    }

    public static class Cart {
        private final Tracker mTracker;
        private final List<Product> mProducts = new ArrayList<>();
        private String mId;

        Cart(Tracker tracker) {
            mTracker = tracker;
        }

        public Cart set(String id) {
            mId = id;
            mProducts.clear();
            return this;
        }

        public void unset() {
            mId = null;
            mProducts.clear();
        }

        public Products Products() {
            return new Products(mTracker, mProducts);
        }
    }

    public static class Orders {
        private final Tracker mTracker;

        Orders(Tracker tracker) {
            mTracker = tracker;
        }

        public Order add(String id, double amount) {
            Order order = new Order(mTracker).set("order", id).set("turnover", amount);
            mTracker.mOrders.add(order);
            return order;
        }
    }

    public static class Order extends Hit<Order> {
        Order(Tracker tracker) {
            super(tracker);
        }

        public Order setNewCustomer(boolean newCustomer) {
            return set("newCustomer", newCustomer);
        }

        public Order setStatus(int status) {
            return set("status", status);
        }

        public OrderAmount Amount() {
            return new OrderAmount(this);
        }
    }

    public static class OrderAmount {
        private final Order mOrder;

        OrderAmount(Order order) {
            mOrder = order;
        }

        public OrderAmount setAmountTaxIncluded(double amount) {
            mOrder.set("amountTaxIncluded", amount);
            return this;
        }
    }

    public static class MediaPlayers {
        private final Tracker mTracker;

        MediaPlayers(Tracker tracker) {
            mTracker = tracker;
        }

        public MediaPlayer add() {
            return new MediaPlayer(mTracker);
        }
    }

    public static class MediaPlayer {
        private final Tracker mTracker;

        MediaPlayer(Tracker tracker) {
            mTracker = tracker;
        }

        public Videos Videos() {
            return new Videos(mTracker);
        }
    }

    public static class Videos {
        private final Tracker mTracker;

        Videos(Tracker tracker) {
            mTracker = tracker;
        }

        public Video add(String name, int duration) {
            return new Video(mTracker).setName(name).set("duration", duration);
        }
    }
}
