/*
 * Builds request bodies and query strings from caller arguments and Configuration values, sends
 * them through RequestSender, and reads the "success" flag and "result" object of the JSON reply.
 * Each public request method makes its own RequestSender, sets its URL, content and, where needed,
 * the method or headers, then calls sendRequest; device registration uses handleRequest and in-app
 * download uses requestInAppContent. A missing reply or unreadable JSON turns into null, false or
 * an empty list, which callers must check. The string from getJsonConfiguration is the form
 * getSessionId parses as its configuration argument.
 */
package com.dorbevex.android.internal.network;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.UrlManager;
import com.dorbevex.android.internal.attribute.FAAttribute;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.InAppCampaign;
import com.dorbevex.android.internal.utils.DateUtils;
import com.dorbevex.android.internal.utils.Ln;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public class RequestManager {
    /**
     * The tag uses the DorbeVex class name, so these logs share the SDK tag.
     */
    private static final String TAG = DorbeVex.class.getSimpleName();


    /**
     * Get a JSonObject of the configuration
     *
     * @return JSonObject formatted configuration
     */
    public static String getJsonConfiguration() {
        // If a put throws, the fields added before it stay in the object and that partial object
        // is still returned as a string.
        JSONObject sessionData = new JSONObject();
        try {
            sessionData.put("deviceId", Configuration.getDeviceId());
            sessionData.put("deviceType", Configuration.getDeviceType());
            sessionData.put("deviceModel", Configuration.getDeviceModel());
            sessionData.put("OS", Configuration.getOs());
            sessionData.put("lang", Configuration.getLang());
            sessionData.put("MCC", Configuration.getMcc());
            sessionData.put("MNC", Configuration.getMnc());
            sessionData.put("jailbroken", Configuration.isJailbroken());
            sessionData.put("bundleId", Configuration.getBundleId());
            sessionData.put("buildNumber", Configuration.getBuildNumber());
            sessionData.put("bundleVersion", Configuration.getBundleVersionName());
            sessionData.put("interfaceIdiom", Configuration.getInterfaceIdiom());
            sessionData.put("sessionTimeout", Configuration.getSessionTimeout());
            sessionData.put("sdkVersion", Configuration.getSdkVersion());
            sessionData.put("sdkPlatform", Configuration.getSdkPlatform());
            sessionData.put("timezone", Configuration.getTimezone());
        } catch (JSONException e) {
            Ln.e(TAG, "cannot format configuration JSon");
        }
        // getSessionId parses this string back into a JSONObject for its sessionData field.
        return sessionData.toString();
    }

    /**
     * Send a request for getting the Subdomain associated to FAID
     *
     * @param faid   the follow analytics Id
     * @param domain the follow analytics domain
     * @return the Subdomain if the request succeeded otherwise null
     */
    public String getUrlSubdomain(String faid, URL domain) {
        // The retry count comes from Configuration, so callers of the public overload cannot
        // change it.
        return getUrlSubdomain(faid, domain, Configuration.getRequestRetryCount());
    }

    private String getUrlSubdomain(String faid, URL domain, int count) {
        String subDomain = null;
        if (faid != null) {
            // Every request in this class passes the application's debug flag to its
            // RequestSender.
            RequestSender request = new RequestSender(Configuration.isApplicationInDebug());
            request.setRequestTryCount(count);
            request.setUrl(domain);
            // The body is the plain text "FAID=<faid>", not JSON; faid "abc" gives "FAID=abc".
            String content = buildSubdomainContent(faid);
            request.setContent(content);
            JSONObject response = request.sendRequest();
            if (response != null) {
                try {
                    // The expected reply is {"success":true,"result":{"service_domain":...}}; a
                    // missing key throws JSONException, which is logged, and null is returned.
                    boolean success = response.getBoolean("success");
                    if (success) {
                        subDomain = response.getJSONObject("result").getString("service_domain");
                    }
                } catch (JSONException e) {
                    Ln.e(TAG, "Cannot read JSON for Subdomain request", e);
                }
            }
        }
        // Null means faid was null, no reply came, success was false, or the reply could not be
        // read.
        return subDomain;
    }


    /**
     * Send a request for getting the session Id
     *
     * @param faid          the follow analytics Id
     * @param url           the follow analytics domain
     * @param configuration json representing the current application configuration
     * @return the session Id if the request succeeded otherwise null
     */
    public String getSessionId(String faid, URL url, String configuration) {
        String idSession = null;
        if (faid != null && url != null) {
            RequestSender request = new RequestSender(Configuration.isApplicationInDebug());
            request.setUrl(url);
            JSONObject content = new JSONObject();
            try {
                // configuration must be JSON object text; otherwise the method logs and returns
                // null without sending anything.
                JSONObject sessionData = new JSONObject(configuration);
                content.put("sessionData", sessionData);
            } catch (JSONException e) {
                Ln.e(TAG, "Cannot write JSON sessionData");
                return idSession;
            }
            try {
                content.put("FAID", faid);
            } catch (JSONException e) {
                Ln.e(TAG, "Cannot write JSON for Subdomain request", e);
                return idSession;
            }
            // The sent body has the form {"sessionData":{...},"FAID":faid}.
            request.setContent(content.toString());

            JSONObject response = request.sendRequest();
            if (response != null) {
                try {
                    boolean success = response.getBoolean("success");
                    if (success) {
                        idSession = response.getJSONObject("result").getString("sessionId");
                    }
                } catch (JSONException e) {
                    Ln.e(TAG, "Cannot read JSON for SessionId request", e);
                }
            }
        } else {
            // Both values are logged because either one being null skips the request.
            Ln.e(TAG, "null attribute faid:" + faid + " domain:" + url);
        }
        return idSession;
    }

    /**
     * Upload user attributes to server
     *
     * @param faid          the follow analytics ID
     * @param sort          the subdomain
     * @param uploadUrl     the upload url
     * @param userAttribues the user attributes to send
     * @param sdkVersion    current Sdk Version
     * @return true if the request was successful
     */
    public boolean upload(String faid, String sort, URL uploadUrl, List<FAAttribute> userAttribues, String sdkVersion) {
        boolean success = false;

        // A null or empty list counts as success and no request is made.
        if (userAttribues == null || userAttribues.size() == 0) {
            Ln.d(TAG, "No attributes to upload, skipping");
            success = true;
        } else {
            // This check only logs; the request is still built and sent.
            if (faid == null || sort == null) {
                Ln.e(TAG, "faid or sort cannot be null");
            }
            RequestSender request = new RequestSender(Configuration.isApplicationInDebug());

            request.setUrl(uploadUrl);
            request.addProperty("Content-Type", "application/json");
            JSONObject content = new JSONObject();

            JSONArray attributesJsonArray = JsonUtils.toJson(userAttribues);

            try {
                content.put("sor", sort);
                content.put("sdk_version", sdkVersion);
                content.put("api_key", faid);
                content.put("package_name", Configuration.getBundleId());
                content.put("sdk", Configuration.getSdkPlatform());
                // This second put under "sdk_version" replaces the value from the sdkVersion
                // argument, so the body carries Configuration.getSdkVersion().
                content.put("sdk_version", Configuration.getSdkVersion());
                content.put("device_id", Configuration.getDeviceId());
                content.put("customer_attribute_values", attributesJsonArray);
                Ln.d(TAG, "User attributes to upload " + content.toString());

            } catch (JSONException e) {
                Ln.e(TAG, "Cannot write JSON for attributes request", e);
                return success;
            }

            request.setContent(content.toString());

            JSONObject response = request.sendRequest();
            if (response != null) {
                try {
                    // If "success" is missing or not a boolean, the exception is caught and the
                    // method returns false.
                    success = response.getBoolean("success");
                } catch (Exception e) {
                    // Turning the reply into a string is itself guarded, so a failure while
                    // logging cannot escape the method.
                    try {
                        Ln.e(TAG, "Cannot read attributes upload responses : " + response.toString());
                    } catch (Exception e2) {
                        Ln.e(TAG, "Cannot read attributes upload responses : ", e);
                    }
                }
            }
        }


        return success;
    }


    /**
     * Register the device to the server database.
     *
     * @param fcmToken Firebase registration token.
     * @param deviceId device ID of the user.
     * @return JSON response object
     */
    public JSONObject registerDevice(String fcmToken, String deviceId) {
        JSONObject jsonResponse = null;

        // With no registration URL the method returns null and sends nothing.
        URL urlRegisterDevice = UrlManager.getInstance().getDeviceRegistrationURL();
        if (urlRegisterDevice != null) {

            //Build the request:
            RequestSender request = new RequestSender(Configuration.isApplicationInDebug());
            request.setUrl(urlRegisterDevice);
            request.addProperty("Content-Type", "application/json");

            JSONObject json = null;
            try {
                json = new JSONObject();
                JSONObject content = new JSONObject();
                // The sent body has the form
                // {"user_test_device":{"token":fcmToken,"dvId":deviceId}}.
                content.put("token", fcmToken);
                content.put("dvId", deviceId);
                json.put("user_test_device", content);
            } catch (Exception e) {
            }
            if (json != null) {
                request.setContent(json.toString());

                // The raw reply from handleRequest is returned as it is, without reading
                // "success", so the caller interprets it.
                jsonResponse = request.handleRequest();
            }
        }

        return jsonResponse;
    }

    /**
     * Send Session logs to the DorbeVex server
     *
     * @param faid      the follow analytics ID
     * @param logURL    the URL to send logs to
     * @param sessions  the session logs to send
     * @return boolean true if the server send a success response
     */
    public boolean sendLogsToServer(String faid, URL logURL, List<Session> sessions) {
        boolean uploadSuccessful = false;

        // sessions must be non-null; an empty list returns true without any request.
        if (sessions.size() == 0) {
            Ln.d(TAG, "No session to send, skipping");
            uploadSuccessful = true;
        } else {
            // A null faid returns false and nothing is sent.
            if (faid != null) {
                RequestSender request = new RequestSender(Configuration.isApplicationInDebug());
                request.setUrl(logURL);
                JSONObject content = new JSONObject();

                JSONArray rawSessions = JsonUtils.sessionsToJSON(sessions);

                try {
                    content.put("sessions", rawSessions);
                    content.put("FAID", faid);
                    content.put("deviceId", Configuration.getDeviceId());
                    content.put("sdk", Configuration.getSdkPlatform());
                    content.put("sdkVersion", Configuration.getSdkVersion());
                    // requestDate is the current time at sending, formatted by DateUtils.
                    content.put("requestDate", new DateUtils().convertDateTimeToString(new Date()));
                    content.put("packageName", Configuration.getBundleId());
                } catch (JSONException e) {
                    Ln.e(TAG, "Cannot write JSON for Subdomain request", e);
                    return uploadSuccessful;
                }
                request.setContent(content.toString());
                JSONObject response = request.sendRequest();
                if (response != null) {
                    try {
                        uploadSuccessful = response.getBoolean("success");
                    } catch (JSONException e) {
                        Ln.e(TAG, "Cannot read JSON for SessionId request", e);
                    }
                }
            }
        }
        return uploadSuccessful;
    }

    /**
     * Send the new token to server
     *
     * @param faid       the follow analytics ID
     * @param url        the server URL
     * @param deviceId   The device ID
     * @param token      CloudMessaging Token
     * @param bundleId   Application bundle id
     * @param shouldSend true if the user accepted notifications, otherwise false
     * @return boolean true if the sending is successful
     */
    public boolean sendNotificationToken(String faid, URL url, String deviceId, String token, String bundleId, boolean shouldSend) {
        // Logs the token and the opt-in flag before sending.
        Ln.d(TAG, "sendNotificationToken for (token = " + token + " : optin =" + shouldSend + ")");
        RequestSender request = new RequestSender(Configuration.isApplicationInDebug());
        request.setUrl(url);

        try {
            JSONObject content = new JSONObject();
            content.put("FAID", faid);
            content.put("deviceId", deviceId);
            content.put("deviceToken", token);
            content.put("bundleId", bundleId);
            // One flag fills all three accept fields, so an opt-out still sends the token, with
            // each field set to false.
            content.put("acceptAlert", shouldSend);
            content.put("acceptSound", shouldSend);
            content.put("acceptBadge", shouldSend);

            request.setContent(content.toString());

            JSONObject response = request.sendRequest();
            if (response != null) {
                // The reply's "success" value is returned; if that key is missing, the
                // JSONException is caught below and false is returned.
                return response.getBoolean("success");
            }

            Ln.d(TAG, "No response from sendNotificationToken");

        } catch (JSONException e) {
            Ln.e(TAG, "Cannot read JSON for Campaigns request", e);
        }

        // False when there was no reply or its JSON could not be read.
        return false;
    }


    /**
     * Get campaigns corresponding to the parameters
     *
     * @param faid     the follow analytics ID
     * @param campaignsUrl
     * @param deviceId the device ID
     * @param lang
     * @param bundleId
     * @return a list of campaigns corresponding to the parameters
     */
    public List<Campaign> getCampaigns(String faid, URL campaignsUrl, String deviceId, String lang, String bundleId) {
        // The list stays empty when there is no reply, success is false, or parsing fails.
        List<Campaign> campaigns = new ArrayList<>();

        RequestSender request = new RequestSender(Configuration.isApplicationInDebug());
        // Screen density and SDK version are taken from Configuration and added to the query
        // string.
        URL campaignURL = buildCampaignUrl(faid, campaignsUrl, deviceId, lang, bundleId
                , Configuration.getDeviceDensity(), Configuration.getSdkVersion());


        request.setUrl(campaignURL);
        // Campaigns are fetched with GET, all parameters in the URL and no body.
        request.setRequestMethod("GET");
        JSONObject response = request.sendRequest();
        if (response != null) {
            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    JSONObject result = response.getJSONObject("result");
                    // Campaign.parseList turns the "result" object into the list returned to the
                    // caller.
                    campaigns = Campaign.parseList(result);
                }
            } catch (JSONException e) {
                Ln.e(TAG, "Cannot read JSON for Campaigns request", e);
            }
        }

        return campaigns;
    }

    private String buildSubdomainContent(String faid) {
        return "FAID=" + faid;
    }

    URL buildCampaignUrl(String faid, URL urlCampaigns, String deviceID, String lang, String bundleId, String dpi, String sdkVersion) {
        // If the URL with parameters cannot be built, the base URL is returned without parameters.
        URL url = urlCampaigns;

        try {
            // Values are appended as they are, e.g.
            // "<base>?FAID=F&bundleId=B&deviceId=D&lang=L&dpi=P&inapp_api_version=...&sdkVersion=...&sdkPlatform=...".
            url = new URL(urlCampaigns + "?FAID=" + faid + "&bundleId=" + bundleId + "&deviceId=" + deviceID + "&lang=" + lang + "&dpi=" + dpi +
                    "&inapp_api_version=" + Configuration.getInAppAPIVersion()
                    + "&sdkVersion=" + sdkVersion + "&sdkPlatform=" + Configuration.getSdkPlatform());
        } catch (MalformedURLException e) {
            Ln.e(TAG, "Impossible to build Campaign url...", e);
        }

        return url;
    }

    private URL buildInAppUrl(String inAppZip) {
        URL url = null;

        try {
            // The zip URL is parsed on its own first, so a malformed zip URL goes to the catch;
            // every query value comes from Configuration rather than from the campaign.
            url = new URL(new URL(inAppZip) + "?FAID=" + Configuration.getDorbeVexId() + "&bundleId=" + Configuration.getBundleId() + "&deviceId=" +
                    Configuration.getDeviceId() + "&lang=" + Configuration.getLang() + "&dpi=" + Configuration.getDeviceDensity() + "&inapp_api_version="
                    + Configuration.getInAppAPIVersion()
                    + "&sdkVersion=" + Configuration.getSdkVersion() + "&sdkPlatform=" + Configuration.getSdkPlatform());
        } catch (MalformedURLException e) {
            Ln.e(TAG, "Impossible to build Campaign url...", e);
        }

        // Null when the zip URL or the URL with parameters is malformed.
        return url;
    }


    /**
     * Byte sizes are measured on the serialized JSON in the platform default charset (UTF-8 on
     * Android), so "é" counts as two bytes.
     */
    public static int getSessionsByteSize(List<Session> sessions) {

        JSONArray rawSessions = JsonUtils.sessionsToJSON(sessions);

        return rawSessions.toString().getBytes().length;
    }

    /**
     * Same measure for a single serialized session.
     */
    public static int getSessionByteSize(Session session) {
        JSONObject rawSession = JsonUtils.sessionToJSON(session);

        return rawSession.toString().getBytes().length;
    }

    /**
     * Same measure for a single serialized log entry.
     */
    public static int getLogByteSize(Log log) {
        JSONObject rawLog = JsonUtils.logToJSON(log);

        return rawLog.toString().getBytes().length;
    }

    /**
     * Get In App from Urls
     *
     * @param inAppCampaigns
     */
    public void getInApp(List<InAppCampaign> inAppCampaigns) {
        RequestSender request;
        // Each campaign gets its own RequestSender, since each one has its own URL and method;
        // campaigns are handled one after another in list order.
        for (InAppCampaign inAppCampaign : inAppCampaigns) {
            request = new RequestSender(Configuration.isApplicationInDebug());
            URL urlZip = buildInAppUrl(inAppCampaign.getZipURL());
            request.setUrl(urlZip);
            // Logging is skipped when the URL could not be built, but the request is still passed
            // to requestInAppContent.
            if(urlZip!= null)
                Ln.d("URL_DOWNLOAD", urlZip.toString() +  " Identifier "+ inAppCampaign.getIdentifier());
            request.setRequestMethod("GET");
            request.requestInAppContent(inAppCampaign);
        }
    }
}
