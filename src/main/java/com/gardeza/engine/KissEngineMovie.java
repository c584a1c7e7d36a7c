/*
 * Plays a full-screen video from the activity's content URL over the GL view, with optional
 * subtitles from a matching .srt file. playMovie makes this object the VideoView's prepared and
 * completion listener and starts a Handler loop that calls runSubs every 50 ms while movieEnd is
 * 0. onPrepared sizes the view and sets movieReady, which runSubs waits for. Completion and stop
 * both set movieEnd and call activity.RestoreOpenGL, but only stop tells native code through
 * VideoSkipped on the game thread. onPause and onResume save and restore the playback position.
 */
package com.gardeza.engine;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KissEngineMovie implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{

	private KissEngineActivity activity;
	
	
	public native static void VideoSkipped();
	
	/**
	 * Exact, case-sensitive match of the model against each name.
	 */
	public boolean equalsAnyOf(String model, String ...names) {
		for (String name : names) {
			if (model.equals(name))
				return true;
		}
		return false;
	}
	
	public boolean isNoMarginDevice() {
		String model = Build.MODEL;
		Kiss.Log("Device: %s", model);
		// On these models onPrepared skips the negative margins.
		return equalsAnyOf(model, "Kindle Fire", "LT15a", "LT15i", "LT18i" , "SO-01C"); 
	}
	
	  /**
	   * Reschedules itself every 50 ms until movieEnd becomes 1, then stops.
	   */
	  private Runnable mUpdateTimeTask = new Runnable() {
          public void run() {
          	runSubs();
          	
          	if(movieEnd == 0)
          		subsHandler.postDelayed(this, 50);
          }
  		};

	
	Handler subsHandler; 
	  
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		Kiss.Log("movie completed");
		movieEnd = 1;
		activity.RestoreOpenGL(); 
	}

	boolean onKey(int keyCode, KeyEvent event, int action) {
		// While a movie plays, Back is consumed on both down and up, but only the down press stops
		// it.
		if (movieEnd != 1 && keyCode == KeyEvent.KEYCODE_BACK) {
			if(action == KeyEvent.ACTION_DOWN)
				stop();		
			return true;
		}
		
		return false;
	}

	public KissEngineMovie(KissEngineActivity activity) {
		super();
		this.activity = activity;
		this.activity.movie = this;
		
        float minRezoHeight = 768.0f;
        float ratioY = activity.height / minRezoHeight;
        
		if (activity.isTabletDevice()) {
	        // At height 720 ratioY is 720/768 = 0.9375, so tablets get 22 px text and other
	        // devices get 28 px.
	        int fontSize = (int) (24 * ratioY);
	        activity.subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		} else {
			int fontSize = (int) (30 * ratioY);
	        activity.subtitlesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}
	}

	public void onPause() {
		if (!videoPause && movieEnd == 0 && videoView != null)
		{
			videoPause = true;
			videoPos = videoView.getCurrentPosition();
			Kiss.Log("Video paused at %d", videoPos);
			videoView.pause();
		}
	}

	public void onResume() {
		if (videoPause && movieEnd == 0 && videoView != null)
		{
			videoPause = false;
			// Playback starts before it seeks to the position saved in onPause.
			videoView.start();
			videoView.seekTo(videoPos);
			Kiss.Log("Video resumed at %d", videoPos);
		}
	}
	// -----------------------------------------------------------------------------------------
	// MOVIE
	// -----------------------------------------------------------------------------------------

	 	private MediaPlayer mMediaPlayer;
			   

	    private VideoView videoView;
		private String url;
		boolean musicWasPlaying;
	    List<SubtitleLine> subs = null;
		int movieEnd = 0;
		int movieReady = 0;
		int subIndex = 0;
		boolean videoPause = false;
		int videoPos = 0;
			  

	 public void playMovie(String iUrl)
	  {
		  url = iUrl;
		  // replaceFirst takes a regex, where "." matches any character; for "intro.mp4" it gives
		  // "intro.srt".
		  String subsUrl = iUrl.replaceFirst(".mp4", ".srt");
		  // A missing or unreadable subtitle file leaves this empty list, so runSubs shows only
		  // blanks.
		  subs = new ArrayList<SubtitleLine>();
		  
		  try {
			  Uri u = Uri.parse(activity.contentURL() + "/" + subsUrl);
			  Kiss.Log("Try load subtitles: %s", u);
			  subs = SubtitleParser.parse(activity.getContentResolver().openInputStream(u));
		  } catch (IOException | NullPointerException e) {
			  Kiss.Log("Subtitles not found: " + subsUrl);
		  }
		  
		  videoView = activity.videoView;
		  videoView.setOnCompletionListener(this);
		  videoView.setOnPreparedListener(this);
		  videoView.setVideoURI(Uri.parse(activity.contentURL() + "/" + url));
		  videoView.start();  	
		  
		  // movieEnd is reset before the loop's first run below, otherwise a finished earlier
		  // movie would stop the loop at once.
		  movieEnd = 0;
		  movieReady = 0;
		  subIndex = 0;
		  subsHandler = new Handler();
		  mUpdateTimeTask.run();
		  activity.StartMovieClip();
		  
	  }
	 	 
	 public void runSubs() {
		 // Does nothing until onPrepared has sized the view.
		 if(movieReady == 0) return;

		 if (movieEnd == 1)
			 activity.subtitlesView.setText(" ");
		 else {
			 long time = videoView.getCurrentPosition();
			 String text = " ";
						 
			 // Only one subtitle is checked per tick. For from=1000 and to=3000, its text shows at
			 // 2000 ms; at 3050 ms the index moves on and that tick shows blank.
			 if (subIndex < subs.size())
			 {
			    SubtitleLine l = subs.get(subIndex);   
				if (l.from < time && l.to > time)
					text = l.text;                   
			 	if (l.to < time)
			 		subIndex++;
			 }          	 
			 
			 activity.subtitlesView.setText(text);   
        }            
	 }
	 
	 public void stop()
	 {
		  Kiss.Log("!!!! Skip pressed");
		  
		  // Setting movieEnd also ends the subtitle loop at its next tick.
		  videoView.stopPlayback();
		  movieEnd = 1;

		  activity.RestoreOpenGL();
		  activity.runOnGameThread(new Runnable() {
	            @Override
	            public void run() {
	            	VideoSkipped();
	            }
	        });
	 }

	@Override
	public void onPrepared(MediaPlayer mp) {
		float vsizex = mp.getVideoWidth();
		float vsizey = mp.getVideoHeight();
		float vaspect = vsizex/vsizey;
		
		float waspect = activity.aspect;
		float wsizex = activity.width;
		float wsizey = activity.height;
		
		Kiss.Log("movie ready: %f x %f (aspect = %f), game [%d x %d] aspect = %f", vsizex, vsizey, vaspect, activity.width, activity.height, waspect);
            
		FrameLayout.LayoutParams videoLP;
		// A wider video fills the width and spills past the sides. For 1280x720 in a 1024x768
		// window, the margin is (768*1.778-1024)/2, about 170 px on each side.
		if(vaspect > waspect) {
			videoLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			float negativeMargin = ((wsizey * vaspect - wsizex) / 2.0f);
			Kiss.Log("add negative margin left/right: %d", (int) negativeMargin);
			
            if(isNoMarginDevice()) {
            	negativeMargin = 0.0f;
            	Kiss.Log("Margin device: skip negative margin");
            }				
			videoLP.setMargins(-(int) (negativeMargin), 0, -(int) (negativeMargin), 0);
		} else {
			videoLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			// A taller video fills the height instead, and the overflow is split between top and
			// bottom.
			float negativeMargin = (wsizex/vaspect - wsizey) / 2.0f;
			Kiss.Log("add negative margin top/bottom: %d", (int) negativeMargin);
			
            if(isNoMarginDevice()) {
            	negativeMargin = 0.0f;
            	Kiss.Log("Margin device: skip negative margin");
            }				
			videoLP.setMargins( 0, -(int) (negativeMargin), 0, -(int) (negativeMargin));
		}
            
		videoView.setLayoutParams(videoLP); 
		movieReady = 1;
	}

}
