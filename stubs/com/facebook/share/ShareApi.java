// Stand-in for the Facebook SDK's ShareApi, which posts through Facebook's server: that server cannot be had, so the share fails.
package com.facebook.share;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public class ShareApi
{
	public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback)
	{
		Log.i("ShareApi", "share " + content.getParameters());
		callback.onError(new FacebookException("Facebook's server cannot be reached"));
	}
}
