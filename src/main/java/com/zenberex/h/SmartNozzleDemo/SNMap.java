package com.zenberex.h.SmartNozzleDemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch state machine for the map view: picState holds the current gesture, and each touch or
 * timer signal moves it on, driving pan, zoom, speed and steering through Smartjni.
 */
public class SNMap extends Activity implements View.OnTouchListener {
	private SNMapOpenGLES20SurfaceView mGLView;
	private static String TAG = "SNMap";
	
	// Handler for tracking timing events
	private Handler myHandler;
	
	/**
	 * The order must match the cases 0 to 3 in the dialog's onClick switch.
	 */
	final CharSequence[] dialogItems = {"Set A Point", "Set B Point", "Clear Points", "Follow On/OFF"};
	private AlertDialog.Builder dialog;
    
    private enum ScreenPickStates {Zero, Down, Down_Up, Moving, Transforming, SpeedChange, Steering};
    private enum ScreenSignals {Down, Up, Pdown, Pup, Timer, Move};
    
    private ScreenPickStates picState = ScreenPickStates.Zero;
    private float steeringStart = 0.0f; 
    private float startX = 0, startY = 0, currentX = 0, currentY = 0, previousX = 0, previousY = 0, pointerX = 0, pointerY = 0;
    private float scaleCenterX = 0, scaleCenterY = 0, startScaleLength = 0, reportedScale = 1.0f;
  
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "SNMap::onCreate--");
        mGLView = new SNMapOpenGLES20SurfaceView(this);
        setContentView(mGLView);
        
        picState = ScreenPickStates.Zero;
        mGLView.setOnTouchListener(this);
               
        myHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Following timer
				if (msg.what == 1) {				
					// Message 1 re-posts itself every 50 ms, so once posted it keeps repeating.
					sendEmptyMessageDelayed(1, 50); 
				}
				
				// Timing out of finger down so popup menu
				if (msg.what == 0)
					updateState(ScreenSignals.Timer); 

				super.handleMessage(msg);
			}
		};

			
		// Create long touch menu
		dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Smart Nozzle Guidance");
		dialog.setItems(dialogItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG,"SNMap::onCreate::Handler-- Dialog item pressed " +  which);
				switch (which) {
				case 0: Smartjni.setAControl(); break;
				case 1: Smartjni.setBControl(); break;
				case 2: Smartjni.clearControl(); break;
				case 3: Smartjni.toggleFollow(); break;
				}
			}
		});
		dialog.create();	  
    }

    @Override
	protected void onResume() {
		super.onResume();
		myHandler.sendEmptyMessageDelayed(1, 100); 
		mGLView.onResume();
		Log.i(TAG, "SNMap::onResume-- ");
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		// Request zero speed
		Smartjni.reqSpeed(0f);
		mGLView.onPause();
		Log.i(TAG, "SNMap::onPause-- ");
	}
	
	// Detects and handles screen actions
	public boolean onTouch(View v, MotionEvent event) {
		boolean retVal = true;
		// Masking strips the pointer index, so a second finger going down or up matches
		// ACTION_POINTER_DOWN or ACTION_POINTER_UP whichever finger it is.
		int theEvent = event.getAction() & MotionEvent.ACTION_MASK;
		currentX = event.getX();
		currentY = event.getY();
		if (event.getPointerCount() > 1) {
			pointerX = event.getX(1);
			pointerY = event.getY(1);
		} else {
			// With one finger the pointer copies the primary, so any two-finger distance taken now
			// would be 0.
			pointerX = currentX;
			pointerY = currentY;
		}
		
		// OpenGL Screen events
		if (v.equals(mGLView)) {
		     switch (theEvent) {
		        case MotionEvent.ACTION_DOWN: updateState(ScreenSignals.Down); break;
		        case MotionEvent.ACTION_POINTER_DOWN: updateState(ScreenSignals.Pdown); break;
		        case MotionEvent.ACTION_MOVE:updateState(ScreenSignals.Move);  break;
		        case MotionEvent.ACTION_UP: updateState(ScreenSignals.Up);  break;
		        case MotionEvent.ACTION_POINTER_UP: updateState(ScreenSignals.Pup);  break;
		     }
		}
		else {
			// Returning false leaves events from other views unhandled here.
			retVal = false;
		}		
		return retVal;
	}
	
	private void updateState(ScreenSignals signal) {

		switch (picState) {
			// Nothing happening so wait, screen may generate double click
			case Zero:	
				switch (signal) {						
					// Finger down, so see if on scroll area and then start timer to display menu
					case Down:
						// The speed strip is tested first, so a touch in the top-right corner
						// changes speed rather than steering.
						if (currentX > 1152) {
							picState = ScreenPickStates.SpeedChange;
						} else 	if (currentY < 50) {
							// Don't display menu so start steering
							Smartjni.ReqHeadingView(true);
							steeringStart = currentX;
							picState = ScreenPickStates.Steering;
						} else {
							// Save start place and time finger down for move or longclick
							startX = currentX;
							startY = currentY;
							previousX = currentX;
							previousY = currentY;
							// Start timer to display menu after time out, dropping any left by an
							// earlier press.
							myHandler.removeMessages(0);
							myHandler.sendEmptyMessageDelayed(0, 500); 
							picState = ScreenPickStates.Down;
						}
						break;
				}
				break;
					
			// Finger down so wait and see if a long click event occurs (menu)
			case Down:
				switch (signal) {

					// Finger up again, so either a long or double tap event
					case Up:
						picState = ScreenPickStates.Down_Up;	
						break;

					// Second finger down therefore a scale event
					case Pdown:
						// The finger distance at this moment is the zoom reference, and
						// reportedScale restarts at 1.
						reportedScale = 1.0f;
						scaleCenterX = (currentX + pointerX)/2;
						scaleCenterY = (currentY + pointerY)/2;
						float dx = currentX - pointerX;
						float dy = currentY - pointerY;
						picState = ScreenPickStates.Transforming;
						startScaleLength = (float)Math.sqrt(dx*dx + dy*dy);
						Log.i(TAG, "SNmap::updateState-- Switching to Transforming state");
						break;
					
					case Timer:
						// Display avaliable options
						Log.i(TAG, "Calling menu");
						dialog.show();
						picState = ScreenPickStates.Zero;
						break;
	
					// Finger down and moved therefore Moving state
					case Move:
						// Panning starts only after more than 10 px of combined drag, e.g. 6 right
						// plus 5 down is 11.
						if (Math.abs(currentX - startX) + Math.abs(currentY - startY) > 10) {
							Log.i(TAG, "SNmap::updateState-- to moving state");
							picState = ScreenPickStates.Moving;
						}
						break;
				}
				break;
				
			// Finger lifted, so a second finger down is a double click
			case Down_Up:
				switch (signal) {	
					// The second tap is consumed and does not start a new press.
					case Down:
						Log.i(TAG, "SNmap::updateState-- Calling double click");
						Smartjni.StartAS();	
				   		break;

					case Move:
					case Pdown:
					case Pup:
					case Timer:
					case Up:
						break;

					default:
						return;
				}
				// Any signal other than Down also cancels the double click.
				picState = ScreenPickStates.Zero;
				break;
   
			// Moving state so pan the map
			case Moving:
				switch (signal) {
					case Down:
					case Up:
						picState = ScreenPickStates.Zero;
						Log.i(TAG, "SNmap::updateState-- Switching to Zero state");
						break;
							 
					case Pdown:
						reportedScale = 1.0f;
						scaleCenterX = (currentX + pointerX)/2;
						scaleCenterY = (currentY + pointerY)/2;
						float dx = currentX - pointerX;
						float dy = currentY - pointerY;
						startScaleLength = (float)Math.sqrt(dx*dx + dy*dy);
						picState = ScreenPickStates.Transforming;
						Log.i(TAG, "SNmap::updateState-- Switching to Transforming state");
						break;							 									

					case Move:
						// Only the change since the last Move is sent, truncated to whole pixels.
						Smartjni.translate((int)(currentX - previousX), (int)(currentY - previousY));
						mGLView.invalidate();	
						previousX = currentX;
						previousY = currentY;
						break;	
				}	
				break;

				// Second finger just went down or up, so if two fingers transform zoom
			case Transforming:
				switch (signal) {
					// Finger up or down so return to zero state	 
					case Down:
					case Up:
					case Pdown:
					// Lifting either finger ends the zoom. The remaining finger cannot pan until
					// it is lifted and pressed again.
					case Pup:
						picState = ScreenPickStates.Zero;
						Log.i(TAG, "SNmap::updateState-- Returning to Zero state");
						break;
						
					// At least one moved so update zoom
					case Move:
						// Work out scale
						float dx = currentX - pointerX;
						float dy = currentY - pointerY;
						float length = (float)Math.sqrt(dx*dx + dy*dy);
						// Each call passes the change relative to what was already applied. Start
						// 100 px, then 150 gives 1.5, then 200 gives 200/150 = 1.33, which makes
						// 2.0 in total.
						Smartjni.scale(length/(reportedScale * startScaleLength), (int)scaleCenterX, (int)scaleCenterY);
						reportedScale = length/startScaleLength;
						mGLView.invalidate();	
						break;
				}
				break;
				
				// Update speed value
			case SpeedChange:
				switch (signal) {
					case Down:
					case Up:
						picState = ScreenPickStates.Zero;
						break;

					case Move:
						// Work out speed to set
						// speed is required y = 0.0333x-2.492 with x = 752 - currentY, clamped to 0..20
						
						float reqSpeed = (float)(0.0333 * (752-currentY) - 2.492);
						if (reqSpeed > 20) {
							reqSpeed = 20;
						}
						if (reqSpeed < 0) {
							reqSpeed = 0;
						}	
						Smartjni.reqSpeed(reqSpeed); 
						mGLView.invalidate();
						break;
				}
				break;
				
				case Steering:
					switch (signal) {
					case Down:
					case Up:
						picState = ScreenPickStates.Zero;
						break;
			
					case Move:
						float headingX = Smartjni.getReqHeadingX();
						float headingY = Smartjni.getReqHeadingY();
						
						float currentHeadingAngle; 
						
						// Near-zero x is handled separately to avoid dividing by it. atan alone
						// only covers -π/2 to π/2.
						if (Math.abs(headingX) > 0.001) {
							currentHeadingAngle = (float)Math.atan(headingY/headingX);
							// Correct for quadrant of atan function
							if (headingX < 0) {
								currentHeadingAngle += Math.PI;
							}
						}
						else {
							// Angle is straight up or down
							if (headingY > 0) {
								currentHeadingAngle = (float)(Math.PI/2.0);
							}
							else {
								currentHeadingAngle = -(float)(Math.PI/2.0);
							}
						}
						float dx = currentX - steeringStart;
						// Moving the reference each time means each Move applies only the new
						// drag.
						steeringStart = currentX;
						// 1200 px of horizontal drag is a full circle
						currentHeadingAngle -= (2.0 * Math.PI/1200.0) * dx;
						// Dragging right lowers the angle. 100 px is 2π/12, i.e. 30 degrees.
						float newHeadingX = (float)Math.cos(currentHeadingAngle);
						float newHeadingY = (float)Math.sin(currentHeadingAngle);
						
						Smartjni.reqHeading(newHeadingX, newHeadingY);
						mGLView.invalidate();
						break;
					} // switch (signal)

				break; // case Steering
				
				
		} // switch (picState)
	}
	
}
