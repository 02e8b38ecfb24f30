/*
 * Stand-in for the Gigya Socialize SDK (com.gigya.socialize), a sign-in service that is not
 * rebuilt here and that no registry serves. Raised when a GSObject has no value under the asked key.
 */
package com.gigya.socialize;

public class GSKeyNotFoundException extends Exception {

    public GSKeyNotFoundException(String key) {
        super("GSObject does not contain a value for key " + key);
    }
}
