// Stand-in for the Facebook SDK's link to share: title, description, link and image, kept as the share screen's extras.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class ShareLinkContent
{
	private final Bundle m_parameters;
	
	private ShareLinkContent(Bundle parameters)
	{
		m_parameters = parameters;
	}
	
	/**
	 * This accessor exists only in this stub; Facebook's class has getters such as getContentTitle
	 * instead.
	 */
	public Bundle getParameters()
	{
		return m_parameters;
	}
	
	public static class Builder
	{
		private final Bundle m_parameters = new Bundle();
		
		public Builder setContentTitle(String title)
		{
			m_parameters.putString("title", title);
			return this;
		}
		
		public Builder setContentDescription(String description)
		{
			m_parameters.putString("description", description);
			return this;
		}
		
		public Builder setContentUrl(Uri url)
		{
			m_parameters.putString("url", String.valueOf(url));
			return this;
		}
		
		public Builder setImageUrl(Uri url)
		{
			m_parameters.putString("image", String.valueOf(url));
			return this;
		}
		
		public ShareLinkContent build()
		{
			return new ShareLinkContent(new Bundle(m_parameters));
		}
	}
}
