/*
 * Watches device rotation through the sensor-driven orientation callback and reduces each angle to
 * portrait or landscape. The listener is notified only when that mode changes. The mode starts as
 * portrait, so the first landscape reading fires onLandscape, while portrait readings stay silent
 * until a change.
 */
package com.tf1.conso.global;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public class TCOrientationManager extends OrientationEventListener {

	private static final String TAG = "OrientationManager";
	
	public static final int MODE_LANDSCAPE = 1;
	public static final int MODE_PORTRAIT = 2;
	
	private int mCurrentMode = MODE_PORTRAIT;
	
	private boolean mStateChanged = false;

	private OnOrientationChangedListener mListener;
	
	private TCOrientationManager(Context context, int rate) {
		super(context, rate);
	}
	
	public TCOrientationManager(Context context, OnOrientationChangedListener listener) {
		this(context, SensorManager.SENSOR_DELAY_NORMAL);
		mListener = listener;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		TCDebugLog.d(TAG, "orientation: " + orientation);
		int mode = getMode(orientation);
		if (mode != mCurrentMode) {
			mCurrentMode = mode;
			
			publishMode();
		}		
	}

	public int getCurrentMode() {
		return mCurrentMode;
	}

	private int getMode(int orientation) {
		int mode;
		// Angles strictly between 45 and 300 degrees count as landscape and all others as
		// portrait: 90, 180 or 270 give landscape, while 30, 320 or the unknown value -1 give
		// portrait.
		if(orientation < 300 && orientation > 45){
		  mode = MODE_LANDSCAPE;
		}
		else{
		  mode = MODE_PORTRAIT;
		}
		return mode;
	}

	private void publishMode() {
		
		if(mListener != null){
			if(mCurrentMode == MODE_LANDSCAPE){
				TCDebugLog.d(TAG, "MODE_LANDSCAPE");
				mListener.onLandscape();
			}else{
				TCDebugLog.d(TAG, "MODE_PORTRAIT");
				mListener.onPortrait();
			}
		}
		
	}

	public interface OnOrientationChangedListener {

		public void onPortrait();

		public void onLandscape();

	}

}
