/*
 * Puts the app's semibold font on each tab's title. After the superclass adds a tab, the view at
 * the same position in the tab strip is walked, and every TextView in it gets the typeface from
 * the application's font store.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tf1.conso.TCApplication;

/**
 * Tab bar whose tab titles use the app's semibold font.
 */
public class TCTabLayout extends TabLayout {

    private static final String FONT = "SourceSansPro-Semibold.otf";

    public TCTabLayout(Context context) {
        super(context);
    }

    public TCTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TCTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // Skipped in the layout editor's preview, so the preview never reaches TCApplication.
        if (!isInEditMode()) {
            // The code relies on TabLayout's first child holding the tab views in order, so
            // position picks the view of the tab just added.
            ViewGroup tabStrip = (ViewGroup) getChildAt(0);
            applyFont(tabStrip.getChildAt(position), TCApplication.getInstance().getFont().getByName(FONT));
        }
    }

    /**
     * Recursive, because a title TextView can sit inside the tab view rather than being the tab
     * view itself.
     */
    private static void applyFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyFont(((ViewGroup) view).getChildAt(i), typeface);
            }
        }
    }
}
