/*
 * Gson-serialized payload whose constructor fills the app id from the application manifest
 * meta-data and marks the payload opened.
 */
package com.tf1.conso.model;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.tf1.conso.TCApplication;

public class TCOneSignal {

	@SerializedName("app_id")
	private String mAppId;

	@SerializedName("opened")
	private boolean mOpened;

	public TCOneSignal()
	{
        // Any failure, such as missing meta-data, is caught and printed; because mOpened is set
        // last, mAppId stays null and mOpened stays false.
        try {
            Application context        = TCApplication.getInstance();
            ApplicationInfo appInfo    = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle              = appInfo.metaData;
            mAppId                     = bundle.getString("onesignal_app_id");
            mOpened                    = true;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
	}

}
