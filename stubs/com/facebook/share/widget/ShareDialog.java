// Stand-in for the Facebook SDK's ShareDialog: show starts the share screen (action SHARE, the link's extras) for a result; RESULT_OK shares, "error" fails, else it is cancelled.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
	public static final String SHARE = "com.facebook.SHARE";
	private static final int REQUEST_CODE = 0xFB02;
	private final Activity m_activity;
	
	public ShareDialog(Activity activity)
	{
		m_activity = activity;
	}
	
	/** The share screen takes links. */
	public static boolean canShow(Class<?> contentType)
	{
		return contentType == ShareLinkContent.class;
	}
	
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback)
	{
		callbackManager.register(REQUEST_CODE, (resultCode, data) ->
		{
			if (data != null && data.hasExtra("error"))
				callback.onError(new FacebookException(data.getStringExtra("error")));
			else if (resultCode != Activity.RESULT_OK)
				callback.onCancel();
			else
				callback.onSuccess(new Sharer.Result());
		});
	}
	
	public void show(ShareLinkContent content)
	{
		m_activity.startActivityForResult(new Intent(SHARE).putExtras(content.getParameters()), REQUEST_CODE);
	}
}
