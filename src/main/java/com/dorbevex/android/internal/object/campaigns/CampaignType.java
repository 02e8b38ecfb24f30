package com.dorbevex.android.internal.object.campaigns;

/**
 * The kinds of campaign, by the type name the server gives.
 */
public enum CampaignType {
    /** An HTML template shown as a banner, embedded, popup or full screen. */
    TEMPLATE("faiatemplate"),
    /** A native dialog with text and buttons. */
    CLASSIC("faiaclassic"),
    /** A local notification. */
    NOTIFICATION("fanotification");

    private final String value;

    CampaignType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    static CampaignType fromValue(String value) {
        for (CampaignType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
