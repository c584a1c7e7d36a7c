package com.g5e;

import android.content.Context;

/**
 * What ExpansionDownloader reports to, and asks for its policy.
 */
public interface IDownloaderClient
{
	Context getContext();
	
	IExpansionPolicy getExpansionPolicy();
	
	/**
	 * Reports how much of total has arrived so far.
	 */
	void onDownloadProgress(long total, long progress);
	
	void onDownloadStateChanged(int newState);
}
