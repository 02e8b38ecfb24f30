/*
 * Stand-in for the Gigya Socialize SDK (com.gigya.socialize), a sign-in service that is not
 * rebuilt here and that no registry serves. GSAPI keeps the accounts made through
 * GSPluginFragment's forms on this machine (the app's shared preferences "gigya_accounts"), with
 * the signed-in account, and answers accounts.getAccountInfo, accounts.setAccountInfo (dotted
 * keys such as "tf1Conso.catalina.memberId" set nested values) and accounts.logout from them, on
 * the main looper. An account's info is shaped as the service gives it: UID, UIDSignature,
 * signatureTimestamp, created, profile and data.
 */
package com.gigya.socialize.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GSAPI {

    static final int OK = 0;
    static final int MISSING_FIELDS = 400009;
    static final int EMAIL_EXISTS = 400003;
    static final int UNKNOWN_USER = 403005;
    static final int INVALID_LOGIN = 403042;
    static final int NO_SUCH_EMAIL = 403047;
    static final int UNSUPPORTED_METHOD = 400096;

    private static final String ACCOUNTS = "accounts";
    private static final String SESSION = "session";
    private static final String PASSWORD = "password";
    private static final String PROFILE = "profile";
    private static final String DATA = "data";

    private static GSAPI sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences mStore;
    private String mApiKey = "";
    private GSSocializeEventListener mSocializeEventListener;

    public static synchronized GSAPI getInstance() {
        if (sInstance == null) {
            sInstance = new GSAPI();
        }
        return sInstance;
    }

    /**
     * The domain is ignored in this stub, whereas the SDK sends its requests to the data center
     * that this argument names.
     */
    public void initialize(Context context, String apiKey, String domain) {
        mStore = context.getApplicationContext().getSharedPreferences("gigya_accounts", Context.MODE_PRIVATE);
        mApiKey = apiKey;
    }

    public void setSocializeEventListener(GSSocializeEventListener listener) {
        mSocializeEventListener = listener;
    }

    public void sendRequest(final String method, GSObject params, final GSResponseListener listener, final Object context) {
        final GSObject answer = answer(method, read(params));
        final int errorCode = errorCode(answer);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGSResponse(method, new GSResponse(errorCode, message(errorCode), answer), context);
                }
                if (errorCode == OK && "accounts.logout".equals(method) && mSocializeEventListener != null) {
                    mSocializeEventListener.onLogout(context);
                }
            }
        });
    }

    private GSObject answer(String method, JSONObject params) {
        try {
            switch (method) {
                case "accounts.logout":
                    mStore.edit().remove(SESSION).apply();
                    return result(OK, null);
                case "accounts.getAccountInfo":
                case "accounts.setAccountInfo":
                    JSONObject accounts = accounts();
                    String uid = params.optString("UID", session());
                    JSONObject account = accounts.optJSONObject(uid);
                    if (account == null) {
                        return result(UNKNOWN_USER, null);
                    }
                    if ("accounts.setAccountInfo".equals(method)) {
                        merge(account.getJSONObject(PROFILE), params.optJSONObject(PROFILE));
                        merge(account.getJSONObject(DATA), params.optJSONObject(DATA));
                        save(accounts);
                    }
                    return result(OK, account);
                default:
                    // Only the three accounts methods above get an answer in this stub; every
                    // other method gets this error, while the service itself answers the rest of
                    // its API.
                    return result(UNSUPPORTED_METHOD, null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The forms of GSPluginFragment. Each returns the response that the form's afterSubmit event
    // carries.

    GSObject login(String email, String password) {
        JSONObject account = findByEmail(email);
        if (account == null || !TextUtils.equals(account.optString(PASSWORD, null), password)) {
            return result(INVALID_LOGIN, null);
        }
        return signIn(account, "site");
    }

    GSObject register(String email, String password, JSONObject profile) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return result(MISSING_FIELDS, null);
        }
        if (findByEmail(email) != null) {
            return result(EMAIL_EXISTS, null);
        }
        return signIn(create(email, password, profile), "site");
    }

    /** A social sign-in: the account of that e-mail, made on the first sign-in. */
    GSObject socialLogin(String provider, String email, JSONObject profile) {
        if (TextUtils.isEmpty(email)) {
            return result(MISSING_FIELDS, null);
        }
        JSONObject account = findByEmail(email);
        return signIn(account != null ? account : create(email, null, profile), provider);
    }

    GSObject resetPassword(String email) {
        return result(findByEmail(email) != null ? OK : NO_SUCH_EMAIL, null);
    }

    GSObject updateProfile(JSONObject profile) {
        JSONObject accounts = accounts();
        JSONObject account = accounts.optJSONObject(session());
        if (account == null) {
            return result(UNKNOWN_USER, null);
        }
        try {
            merge(account.getJSONObject(PROFILE), profile);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        save(accounts);
        return result(OK, account);
    }

    GSObject changePassword(String password, String newPassword) {
        JSONObject accounts = accounts();
        JSONObject account = accounts.optJSONObject(session());
        if (account == null) {
            return result(UNKNOWN_USER, null);
        }
        if (!TextUtils.equals(account.optString(PASSWORD, null), password)) {
            return result(INVALID_LOGIN, null);
        }
        if (TextUtils.isEmpty(newPassword)) {
            return result(MISSING_FIELDS, null);
        }
        put(account, PASSWORD, newPassword);
        save(accounts);
        return result(OK, account);
    }

    /** The signed-in account's profile, or an empty one. */
    JSONObject sessionProfile() {
        JSONObject account = accounts().optJSONObject(session());
        return account != null ? account.optJSONObject(PROFILE) : new JSONObject();
    }

    private GSObject signIn(JSONObject account, String provider) {
        String uid = account.optString("UID");
        mStore.edit().putString(SESSION, uid).apply();
        GSObject user = result(OK, account);
        if (mSocializeEventListener != null) {
            mSocializeEventListener.onLogin(provider, user, null);
        }
        return user;
    }

    private JSONObject create(String email, String password, JSONObject profile) {
        JSONObject accounts = accounts();
        JSONObject account = new JSONObject();
        String uid = UUID.randomUUID().toString().replace("-", "");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject fullProfile = profile != null ? profile : new JSONObject();
        put(fullProfile, "email", email);
        put(account, "UID", uid);
        put(account, "created", iso.format(new Date()));
        put(account, PASSWORD, password);
        put(account, PROFILE, fullProfile);
        put(account, DATA, new JSONObject());
        put(accounts, uid, account);
        save(accounts);
        return account;
    }

    private JSONObject findByEmail(String email) {
        JSONObject accounts = accounts();
        Iterator<String> uids = accounts.keys();
        while (uids.hasNext()) {
            JSONObject account = accounts.optJSONObject(uids.next());
            if (!TextUtils.isEmpty(email) && email.equalsIgnoreCase(account.optJSONObject(PROFILE).optString("email"))) {
                return account;
            }
        }
        return null;
    }

    /** The response: its error code and message, and the account's info without its password. */
    private GSObject result(int errorCode, JSONObject account) {
        JSONObject answer = new JSONObject();
        try {
            if (account != null) {
                answer = new JSONObject(account.toString());
                answer.remove(PASSWORD);
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                answer.put("signatureTimestamp", timestamp);
                answer.put("UIDSignature", sign(timestamp + "_" + answer.getString("UID")));
            }
            answer.put("errorCode", errorCode);
            answer.put("errorMessage", message(errorCode));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GSObject(answer);
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // Gigya signs timestamp_UID with HMAC-SHA1 under the site's Base64-decoded secret key,
            // but this stub keys the MAC with the UTF-8 bytes of the API key, so this UIDSignature
            // won't match one checked against that secret.
            mac.init(new SecretKeySpec(mApiKey.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int errorCode(GSObject answer) {
        return read(answer).optInt("errorCode");
    }

    static String message(int errorCode) {
        switch (errorCode) {
            case OK:
                return "OK";
            case MISSING_FIELDS:
                return "Veuillez remplir les champs obligatoires.";
            case EMAIL_EXISTS:
                return "Cette adresse e-mail est déjà utilisée.";
            case INVALID_LOGIN:
                return "Identifiant ou mot de passe incorrect.";
            case NO_SUCH_EMAIL:
                return "Aucun compte n'existe pour cette adresse e-mail.";
            case UNKNOWN_USER:
                return "Utilisateur inconnu.";
            default:
                return "Méthode non prise en charge.";
        }
    }

    /** Sets each value of changes into target; a dotted key sets a value nested that deep. */
    private static void merge(JSONObject target, JSONObject changes) throws JSONException {
        if (changes == null) {
            return;
        }
        Iterator<String> keys = changes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String[] path = key.split("\\.");
            JSONObject node = target;
            for (int i = 0; i < path.length - 1; i++) {
                JSONObject child = node.optJSONObject(path[i]);
                if (child == null) {
                    child = new JSONObject();
                    node.put(path[i], child);
                }
                node = child;
            }
            node.put(path[path.length - 1], changes.get(key));
        }
    }

    private static JSONObject read(GSObject object) {
        try {
            return new JSONObject(object.toJsonString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String session() {
        return mStore.getString(SESSION, "");
    }

    private JSONObject accounts() {
        try {
            return new JSONObject(mStore.getString(ACCOUNTS, "{}"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save(JSONObject accounts) {
        mStore.edit().putString(ACCOUNTS, accounts.toString()).apply();
    }
}
