package com.tf1.conso.model.courseOfferDetails;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.tf1.conso.database.TCSerializableCollectionsType;
import com.tf1.conso.model.offers.TCQuiz;
import com.tf1.conso.model.offers.TCReward;
import com.tf1.conso.model.offers.TCVideo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class modelling a offer.
 */
public class TCMainCourseOfferItemDetail implements Serializable {
    /**
     * Primary key of the table, so two details with the same id correspond to one row.
     */
    @SerializedName("id")//String
    @DatabaseField(id = true)
    private String id;
    @SerializedName("ref")//String
    @DatabaseField
    private String ref;
    /**
     * Primitive float, so a missing or null discount_value leaves 0 and cannot be told apart from
     * a real zero discount.
     */
    @SerializedName("discount_value")//Float
    @DatabaseField
    private float discountValue;
    @SerializedName("title")//String
    @DatabaseField
    private String title;
    @SerializedName("subtitle")//String
    @DatabaseField
    private String subtitle;
    @SerializedName("picture_url")//String
    @DatabaseField
    private String pictureUrl;
    /**
     * The boxed Boolean and Integer fields stay null when absent, so unboxing them without a check
     * throws NullPointerException.
     */
    @SerializedName("best")//Boolean
    @DatabaseField
    private Boolean best;
    @SerializedName("brand_id")//Integer
    @DatabaseField
    private Integer brandId;
    @SerializedName("no_discount")//Boolean
    @DatabaseField
    private Boolean noDiscount;
    @SerializedName("no_barcode")//Boolean
    @DatabaseField
    private Boolean noBarcode;
    @SerializedName("promocode_value")//Integer
    @DatabaseField
    private Integer promocodeValue;
    /**
     * Lists start null and keep that value unless the JSON carries the key; SERIALIZABLE stores
     * the whole list as one byte blob, which needs every element to be Serializable when the row
     * is written.
     */
    @SerializedName("codes")//ArrayList <String>
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> codes = null;
    @SerializedName("points")//Integer
    @DatabaseField
    private Integer points;
    @SerializedName("overview")//String
    @DatabaseField
    private String overview;
    @SerializedName("disclaimer")//String
    @DatabaseField
    private String disclaimer;
    @SerializedName("categories")//ArrayList <TCCategory>
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<TCCategory> categories = null;
    @SerializedName("quizz")//TCQuiz
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private TCQuiz quiz;
    @SerializedName("video")//TCVideo
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private TCVideo video;
    @SerializedName("recipes")//ArrayList <TCRecipe>
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<TCRecipe> recipes = null;
    @SerializedName("carousel_pictures")//ArrayList <String>
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> carouselPictures = null;
    /**
     * Persisted through TCSerializableCollectionsType rather than a built-in data type; isLocked
     * reads it.
     */
    @SerializedName("reward")
    @DatabaseField(persisterClass = TCSerializableCollectionsType.class)
    private TCReward mReward;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public float getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(float discountValue) {
        this.discountValue = discountValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPictureUrl() {
        return TextUtils.isEmpty(pictureUrl) ? "http://" : pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Boolean getBest() {
        return best;
    }

    public void setBest(Boolean best) {
        this.best = best;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public Boolean getNoDiscount() {
        return noDiscount;
    }

    public void setNoDiscount(Boolean noDiscount) {
        this.noDiscount = noDiscount;
    }

    public Boolean getNoBarcode() {
        return noBarcode;
    }

    public void setNoBarcode(Boolean noBarcode) {
        this.noBarcode = noBarcode;
    }

    public Integer getPromocodeValue() {
        return promocodeValue;
    }

    public void setPromocodeValue(Integer promocodeValue) {
        this.promocodeValue = promocodeValue;
    }

    public ArrayList<String> getCodes() {
        return codes;
    }

    public void setCodes(ArrayList<String> codes) {
        this.codes = codes;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }


    public ArrayList<TCCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<TCCategory> categories) {
        this.categories = categories;
    }

    public TCQuiz getQuiz() {
        return quiz;
    }

    /**
     * The parameter name follows the "quizz" JSON key; it sets the quiz field.
     */
    public void setQuiz(TCQuiz quizz) {
        this.quiz = quizz;
    }

    public TCVideo getVideo() {
        return video;
    }

    public void setVideo(TCVideo video) {
        this.video = video;
    }

    public ArrayList<TCRecipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(ArrayList<TCRecipe> recipes) {
        this.recipes = recipes;
    }

    public ArrayList<String> getCarouselPictures() {
        return carouselPictures;
    }

    public void setCarouselPictures(ArrayList<String> carouselPictures) {
        this.carouselPictures = carouselPictures;
    }

    public String getMainOfferImage() {
        return carouselPictures != null && carouselPictures.size() > 0 && !TextUtils.isEmpty(carouselPictures.get(0)) ? carouselPictures.get(0) : "http://";
    }

    public TCReward getReward() {
        return mReward;
    }

    public void setReward(TCReward reward) {
        mReward = reward;
    }

    /**
     * False when there is no reward; otherwise the answer comes entirely from TCReward.isLocked,
     * so this class holds no lock state of its own.
     */
    public boolean isLocked() {
        return mReward != null && mReward.isLocked();
    }
}
