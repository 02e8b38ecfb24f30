/*
 * Callback reporting either a loaded user profile or a failure.
 */
package com.tf1.conso.listener;

import com.tf1.conso.model.login.TCUserProfile;

public interface ProfileCallListener  {

	void onSuccess(TCUserProfile _profile);

	void onFailure(Throwable _error);
}
