/*
 * Single callback that receives the login object after a connection.
 */
package com.tf1.conso.listener;

import com.tf1.conso.model.login.TCLogin;

public abstract interface TCFacebookConnectListener {

    void onFacebookConnect(TCLogin _login);

}
