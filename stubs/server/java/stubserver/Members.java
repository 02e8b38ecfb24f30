package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;

import static stubserver.StubServer.array;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

/**
 * Stands in for the members' side of the offers service and of the app's API: members with their
 * tokens and profiles, loyalty cards (holders), the shopping basket, the offers basket (one
 * reward per member and offer, credited by the video and quiz bonuses), and the receipts and the
 * wallet that they make.
 */
final class Members {

    private static final int REWARD_DAYS = 30;
    private static final int STATUS_CLIPPED = 1;
    /**
     * Sent and waiting for validation; a refused reward whose receipt may be sent again keeps it.
     */
    private static final int STATUS_PENDING_VALIDATION = 5;
    private static final int STATUS_PAID = 3;
    private static final int STATUS_REFUSED = 6;

    enum State { BASKET, PENDING, PAID, REFUSED }

    static final class Member {
        final int mId;
        final String mEmail;
        final String mPassword;
        final String mRefreshToken = UUID.randomUUID().toString();
        String mAccessToken;
        String mUid;
        final JsonObject mProfile;
        final List<JsonObject> mHolders = new ArrayList<>();
        final Map<String, JsonObject> mApiBasket = new LinkedHashMap<>();

        Member(int id, String email, String password) {
            mId = id;
            mEmail = email;
            mPassword = password;
            mProfile = obj("id", id, "email", email);
        }
    }

    static final class Reward {
        final int mId;
        final Member mMember;
        final JsonObject mOffer;
        final String mRetailerId;
        final String mExpiredAt = timestamp(REWARD_DAYS);
        State mState = State.BASKET;
        int mStatus = STATUS_CLIPPED;
        String mUpdatedAt = timestamp(0);
        double mVideoBonus;
        double mQuizBonus;
        String mUpc;
        String mComment;
        Receipt mReceipt;

        Reward(int id, Member member, JsonObject offer, String retailerId) {
            mId = id;
            mMember = member;
            mOffer = offer;
            mRetailerId = retailerId;
        }
    }

    static final class Receipt {
        final int mId;
        final String mCreatedAt = timestamp(0);
        List<String> mSnapshots = new ArrayList<>();

        Receipt(int id) {
            mId = id;
        }
    }

    private final Catalogue mCatalogue;
    private final Map<String, Member> mMembers = new LinkedHashMap<>();
    private final List<Reward> mRewards = new ArrayList<>();
    private int mLastId = 1000;

    Members(Catalogue catalogue) {
        mCatalogue = catalogue;
    }

    static String timestamp(int daysFromNow) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Reply unknownMember() {
        return Reply.error(404, "Membre inconnu");
    }

    private Member member(String id) {
        return id == null ? null : mMembers.get(id);
    }

    private Member byEmail(String email) {
        for (Member member : mMembers.values()) {
            if (member.mEmail.equalsIgnoreCase(email)) {
                return member;
            }
        }
        return null;
    }

    private Member create(String email, String password) {
        Member member = new Member(++mLastId, email, password);
        mMembers.put(String.valueOf(member.mId), member);
        return member;
    }

    // Members, profiles and tokens

    Reply register(Map<String, String> form) {
        String email = form.get("email");
        if (blank(email) || blank(form.get("password"))) {
            return Reply.error(422, "L'email et le mot de passe sont obligatoires");
        }
        if (byEmail(email) != null) {
            return Reply.error(422, "Un compte existe déjà avec cet email");
        }
        Member member = create(email, form.get("password"));
        for (String key : new String[]{"firstname", "lastname", "birthday", "postcode"}) {
            if (form.get(key) != null) {
                member.mProfile.addProperty(key, form.get(key));
            }
        }
        member.mProfile.addProperty("gender", form.get("gender") == null ? 0 : Integer.parseInt(form.get("gender")));
        member.mProfile.addProperty("news_optin", Boolean.parseBoolean(form.get("news_optin")));
        member.mProfile.addProperty("news_optin_partners", Boolean.parseBoolean(form.get("news_optin_partners")));
        return Reply.ok(userProfile(member));
    }

    /**
     * By refresh token, else by email and password; each success hands out a new access token.
     */
    Reply authenticate(String email, String password, String refreshToken) {
        Member found = null;
        for (Member member : mMembers.values()) {
            if (!blank(refreshToken) && refreshToken.equals(member.mRefreshToken)) {
                found = member;
            }
        }
        if (found == null && !blank(email) && !blank(password)) {
            Member member = byEmail(email);
            found = member != null && member.mPassword.equals(password) ? member : null;
        }
        if (found == null) {
            return Reply.error(401, "Identifiants incorrects");
        }
        found.mAccessToken = UUID.randomUUID().toString();
        return Reply.ok(obj("access_token", found.mAccessToken, "refresh_token", found.mRefreshToken, "id", found.mId));
    }

    Reply profile(String memberId) {
        Member member = member(memberId);
        return member == null ? unknownMember() : Reply.ok(member.mProfile);
    }

    /**
     * Sets the fields the body holds; the id and email stay.
     */
    Reply updateProfile(String memberId, JsonObject body) {
        Member member = member(memberId);
        if (member == null) {
            return unknownMember();
        }
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!field.getKey().equals("id") && !field.getKey().equals("email") && !field.getValue().isJsonNull()) {
                member.mProfile.add(field.getKey(), field.getValue());
            }
        }
        return Reply.ok(member.mProfile);
    }

    /**
     * login.TCUserProfile, as the app's API shows a member.
     */
    private JsonObject userProfile(Member member) {
        JsonObject profile = member.mProfile;
        JsonObject user = obj("member_id", String.valueOf(member.mId), "member_token", member.mAccessToken,
                "refresh_token", member.mRefreshToken, "uid", member.mUid, "firstName", profile.get("firstname"),
                "lastName", profile.get("lastname"), "holders", holderList(member));
        return Catalogue.copy(profile, user, "email", "birthday", "gender", "postcode", "city", "street", "street_bis",
                "beneficiary", "bank_bic", "bank_iban", "paypal_id", "news_optin", "news_optin_partners");
    }

    /**
     * The payout details and address of login.TCUserProfile; a bad IBAN or PayPal address is
     * refused with 422.
     */
    Reply updateUser(JsonObject body) {
        Member member = member(str(body, "member_id"));
        if (member == null) {
            return unknownMember();
        }
        if (!blank(str(body, "bank_iban")) && !validIban(str(body, "bank_iban"))) {
            return Reply.error(422, "IBAN invalide");
        }
        if (!blank(str(body, "paypal_id")) && !str(body, "paypal_id").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error(422, "Adresse PayPal invalide");
        }
        String[][] keys = {{"firstName", "firstname"}, {"lastName", "lastname"}, {"postcode", "postcode"}, {"city", "city"},
                {"street", "street"}, {"street_bis", "street_bis"}, {"beneficiary", "beneficiary"}, {"bank_bic", "bank_bic"},
                {"bank_iban", "bank_iban"}, {"paypal_id", "paypal_id"}};
        for (String[] key : keys) {
            if (str(body, key[0]) != null) {
                member.mProfile.addProperty(key[1], str(body, key[0]));
            }
        }
        if (!blank(str(body, "uid"))) {
            member.mUid = str(body, "uid");
        }
        return Reply.ok(userProfile(member));
    }

    static boolean validIban(String iban) {
        String compact = iban.replace(" ", "").toUpperCase(Locale.ROOT);
        if (!compact.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}")) {
            return false;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : (compact.substring(4) + compact.substring(0, 4)).toCharArray()) {
            digits.append(Character.digit(c, 36));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    /**
     * The member with this email, or a new one, tied to the sign-in account's uid.
     */
    Reply completeFacebookRegistration(JsonObject body) {
        String email = str(body, "email");
        if (blank(email)) {
            return Reply.error(422, "L'email est obligatoire");
        }
        Member member = byEmail(email) != null ? byEmail(email) : create(email, UUID.randomUUID().toString());
        member.mAccessToken = UUID.randomUUID().toString();
        member.mUid = str(body, "uid");
        return updateUser(Catalogue.copy(body, obj("member_id", String.valueOf(member.mId)), "firstName", "lastName", "postcode", "city"));
    }

    /**
     * The sign-in service vouches for the uid with its timestamp and signature; the member tied
     * to it, if any, goes with everything it holds.
     */
    Reply deleteUser(String uid, String timestamp, String signature) {
        if (blank(uid) || blank(timestamp) || blank(signature)) {
            return Reply.error(400, "uid, timestamp et signature sont obligatoires");
        }
        mMembers.values().removeIf(member -> uid.equals(member.mUid));
        mRewards.removeIf(reward -> !mMembers.containsValue(reward.mMember));
        return Reply.ok(obj());
    }

    /**
     * 1 when a member has this email (a reset mail would go out), else 0.
     */
    Reply resetPassword(String email) {
        if (blank(email)) {
            return Reply.error(422, "L'email est obligatoire");
        }
        return Reply.ok(byEmail(email) == null ? 0 : 1);
    }

    // Loyalty cards

    private JsonArray holderList(Member member) {
        List<JsonObject> holders = new ArrayList<>();
        for (JsonObject holder : member.mHolders) {
            holders.add(holder(holder));
        }
        return array(holders);
    }

    /**
     * TCHolder and TCUserProfileHolder: the card with its retailer.
     */
    private JsonObject holder(JsonObject holder) {
        return obj("id", holder.get("id"), "ref", holder.get("ref"), "retailer_id", holder.get("retailer_id"),
                "retailer", mCatalogue.find("retailers", str(holder, "retailer_id")));
    }

    Reply holders(String memberId) {
        Member member = member(memberId);
        return member == null ? unknownMember() : Reply.ok(holderList(member));
    }

    Reply addHolder(String memberId, JsonObject body) {
        Member member = member(memberId);
        if (member == null) {
            return unknownMember();
        }
        JsonObject holder = obj("id", ++mLastId);
        Reply refused = setCard(holder, str(body, "ref"), str(body, "retailer_id"));
        if (refused != null) {
            return refused;
        }
        member.mHolders.add(holder);
        return Reply.ok(holder(holder));
    }

    Reply updateHolder(String memberId, String holderId, JsonObject body) {
        Member member = member(memberId);
        if (member == null) {
            return unknownMember();
        }
        for (JsonObject holder : member.mHolders) {
            if (str(holder, "id").equals(holderId)) {
                String retailerId = str(body, "retailer_id") != null ? str(body, "retailer_id") : str(holder, "retailer_id");
                Reply refused = setCard(holder, str(body, "ref"), retailerId);
                return refused != null ? refused : Reply.ok(holder(holder));
            }
        }
        return Reply.error(404, "Carte inconnue");
    }

    /**
     * A card is taken (the holder set) when its retailer has loyalty cards, its number is 8 to 19
     * digits and no other holder has it; else the 422 says why.
     */
    private Reply setCard(JsonObject holder, String ref, String retailerId) {
        JsonObject retailer = retailerId == null ? null : mCatalogue.find("retailers", retailerId);
        if (retailer == null) {
            return Reply.error(422, "Enseigne inconnue");
        }
        if (!retailer.has("picture_card")) {
            return Reply.error(422, "Cette enseigne n'a pas de carte de fidélité");
        }
        if (ref == null || !ref.matches("\\d{8,19}")) {
            return Reply.error(422, "Ce numéro de carte n'est pas valide");
        }
        for (Member member : mMembers.values()) {
            for (JsonObject other : member.mHolders) {
                if (other != holder && ref.equals(str(other, "ref")) && retailerId.equals(str(other, "retailer_id"))) {
                    return Reply.error(422, "Cette carte est déjà enregistrée");
                }
            }
        }
        holder.addProperty("ref", ref);
        holder.addProperty("retailer_id", Integer.parseInt(retailerId));
        return null;
    }

    // The app's API: home lists and the shopping basket

    /**
     * The first page of highlights and of offers: the retailer's grocery offers, then the
     * shopping offers. A guest sends no member id, a member whose profile is incomplete a dummy
     * one: both see the offers as no member holds them.
     */
    Reply home(String memberId, String retailerId) {
        return Reply.ok(obj("highlights", mCatalogue.highlights(retailerId, 1), "offers", homeItems(member(memberId), retailerId, 1)));
    }

    Reply homeOffers(String memberId, String retailerId, int page) {
        return Reply.ok(homeItems(member(memberId), retailerId, page));
    }

    private JsonArray homeItems(Member member, String retailerId, int page) {
        List<JsonObject> items = groceryItems(member, mCatalogue.offersAt(retailerId), retailerId);
        for (JsonObject offer : mCatalogue.list("shopping")) {
            items.add(mCatalogue.shoppingItem(offer));
        }
        return array(Catalogue.page(items, page, Catalogue.HOME_PAGE));
    }

    /**
     * The shopping basket; empty for a member unknown here (the dummy id of an incomplete
     * profile).
     */
    Reply apiBasket(String memberId) {
        Member member = member(memberId);
        return Reply.ok(member == null ? new JsonArray() : array(member.mApiBasket.values()));
    }

    /**
     * 409 when the offer is already in the basket.
     */
    Reply addApiOffer(String memberId, String offerId) {
        Member member = member(memberId);
        JsonObject offer = offerId == null ? null : mCatalogue.find("shopping", offerId);
        if (member == null || offer == null) {
            return member == null ? unknownMember() : Reply.error(404, "Offre inconnue");
        }
        if (member.mApiBasket.containsKey(offerId)) {
            return Reply.error(409, "Offre déjà dans le panier");
        }
        member.mApiBasket.put(offerId, mCatalogue.basketApi(offer));
        return Reply.ok(obj());
    }

    Reply deleteApiOffer(String memberId, String offerId) {
        Member member = member(memberId);
        if (member == null) {
            return unknownMember();
        }
        return member.mApiBasket.remove(offerId) == null ? Reply.error(404, "Offre absente du panier") : Reply.ok(obj());
    }

    // The offers service: offers and the offers basket

    private Reward reward(Member member, JsonObject offer) {
        for (Reward reward : mRewards) {
            if (reward.mMember == member && reward.mOffer.equals(offer)) {
                return reward;
            }
        }
        return null;
    }

    /**
     * A member's reward can be clipped once: it is locked unless it is in the basket of this
     * retailer, unsent or waiting for validation.
     */
    private boolean locked(Reward reward, String retailerId) {
        return reward != null && !(reward.mRetailerId.equals(retailerId) && (reward.mState == State.BASKET || reward.mState == State.PENDING));
    }

    private List<JsonObject> groceryItems(Member member, List<JsonObject> offers, String retailerId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject offer : offers) {
            Reward reward = member == null ? null : reward(member, offer);
            items.add(mCatalogue.groceryItem(offer, reward, locked(reward, retailerId)));
        }
        return items;
    }

    /**
     * TCOffersCatalina: the offers filtered by retailer, brand, category and best, one page of
     * per_page (20 by default).
     */
    Reply offers(Map<String, String> query) {
        List<JsonObject> offers = new ArrayList<>();
        for (JsonObject offer : mCatalogue.offersAt(query.get("retailer_id"))) {
            if ((query.get("brand_id") == null || query.get("brand_id").equals(str(offer, "brand_id")))
                    && (query.get("category_id") == null || Catalogue.has(offer, "categories", query.get("category_id")))
                    && (query.get("is_best") == null || Boolean.parseBoolean(query.get("is_best")) == offer.get("best").getAsBoolean())) {
                offers.add(offer);
            }
        }
        int perPage = query.get("per_page") == null ? 20 : Integer.parseInt(query.get("per_page"));
        int page = query.get("page") == null ? 1 : Integer.parseInt(query.get("page"));
        List<JsonObject> items = groceryItems(member(query.get("member_id")), Catalogue.page(offers, page, perPage), query.get("retailer_id"));
        return Reply.ok(obj("items", array(items), "total", offers.size(), "page", page, "per_page", perPage));
    }

    Reply offerDetail(String offerId, String memberId, String retailerId) {
        JsonObject offer = mCatalogue.find("offers", offerId);
        if (offer == null) {
            return Reply.error(404, "Offre inconnue");
        }
        Reward reward = member(memberId) == null ? null : reward(member(memberId), offer);
        return Reply.ok(mCatalogue.courseDetail(offer, reward, locked(reward, retailerId)));
    }

    /**
     * TCCatalinaBasket: a reward in the basket, with its offer and bonuses.
     */
    private JsonObject basketEntry(Reward reward) {
        return obj("id", reward.mId, "expired_at", reward.mExpiredAt, "amount", reward.mOffer.get("discount_value"),
                "points", reward.mOffer.get("points"), "comment", reward.mComment, "status", reward.mStatus, "is_favor", false,
                "updated_at", reward.mUpdatedAt, "offer", mCatalogue.basketOffer(reward.mOffer, reward), "retailer_id", reward.mRetailerId);
    }

    /**
     * The rewards not yet paid or refused, of one retailer if given; with a product code, the
     * unsent ones whose offer has that product. Empty for a member unknown here.
     */
    Reply basket(String memberId, String retailerId, String offerCode) {
        Member member = member(memberId);
        List<JsonObject> entries = new ArrayList<>();
        for (Reward reward : mRewards) {
            if (reward.mMember == member && (reward.mState == State.BASKET || reward.mState == State.PENDING)
                    && (retailerId == null || retailerId.equals(reward.mRetailerId))
                    && (offerCode == null || reward.mState == State.BASKET && Catalogue.has(reward.mOffer, "codes", offerCode))) {
                entries.add(basketEntry(reward));
            }
        }
        return Reply.ok(array(entries));
    }

    /**
     * Clips each (retailer_id, offer_id) of the list, or none: 404 for an unknown offer, 422 when
     * the retailer doesn't take part, 409 when the member already has it.
     */
    Reply addOffers(String memberId, JsonArray body) {
        Member member = member(memberId);
        if (member == null) {
            return unknownMember();
        }
        for (JsonElement element : body) {
            JsonObject offer = mCatalogue.find("offers", str(element.getAsJsonObject(), "offer_id"));
            if (offer == null) {
                return Reply.error(404, "Offre inconnue");
            }
            if (!Catalogue.has(offer, "retailers", str(element.getAsJsonObject(), "retailer_id"))) {
                return Reply.error(422, "Cette enseigne ne propose pas cette offre");
            }
            if (reward(member, offer) != null) {
                return Reply.error(409, "Offre déjà ajoutée");
            }
        }
        List<JsonObject> added = new ArrayList<>();
        for (JsonElement element : body) {
            JsonObject offer = mCatalogue.find("offers", str(element.getAsJsonObject(), "offer_id"));
            Reward reward = new Reward(++mLastId, member, offer, str(element.getAsJsonObject(), "retailer_id"));
            mRewards.add(reward);
            added.add(basketEntry(reward));
        }
        return Reply.ok(array(added));
    }

    /**
     * Removes one unsent reward, or all of them without a reward id.
     */
    Reply deleteRewards(String memberId, String rewardId) {
        Member member = member(memberId);
        if (member == null) {
            return unknownMember();
        }
        if (rewardId == null) {
            mRewards.removeIf(reward -> reward.mMember == member && reward.mState == State.BASKET);
            return Reply.ok(obj());
        }
        for (Reward reward : mRewards) {
            if (reward.mMember == member && String.valueOf(reward.mId).equals(rewardId)) {
                if (reward.mState != State.BASKET) {
                    return Reply.error(422, "Cette offre a déjà été envoyée avec un ticket");
                }
                mRewards.remove(reward);
                return Reply.ok(obj());
            }
        }
        return Reply.error(404, "Offre du panier inconnue");
    }

    /**
     * The clipped, unsent reward of this offer and retailer that a bonus credits, or the error.
     */
    private Object bonusReward(String bonusKey, String bonusId, JsonObject body) {
        Member member = member(str(body, "member_id"));
        JsonObject offer = mCatalogue.find("offers", str(body, "offer_id"));
        if (member == null || offer == null) {
            return member == null ? unknownMember() : Reply.error(404, "Offre inconnue");
        }
        if (!bonusId.equals(str(offer, bonusKey))) {
            return Reply.error(422, "Ce bonus n'est pas celui de l'offre");
        }
        Reward reward = reward(member, offer);
        if (reward == null || reward.mState != State.BASKET || !reward.mRetailerId.equals(str(body, "retailer_id"))) {
            return Reply.error(422, "L'offre n'est pas dans le panier");
        }
        return reward;
    }

    /**
     * Credits the video's amount to the member's reward; 409 once it has been.
     */
    Reply videoBonus(String videoId, JsonObject body) {
        Object found = bonusReward("video_id", videoId, body);
        if (found instanceof Reply) {
            return (Reply) found;
        }
        Reward reward = (Reward) found;
        if (reward.mVideoBonus > 0) {
            return Reply.error(409, "Bonus déjà crédité");
        }
        reward.mVideoBonus = mCatalogue.video(videoId).get("amount").getAsDouble();
        reward.mUpdatedAt = timestamp(0);
        return Reply.ok(basketEntry(reward));
    }

    /**
     * Credits the quiz's amount for any of its answers; 409 once it has been.
     */
    Reply quizBonus(String quizId, JsonObject body) {
        Object found = bonusReward("quiz_id", quizId, body);
        if (found instanceof Reply) {
            return (Reply) found;
        }
        Reward reward = (Reward) found;
        JsonObject quiz = mCatalogue.quiz(quizId);
        boolean known = false;
        for (JsonElement answer : quiz.getAsJsonArray("answers")) {
            known |= str(answer.getAsJsonObject(), "id").equals(str(body, "answer_id"));
        }
        if (!known) {
            return Reply.error(422, "Réponse inconnue");
        }
        if (reward.mQuizBonus > 0) {
            return Reply.error(409, "Bonus déjà crédité");
        }
        reward.mQuizBonus = quiz.get("amount").getAsDouble();
        reward.mUpdatedAt = timestamp(0);
        return Reply.ok(basketEntry(reward));
    }

    // Receipts and the wallet

    private static List<String> strings(JsonArray array) {
        List<String> strings = new ArrayList<>();
        for (JsonElement element : array) {
            strings.add(element.isJsonNull() ? "" : element.getAsString());
        }
        return strings;
    }

    /**
     * receipt.TCReceipt: its photos and, for each clipped reward bought, the product code
     * scanned. Those rewards wait for validation.
     */
    Reply addReceipt(String memberId, JsonObject body) {
        Member member = member(memberId);
        if (member == null) {
            return unknownMember();
        }
        JsonArray rewards = body.has("rewards") ? body.getAsJsonArray("rewards") : new JsonArray();
        if (rewards.size() == 0 || !body.has("snapshots") || body.getAsJsonArray("snapshots").size() == 0) {
            return Reply.error(422, "Un ticket doit avoir ses photos et ses offres");
        }
        List<Reward> sent = new ArrayList<>();
        for (JsonElement element : rewards) {
            Reward found = null;
            for (Reward reward : mRewards) {
                if (reward.mMember == member && reward.mState == State.BASKET && String.valueOf(reward.mId).equals(str(element.getAsJsonObject(), "reward_id"))) {
                    found = reward;
                }
            }
            if (found == null) {
                return Reply.error(422, "L'offre " + str(element.getAsJsonObject(), "reward_id") + " ne peut pas être envoyée");
            }
            found.mUpc = str(element.getAsJsonObject(), "scanned_upc");
            sent.add(found);
        }
        Receipt receipt = new Receipt(++mLastId);
        receipt.mSnapshots = strings(body.getAsJsonArray("snapshots"));
        for (Reward reward : sent) {
            reward.mReceipt = receipt;
            reward.mState = State.PENDING;
            reward.mStatus = STATUS_PENDING_VALIDATION;
            reward.mUpdatedAt = timestamp(0);
        }
        return Reply.ok(obj("id", receipt.mId));
    }

    /**
     * New photos for a receipt; its rewards refused for unreadable photos wait for validation
     * again.
     */
    Reply updateReceipt(String memberId, String receiptId, JsonArray snapshots) {
        Member member = member(memberId);
        if (member == null) {
            return unknownMember();
        }
        if (snapshots.size() == 0) {
            return Reply.error(422, "Un ticket doit avoir ses photos");
        }
        boolean found = false;
        for (Reward reward : mRewards) {
            if (reward.mMember == member && reward.mReceipt != null && String.valueOf(reward.mReceipt.mId).equals(receiptId)) {
                found = true;
                reward.mReceipt.mSnapshots = strings(snapshots);
                if (reward.mState == State.REFUSED && reward.mStatus == STATUS_PENDING_VALIDATION) {
                    reward.mState = State.PENDING;
                    reward.mComment = null;
                    reward.mUpdatedAt = timestamp(0);
                }
            }
        }
        return found ? Reply.ok(obj()) : Reply.error(404, "Ticket inconnu");
    }

    /**
     * The back office's review: a receipt with no readable photo is refused until new photos
     * come; a reward whose scanned code is one of its offer's products is paid, else refused.
     */
    void reviewReceipts() {
        for (Reward reward : mRewards) {
            if (reward.mState != State.PENDING) {
                continue;
            }
            boolean readable = false;
            for (String snapshot : reward.mReceipt.mSnapshots) {
                readable |= readable(snapshot);
            }
            if (!readable) {
                reward.mState = State.REFUSED;
                reward.mComment = "Ticket illisible : envoyez une nouvelle photo.";
            } else if (Catalogue.has(reward.mOffer, "codes", String.valueOf(reward.mUpc))) {
                reward.mState = State.PAID;
                reward.mStatus = STATUS_PAID;
            } else {
                reward.mState = State.REFUSED;
                reward.mStatus = STATUS_REFUSED;
                reward.mComment = "Le produit acheté ne correspond pas à l'offre.";
            }
            reward.mUpdatedAt = timestamp(0);
        }
    }

    /**
     * A photo (a base64 picture) is readable when it shows something: a picture of more than one colour.
     */
    private static boolean readable(String snapshot) {
        BufferedImage image;
        try {
            image = blank(snapshot) ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(snapshot)));
        } catch (IOException | IllegalArgumentException e) {
            image = null;
        }
        if (image == null) {
            return false;
        }
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != image.getRGB(0, 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double amount(Reward reward) {
        return cents(reward.mOffer.get("discount_value").getAsDouble() + reward.mVideoBonus + reward.mQuizBonus);
    }

    private static double cents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /**
     * wallet.TCItem: a reward sent with a receipt, with what it is worth.
     */
    private JsonObject walletItem(Reward reward) {
        JsonObject receipt = obj("id", reward.mReceipt.mId, "member_id", reward.mMember.mId, "reward_id", reward.mId,
                "created_at", reward.mReceipt.mCreatedAt, "updated_at", reward.mUpdatedAt, "status", reward.mStatus,
                "amount", amount(reward), "quantity", 1, "purchased_at", reward.mReceipt.mCreatedAt,
                "retailer_id", Integer.parseInt(reward.mRetailerId), "upc", reward.mUpc, "comment", reward.mComment);
        return obj("id", reward.mId, "expired_at", reward.mExpiredAt, "amount", String.valueOf(amount(reward)),
                "points", reward.mOffer.get("points"), "comment", reward.mComment, "status", reward.mStatus, "is_favor", false,
                "updated_at", reward.mUpdatedAt, "offer", mCatalogue.basketOffer(reward.mOffer, reward), "receipt", receipt);
    }

    /**
     * The member's sent rewards last updated from day `from` to day `to` (yyyy-MM-dd, both
     * included), of one retailer if given.
     */
    private List<Reward> sent(Member member, String retailerId, String from, String to) {
        List<Reward> sent = new ArrayList<>();
        for (Reward reward : mRewards) {
            String day = reward.mUpdatedAt.substring(0, 10);
            if (reward.mMember == member && reward.mReceipt != null && (retailerId == null || retailerId.equals(reward.mRetailerId))
                    && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)) {
                sent.add(reward);
            }
        }
        return sent;
    }

    Reply wallet(String memberId, String retailerId, String from, String to) {
        Member member = member(memberId);
        if (member == null) {
            return unknownMember();
        }
        Map<State, List<JsonObject>> lists = new LinkedHashMap<>();
        for (State state : new State[]{State.PENDING, State.PAID, State.REFUSED}) {
            lists.put(state, new ArrayList<>());
        }
        for (Reward reward : sent(member, retailerId, from, to)) {
            lists.get(reward.mState).add(walletItem(reward));
        }
        return Reply.ok(obj("validated", new JsonArray(), "to_be_paid", new JsonArray(), "pending", array(lists.get(State.PENDING)),
                "paid", array(lists.get(State.PAID)), "refused", array(lists.get(State.REFUSED))));
    }

    /**
     * TCSummary: what was paid in the range, in all and by retailer.
     */
    Reply walletSummary(String memberId, String from, String to) {
        Member member = member(memberId);
        if (member == null) {
            return unknownMember();
        }
        Map<String, JsonObject> retailers = new LinkedHashMap<>();
        double total = 0;
        int count = 0;
        for (Reward reward : sent(member, null, from, to)) {
            if (reward.mState == State.PAID) {
                JsonObject retailer = retailers.computeIfAbsent(reward.mRetailerId, id -> obj("retailer_id", id, "count", 0, "amount", 0.0));
                retailer.addProperty("count", retailer.get("count").getAsInt() + 1);
                retailer.addProperty("amount", cents(retailer.get("amount").getAsDouble() + amount(reward)));
                total += amount(reward);
                count++;
            }
        }
        return Reply.ok(obj("amount", cents(total), "count", count, "retailers", array(retailers.values())));
    }
}
