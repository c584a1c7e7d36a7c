// Stand-in for the Facebook SDK's LoginManager: a login starts the sign-in screen (action SIGN_IN, extra "permissions") for a result; its answer "permissions" and "first_name" signs in, "error" fails, no answer cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager
{
	public static final String SIGN_IN = "com.facebook.SIGN_IN";
	private static final int REQUEST_CODE = 0xFB01;
	private static final LoginManager s_instance = new LoginManager();
	
	public static LoginManager getInstance()
	{
		return s_instance;
	}
	
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		callbackManager.register(REQUEST_CODE, (resultCode, data) ->
		{
			if (data != null && data.hasExtra("error"))
				callback.onError(new FacebookAuthorizationException(data.getStringExtra("error")));
			else if (resultCode != Activity.RESULT_OK || data == null)
				callback.onCancel();
			else
			{
				AccessToken token = new AccessToken(data.getStringArrayListExtra("permissions"));
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
				// the profile is fetched for the new token afterwards, as a request of its own
				final Profile profile = new Profile(data.getStringExtra("first_name"));
				new Handler(Looper.getMainLooper()).post(() -> Profile.setCurrentProfile(profile));
			}
		});
	}
	
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
	{
		activity.startActivityForResult(new Intent(SIGN_IN).putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
	}
	
	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
