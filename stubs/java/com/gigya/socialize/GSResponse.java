/*
 * Stand-in for the Gigya Socialize SDK (com.gigya.socialize), a sign-in service that is not
 * rebuilt here and that no registry serves. The answer to a request: an error code (0 when it went through),
 * its message and the data.
 */
package com.gigya.socialize;

public class GSResponse {

    private final int mErrorCode;
    private final String mErrorMessage;
    private final GSObject mData;

    public GSResponse(int errorCode, String errorMessage, GSObject data) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mData = data;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public GSObject getData() {
        return mData;
    }

    @Override
    public String toString() {
        return mData.toJsonString();
    }
}
