/*
 * Carries a member's profile, tokens and holders as Gson reads them from JSON, and can be passed
 * between Android components as a Parcelable. Dates and birthday are stored as raw strings and
 * only parsed when getCreatedAt or getBirthday is called. writeToParcel and the Parcel constructor
 * move every field in one fixed order, so the two must change together. Holders are nested
 * TCUserProfileHolder objects, which parcel themselves and in turn parcel a TCUserProfileRetailer.
 */
package com.tf1.conso.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * POJO class for profile model
 *
 */
public class TCUserProfile implements Parcelable {
    /**
     * Values for mGender. Because mGender is an int, a profile whose JSON has no "gender" key
     * keeps 0, which matches neither constant.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    /**
     * Log tag for the failure branch of getBirthday.
     */
    private static final String TAG = TCUserProfile.class.getSimpleName();

    @SerializedName("member_token")
    private String mMemberToken;
    @SerializedName("refresh_token")
    private String mRefreshToken;
    @SerializedName("member_id")
    private String mMemberId;
    @SerializedName("uid")
    private String mUid;
    /**
     * Raw text from the server. getCreatedAt parses it on each call, using a year-month-day
     * hours:minutes:seconds pattern read as GMT.
     */
    @SerializedName("createdAt")
    private String mCreatedAt;
    @SerializedName("firstName")
    private String mFirstName;
    @SerializedName("lastName")
    private String mLastName;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("city")
    private String mCity;
    @SerializedName("street")
    private String mStreet;
    @SerializedName("street_bis")
    private String mStreetBis;
    @SerializedName("postcode")
    private String mPostcode;
    @SerializedName("beneficiary")
    private String mBeneficiary;
    @SerializedName("bank_bic")
    private String mBankBic;
    @SerializedName("bank_iban")
    private String mBankIban;
    @SerializedName("paypal_id")
    private String mPaypalId;
    @SerializedName("news_optin")
    private String mNewsOptin;
    @SerializedName("news_optin_partners")
    private String mNewsOptinPartners;
    @SerializedName("gender")
    private int mGender;
    /**
     * Raw text, converted on demand by getBirthday through TCUtils.convertDate with the
     * TCConstants.PROFILE_DATE pattern.
     */
    @SerializedName("birthday")
    private String mBirthday;
    @SerializedName("country")
    private String mCountry;
    /**
     * A separate field from mNewsOptinPartners: the JSON keys differ only by the final s, and each
     * one is read, written and parceled on its own.
     */
    @SerializedName("news_optin_partner")
    private String mNewsOptinPartner;
    @SerializedName("password")
    private String mPassword;
    @SerializedName("newPassword")
    private String mNewPassword;
    @SerializedName("regToken")
    private String mRegToken;

    /**
     * Null until Gson finds a "holders" key or setHolders is called. A profile rebuilt from a
     * Parcel always has a list here, possibly empty.
     */
    @SerializedName("holders")
    private ArrayList<TCUserProfileHolder> mHolders = null;


    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getNewPassword() {
        return mNewPassword;
    }

    public void setNewPassword(String mNewPassword) {
        this.mNewPassword = mNewPassword;
    }

    public String getMemberToken() {
        return mMemberToken;
    }

    public void setMemberToken(String memberToken) {
        this.mMemberToken = memberToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    public String getMemberId() {
        return mMemberId;
    }

    public void setMemberId(String memberId) {
        this.mMemberId = memberId;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    /**
     * Parses mCreatedAt fresh on each call. If the string is null or does not fit the pattern, the
     * exception is swallowed and the current time is returned, so callers cannot tell a real
     * creation time from the fallback.
     */
    public Date getCreatedAt() {
        Date date;
        // A new formatter is made on every call. SimpleDateFormat keeps internal state and is not
        // thread-safe, so a shared instance could not be used safely from several threads.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Reads the stored string as GMT, so the resulting Date instant does not depend on the
        // device's own time zone.
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            date = inputFormat.parse(mCreatedAt);

        } catch (Exception e) {
            date = new Date();
        }

        return date;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        this.mStreet = street;
    }

    public String getStreetBis() {
        return mStreetBis;
    }

    public void setStreetBis(String streetBis) {
        this.mStreetBis = streetBis;
    }

    public String getPostcode() {
        return mPostcode;
    }

    public void setPostcode(String postcode) {
        this.mPostcode = postcode;
    }

    public String getBeneficiary() {
        return mBeneficiary;
    }

    public void setBeneficiary(String beneficiary) {
        this.mBeneficiary = beneficiary;
    }

    public String getBankBic() {
        return mBankBic;
    }

    public void setBankBic(String bankBic) {
        this.mBankBic = bankBic;
    }

    public String getBankIban() {
        return mBankIban;
    }

    public void setBankIban(String bankIban) {
        this.mBankIban = bankIban;
    }

    public String getPaypalId() {
        return mPaypalId;
    }

    public void setPaypalId(String paypalId) {
        this.mPaypalId = paypalId;
    }

    public String getNewsOptin() {
        return mNewsOptin;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    /**
     * Unlike getCreatedAt, this returns null on failure. If convertDate throws, or its result
     * makes the getTime call throw, the exception text is logged under TAG and date keeps its
     * initial null.
     */
    public Date getBirthday() {
        Date date = null;
        try {
            date = TCUtils.convertDate(mBirthday, TCConstants.PROFILE_DATE).getTime();
        } catch (Exception e) {
            TCDebugLog.e(TAG, e.toString());
        }
        return date;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getNewsOptinPartner() {
        return mNewsOptinPartner;
    }

    public void setNewsOptinPartner(String newsOptinPartner) {
        mNewsOptinPartner = newsOptinPartner;
    }

    public void setNewsOptin(String newsOptin) {
        this.mNewsOptin = newsOptin;
    }

    public String getNewsOptinPartners() {
        return mNewsOptinPartners;
    }

    public void setNewsOptinPartners(String newsOptinPartners) {
        this.mNewsOptinPartners = newsOptinPartners;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this profile.
     */
    public ArrayList<TCUserProfileHolder> getHolders () {return mHolders;}

    public void setHolders (ArrayList<TCUserProfileHolder> holders) {mHolders = holders;}

    public String getRegToken() {
        return mRegToken;
    }

    public void setRegToken(String regToken) {
        mRegToken = regToken;
    }
    @Override
    public String toString() {
        return "TCUserProfile{" +
                "mMemberToken='" + mMemberToken + '\'' +
                ", mRefreshToken='" + mRefreshToken + '\'' +
                ", mMemberId='" + mMemberId + '\'' +
                ", mUid='" + mUid + '\'' +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mStreet='" + mStreet + '\'' +
                ", mStreetBis='" + mStreetBis + '\'' +
                ", mPostcode='" + mPostcode + '\'' +
                ", mBeneficiary='" + mBeneficiary + '\'' +
                ", mBankBic='" + mBankBic + '\'' +
                ", mBankIban='" + mBankIban + '\'' +
                ", mPaypalId='" + mPaypalId + '\'' +
                ", mNewsOptin='" + mNewsOptin + '\'' +
                ", mNewsOptinPartners='" + mNewsOptinPartners + '\'' +
                ", mGender=" + mGender +
                ", mBirthday='" + mBirthday + '\'' +
                ", mCountry='" + mCountry + '\'' +
                ", mNewsOptinPartner='" + mNewsOptinPartner + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", mNewPassword='" + mNewPassword + '\'' +
                ", mHolders=" + mHolders +
                ",mRegToken " + mRegToken +
                '}';
    }

    /**
     * Zero means the parceled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that the protected Parcel constructor reads back
     * position by position. Adding, removing or reordering a field here without the same change
     * there would shift every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMemberToken);
        dest.writeString(this.mRefreshToken);
        dest.writeString(this.mMemberId);
        dest.writeString(this.mUid);
        dest.writeString(this.mCreatedAt);
        dest.writeString(this.mFirstName);
        dest.writeString(this.mLastName);
        dest.writeString(this.mEmail);
        dest.writeString(this.mCity);
        dest.writeString(this.mStreet);
        dest.writeString(this.mStreetBis);
        dest.writeString(this.mPostcode);
        dest.writeString(this.mBeneficiary);
        dest.writeString(this.mBankBic);
        dest.writeString(this.mBankIban);
        dest.writeString(this.mPaypalId);
        dest.writeString(this.mNewsOptin);
        dest.writeString(this.mNewsOptinPartners);
        // The only int in the sequence. The reader must call readInt at exactly this position.
        dest.writeInt(this.mGender);
        dest.writeString(this.mBirthday);
        dest.writeString(this.mCountry);
        dest.writeString(this.mNewsOptinPartner);
        dest.writeString(this.mPassword);
        dest.writeString(this.mNewPassword);
        // Each element is a TCUserProfileHolder, which is Parcelable, so writeList stores every
        // holder through that holder's own writeToParcel.
        dest.writeList(this.mHolders);
        dest.writeString(this.mRegToken);
    }

    /**
     * No-argument constructor, which Gson can use, so the field initializers run before JSON
     * values are applied.
     */
    public TCUserProfile() {
    }

    /**
     * Restores the fields in the same order writeToParcel wrote them.
     */
    protected TCUserProfile(Parcel in) {
        this.mMemberToken = in.readString();
        this.mRefreshToken = in.readString();
        this.mMemberId = in.readString();
        this.mUid = in.readString();
        this.mCreatedAt = in.readString();
        this.mFirstName = in.readString();
        this.mLastName = in.readString();
        this.mEmail = in.readString();
        this.mCity = in.readString();
        this.mStreet = in.readString();
        this.mStreetBis = in.readString();
        this.mPostcode = in.readString();
        this.mBeneficiary = in.readString();
        this.mBankBic = in.readString();
        this.mBankIban = in.readString();
        this.mPaypalId = in.readString();
        this.mNewsOptin = in.readString();
        this.mNewsOptinPartners = in.readString();
        this.mGender = in.readInt();
        this.mBirthday = in.readString();
        this.mCountry = in.readString();
        this.mNewsOptinPartner = in.readString();
        this.mPassword = in.readString();
        this.mNewPassword = in.readString();
        // Always makes a fresh list before reading, so a profile that was parceled with a null
        // mHolders comes back with a non-null list.
        this.mHolders = new ArrayList<TCUserProfileHolder>();
        // The holder class's loader lets readList find TCUserProfileHolder when it rebuilds each
        // element.
        in.readList(this.mHolders, TCUserProfileHolder.class.getClassLoader());
        this.mRegToken = in.readString();
    }

    /**
     * Android's Parcelable mechanism looks up this static field by name to rebuild profiles and to
     * allocate arrays of them.
     */
    public static final Creator<TCUserProfile> CREATOR = new Creator<TCUserProfile>() {
        @Override
        public TCUserProfile createFromParcel(Parcel source) {
            return new TCUserProfile(source);
        }

        @Override
        public TCUserProfile[] newArray(int size) {
            return new TCUserProfile[size];
        }
    };
}
