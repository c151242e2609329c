/*
 * Gives the map an OpenGL ES 2.0 surface whose renderer passes each callback to native Smartjni
 * code: creating the surface sets up the graphics context, a size change passes the new width and
 * height, and each frame calls draw. GLSurfaceView runs these callbacks on its own render thread,
 * not the UI thread.
 */
package com.zenberex.h.SmartNozzleDemo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SNMapOpenGLES20SurfaceView extends GLSurfaceView  {
	private static String TAG = "SNMapSurface";

	public SNMapOpenGLES20SurfaceView(Context context) {
		super(context);
		Log.i(TAG, "SNMapOpenGLES20SurfaceView::SNMapOpenGLES20SurfaceView() called");
		// Create an OpenGL ES 2.0 context
		setEGLContextClientVersion(2);
		// Asks for 8 bits each of red, green, blue and alpha, with no depth or stencil buffer.
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		// Set the Renderer for drawing on the GLSurfaceView
		setRenderer(new Renderer());
	}

	private static class Renderer implements GLSurfaceView.Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Smartjni.initGraphicsContext();
		}

		public void onDrawFrame(GL10 gl) {
			Smartjni.draw();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Smartjni.setWindowSize(width, height);
		}
	}
}
