/*
 * Reacts to connectivity broadcasts by asking RequestService to send pending data whenever an
 * active network is present; broadcasts that arrive with no active network do nothing.
 */
package com.dorbevex.android.internal.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbevex.android.internal.network.NetworkUtils;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.utils.Ln;

/**
 * Told of connectivity changes: when a network is there, what waits is sent.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked on each broadcast, because a connectivity change can also mean a network was
        // lost.
        if (NetworkUtils.isActiveNetworkAvailable(context)) {
            Ln.d(TAG, "Network " + NetworkUtils.getNetworkType(context) + " available, sending pending data");
            RequestService.pendingAddedIntent(true);
        }
    }
}
