/*
 * Stateless static helpers; the only thing they change outside their arguments is the tickets
 * folder under the app cache, which they create or delete. Several swallow failures: the digests
 * and the asset loading log through TCDebugLog and return null, so callers must handle null. Price
 * formatting and date parsing use Locale.FRANCE, so prices get a comma separator and date patterns
 * expect French month and day names.
 */
package com.tf1.conso.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tf1.conso.TCApplication;
import com.tf1.conso.model.TCBrand;
import com.tf1.conso.model.TCXitiCategory;
import com.tf1.conso.model.basket.TCCatalinaBasket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the app.
 */
public class TCUtils {

    /**
     * Log tag used when a digest or an asset load fails.
     */
    private static final String TAG = TCUtils.class.getSimpleName();
    /**
     * Subfolder of the app cache dir shared by getTicketsCacheDirectory and
     * deleteTicketsCacheDirectory.
     */
    private static final String TICKETS_DIRECTORY = "tickets";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both end in false.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Example: 16 dp at density 2.0 gives 32 px; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * "1,50€"; with trimZeroDecimals a whole amount loses its decimals: "2€".
     */
    public static String formatPrice(double value, String unit, boolean trimZeroDecimals) {
        String price = String.format(Locale.FRANCE, "%.2f", value);
        // Only an exact ",00" suffix is trimmed, so "2,50" stays; a value that rounds to a whole
        // amount, e.g. 1.999 formatted as "2,00", is trimmed as well.
        if (trimZeroDecimals && price.endsWith(",00")) {
            price = price.substring(0, price.length() - 3);
        }
        return price + unit;
    }

    public static String normalizeString(String text) {
        return TCXitiTrack.normalize(text);
    }

    /**
     * The basket entries a receipt can still be sent for: activated offers and those waiting for
     * their receipt. Those pending validation are left out.
     */
    public static ArrayList<TCCatalinaBasket> checkStatusValidation(ArrayList<TCCatalinaBasket> baskets) {
        ArrayList<TCCatalinaBasket> refundable = new ArrayList<>();
        // A null list throws NullPointerException; the input is not modified, and a new, possibly
        // empty, list is returned.
        for (TCCatalinaBasket basket : baskets) {
            if (basket.getStatus() == TCConstants.CATALINA_BASKET_ACTIVATED
                    || basket.getStatus() == TCConstants.CATALINA_BASKET_PENDING_SUBMISSION) {
                refundable.add(basket);
            }
        }
        return refundable;
    }

    public static String sha256(String text) {
        return digest("SHA-256", text);
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    /**
     * Returns lowercase hex, two characters per byte, so SHA-256 yields 64 characters and MD5 32;
     * a null input gives null rather than an exception.
     */
    private static String digest(String algorithm, String text) {
        if (text == null) {
            return null;
        }
        try {
            // UTF-8 is named explicitly so the hash does not depend on the device's default
            // charset.
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x formats the byte as unsigned and pads it to two digits, e.g. byte -1 gives
                // "ff" and byte 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            TCDebugLog.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Whole days from one date to the other, negative when the second is earlier.
     */
    public static long daysBetween(Date from, Date to) {
        // toDays truncates toward zero: 36 hours gives 1, −36 hours gives −1, and a 23-hour span
        // across a daylight-saving change gives 0.
        return TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
    }

    public static String capitalizeFirstLetter(String text) {
        // Null or empty input comes back as is; otherwise case is changed with the default locale,
        // e.g. "hELLO" becomes "Hello".
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    public static String capitalize(String text) {
        // Unlike capitalizeFirstLetter, the remaining characters are left as they are, e.g.
        // "hELLO" becomes "HELLO".
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static ArrayList<TCBrand> loadBrandsFromAsset(String fileName) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds TCBrand
        // objects rather than maps.
        return loadFromAsset(fileName, new TypeToken<ArrayList<TCBrand>>() {
        }.getType());
    }

    public static ArrayList<TCXitiCategory> loadXitiCategoriesFromAsset(String fileName) {
        return loadFromAsset(fileName, new TypeToken<ArrayList<TCXitiCategory>>() {
        }.getType());
    }

    /**
     * Any failure, such as a missing asset or malformed JSON, is logged and gives null;
     * try-with-resources closes the reader on every path.
     */
    private static <T> T loadFromAsset(String fileName, Type type) {
        try (Reader reader = new InputStreamReader(TCApplication.getInstance().getAssets().open(fileName), "UTF-8")) {
            return new Gson().fromJson(reader, type);
        } catch (Exception e) {
            TCDebugLog.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * The average colour of the bitmap.
     */
    public static int getDominantColor(Bitmap bitmap) {
        Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        int color = pixel.getPixel(0, 0);
        // createScaledBitmap can return the input itself when it is already 1×1, so only a new
        // bitmap is recycled and the caller's bitmap stays usable.
        if (pixel != bitmap) {
            pixel.recycle();
        }
        return color;
    }

    /**
     * The bitmap as a base64 JPEG, as receipts send their snapshots.
     */
    public static String convertBitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality 90 of 100; NO_WRAP keeps the base64 output on one line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    public static boolean isValidEmail(String email) {
        // Null and empty are rejected before the platform email pattern is applied.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static File getTicketsCacheDirectory(Context context) {
        File directory = new File(context.getCacheDir(), TICKETS_DIRECTORY);
        // The result of mkdirs is ignored; it is false when the folder already exists, and the
        // File is returned either way.
        directory.mkdirs();
        return directory;
    }

    public static void deleteTicketsCacheDirectory(Context context) {
        deleteDir(new File(context.getCacheDir(), TICKETS_DIRECTORY));
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file, which ends the recursion; only the root's delete result is returned.
     */
    public static boolean deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return file.delete();
    }

    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing,
     * and parse(String) may stop before the end of the text; text that does not match the start of
     * the pattern throws ParseException. Both the parse and the Calendar use the default time
     * zone.
     */
    public static Calendar convertDate(String value, String pattern) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(pattern, Locale.FRANCE).parse(value));
        return calendar;
    }
}
