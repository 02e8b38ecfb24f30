/*
 * Stand-in for the Gigya Socialize SDK (com.gigya.socialize), a sign-in service that is not
 * rebuilt here and that no registry serves. Told of a plugin fragment's load, errors and form events.
 */
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSPluginFragment;

public interface GSPluginListener {
    void onLoad(GSPluginFragment plugin, GSObject eventData);

    void onError(GSPluginFragment plugin, GSObject eventData);

    void onEvent(GSPluginFragment plugin, GSObject eventData);
}
