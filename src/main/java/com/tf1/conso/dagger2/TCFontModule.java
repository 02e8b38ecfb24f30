/*
 * Supplies one TCFont per component, constructed from the qualified application Context.
 */
package com.tf1.conso.dagger2;

import android.content.Context;

import com.tf1.conso.global.TCFont;

import dagger.Module;
import dagger.Provides;

@Module(includes = TCContextModule.class)
public class TCFontModule {

    @Provides
    @TCApplicationScope
    public TCFont fontManager(@TCApplicationContext Context context) {
        return new TCFont(context);
    }
}
