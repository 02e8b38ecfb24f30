/*
 * Supplies the Adjust event tokens and the key/value pair that identifies the member in Adjust
 * tracking. The value is read from the application preferences on each call, so it always matches
 * the member id stored at that moment.
 */
package com.tf1.conso.global;

import com.tf1.conso.TCApplication;

public class TCAdjust {

    /********************************************************************************************************
     ADJUST EVENTS
     ********************************************************************************************************/

    public static final String ADJUST_REGISTER = "q59c88";
    public static final String ADJUST_CATALINA_OFFER_CLIP =  "smuj6j";
    public static final String ADJUST_SHOPPING_COUPON_CREATED = "jqh8o7";

    /********************************************************************************************************
     CLASS VARIABLES
     ********************************************************************************************************/

    private static final String DEFAULT_KEY = "member_id";
    /**
     * Sent in place of a real id when preferences hold none, so getAdjustValue never returns null.
     */
    private static final String DEFAULT_VALUE = "0";

    /********************************************************************************************************
     MEMBER
     ********************************************************************************************************/

    public static String getAdjustKey() {
        return DEFAULT_KEY;
    }

    public static String getAdjustValue() {
        // getMemberId is called twice, the first time only to test for null; when it is null the
        // string "0" is returned.
        return (TCApplication.getInstance().getPreferences().getMemberId() != null) ? TCApplication.getInstance().getPreferences().getMemberId() : DEFAULT_VALUE;
    }
}
