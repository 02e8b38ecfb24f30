/*
 * Loads typefaces from the app's fonts asset folder and caches each one by file name, so repeated
 * requests for a font reuse one Typeface instead of reading the asset again.
 */
package com.tf1.conso.global;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TCFont {

	private final static String FOLDER = "fonts/";

	private final Context mContext;

	private HashMap<String, Typeface> mTypeFaceMap;

	public TCFont(Context context) {
		mContext = context;
		mTypeFaceMap = new HashMap<String, Typeface>();
	}

	public Typeface getByName(String name) {

		Typeface typeFace = mTypeFaceMap.get(name);

		if (typeFace == null) {
			typeFace = Typeface.createFromAsset(mContext.getAssets(), FOLDER + name);
			mTypeFaceMap.put(name, typeFace);
		}

		return typeFace;

	}

}
