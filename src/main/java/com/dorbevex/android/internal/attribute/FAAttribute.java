/*
 * Holds one user attribute row: who it belongs to, its key, value and type, the action and the
 * time it was added. DorbeVex.UserAttributes fills one in and saves it to the database for upload.
 */
package com.dorbevex.android.internal.attribute;

/**
 * A user attribute waiting to be uploaded.
 */
public class FAAttribute {

    /**
     * DorbeVex's setters use STRING and DATE; DATE values arrive as "yyyy-MM-dd" text.
     */
    public enum Type {
        STRING, DATE, SET
    }

    /**
     * The user id, or the device id when no user id is set, as customerIdType tells.
     */
    private String customerId;
    private String customerIdType;
    private String attributeKey;
    private String attributeValue;
    private Type attributeType;
    private String actionType;
    /**
     * Left at 0 unless setAddedTime is called; the save path in DorbeVex does not call it.
     */
    private long addedTime;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerIdType() {
        return customerIdType;
    }

    public void setCustomerIdType(String customerIdType) {
        this.customerIdType = customerIdType;
    }

    public String getAttributeKey() {
        return attributeKey;
    }

    public void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    /**
     * Returns the stored string, typed as Object.
     */
    public Object getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public Type getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(String attributeType) {
        // Takes an enum name, as DorbeVex passes type.name(): "DATE" gives Type.DATE, any other
        // text makes valueOf throw IllegalArgumentException, and null throws NullPointerException.
        this.attributeType = Type.valueOf(attributeType);
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    /**
     * A set holds several values under one key; any other attribute has one value, which a new one replaces.
     */
    public boolean isSet() {
        return attributeType == Type.SET;
    }

    @Override
    public String toString() {
        return "FAAttribute{" + attributeKey + "=" + attributeValue + ", " + attributeType + ", " + actionType + ", customer "
            + customerId + "}";
    }
}
