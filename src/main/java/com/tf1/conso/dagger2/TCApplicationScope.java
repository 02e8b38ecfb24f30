/*
 * Scope marking bindings that are created once per TCApplicationComponent instance.
 */
package com.tf1.conso.dagger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.CLASS)
public @interface TCApplicationScope {
}
