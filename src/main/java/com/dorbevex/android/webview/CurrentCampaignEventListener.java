/*
 * Single-method callback; implementers react in onClose when told of a close.
 */
package com.dorbevex.android.webview;

public interface CurrentCampaignEventListener {
    void onClose();
}
