/*
 * Sets up the main screen: it fills the shared SNconfigs object with default sprayer settings and
 * a demo row of nozzles, shows a splash image if one is on external storage, and wires the mode
 * controls and buttons. On start it checks whether the working image files exist in the
 * SmartNozzle folder. If they are missing, a background thread copies them from raw resources
 * while a wait dialog is shown. The thread reports back through a main-thread Handler: message 1
 * starts the native engine and message 2 shows the write-permission error. Clicks are ignored
 * until properConfig becomes true.
 */
package com.zenberex.h.SmartNozzleDemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SmartNozzleDemo extends Activity implements Button.OnClickListener {
	private static String TAG =	"SmartNozzle";
	
	AlertDialog alertDialog;
	AlertDialog waitDialog;
	
	/**
	 * Static, so a decoded splash survives the activity being recreated, for example on rotation;
	 * the file is only decoded again while this is null.
	 */
	static Bitmap bmSplash = null;
	ImageView	ivSplash;

	RadioButton	radioButtonSmartNozzleMode;
	RadioButton	radioButtonConventionalMode;
	CheckBox	checkBoxWireless;
	
	Button		buttonReset;
	Button		buttonMap;
	Button 		buttonGuidance;
	Button 		buttonConfig;

	/**
	 * Replaced with fresh defaults on every onCreate; being static, it can be reached through the
	 * class from anywhere in the package.
	 */
	static Configurable SNconfigs;
	static DialogFragment dialogGuidance;
	static Intent intentConfiguration;
	
	/**
	 * Gate for the UI: it is set true either directly, when the files already exist, or by the
	 * copy thread after a successful copy.
	 */
	Boolean	properConfig = false;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Orientation follows the device sensor, and each rotation recreates the activity and runs
        // onCreate again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        setContentView(R.layout.main);
        
    	// error dialog to be built but only showed if we can't run
    	AlertDialog.Builder	alertBuilder = new AlertDialog.Builder(this); 
    	// The empty handler is enough because AlertDialog buttons dismiss the dialog themselves.
    	alertBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		  });
    	alertBuilder.setTitle("Smart Nozzle Configuration Error"); 
    	alertBuilder.setMessage("Smart Nozzle must have file write permision"); 

    	alertDialog = alertBuilder.create();

    	// wait dialog shown while the files are copied
    	AlertDialog.Builder	waitBuilder = new AlertDialog.Builder(this); 
    	waitBuilder.setTitle("Smart Nozzle Configuration"); 
    	waitBuilder.setMessage("Please wait while Smart Nozzle prepares your system"); 
    	
    	// No buttons, so only the handler's messages 1 and 2 close it.
    	waitDialog = waitBuilder.create();
    	
    	// set up configurations
    	SNconfigs = new Configurable();
    	SNconfigs.m_UIunitsLength = SNconstants.unitsLengthFt;
    	SNconfigs.m_UIunitsArea = SNconstants.unitsAreaAcres;
    	SNconfigs.m_UIunitsSpeed = SNconstants.unitsSpeedMPH;

    	SNconfigs.m_lightBarWidth = 90.0;
    	SNconfigs.m_advanceOn = 1.5;		// as default
    	SNconfigs.m_delayOff = 1.5;		// as default
    	SNconfigs.m_GPSlatency = 0.7;			// as default
    	
    	SNconfigs.m_rearAxleDist = 6.0;
    	SNconfigs.m_trailerEnabled = SNconstants.trailerNotEnabled;
    	// A feet-and-inches value written in feet: 8 + 7.0/12 ≈ 8.583.
    	SNconfigs.m_hitchDist = 8 + 7.0/12;
    	SNconfigs.m_trailerAxle = 11 + 7.0/12;
    	
    	// Must be set before initDemoNozzles, which loops over this count, so m_nozzles must hold
    	// at least 54 entries.
    	SNconfigs.m_nNozzles = 54;
    	
    	initDemoNozzles();    	
       	
    	ivSplash = (ImageView)findViewById(R.id.imageView1);
    	// When the file is absent, bmSplash stays null and the ImageView keeps whatever the layout
    	// gives it.
    	if( bmSplash == null ){
    		// check if SD card has image
        	File  fSplash = new File("/mnt/sdcard/SmartNozzle/splash.jpg");
        	if ( fSplash.exists() ) {
        		bmSplash = BitmapFactory.decodeFile("/mnt/sdcard/SmartNozzle/splash.jpg");
        	}
    	}
    	if( bmSplash != null ){
   			ivSplash.setImageBitmap(bmSplash);
    	}
       	
    	radioButtonSmartNozzleMode = (RadioButton) findViewById(R.id.radioButtonSmartNozzleMode);
    	radioButtonConventionalMode = (RadioButton) findViewById(R.id.radioButtonConventionalMode);
		checkBoxWireless = (CheckBox)findViewById(R.id.checkBoxWireless);

		buttonReset = (Button)findViewById(R.id.buttonResetField);
		buttonReset.setOnClickListener(this);
    	buttonMap = (Button)findViewById(R.id.buttonShowMap);
    	buttonMap.setOnClickListener(this);
    	buttonGuidance = (Button)findViewById(R.id.buttonGuidance);
    	buttonGuidance.setOnClickListener(this);
    	buttonConfig = (Button)findViewById(R.id.buttonConfiguration);
    	buttonConfig.setOnClickListener(this);
         
    	radioButtonSmartNozzleMode.setChecked(true);
		checkBoxWireless.setOnClickListener(this);
       	
		// Created on the UI thread without a Looper argument, so it runs on the main looper: the
		// dialogs and native calls below stay on the UI thread even when the copy thread sends the
		// message.
		m_handler = new Handler(  )
				{
				    @Override
				    public void handleMessage(Message msg)
				    {
				        super.handleMessage( msg );
				 
				        switch( msg.what )
				        {
				            case 0: {
				            	// This message is sent before the copy thread starts, so it comes
				            	// first; the copy may already have succeeded, and then the dialog
				            	// is not shown.
				            	if( !properConfig ) waitDialog.show();
				            	break;
				            }
				            // Reached both when the files already existed and after a successful
				            // copy, so the native engine is loaded and initialised only once the
				            // image files are in place.
				            case 1: {
								waitDialog.dismiss();
								Smartjni.debugLoad();
								Smartjni.init();
				             	break;
				            }
				            // bad config stop
				            case 2: {
					            waitDialog.dismiss();
					            alertDialog.show();
					            break;
				            }
					    }
				   }
					 
				};
				
		// Reset before the thread can run, so no click gets through until the copy has finished.
		properConfig = false;
		Thread tCopyFile = new Thread(new Runnable(  )
	    	{
		    public void run()
		    {
		    	// Runs on the worker thread, which keeps the file copy off the UI thread.
		    	properConfig = copyImageFiles();
		    	
		    	if( properConfig ){
		    		m_handler.sendEmptyMessage( 1 );
		    	}
		    	// report bad copy and stop
		    	else {		    		
		    		m_handler.sendEmptyMessage( 2 );
		    	}
			}
		});

		if( !isConfigured() ){
			m_handler.sendEmptyMessage( 0 );
			tCopyFile.start();
		}
		else {
			// Set before message 1 is queued, so clicks are accepted as soon as the UI is shown.
			properConfig = true;
			m_handler.sendEmptyMessage( 1 );
		}
    }
	
	/**
	 * Declared after onCreate; Java field order does not matter, and it is assigned before any
	 * message is sent.
	 */
	private Handler m_handler;

    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	System.gc();
    	Log.i(TAG, "onDestroy");
    }
    
	//check if configured, return true if config files exist
	private Boolean isConfigured(){
		// This local shadows the field, so the check does not change the gate. It returns true
		// only if the folder, image.img and coverage.img all exist; for example, a folder holding
		// only image.img gives false.
		Boolean properConfig = true;
    	File dirSN = new File("/mnt/sdcard/SmartNozzle");
    	if( dirSN.exists() == false ) properConfig = false;
    	else {
    		File	fOutImage = new File("/mnt/sdcard/SmartNozzle/image.img");
    		if( fOutImage.exists() == false ) properConfig = false;
    		else {
    			File	fOutCoverage = new File("/mnt/sdcard/SmartNozzle/coverage.img");
    			if( fOutCoverage.exists() == false ) properConfig = false;
    		}
    	}
    	return properConfig;
	}
	
	//copy coverage.img and image.img to external storage
	@SuppressWarnings("resource")
	private Boolean copyImageFiles(){
		// True if the folder already exists or mkdir creates it. mkdir makes only the last level,
		// so it fails if the parent path is missing, and the caller then sends message 2.
		Boolean returnVal = false;
		
    	File dirSN = new File("/mnt/sdcard/SmartNozzle");
		if( dirSN.exists() ) returnVal = true;
		else {
			returnVal = dirSN.mkdir();
		}
		
		if( returnVal ) {
			InputStream streamFieldImage;
			// One 1024-byte buffer serves both copies in turn.
			byte[] 		buf = new byte[1024];
			int 		len;
			OutputStream osOutImage;
			
			// copy current field to working file if not found
			File	fOutImage = new File("/mnt/sdcard/SmartNozzle/image.img");
			// An existing file is kept as it is, so only missing files are copied from resources.
			if( fOutImage.exists() == false ){
    			try {
					osOutImage = new FileOutputStream(fOutImage);
				} catch(Exception e) {
					e.printStackTrace();
					// If the output file cannot be opened, this returns before the resource stream
					// is opened.
					return false;
				}
       			streamFieldImage = getResources().openRawResource(R.raw.image);
            	try {
					// read returns -1 at end of stream, which ends the loop.
					while((len = streamFieldImage.read(buf)) > 0) {
					   osOutImage.write(buf, 0, len);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A part-written file would pass isConfigured on the next start.
					fOutImage.delete();
					return false;
				} finally {
					try { osOutImage.close(); streamFieldImage.close(); } catch (Exception e) {}
				}
    		}	
			// copy base coverage to working file if not found
			File	fOutCoverage = new File("/mnt/sdcard/SmartNozzle/coverage.img");
			if( fOutCoverage.exists() == false ){
    			try {
					osOutImage = new FileOutputStream(fOutCoverage);
  				} catch(Exception e) {
					e.printStackTrace();
					return false;
				}
    			streamFieldImage = getResources().openRawResource(R.raw.coverage);
            	try {
					while((len = streamFieldImage.read(buf)) > 0) {
					   osOutImage.write(buf, 0, len);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A part-written file would pass isConfigured on the next start.
					fOutCoverage.delete();
					return false;
				} finally {
					try { osOutImage.close(); streamFieldImage.close(); } catch (Exception e) {}
				}
			}
		}

		// Reaching here means each missing file was copied, so this is the result from the folder
		// check.
		return returnVal;
	}
	
	private void showMap(){
 	   	Intent intentMap = new Intent(SmartNozzleDemo.this, SNMap.class);
	    Log.i(TAG , "calling intent");
	    startActivity( intentMap );
	}
    
    void initDemoNozzles() {
    	// Each nozzle gets id i+1, the same x and a y that drops by 1.6667 per nozzle. Nozzle 1 is
    	// at y 44.1667 and nozzle 54 is at 44.1667 − 53 × 1.6667 = −44.1667, so the row is centred
    	// on zero.
    	double ydemo = 44.166666666666664;
    	
		for( int i=0; i<SNconfigs.m_nNozzles; i++){
	    	SNconfigs.m_nozzles[i] = new Nozzle();
			SNconfigs.m_nozzles[i].id = (i+1);
			SNconfigs.m_nozzles[i].enabled = true;
			SNconfigs.m_nozzles[i].x = 
					-8.333333333333334;
	    	SNconfigs.m_nozzles[i].y = ydemo;
	    	ydemo -= 1.6666666666666667;
		}

    }
    
    public void onClick(View v) {
    	// Clicks that arrive before the files are ready are dropped.
    	if( !properConfig ) return;

    	// The checks are separate ifs, but v is a single view, so at most one branch runs.
    	if( v == buttonReset ){
     		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    	    		// The field is reset only on "Yes"; "No" just closes the dialog.
    	    		Smartjni.resetField();
    				dialog.cancel();
    			}
        	});
        	builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.cancel();
    			}
        	});
        	builder.setTitle("Confirm field Reset"); 
        	builder.setMessage("Are you sure you want to reset the field"); 
    		AlertDialog alert = builder.create();
        	alert.show();
    	}
    	if( v == buttonMap ) showMap();
    	if( v == buttonGuidance ) {
     	   	// A new fragment is made on each press, and the static field keeps only the latest
     	   	// one.
     	   	dialogGuidance = new DialogGuidance();
        	dialogGuidance.show(this.getFragmentManager(), "");
       	}

    	if( v == buttonConfig ) {
     	   	intentConfiguration = new Intent(SmartNozzleDemo.this, DialogConfiguration.class);
     	   	startActivity( intentConfiguration );
    	}
       	//wireless forces conventional mode
    	if( v == checkBoxWireless         ) {
    		// Checking wireless switches to conventional mode and locks out smart-nozzle mode.
    		// Unchecking only re-enables the radio button and does not switch the mode back.
    		if( checkBoxWireless.isChecked() ){
    			radioButtonConventionalMode.setChecked( true );
				radioButtonSmartNozzleMode.setEnabled(false);
    		}
    		else radioButtonSmartNozzleMode.setEnabled(true);
    	}
    }
}
