/*
 * Shows a manual diagnostic screen where each of eight buttons writes a fixed command name and the
 * current time into the last-sent labels. Two current-mode radio buttons clear the eight solenoid
 * checkboxes and limit which of them are enabled, and a module-number field is range-checked.
 * onCreate binds every view and builds the Handler, and onResume then posts a delayed message that
 * the Handler turns into closeKeyboard. The module-number field reaches validateValues in two
 * ways: onEditorAction on Done or Next, and onFocusChange when focus leaves it. Only the editor
 * route acts on the result.
 */
package com.zenberex.h.SmartNozzleDemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Acts as its own listener for clicks, editor actions and focus changes, so each handler tells its
 * sources apart by comparing the View against the stored fields.
 */
public class DialogDiagnosticManual extends Activity implements OnClickListener, TextView.OnEditorActionListener, 
                                                                OnFocusChangeListener
{
	/**
	 * In the shown code these buttons are only read in onClick, where each one updates the
	 * sent-message label and its time label.
	 */
	Button	m_bSendInCabVer, m_bSendWireVer, m_bSendWireLeftToken, m_bSendWireRightToken;
	Button	m_bSendModuleVer, m_bSendModuleToken, m_bSendModuleAddress, m_bSendModuleActivate;
	/**
	 * Each message label is paired with a label for the time it was set; only the sent pair is
	 * written in this class.
	 */
	TextView m_tvCANsentMSG, m_tvCANsentMSGTime;
	TextView m_tvCANrcvMSG, m_tvCANrcvMSGTime;
    RadioButton m_rbLeftBoom, m_rbRightBoom;
    RadioButton m_rbLowCurrent, m_rbHiCurrent;
    /**
     * Solenoids 1 to 8 are bound in onCreate and reset by the current-mode radio buttons.
     */
    CheckBox m_cbSolenoid1, m_cbSolenoid2, m_cbSolenoid3, m_cbSolenoid4, m_cbSolenoid5;
    CheckBox m_cbSolenoid6, m_cbSolenoid7, m_cbSolenoid8, m_cbSolenoid9, m_cbSolenoid10;
    EditText m_etModuleNumber;
    
	/**
	 * Carries the delayed close-keyboard request from onResume back to the UI thread; it is
	 * created in onCreate, which the activity lifecycle runs before onResume.
	 */
	Handler m_handler;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnostic_manual);
		
        m_bSendInCabVer = (Button) findViewById(R.id.buttonDiagManInCabVer);
        m_bSendInCabVer.setOnClickListener(this);
        
        m_bSendWireVer = (Button) findViewById(R.id.buttonDiagWirelessVer);
        m_bSendWireVer.setOnClickListener(this);
        
        m_bSendWireLeftToken = (Button) findViewById(R.id.buttonDiagLeftToken);
        m_bSendWireLeftToken.setOnClickListener(this);
        
        m_bSendWireRightToken = (Button) findViewById(R.id.buttonDiagRightToken);
        m_bSendWireRightToken.setOnClickListener(this);
        
        m_bSendModuleVer = (Button) findViewById(R.id.buttonDiagModuleVersion);
        m_bSendModuleVer.setOnClickListener(this);
        
        m_bSendModuleToken = (Button) findViewById(R.id.buttonDiagModuleToken);
        m_bSendModuleToken.setOnClickListener(this);
        
        m_bSendModuleAddress = (Button) findViewById(R.id.buttonDiagModuleAddress);
        m_bSendModuleAddress.setOnClickListener(this);
        
        m_bSendModuleActivate = (Button) findViewById(R.id.buttonDiagModuleActivate);
        m_bSendModuleActivate.setOnClickListener(this);
        
        m_tvCANsentMSG = (TextView) findViewById(R.id.textViewDiagManLastCANSent);
        m_tvCANsentMSGTime = (TextView) findViewById(R.id.textViewDiagManLastCANSentTime);
        
        m_tvCANrcvMSG = (TextView) findViewById(R.id.textViewDiagManLastCANRcvd);
        m_tvCANrcvMSGTime = (TextView) findViewById(R.id.textViewDiagManLastCANRcvdTime);
        
        // Left boom starts selected; neither boom button gets a click listener, so switching boom
        // triggers nothing in this class.
        m_rbLeftBoom = (RadioButton) findViewById(R.id.radioButtonDiagLeftBoom);
        m_rbLeftBoom.setChecked(true);
        
        m_rbRightBoom = (RadioButton) findViewById(R.id.radioButtonDiagRightBoom);
                
        // Low current is the initial mode; both current buttons route their clicks to onClick,
        // which resets the solenoid checkboxes.
        m_rbLowCurrent = (RadioButton) findViewById(R.id.radioButtonDiagLowCurrent);
        m_rbLowCurrent.setOnClickListener(this);
        m_rbLowCurrent.setChecked(true);
        
        m_rbHiCurrent = (RadioButton) findViewById(R.id.radioButtonDiagHiCurrent);
        m_rbHiCurrent.setOnClickListener(this);
        
        // Validated when the keyboard's Done or Next action fires and again when the field loses
        // focus.
        m_etModuleNumber = (EditText) findViewById(R.id.editTextDiagModuleNumber);
        m_etModuleNumber.setOnEditorActionListener(this);
        m_etModuleNumber.setOnFocusChangeListener(this);
 
        m_cbSolenoid1 = (CheckBox) findViewById(R.id.checkBoxDiagModuleMod1);
        m_cbSolenoid2 = (CheckBox) findViewById(R.id.checkBoxDiagModuleMod2);
        m_cbSolenoid3 = (CheckBox) findViewById(R.id.checkBoxDiagModuleMod3);
        m_cbSolenoid4 = (CheckBox) findViewById(R.id.checkBoxDiagModuleMod4);
        m_cbSolenoid5 = (CheckBox) findViewById(R.id.checkBoxDiagModuleMod5);
        m_cbSolenoid6 = (CheckBox) findViewById(R.id.checkBoxDiagModuleMod6);
        m_cbSolenoid7 = (CheckBox) findViewById(R.id.checkBoxDiagModuleMod7);
        m_cbSolenoid8 = (CheckBox) findViewById(R.id.checkBoxDiagModuleMod8);
                
        // Message code 0 is the only case handled, and it hides the keyboard; any other code does
        // nothing beyond the base call.
        m_handler = new Handler() 
        	{
        		public void handleMessage(Message msg) 
        		{
        	        super.handleMessage(msg);
        	         switch (msg.what) 
        	         {
        	         case 0:
        	        	 closeKeyboard();
        	             break;
        	         }
        	     }
        	};    		
	}
	
	/////////////////////////////////////////////////////////////////////////////
	protected void onResume()	
	{
		super.onResume();
		// Close the keyboard after a delay.
		m_handler.sendEmptyMessageDelayed(0, 1000);	
	}
	
	/////////////////////////////////////////////////////////////////////////////
	void closeKeyboard()
	{
		// Hide the on-screen keyboard from the focused view.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		// getCurrentFocus returns null when no view has focus, and then there is no window token
		// to pass, so the keyboard is left as it is.
		View v = getCurrentFocus();
		if (v != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public void onClick(View v) 
	{
		// One timestamp is taken per click and shared by every branch; "%H%M%S" gives six digits
		// with no separators, so 14:30:05 shows as 143005.
		Time t = new Time();
		t.setToNow();
		// Each send branch only sets the label to a fixed command name and stamps it with the
		// click time.
		if(v==m_bSendInCabVer)
		{
			m_tvCANsentMSG.setText("getInCabVersion");
			m_tvCANsentMSGTime.setText(t.format("%H%M%S"));	
		}
		
		if(v==m_bSendWireVer)
		{
			m_tvCANsentMSG.setText("getWirelessVersion");
			m_tvCANsentMSGTime.setText(t.format("%H%M%S"));	
		}

		if(v==m_bSendWireLeftToken)
		{
			m_tvCANsentMSG.setText("setWirelessLeftToken");
			m_tvCANsentMSGTime.setText(t.format("%H%M%S"));	
		}

		if(v==m_bSendWireRightToken)
		{
			m_tvCANsentMSG.setText("setWirelessRightToken");
			m_tvCANsentMSGTime.setText(t.format("%H%M%S"));	
		}
		
		if(v==m_bSendModuleVer)
		{
			m_tvCANsentMSG.setText("getModuleVersion");
			m_tvCANsentMSGTime.setText(t.format("%H%M%S"));	
		}
		
		if(v==m_bSendModuleToken)
		{
			m_tvCANsentMSG.setText("setModuleToken");
			m_tvCANsentMSGTime.setText(t.format("%H%M%S"));	
		}
		
		if(v==m_bSendModuleAddress)
		{
			m_tvCANsentMSG.setText("setModuleAddress");
			m_tvCANsentMSGTime.setText(t.format("%H%M%S"));	
		}
	
		if(v==m_bSendModuleActivate)
		{
			m_tvCANsentMSG.setText("setActiveSolenoid");
			m_tvCANsentMSGTime.setText(t.format("%H%M%S"));	
		}
		
		// Low current clears all eight solenoid boxes and enables every one of them.
		if (v == m_rbLowCurrent)
		{
			m_cbSolenoid1.setChecked(false);
			m_cbSolenoid1.setEnabled(true);
			m_cbSolenoid2.setChecked(false);
			m_cbSolenoid2.setEnabled(true);
			m_cbSolenoid3.setChecked(false);
			m_cbSolenoid3.setEnabled(true);
			m_cbSolenoid4.setChecked(false);
			m_cbSolenoid4.setEnabled(true);
			m_cbSolenoid5.setChecked(false);
			m_cbSolenoid5.setEnabled(true);
			m_cbSolenoid6.setChecked(false);
			m_cbSolenoid6.setEnabled(true);
			m_cbSolenoid7.setChecked(false);
			m_cbSolenoid7.setEnabled(true);
			m_cbSolenoid8.setChecked(false);
			m_cbSolenoid8.setEnabled(true);
		}
		// High current also clears all eight boxes but leaves only solenoids 1 and 2 enabled, so
		// at most two can be ticked in this mode.
		if (v == m_rbHiCurrent)
		{
			m_cbSolenoid1.setChecked(false);
			m_cbSolenoid1.setEnabled(true);
			m_cbSolenoid2.setChecked(false);
			m_cbSolenoid2.setEnabled(true);
			m_cbSolenoid3.setChecked(false);
			m_cbSolenoid3.setEnabled(false);
			m_cbSolenoid4.setChecked(false);
			m_cbSolenoid4.setEnabled(false);
			m_cbSolenoid5.setChecked(false);
			m_cbSolenoid5.setEnabled(false);
			m_cbSolenoid6.setChecked(false);
			m_cbSolenoid6.setEnabled(false);
			m_cbSolenoid7.setChecked(false);
			m_cbSolenoid7.setEnabled(false);
			m_cbSolenoid8.setChecked(false);
			m_cbSolenoid8.setEnabled(false); 
		}
		
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// Check the value entered in the control that just lost focus and 
	// issue a message box if it is out of range.
	//////////////////////////
	int validateValues(View v)
	{
		// A new builder is made on every call, even when the value is in range and no alert is
		// shown.
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Range Error");
	       
		// The OK listener is empty; an AlertDialog closes by itself when one of its buttons is
		// pressed.
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() 
		{  
	           public void onClick(DialogInterface dialog, int id) { } });

		if (v == m_etModuleNumber)
		{
			// Empty or non-numeric text fails to parse and leaves 0, and the field is then
			// rewritten with the parsed number, so "abc" becomes "0" and "012" becomes "12".
			int moduleN = 0;
			try							{ moduleN = Integer.parseInt(m_etModuleNumber.getText().toString()); }	
			catch (Exception e)			{ }
			m_etModuleNumber.setText(String.valueOf(moduleN));
			// Only an upper bound is checked: 350 passes, 351 shows the alert and returns -1, and
			// 0 or a negative value returns 0.
			if(moduleN > 350)
			{
				builder.setMessage("Number of modules must be less than 350");			
				AlertDialog alert = builder.create();
				alert.show();
				return -1;
			}
		}
		
		return 0;
	}	
	
	/////////////////////////////////////////////////////////////////////////////
	// Listener to check the value entered in the control when the done or next action is pressed.
	//////////////////////////
	public boolean onEditorAction(TextView v, int actionID, KeyEvent keyEvent) 
	{
	    if (actionID == EditorInfo.IME_ACTION_DONE || actionID == EditorInfo.IME_ACTION_NEXT)
	    {
	    	// Returning true on a failed check consumes the action, so the keyboard does not move
	    	// focus or close; returning false lets the default handling run.
	    	if (validateValues(v) < 0)
	    		return true;
	    }
	    
	    return false;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Listener to check the value entered in the control when it looses focus.
	//////////////////////////
	public void onFocusChange(View v, boolean hasFocus) 
    {
    	// Only losing focus triggers validation, and the return value is ignored, so an
    	// out-of-range value still shows the alert but focus moves on.
    	if(!hasFocus)
    		validateValues(v);			
    }	
}
