package com.dorbevex.android.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @hide
 */
public final class NetworkUtils {

    /**
     * Stores the string value for "Wifi"
     */
    private static final String NETWORK_WIFI = "Wifi";

    /**
     * Stores the string value for "WWAN"
     */
    private static final String NETWORK_WWAN = "WWAN";

    /**
     * Stores the string value for "none"
     */
    public static final String NETWORK_NO = "none";

    /**
     * Hidden default Constructor
     */
    private NetworkUtils() {
    }

    /**
     * Check if en active network is available
     *
     * @param context
     * @return true if a  network is available
     */
    public static boolean isActiveNetworkAvailable(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        return isActiveNetworkAvailable(activeNetwork);
    }

    /**
     * Check if en active network is available
     *
     * @return true if a  network is available
     */
    private static boolean isActiveNetworkAvailable(NetworkInfo activeNetwork) {
        // A null info means there is either no active network or no connectivity service.
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Get the connectivity service NetworkingInfo
     *
     * @param applicationContext Application context
     * @return NetworkInfo
     */
    private static NetworkInfo getActiveNetwork(Context applicationContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        // getSystemService may return null, and that is treated as no network.
        if (connectivityManager != null) {
            return connectivityManager.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * Get the network type
     *
     * @param context Application context
     * @return The Network Type
     */
    public static String getNetworkType(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        String networkType;
        // "none" covers both no active network and a network that reports itself unavailable.
        if (!isActiveNetworkAvailable(activeNetwork)) {
            networkType = NETWORK_NO;
        } else {
            // Ethernet is reported as "Wifi". Every other connection type is reported as "WWAN".
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    networkType = NETWORK_WIFI;
                    break;
                default:
                    networkType = NETWORK_WWAN;
                    break;
            }
        }
        return networkType;
    }
}
