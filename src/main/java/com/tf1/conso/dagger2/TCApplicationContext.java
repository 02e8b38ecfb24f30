/*
 * Qualifier marking the Context binding as the application Context.
 */
package com.tf1.conso.dagger2;

import javax.inject.Qualifier;

@Qualifier
public @interface TCApplicationContext {
}
