/*
 * Launcher screen that checks whether the expansion files listed in the bundled manifest are
 * already on storage. If they are, it starts the activity named in metadata and passes the file
 * path as an extra. If not, it builds a progress overlay and runs an ExpansionDownloader whose
 * callbacks update the bar, the text and a fatal-error dialog on the UI thread. On API 23 and
 * later the storage write permission must be granted before that check runs. m_Downloader is set
 * when a download starts and cleared on launch or on an abort from the back dialog, and onDestroy
 * stops it only while it is set.
 */
package com.g5e;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;

import unnamed.u5104;

public class KDLauncherActivity extends KDBaseActivity implements IDownloaderClient
{	
	private static final String LOG_TAG = "g5launcher";
	
	/**
	 * One manifest entry. Equality and hash cover both path and size, so the HashSet in m_Assets
	 * collapses identical manifest lines into one entry.
	 */
	private static class AssetDescriptor
	{
		public File file;
		public long size;
		
		@Override public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			AssetDescriptor other = (AssetDescriptor) obj;
			if (size != other.size) return false;
			if (file == null)
			{
				if (other.file != null) return false;
			}
			else if (!file.equals(other.file)) return false;
			return true;
		}
		@Override public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + (int) (size ^ (size >>> 32));
			result = prime * result + ((file == null) ? 0 : file.hashCode());
			return result;
		}
		@Override public String toString()
		{
			return "AssetDescriptor [file=" + file + ", size=" + size + "]";
		}
	}
	
	private Collection<AssetDescriptor> m_Assets = new HashSet<AssetDescriptor>();
	
	/**
	 * Last state applied to the views. It starts at 0, so a first report of state 0 is dropped as
	 * unchanged.
	 */
	private int m_State;
	private ExpansionDownloader m_Downloader;
	private ProgressBar m_ProgressBar;
	private TextView m_ProgressText;
	private AlertDialog m_FatalMessage;
	
	private void initializeDownloadUI()
	{
		AbsoluteLayout absLayout = getAbsoluteLayout();
		absLayout.setBackgroundColor(0xa0000000);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		
		m_ProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// Sizes are scaled from a 240 dpi baseline with integer division. For example, 1080x1920
		// at 480 dpi gives width 540, height 1080/80=13 then 13*480/240=26, x 270 (centred) and y
		// 1920*4/5+60=1596.
		m_ProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 80 * displayMetrics.densityDpi / 240, displayMetrics.widthPixels / 4, displayMetrics.heightPixels * 4 / 5 + 30 * displayMetrics.densityDpi / 240));
		// Placeholder range, which onDownloadProgress replaces with the scaled total.
		m_ProgressBar.setMax(1000);
		absLayout.addView(m_ProgressBar);
		
		m_ProgressText = new TextView(this);
		// In the same example the box has top 1536-150=1386 and height 200, so it ends at 1586,
		// just above the bar at 1596, and bottom gravity keeps the text next to the bar.
		m_ProgressText.setLayoutParams(new AbsoluteLayout.LayoutParams(displayMetrics.widthPixels * 2 / 3, 100 * displayMetrics.densityDpi / 240, displayMetrics.widthPixels / 6, displayMetrics.heightPixels * 4 / 5 - 75 * displayMetrics.densityDpi / 240));
		m_ProgressText.setTextColor(0xffffffff);
		m_ProgressText.setShadowLayer(2.0f, 0.0f, 0.0f, 0xff000000);
		m_ProgressText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		absLayout.addView(m_ProgressText);
		
		m_FatalMessage = new AlertDialog.Builder(this).create();
		// Closing this dialog by back key or by OK finishes the activity, and touches outside it
		// are ignored.
		m_FatalMessage.setCanceledOnTouchOutside(false);
		m_FatalMessage.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override public void onCancel(DialogInterface dialog)
			{ finish(); }
		});
		m_FatalMessage.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok),
				new AlertDialog.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{ finish(); }
				});
	}
	
	private void proceedAndLaunch()
	{
		final Intent intent = new Intent();
		intent.setClassName(this, getMetaDataString("KD_LAUNCH_EXE"));
		
		// Each asset path is resolved under the downloader save directory and stored under the
		// same KD_OBB_PATH key.
		for (AssetDescriptor asset : m_Assets)
			intent.putExtra("KD_OBB_PATH", new File(new File(ExpansionDownloader.getSaveFilePath(this)), asset.file.toString()).getAbsolutePath());
		
		// The launch waits KD_LAUNCH_DELAY ms on the handler. finish follows startActivity, and
		// overridePendingTransition(0, 0) then suppresses the switch animation.
		m_Handler.postDelayed(new Runnable()
		{
			@Override public void run()
			{
				Bundle bundle = intent.getExtras();
				if (bundle != null && !bundle.isEmpty())
					System.out.println("Intent.extras = " + bundle);
				
				startActivity(intent);
				
				finish();
				
				overridePendingTransition(0, 0);
			}
		}, getMetaDataInt("KD_LAUNCH_DELAY"));
		
		// Cleared before the delayed launch runs, so onDestroy and the back dialog's No button no
		// longer act on this downloader.
		m_Downloader = null;
	}
	
	private void proceedOnCreate()
	{
		if (expansionFilesDelivered())
		{
			proceedAndLaunch();
		}
		else
		{
			// The overlay must exist before the downloader starts, because its callbacks write to
			// these views.
			initializeDownloadUI();
			
			m_Downloader = new ExpansionDownloader(this);
			m_Downloader.start();
		}
	}
	
	static void readAssetDescriptors(Collection<AssetDescriptor> output, Reader input) throws IOException
	{
		BufferedReader reader = new BufferedReader(input);
		
		for (;;)
		{
			String line = reader.readLine();
			if (line == null) break;
			line = line.trim();
			
			int slash = line.indexOf('/');
			
			String fname = line.substring(slash + 1);
			
			AssetDescriptor asset = new AssetDescriptor();
			// Size is the text before the character preceding the slash, and the file is the text
			// after the slash. For example, "1234 /main.obb" gives size 1234 and file main.obb. A
			// line without a slash, a blank one included, makes substring throw and stops the
			// read, while entries added earlier stay in output.
			asset.size = Long.parseLong(line.substring(0, slash - 1));
			asset.file = new File(fname);
			
			Log.i(LOG_TAG, asset.toString());
			
			output.add(asset);
		}
	}
	
	boolean expansionFilesDelivered()
	{
		try
		{
			// Failures opening or parsing the manifest are only printed. With no entries read, the
			// loop below finds nothing missing and returns true, so the launch goes ahead at once.
			Reader reader = new InputStreamReader(getAssets().open("fsExtra.manifest"));
			readAssetDescriptors(m_Assets, reader);
			reader.close();
		}
		catch (Exception e) { System.err.println(e); }
		
		// Returns false at the first entry whose name and size doesFileExist rejects.
		for (AssetDescriptor asset : m_Assets)
			if (!ExpansionDownloader.doesFileExist(this, asset.file.toString(), asset.size, false))
				return false;
		return true;
	}
	
	@Override public Context getContext()
	{ return this; }
	
	@Override public IExpansionPolicy getExpansionPolicy()
	{
		return getPackageName().contains(".amzn") ? new G5ExpansionPolicy(this) : new GoogleExpansionPolicy(this);
	}
	
	/**
	 * Yes only finishes, so onDestroy later interrupts a running download. No asks the downloader
	 * to abort and clears it first. Cancel just closes the dialog.
	 */
	@Override public void onBackPressed()
	{
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage(getString(R.string.text_close));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.text_button_yes),
				new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.text_button_no),
				new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
						
						if (m_Downloader != null)
						{
							m_Downloader.requestAbortDownload();
							m_Downloader = null;
						}
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_button_cancel),
				new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{ dialog.dismiss(); }
				});
		
		dialog.show();
	}
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		u5104.三(this);
		
		super.onCreate(savedInstanceState);
		
		// Below API 23 the permission is granted at install, so the flow continues at once.
		// Otherwise proceedOnCreate waits for onRequestPermissionsResult with request code 19229.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 19229);
        else proceedOnCreate();
	}
	
	@Override protected void onDestroy()
	{
		// After a launch or a No from the back dialog the field is null and nothing is
		// interrupted.
		if (m_Downloader != null)
			m_Downloader.interrupt();
		super.onDestroy();
	}
	
	@Override public void onDownloadProgress(final long total, final long progress)
	{
		// Views are touched only inside runOnUiThread, whichever thread reports progress.
		runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				// sizes are scaled down so they fit into an int
				m_ProgressBar.setMax((int) (total >> 8));
				// Progress uses the same shift so the ratio is kept. For example, a total of
				// 3,221,225,472 bytes becomes a max of 12,582,912.
				m_ProgressBar.setProgress((int) (progress >> 8));
			}
		});
	}
	
	@Override public void onDownloadStateChanged(final int newState)
	{
		runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				// Repeated reports of the same state are ignored, so text, visibility and the
				// dialog are not reapplied.
				if (m_State == newState) return;
				
				m_State = newState;
				m_ProgressText.setText(ExpansionDownloader.getDownloaderStringResourceIDFromState(newState));
				
				boolean visible = true, loading, message = false;
				
				String messageText = getString(ExpansionDownloader.getDownloaderStringResourceIDFromState(newState));
				Log.i(LOG_TAG, messageText);
				
				// States 1 to 3 and unlisted ones show an indeterminate bar, and 4, 7, 8, 9, 12
				// and 14 a determinate one. State 5 launches and returns before any view change.
				// States 15, 16, 18 and 19 hide the overlay and show the state text in the fatal
				// dialog.
				switch (newState)
				{
					case 1:
					case 2:
					case 3:
						loading = true;
						break;
					case 4:
						loading = false;
						break;
					case 5:
						proceedAndLaunch();
						return;
					case 7:
					case 8:
					case 9:
					case 12:
					case 14:
						loading = false;
						break;
					case 15:
					case 16:
					case 18:
					case 19:
						visible = false;
						loading = false;
						message = true;
						break;
					default:
						loading = true;
						break;
				}
				
				if (visible)
				{
					if (getAbsoluteLayout().getVisibility() != View.VISIBLE)
						getAbsoluteLayout().setVisibility(View.VISIBLE);
				}
				else
				{
					if (getAbsoluteLayout().getVisibility() != View.GONE)
						getAbsoluteLayout().setVisibility(View.GONE);
				}
				
				// The dialog is shown or dismissed only when its current state differs. Exceptions
				// from show or dismiss are printed and ignored.
				if (m_FatalMessage.isShowing() != message)
				{
					try
					{
						if (message)
						{
							m_FatalMessage.setMessage(messageText);
							m_FatalMessage.show();
						}
						else
						{
							m_FatalMessage.dismiss();
						}
					}
					catch (Exception e) { e.printStackTrace(); }
				}
				
				m_ProgressBar.setIndeterminate(loading);
			}
		});
	}
	
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// A denial shows a dialog whose OK finishes the activity, and a grant for any other
		// request code does nothing.
		if (verifyPermissions(grantResults))
		{
			if (requestCode == 19229)
                proceedOnCreate();
		}
		else
		{
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage(getString(R.string.state_failed_media_not_found));
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok),
					new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							finish();
						}
					});
			dialog.show();
		}
    }
	
	@Override public boolean onSearchRequested()
	{ return false; }
}
