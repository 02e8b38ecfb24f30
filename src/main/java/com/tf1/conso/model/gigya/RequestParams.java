/*
 * Gson model of a flat set of request parameters, each field mapped by @SerializedName to its JSON
 * key and read or written through a plain get/set pair. Every field is a boxed or reference type,
 * so any key missing from the JSON leaves null rather than a default such as false or 0. No method
 * checks or combines values, so callers must handle nulls themselves.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestParams {

    @SerializedName("connectWithoutLoginBehavior")
    @Expose
    private String connectWithoutLoginBehavior;
    /**
     * The getter is getIsChild because the field name is used as it stands; Gson maps by the
     * annotation, not by the accessor names.
     */
    @SerializedName("isChild")
    @Expose
    private Boolean isChild;
    @SerializedName("screenSet")
    @Expose
    private String screenSet;
    @SerializedName("loginID")
    @Expose
    private String loginID;
    @SerializedName("dontHandleScreenSet")
    @Expose
    private Boolean dontHandleScreenSet;
    @SerializedName("containerID")
    @Expose
    private String containerID;
    /**
     * Held as one String rather than a list; nothing here splits it.
     */
    @SerializedName("disabledProviders")
    @Expose
    private String disabledProviders;
    @SerializedName("source")
    @Expose
    private String source;
    /**
     * Starts null rather than empty, so a caller reading it must check for null when the JSON had
     * no pluginsStack key.
     */
    @SerializedName("pluginsStack")
    @Expose
    private List<PluginsStack> pluginsStack = null;
    @SerializedName("lastSource")
    @Expose
    private String lastSource;
    /**
     * The JSON key has a leading underscore that the field name drops; the annotation keeps the
     * mapping to "_reportedLoad".
     */
    @SerializedName("_reportedLoad")
    @Expose
    private Boolean reportedLoad;
    /**
     * Element type is Object, so Gson fills it with its default types, such as maps for objects
     * and doubles for numbers.
     */
    @SerializedName("onDisposed")
    @Expose
    private List<Object> onDisposed = null;
    @SerializedName("regSource")
    @Expose
    private String regSource;
    @SerializedName("apiDomain")
    @Expose
    private String apiDomain;
    @SerializedName("deviceType")
    @Expose
    private String deviceType;
    @SerializedName("lang")
    @Expose
    private String lang;
    /**
     * Both expiration fields are Integer rather than int, so an absent key stays null; nothing
     * here fixes their unit or range.
     */
    @SerializedName("sessionExpiration")
    @Expose
    private Integer sessionExpiration;
    @SerializedName("rememberSessionExpiration")
    @Expose
    private Integer rememberSessionExpiration;
    /**
     * Nested object mapped to Profile_; Gson fills it field by field from the "profile" JSON
     * object.
     */
    @SerializedName("profile")
    @Expose
    private Profile_ profile;
    @SerializedName("loginMode")
    @Expose
    private String loginMode;
    /**
     * The JSON key "APIKey" maps to a field spelled aPIKey, with accessors getAPIKey and
     * setAPIKey; renaming the field keeps the mapping as long as the annotation stays.
     */
    @SerializedName("APIKey")
    @Expose
    private String aPIKey;
    @SerializedName("remember")
    @Expose
    private Boolean remember;

    @SerializedName("include")
    @Expose
    private String include;

    /**
     * Accessors follow a different order than the fields; each pair only reads or replaces its one
     * field.
     */
    public String getConnectWithoutLoginBehavior() {
        return connectWithoutLoginBehavior;
    }

    public void setConnectWithoutLoginBehavior(String connectWithoutLoginBehavior) {
        this.connectWithoutLoginBehavior = connectWithoutLoginBehavior;
    }

    public Integer getSessionExpiration() {
        return sessionExpiration;
    }

    public void setSessionExpiration(Integer sessionExpiration) {
        this.sessionExpiration = sessionExpiration;
    }

    public Integer getRememberSessionExpiration() {
        return rememberSessionExpiration;
    }

    public void setRememberSessionExpiration(Integer rememberSessionExpiration) {
        this.rememberSessionExpiration = rememberSessionExpiration;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public void setApiDomain(String apiDomain) {
        this.apiDomain = apiDomain;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getAPIKey() {
        return aPIKey;
    }

    public void setAPIKey(String aPIKey) {
        this.aPIKey = aPIKey;
    }

    public String getScreenSet() {
        return screenSet;
    }

    public void setScreenSet(String screenSet) {
        this.screenSet = screenSet;
    }

    public String getContainerID() {
        return containerID;
    }

    public void setContainerID(String containerID) {
        this.containerID = containerID;
    }

    public String getDisabledProviders() {
        return disabledProviders;
    }

    public void setDisabledProviders(String disabledProviders) {
        this.disabledProviders = disabledProviders;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<PluginsStack> getPluginsStack() {
        return pluginsStack;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through
     * getPluginsStack.
     */
    public void setPluginsStack(List<PluginsStack> pluginsStack) {
        this.pluginsStack = pluginsStack;
    }

    public String getLastSource() {
        return lastSource;
    }

    public void setLastSource(String lastSource) {
        this.lastSource = lastSource;
    }

    public Boolean getReportedLoad() {
        return reportedLoad;
    }

    public void setReportedLoad(Boolean reportedLoad) {
        this.reportedLoad = reportedLoad;
    }

    public List<Object> getOnDisposed() {
        return onDisposed;
    }

    public void setOnDisposed(List<Object> onDisposed) {
        this.onDisposed = onDisposed;
    }

    public Boolean getIsChild() {
        return isChild;
    }

    public void setIsChild(Boolean isChild) {
        this.isChild = isChild;
    }

    public String getRegSource() {
        return regSource;
    }

    public void setRegSource(String regSource) {
        this.regSource = regSource;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public Profile_ getProfile() {
        return profile;
    }

    public void setProfile(Profile_ profile) {
        this.profile = profile;
    }

    public Boolean getDontHandleScreenSet() {
        return dontHandleScreenSet;
    }

    public void setDontHandleScreenSet(Boolean dontHandleScreenSet) {
        this.dontHandleScreenSet = dontHandleScreenSet;
    }

    public Boolean getRemember() {
        return remember;
    }

    public void setRemember(Boolean remember) {
        this.remember = remember;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * Returns the raw "include" string as received; nothing here splits or checks it.
     */
    public String getInclude() {
        return include;
    }

    public void setInclude(String include) {
        this.include = include;
    }

}
