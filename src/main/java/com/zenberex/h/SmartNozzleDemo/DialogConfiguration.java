/*
 * Configuration screen for the demo. It shows unit choices, overlap timings, GPS and trailer
 * geometry and the nozzle count, all held in a working Configurable, and checks each text edit
 * against a range limit. onResume hands the shared SNconfigs and m_tempConfig to
 * Configurable.copy, sets the radio buttons and check box from m_tempConfig, and updateView
 * renders the values in the chosen units. Text fields are checked by validateValues when they lose
 * focus or get Done/Next, while clicks copy radio-button and check-box states into m_tempConfig
 * before redrawing. A Handler defers hiding the keyboard, returning focus to a rejected field and
 * restoring the scroll offset until the current event has finished.
 */
package com.zenberex.h.SmartNozzleDemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Acts as its own click, focus and editor-action listener, so each callback tells its source apart
 * by comparing the view reference with the fields below.
 */
public class DialogConfiguration extends Activity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

	/**
	 * Working copy that this screen displays and edits; lengths in it are held in feet, as the ×12
	 * and FT2M conversions in updateView show.
	 */
	Configurable		m_tempConfig;
	/**
	 * Field that failed validation; handler message 1 reads it to give that field focus again.
	 */
	View		        m_vRequestFocus;
	/**
	 * Runs deferred UI steps: what 0 hides the keyboard, 1 refocuses m_vRequestFocus, 2 scrolls to
	 * m_scrollY.
	 */
	Handler				m_handler;
	/**
	 * Scroll offset captured by updateScroll just before message 2 is posted.
	 */
	int					m_scrollY;
	
	RadioButton			configFeet, configMetre, configAcres, configHectares, configMPH, configKPH;
	
	TextView			tvGPSLatency, tvAdvanceOn, tvDelayOff, tvRearAxleDistance, tvRadarConfigIncrease, tvRadarConfigDecrease;
	TextView			tvTrailerHitchDist, tvTrailerAxleDist;
	EditText			etGPSLatency, etAdvanceOn, etDelayOff, etRearAxleDistance, etBoomNnozzles;
	EditText			etTrailerHitchDist, etTrailerAxleDist;
	CheckBox			cbTrailerEnable, cbRadarConfigEnable;
	Button				bRadarConfigIncrease, bRadarConfigDecrease;
	Button				bBoomEdit, bDiagnosticManual, bAssignCANadd, bSaveConfig, bQuitConfig;
	
	ScrollView  		m_scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
        setContentView(R.layout.configuration);
        
        // Created once per activity instance; onResume passes it to Configurable.copy each time
        // the screen comes to the front.
        m_tempConfig = new Configurable ();
        
        m_scrollView = (ScrollView)findViewById(R.id.scrollView);
        
        configFeet = (RadioButton) findViewById(R.id.radioButtonFeet);
        configFeet.setOnClickListener(this);
        configMetre = (RadioButton) findViewById(R.id.radioButtonMetre);
        configMetre.setOnClickListener(this);
        configAcres = (RadioButton) findViewById(R.id.radioButtonAcres);
        configAcres.setOnClickListener(this);
        configHectares = (RadioButton) findViewById(R.id.radioButtonHectares);
        configHectares.setOnClickListener(this);
        configMPH =  (RadioButton) findViewById(R.id.radioButtonMPH);
        configMPH.setOnClickListener(this);
        configKPH =  (RadioButton) findViewById(R.id.radioButtonKPH);
        configKPH.setOnClickListener(this);
        
        tvAdvanceOn = (TextView) findViewById(R.id.textViewAdvanceOn);
        tvDelayOff = (TextView) findViewById(R.id.textViewDelayOff);
        tvGPSLatency = (TextView) findViewById(R.id.textViewGPSLatency);
        tvRearAxleDistance = (TextView) findViewById(R.id.textViewRearAxleDistance);
        tvTrailerHitchDist = (TextView) findViewById(R.id.textViewHitchDistance);
        tvTrailerAxleDist = (TextView) findViewById(R.id.textViewTrailerAxle);

        
        // Each numeric field reports both Done/Next editor actions and focus loss, and both routes
        // lead to validateValues.
        etAdvanceOn = (EditText) findViewById(R.id.editTextAdvanceOn);
        etAdvanceOn.setOnEditorActionListener(this);
        etAdvanceOn.setOnFocusChangeListener(this);
        etDelayOff = (EditText) findViewById(R.id.editTextDelayOff);
        etDelayOff.setOnEditorActionListener(this);
        etDelayOff.setOnFocusChangeListener(this);
        etGPSLatency = (EditText) findViewById(R.id.editTextGPSLatency);
        etGPSLatency.setOnEditorActionListener(this);
        etGPSLatency.setOnFocusChangeListener(this);
        etRearAxleDistance = (EditText) findViewById(R.id.editTextRearAxleDistance);
        etRearAxleDistance.setOnEditorActionListener(this);
        etRearAxleDistance.setOnFocusChangeListener(this);
        etTrailerHitchDist = (EditText) findViewById(R.id.editTextHitchDistance);
        etTrailerHitchDist.setOnEditorActionListener(this);
        etTrailerHitchDist.setOnFocusChangeListener(this);
        etTrailerAxleDist = (EditText) findViewById(R.id.editTextTrailerAxle);
        etTrailerAxleDist.setOnEditorActionListener(this);
        etTrailerAxleDist.setOnFocusChangeListener(this);
        etBoomNnozzles = (EditText) findViewById(R.id.editTextQtyNozzles);
        etBoomNnozzles.setOnEditorActionListener(this);
        etBoomNnozzles.setOnFocusChangeListener(this);
        
        
        cbTrailerEnable = (CheckBox) findViewById(R.id.checkBoxTrailed);
        // Routed through onClick so m_trailerEnabled is updated and updateView can enable or
        // disable the trailer fields.
        cbTrailerEnable.setOnClickListener(this);
        
        cbRadarConfigEnable = (CheckBox) findViewById(R.id.checkBoxRadarCal);
        // Starts unchecked on every creation and is not stored in m_tempConfig, so the radar
        // adjust buttons begin disabled by updateView.
        cbRadarConfigEnable.setChecked(false);
        cbRadarConfigEnable.setOnClickListener(this);
        
        tvRadarConfigIncrease = (TextView) findViewById(R.id.textViewRadarIncrease);
        tvRadarConfigDecrease = (TextView) findViewById(R.id.textViewRadarDecrease);
        
        bRadarConfigIncrease = (Button) findViewById(R.id.buttonRadarIncrease);
        bRadarConfigIncrease.setOnClickListener(this);
        bRadarConfigDecrease = (Button) findViewById(R.id.buttonRadarDecrease);
        bRadarConfigDecrease.setOnClickListener(this);
       
        bBoomEdit = (Button) findViewById(R.id.buttonBoomConfigGeom);
        bBoomEdit.setOnClickListener(this);
        
        bDiagnosticManual = (Button) findViewById(R.id.buttonConfigDiagnosticManual);
        bDiagnosticManual.setOnClickListener(this);

        bAssignCANadd = (Button) findViewById(R.id.buttonButtonAssignCAN);
        bAssignCANadd.setOnClickListener(this);

        bSaveConfig = (Button) findViewById(R.id.buttonButtonSave);
        bSaveConfig.setOnClickListener(this);

        bQuitConfig = (Button) findViewById(R.id.buttonButtonQuit);
        bQuitConfig.setOnClickListener(this);
        
        
        // Created on the UI thread in onCreate, so its messages run there, after the event that
        // posted them has returned.
        m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
                switch (msg.what) {
                
                case 0:
                	closeKeyboard();
                	break;
                	
                case 1:
                	// Set by onFocusChange just before this message is posted, so it refers to the
                	// field that was rejected.
                	m_vRequestFocus.requestFocus();
                	break;
                	
                case 2:
                	
                	// Puts back the offset saved by updateScroll, after the text changes and
                	// dialogs of the current event have been handled.
                	m_scrollView.smoothScrollTo(0, m_scrollY);
                	break;
                	
                default:
                	break;
                }
                	
            }

        };
        
 	}
	
	@Override
	protected void onResume ()
	{
		super.onResume();
		
		// Done on every resume, so the screen reflects the shared configuration each time it is
		// shown.
		Configurable.copy (SmartNozzleDemo.SNconfigs, m_tempConfig);
		
        // Each setting picks one of two radio buttons; any value other than feet, acres or MPH
        // selects the metric button.
        if (m_tempConfig.m_UIunitsLength == SNconstants.unitsLengthFt) {
        	configFeet.setChecked(true);
        }
        else {
        	configMetre.setChecked(true);
        }
		
        if (m_tempConfig.m_UIunitsArea == SNconstants.unitsAreaAcres) {
        	configAcres.setChecked(true);
        }
        else  {
        	configHectares.setChecked(true);
        }
        
        if (m_tempConfig.m_UIunitsSpeed == SNconstants.unitsSpeedMPH) {
        	configMPH.setChecked(true);
        }
        else {
        	configKPH.setChecked(true);
        }
        
        if (m_tempConfig.m_trailerEnabled == SNconstants.trailerEnabled) {
        	cbTrailerEnable.setChecked(true);
        }
        else {
        	cbTrailerEnable.setChecked(false);
        }
        
        // Must follow the radio-button setup because the metric branch of updateView reads
        // cbTrailerEnable directly.
        updateView();
        
        // Hides the soft keyboard one second after the screen appears, so a text field that gets
        // focus on start does not leave it raised.
        m_handler.sendEmptyMessageDelayed(0, 1000);
	}
	
	@Override
	public void onClick (View v)
	{
		// Every click, whatever its source, first copies all radio-button and trailer check-box
		// states into m_tempConfig, so updateView below sees the current choices.
		if (configFeet.isChecked()) {
			m_tempConfig.m_UIunitsLength = SNconstants.unitsLengthFt;
		}
		else {
			m_tempConfig.m_UIunitsLength = SNconstants.unitsLengthMetre;
		}
		
		if (configAcres.isChecked()) {
			m_tempConfig.m_UIunitsArea = SNconstants.unitsAreaAcres;
		}
		else {
			m_tempConfig.m_UIunitsArea = SNconstants.unitsAreaHectares;
		}
		
		if (configMPH.isChecked()) {
			m_tempConfig.m_UIunitsSpeed = SNconstants.unitsSpeedMPH;
		}
		else {
			m_tempConfig.m_UIunitsSpeed = SNconstants.unitsSpeedKPH;
		}
		
		if (cbTrailerEnable.isChecked()) {
			m_tempConfig.m_trailerEnabled = SNconstants.trailerEnabled;
		}
		else {
			m_tempConfig.m_trailerEnabled = SNconstants.trailerNotEnabled;
		}
        
		// Radar adjust, CAN address assignment and Save only show the demo notice; they change no
		// configuration.
		if (v == bRadarConfigIncrease) {
			showDisabledFeatureDialog ();
		}
		
		if (v == bRadarConfigDecrease) {
			showDisabledFeatureDialog();
			updateScroll();
		}
		
		// Boom geometry and manual diagnostics open their own activities; this screen stays on the
		// back stack.
		if (v == bBoomEdit) {
            Intent intentBoomConfig = new Intent(this ,
                    com.zenberex.h.SmartNozzleDemo.DialogNozzleConfig.class);
            startActivity(intentBoomConfig);
		}
		
		if (v == bDiagnosticManual) {
            Intent intentDiagnosticManual = new Intent(this ,
                    com.zenberex.h.SmartNozzleDemo.DialogDiagnosticManual.class);
            startActivity(intentDiagnosticManual);
		}
	
		if (v == bAssignCANadd) {
			showDisabledFeatureDialog();
			updateScroll();
		}
		
		// Unit choices are also written straight into the shared SNconfigs, so they take effect
		// there at once; the other edits go only to m_tempConfig.
		if (v == configFeet) {
			SmartNozzleDemo.SNconfigs.m_UIunitsLength = SNconstants.unitsLengthFt;
		}
		if (v == configMetre) {
			SmartNozzleDemo.SNconfigs.m_UIunitsLength = SNconstants.unitsLengthMetre;
		}
		
		if (v == configAcres) {
			SmartNozzleDemo.SNconfigs.m_UIunitsArea = SNconstants.unitsAreaAcres;
		}
		if (v == configHectares) {
			SmartNozzleDemo.SNconfigs.m_UIunitsArea = SNconstants.unitsAreaHectares;
		}
		
		if (v == configMPH) {
			SmartNozzleDemo.SNconfigs.m_UIunitsSpeed = SNconstants.unitsSpeedMPH;
		}
		if (v == configKPH) {
			SmartNozzleDemo.SNconfigs.m_UIunitsSpeed = SNconstants.unitsSpeedKPH;
		}

		
		if (v == bSaveConfig) {
			showDisabledFeatureDialog();
			updateScroll();
		}
		
		if (v == bQuitConfig) {
			// Closes the screen; nothing in this method copies m_tempConfig into SNconfigs before
			// it does.
			finish();
		}
		
		// Redraws every field in the current units; for example a rear axle distance of 2.5 ft
		// shows as 30.0 in feet mode.
		updateView();
		// Done after every click, since radio buttons and check boxes do not take focus from a
		// text field.
		closeKeyboard ();
		
		updateScroll();
		
	}
	
	/**
	 * Renders m_tempConfig into labels and fields. Overlap values show as feet or metres with two
	 * decimals; axle and hitch distances show as inches (feet × 12) or centimetres (feet × FT2M ×
	 * 100) with one decimal.
	 */
	private void updateView ()
	{
        if (m_tempConfig.m_UIunitsLength == SNconstants.unitsLengthFt) {
        	tvAdvanceOn.setText (R.string.ConfigOverlapAdvanceOnF);
        	etAdvanceOn.setText(String.format("%.2f", m_tempConfig.m_advanceOn));
        	tvDelayOff.setText (R.string.ConfigOverlapDelayOffF);
        	etDelayOff.setText(String.format("%.2f", m_tempConfig.m_delayOff));
        	tvRearAxleDistance.setText(R.string.ConfigGPSRearAxleLabelF);
        	etRearAxleDistance.setText(String.format("%.1f", m_tempConfig.m_rearAxleDist*12) );
        	
        	tvTrailerHitchDist.setText(R.string.ConfigTrailerHitchF);
	        tvTrailerAxleDist.setText(R.string.ConfigTrailerAxleF);
	        // When the trailer is off, both trailer fields show "---" instead of a number.
	        if (m_tempConfig.m_trailerEnabled == SNconstants.trailerEnabled) {
        		etTrailerHitchDist.setText(String.format("%.1f", m_tempConfig.m_hitchDist*12) );
        		etTrailerAxleDist.setText(String.format("%.1f", m_tempConfig.m_trailerAxle*12) );

	        }
        	else {
        		etTrailerHitchDist.setText ("---");
        		etTrailerAxleDist.setText("---");
        	}
        }
        else {
        	tvAdvanceOn.setText (R.string.ConfigOverlapAdvanceOnM);
        	etAdvanceOn.setText(String.format("%.2f", m_tempConfig.m_advanceOn*Misc.FT2M));
        	tvDelayOff.setText (R.string.ConfigOverlapDelayOffM);
        	etDelayOff.setText(String.format("%.2f", m_tempConfig.m_delayOff*Misc.FT2M));
        	tvRearAxleDistance.setText(R.string.ConfigGPSRearAxleLabelM);
        	etRearAxleDistance.setText(String.format("%.1f", m_tempConfig.m_rearAxleDist*Misc.FT2M*100) );
        	
        	tvTrailerHitchDist.setText(R.string.ConfigTrailerHitchM);
	        tvTrailerAxleDist.setText(R.string.ConfigTrailerAxleM);
	        // Tests the check box rather than m_trailerEnabled; onResume and onClick keep the two
	        // in step.
	        if (cbTrailerEnable.isChecked()) {
        		etTrailerHitchDist.setText(String.format("%.1f", m_tempConfig.m_hitchDist*Misc.FT2M*100) );
        		etTrailerAxleDist.setText(String.format("%.1f", m_tempConfig.m_trailerAxle*Misc.FT2M*100) );

	        }
        	else {
        		etTrailerHitchDist.setText ("---");
        		etTrailerAxleDist.setText("---");
        	}

        }
        
        if (m_tempConfig.m_UIunitsSpeed == SNconstants.unitsSpeedMPH) {
        	tvRadarConfigIncrease.setText (R.string.ConfigRadarTextIncreaseMPH);
        	tvRadarConfigDecrease.setText(R.string.ConfigRadarTextDecreaseMPH);
        }
        else {
        	tvRadarConfigIncrease.setText (R.string.ConfigRadarTextIncreaseKPH);
        	tvRadarConfigDecrease.setText(R.string.ConfigRadarTextDecreaseKPH);
        }
        
        // Trailer fields can be edited only while the trailer is enabled, so validateValues sees
        // their text only in that state.
        if (m_tempConfig.m_trailerEnabled == SNconstants.trailerEnabled) {
        	etTrailerHitchDist.setEnabled(true);
        	etTrailerAxleDist.setEnabled(true);
        }
        else {
        	etTrailerHitchDist.setEnabled(false);
        	etTrailerAxleDist.setEnabled(false);        	
        }
        
        // The radar check box is never set to true in code, so these buttons stay disabled until
        // the user checks it.
        if (cbRadarConfigEnable.isChecked()) {
        	bRadarConfigIncrease.setEnabled(true);
        	bRadarConfigDecrease.setEnabled(true);
        }
        else {
        	bRadarConfigIncrease.setEnabled(false);
        	bRadarConfigDecrease.setEnabled(false);
        }
        
		// GPS latency is in seconds and the nozzle count is a plain integer, so neither depends on
		// the unit choice.
		tvGPSLatency.setText(R.string.ConfigGPSLatencySeconds);
    	etGPSLatency.setText(String.format("%.2f", m_tempConfig.m_GPSlatency) );
    	etBoomNnozzles.setText (Integer.toString(m_tempConfig.m_nNozzles));

}
	
	void closeKeyboard ()
	{
        // Hides the soft keyboard for the focused view; with no focused view it does nothing.
        InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
	}
	
	void updateScroll ()
	{
		// Records the current offset and posts message 2, so the position is reapplied after this
		// event's view updates and any dialog that was shown.
		m_scrollY = m_scrollView.getScrollY();
		m_handler.sendEmptyMessage(2);
	}

	
	void showDisabledFeatureDialog ()
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    // The listener does nothing; a neutral button dismisses the dialog by itself.
	    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int id) {
	        }
	    });
	    
	    // Shared notice for every feature this demo build does not provide.
	    builder.setTitle("Smart Nozzle demo software");
	    builder.setMessage("This feature is not available on the demo software");

	    AlertDialog alert = builder.create();
	    alert.show();
	}

	
/* Checks input data. Returns 0 if valid input data found. Otherwise -1 */
int validateValues(View v)
	{	
		// Checks only the field given by v. Each branch parses the text, shows a Range Error
		// dialog and returns -1 if the value exceeds the limit, and otherwise converts it and
		// stores it in m_tempConfig. Limits are tested with >, so a value equal to the limit, such
		// as 10.0 ft, is accepted.
		double delayOff, advanceOn, dist, latency;
		int nNozzles;
		int result = 0;
		
	    // One builder serves whichever single branch runs below, so at most one range dialog
	    // appears per call.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int id) {
	        }
	    });

	// Length fields are read as feet and inches or as metres and centimetres, matching how
	// updateView shows them.
	if (m_tempConfig.m_UIunitsLength == SNconstants.unitsLengthFt) {	
		if (v == etDelayOff) {
			delayOff = 0;
			// Empty or non-numeric text fails to parse and leaves the stored value as it was.
			// Negative numbers pass, because only an upper limit is tested.
			try {
				delayOff = Double.parseDouble(etDelayOff.getText().toString());
			} catch (Exception ex) { return result; }
			
	                if (delayOff > 10.0 ) {
	                	builder.setTitle("Range Error");
	                	builder.setMessage("Value must be less than 10.0 Feet");
	                	AlertDialog alert = builder.create();
	                	alert.show();
		
	                	result = -1;
	        	}
			else {
				m_tempConfig.m_delayOff = delayOff;
			}
		}
		else if (v == etAdvanceOn) {
			advanceOn = 0;
			try {
				advanceOn = Double.parseDouble(etAdvanceOn.getText().toString());
			} catch (Exception ex) { return result; }
			
	                if (advanceOn > 10.0 ) {
	                	builder.setTitle("Range Error");
	                	builder.setMessage("Value must be less than 10.0 Feet");
	                	AlertDialog alert = builder.create();
	                	alert.show();
		
	                	result = -1;
	                }
			else {
				m_tempConfig.m_advanceOn = advanceOn;
			}

		}
		else if (v == etRearAxleDistance) {
			dist = 0;
			try {
				dist = Double.parseDouble(etRearAxleDistance.getText().toString());
			} catch (Exception ex) { return result; }
			
	                // The limit 30.0*12.0 is 360 inches. Inches are divided by 12 so the stored
	                // value is in feet: 30 in becomes 2.5 ft.
	                if (dist > 30.0*12.0 ) {
	                	builder.setTitle("Range Error");
	                	builder.setMessage("Value must be less than 360.0 Inches");
	                	AlertDialog alert = builder.create();
	                	alert.show();
		
	               	result = -1;
			}
			else {
				m_tempConfig.m_rearAxleDist = dist/12.0;
			}
		}
		else if (v == etTrailerHitchDist) {
			dist = 0;
			try {
				dist = Double.parseDouble(etTrailerHitchDist.getText().toString());
			} catch (Exception ex) { return result; }
			
	                // 50.0*12.0 is 600 inches; an accepted value is stored in feet, such as 120 in
	                // as 10 ft.
	                if (dist > 50.0 *12.0) {
	                	builder.setTitle("Range Error");
	                	builder.setMessage("Value must be less than 600.0 Inches");
	                	AlertDialog alert = builder.create();
	                	alert.show();
		
	               	result = -1;
			}
			else {
				m_tempConfig.m_hitchDist = dist/12.0;
			}
		}
		else if (v == etTrailerAxleDist) {
			dist = 0;
			try {
				dist = Double.parseDouble(etTrailerAxleDist.getText().toString());
			} catch (Exception ex) { return result; }
			
	                // This limit is written directly in inches, 850, rather than as feet times 12.
	                if (dist > 850.0) {
	                	builder.setTitle("Range Error");
	                	builder.setMessage("Value must be less than 850.0 Inches");
	                	AlertDialog alert = builder.create();
	                	alert.show();
		
	               	result = -1;
			}
			else {
				m_tempConfig.m_trailerAxle = dist/12.0;
			}
		}
	}
	else {
		// Metric branch, with the same order of checks and the same early return on a parse
		// failure as the feet branch.
		if (v == etDelayOff) {
			delayOff = 0;
			try {
				delayOff = Double.parseDouble(etDelayOff.getText().toString());
			} catch (Exception ex) { return result; }
			
	                if (delayOff > 3.0 ) {
	                	builder.setTitle("Range Error");
	                	builder.setMessage("Value must be less than 3.0 Metres");
	                	AlertDialog alert = builder.create();
	                	alert.show();
		
	                	result = -1;
	        	}
			else {
				// Metres are converted to feet with Misc.M2FT before storing, so m_tempConfig
				// stays in feet whichever units are shown.
				m_tempConfig.m_delayOff = (Misc.M2FT*delayOff);
			}
		}
		else if (v == etAdvanceOn) {
			advanceOn = 0;
			try {
				advanceOn = Double.parseDouble(etAdvanceOn.getText().toString());
			} catch (Exception ex) { return result; }
			
	                if (advanceOn > 3.0 ) {
	                	builder.setTitle("Range Error");
	                	builder.setMessage("Value must be less than 3.0 Metres");
	                	AlertDialog alert = builder.create();
	                	alert.show();
		
	                	result = -1;
	        	}
			else {
				m_tempConfig.m_advanceOn = (Misc.M2FT*advanceOn);
			}
			
		}
		else if (v == etRearAxleDistance) {
			dist = 0;
			try {
				dist = Double.parseDouble(etRearAxleDistance.getText().toString());
			} catch (Exception ex) { return result; }
			
	                // 9.0*100.0 is 900 centimetres; the entered centimetres are divided by 100 to
	                // give metres and then converted to feet.
	                if (dist > 9.0*100.0 ) {
	                	builder.setTitle("Range Error");
	                	builder.setMessage("Value must be less than 900 Centimetres");
	                	AlertDialog alert = builder.create();
	                	alert.show();
		
	               	result = -1;
			}
			else {
				m_tempConfig.m_rearAxleDist = Misc.M2FT*dist/100.0;
			}
		}
		else if (v == etTrailerHitchDist) {
			dist = 0;
			try {
				dist = Double.parseDouble(etTrailerHitchDist.getText().toString());
			} catch (Exception ex) { return result; }
			
	                // 15.0*100.0 is 1500 centimetres, checked and converted the same way as the
	                // rear axle distance.
	                if (dist > 15.0*100.0) {
	                	builder.setTitle("Range Error");
	                	builder.setMessage("Value must be less than 1500 Centimetres");
	                	AlertDialog alert = builder.create();
	                	alert.show();
		
	               	result = -1;
			}
			else {
				m_tempConfig.m_hitchDist = Misc.M2FT*dist/100.0;
			}
		}
		else if (v == etTrailerAxleDist) {
			dist = 0;
			try {
				dist = Double.parseDouble(etTrailerAxleDist.getText().toString());
			} catch (Exception ex) { return result; }
			
	                // 21.0*100.0 is 2100 centimetres.
	                if (dist > 21.0*100.0 ) {
	                	builder.setTitle("Range Error");
	                	builder.setMessage("Value must be less than 2100.0 Centimetres");
	                	AlertDialog alert = builder.create();
	                	alert.show();
		
	               	result = -1;
			}
			else {
				m_tempConfig.m_trailerAxle = Misc.M2FT*dist/100.0;
			}
		}		
	}
	
	
	// Latency and nozzle count are checked the same way in both unit systems, after the length
	// checks.
	if (v == etGPSLatency) {
		latency = 0;
		try {
			latency = Double.parseDouble(etGPSLatency.getText().toString());
		} catch (Exception ex) { return result; }
		
                // Latency is stored in seconds without conversion; a value up to 1.5 is accepted.
                if (latency > 1.5 ) {
                	builder.setTitle("Range Error");
                	builder.setMessage("Value must be less than 1.5 Seconds");
                	AlertDialog alert = builder.create();
                	alert.show();
	
                	result = -1;
        	}
		else {
			m_tempConfig.m_GPSlatency = latency;
		}
	}
	else if (v == etBoomNnozzles) {
		// Unlike the other branches, a parse failure does not return early: nNozzles stays 0,
		// passes the limit check and is stored.
		nNozzles = 0;
		try {
			nNozzles = Integer.parseInt(etBoomNnozzles.getText().toString());
		} catch (Exception ex) {}
		
                if (nNozzles > 350 ) {
                	builder.setTitle("Range Error");
                	builder.setMessage("Value must be less than 350 Nozzles");
                	AlertDialog alert = builder.create();
                	alert.show();
	
                	result = -1;
        	}
		else {
			m_tempConfig.m_nNozzles = nNozzles;
		}
	}
	
	// 0 also comes back when v matched no branch, as well as when a value was accepted.
	return result;
	
	}

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
      // Only focus loss triggers a check, so an edit is judged when the user leaves the field.
      if (!hasFocus) {
     	 if (validateValues(v) < 0) {
      	  m_vRequestFocus = v;
      	  // Delayed 100 ms so the focus change in progress can finish before focus is pulled back
      	  // to the rejected field.
      	  m_handler.sendEmptyMessageDelayed(1, 100);
         }
 	   else {
 		   // A valid nozzle count is not kept: the demo notice is shown, the count is reset to 54,
 		   // and the field is redrawn to show it.
 		   if (v == etBoomNnozzles) {
 			   showDisabledFeatureDialog();
 			   m_tempConfig.m_nNozzles = 54;
 			   updateView();
 		   }
 	   }
          
      }

  }

	@Override
	public boolean onEditorAction(TextView v, int actionID, KeyEvent keyEvent) {
		boolean consumed = false;
		
        // Only Done and Next are handled; other editor actions pass through with consumed left
        // false.
        if (actionID == EditorInfo.IME_ACTION_DONE ||
        	actionID == EditorInfo.IME_ACTION_NEXT) {
        	 if (validateValues(v) < 0) {
        		 // Consuming the action stops the default Done/Next handling, so focus does not
        		 // move on and the rejected text stays for correction.
        		 consumed = true;
        	 }
        	 else {
        		 if (v == etBoomNnozzles) {
        			 showDisabledFeatureDialog();
        			 // As in onFocusChange, an accepted nozzle count is replaced by 54 after the
        			 // demo notice.
        			 m_tempConfig.m_nNozzles = 54;
        		 }
        		 // Redraws all fields, so the accepted value is shown reformatted; for example 1.5
        		 // typed for delay off in feet mode shows as 1.50.
        		 updateView ();
        	 }
        }		

		// Returning false lets the system continue with the usual Done/Next handling.
		return consumed;
	}
}
