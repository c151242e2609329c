/*
 * Static bridge to the SmartNozzleDemo native library, which the static initializer loads the
 * first time the class is used. Here that is the handler's debugLoad call, so a missing library
 * fails there. The methods carry no Java state, and any state they share lives in native code.
 */
package com.zenberex.h.SmartNozzleDemo;

public class Smartjni {

	 static {
		 System.loadLibrary("SmartNozzleDemo");
	 }

	// native methods implemented by the 'SmartNozzleDemo' native library
	public static native void initGraphicsContext();
	public static native void init();
	public static native void draw();
	public static native void setWindowSize(int h, int w);
	public static native void translate(int dx, int dy);
	public static native void scale( float factor, int x, int y);
	public static native void debugLoad();
	public static native void resetField();
	public static native void toggleFollow();
	public static native void reqSpeed( float speed);
	public static native void reqHeading( float reqHeadingX, float reqHeadingY );
	public static native float getReqHeadingX();
	public static native float getReqHeadingY();
	public static native void ReqHeadingView( boolean val );
	public static native void StartAS();
	public static native void setLightBarWidth( float fvalue );
    public static native void clearControl();
    public static native void setAControl();
    public static native void setBControl();
}
