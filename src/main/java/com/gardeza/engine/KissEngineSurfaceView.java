/*
 * GLSurfaceView that requests an 8-bit RGBA surface with no depth or stencil, keeps the EGL
 * context across pauses where the API allows, and installs a KissEngineRenderer. Its Context must
 * be a KissEngineActivity, and onTouchEvent consumes every touch without forwarding it.
 */
package com.gardeza.engine;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KissEngineSurfaceView extends GLSurfaceView
{

	
	  
	public KissEngineRenderer mRenderer;

	
	public KissEngineSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		
		
		this.getHolder().setFormat(PixelFormat.RGBA_8888);

		try {
			this.setPreserveEGLContextOnPause(true);
        } catch (NoSuchMethodError e) {
            // Not available on older API levels; continue without it
        }
		
		mRenderer = new KissEngineRenderer((KissEngineActivity) context);
		setRenderer(mRenderer);	
	}


	
	 @Override
	 public boolean onTouchEvent(MotionEvent e){
		 return true;
	  }

 }
