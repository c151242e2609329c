/*
 * Edits the light-bar width in a dialog fragment with no title. onStart fills the field from the
 * stored width, which is kept in feet, and converts it to metres when the length unit is metric.
 * OK parses the field, converts a metric entry back to feet, and then either shows a range alert
 * or saves the width and dismisses. Cancel dismisses without saving. Both dismissals go through
 * the static m_dialog, which the constructor points at the latest instance.
 */
package com.zenberex.h.SmartNozzleDemo;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class DialogGuidance extends DialogFragment implements OnClickListener
{
	TextView			m_tvWidth, m_tvUnits;
	Button				guidanceButtonCancel, guidanceButtonOK;
	/**
	 * Set on every construction, so it refers to the most recently created instance, and onClick
	 * dismisses that one.
	 */
	static DialogGuidance m_dialog;
	AlertDialog.Builder dialogBuilder;
	AlertDialog			m_alertDialogRangeError;
	
	/////////////////////////////////////////////////////////////////////////////
	// Public and without arguments, so that the system can recreate the dialog with its screen.
	public DialogGuidance()
	{
		m_dialog = this;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
		// Built once and reused for each range error; only its message changes with the unit, and
		// its positive button cancels the alert.
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setPositiveButton(R.string.GuidanceErrorOK, new DialogInterface.OnClickListener() 
    	{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
    	});
	    
	    // No title bar; a theme of 0 keeps the default theme for that style.
	    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
    
	/////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        View v = inflater.inflate(R.layout.guidance, container, false);
        
    	m_tvWidth = (TextView) v.findViewById(R.id.EditTextIDguidanceWidth);
    	m_tvUnits = (TextView) v.findViewById(R.id.TextViewIDGuidanceUnits);
        
        guidanceButtonOK = (Button) v.findViewById(R.id.buttonGuidanceOK);
        guidanceButtonOK.setOnClickListener(this);
        
        guidanceButtonCancel = (Button) v.findViewById(R.id.buttonGuidanceCancel);
        guidanceButtonCancel.setOnClickListener(this);

        return v;
    }
    
	/////////////////////////////////////////////////////////////////////////////
    public void onStart() 
    {
    	// Only the shown value is converted, to one decimal, so a stored 30 in feet mode shows as
    	// "30.0".
    	if(SmartNozzleDemo.SNconfigs.m_UIunitsLength == SNconstants.unitsLengthFt)			
    	{
    		m_tvWidth.setText(String.format("%.1f", SmartNozzleDemo.SNconfigs.m_lightBarWidth));
    		m_tvUnits.setText("(Feet)");
    	}
    	else
    	{
			m_tvWidth.setText(String.format("%.1f", (SmartNozzleDemo.SNconfigs.m_lightBarWidth * Misc.FT2M)));
			m_tvUnits.setText("(Meters)");
    	}
			 
    	super.onStart();
    }

	/////////////////////////////////////////////////////////////////////////////
    public void onClick(View v) 
	{
    	if(v==guidanceButtonCancel)
    	{
    		m_dialog.dismiss();
    	}
    	
    	if(v==guidanceButtonOK)
		{
    		// Parse the width from the UI area. 
    		double tempWidth;
    		// Unparsable text falls back to the stored width, in the display unit, rather than failing.
    		try								{ tempWidth = Double.parseDouble(m_tvWidth.getText().toString());}
    		catch (Exception e)				{ tempWidth = SmartNozzleDemo.SNconfigs.m_lightBarWidth;
    		    // The fallback is put into metres here so that the metre-to-feet step below turns
    		    // it back into feet.
    		    if(SmartNozzleDemo.SNconfigs.m_UIunitsLength == SNconstants.unitsLengthMetre) tempWidth *= Misc.FT2M; }
		
    		// If the unit of measure is metre then convert it to feet. 
    		if(SmartNozzleDemo.SNconfigs.m_UIunitsLength == SNconstants.unitsLengthMetre)	
    			tempWidth *= Misc.M2FT;
    		
    		// Check the value range
    		if( (tempWidth < 1.0) || (tempWidth > 328) )
    		{
    	    	if(SmartNozzleDemo.SNconfigs.m_UIunitsLength == SNconstants.unitsLengthMetre)
    	    		dialogBuilder.setMessage(R.string.GuidanceRangeErrorMetre);
    	    	else
    	    		dialogBuilder.setMessage(R.string.GuidanceRangeErrorFt);
    	    
    	    	// Display the alert!
    	    	m_alertDialogRangeError = dialogBuilder.create();
    	    	// The width dialog stays open after this alert so the value can be corrected.
    	    	m_alertDialogRangeError.show();
    		}
    		else
    		{
    			// Save the width and close the dialog box.
    			SmartNozzleDemo.SNconfigs.m_lightBarWidth = tempWidth;
        		// Passed on as a float, while SNconfigs keeps the double.
        		Smartjni.setLightBarWidth((float)tempWidth);		// Store the width data.
    			m_dialog.dismiss();						// Close the dialog.
    		}
		}
	}
}
