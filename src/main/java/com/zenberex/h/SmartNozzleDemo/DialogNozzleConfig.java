/*
 * Builds an editor for 54 spray nozzles, one inflated row each in a scrolling list, with an enable
 * box, two position fields, a boom section spinner and a propagate button. Rows start from default
 * positions, shown in inches or centimetres according to the configured length unit. Position
 * fields are range-checked when the keyboard's Done or Next action fires and when they lose focus.
 * A Handler runs deferred actions by message code: hiding the keyboard, restoring focus and
 * restoring scroll. Propagate copies one row's settings down to every later row, Save only shows a
 * notice, and Quit closes the screen.
 */
package com.zenberex.h.SmartNozzleDemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

public class DialogNozzleConfig extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener{
	
	/**
	 * Holds the widgets of one row so handlers can reach any row by its zero-based index.
	 */
	class ViewFinder {
		CheckBox cbEnabled;
		EditText etFrontBack;
		EditText etLeftRight;
		Spinner  sBoomSection;
		Button   bPropogate;
	}
	
	/**
	 * Receives message 0 to hide the keyboard, 1 to refocus m_vRequestFocus and 2 to scroll to
	 * m_scrollY.
	 */
	private Handler m_handler;
	private int m_scrollY;
	private ScrollView m_scrollView;
	/**
	 * Field that failed the range check, set just before message 1 is posted.
	 */
	private View m_vRequestFocus;
	
	private Button m_save;
	private Button m_quit;
	
	/**
	 * Size must match the 54 used by the row loop and the propagate loop, or indexing fails.
	 */
	private ViewFinder m_views[] = new ViewFinder[54];
	
	private static final String[] m_stringArrayBoomSection = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
	private ArrayAdapter<String> m_adapterBoomSection;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nozzleconfig);
		
        m_scrollView = (ScrollView) findViewById(R.id.scrollViewNozzleConfig);
		
        // One adapter is shared by all spinners, so spinner position 0 to 9 stands for section "1"
        // to "10".
        m_adapterBoomSection = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_stringArrayBoomSection);
        m_adapterBoomSection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearL);
        LayoutInflater inflator = getLayoutInflater();
		
		// Defaults are in inches: X stays -93 and Y falls by 20 per row, so the last row gets 530
		// - 53*20 = -530.
		double X = -93.0;
		double Y = 530.0;
		double reportX;
		double reportY;
		for (int i=0; i<54; i++) {
			if (SmartNozzleDemo.SNconfigs.m_UIunitsLength == SNconstants.unitsLengthFt) {
				reportX = X;
				reportY = Y;
			} else {
				// Inches to centimetres via feet and metres, e.g. 530 in / 12 = 44.17 ft, about
				// 13.46 m, shown as 1346.2.
				reportX = X / 12.000 * Misc.FT2M * 100.0;
				reportY = Y / 12.000 * Misc.FT2M * 100.0;
			}
			
			View newRow = inflator.inflate(R.layout.nozzlerow, null);
			
			TextView tvID = (TextView) newRow.findViewById(R.id.textViewNozzleId);
			tvID.setText(String.valueOf(i+1));
			// The zero-based row index is kept as the tag so handlers can find the matching
			// m_views entry.
			tvID.setTag(i);
			CheckBox cbEnabled = (CheckBox) newRow.findViewById(R.id.checkBoxNozzleEnabled);
			cbEnabled.setChecked(true);
			tvID.setTag(i);
			EditText etX = (EditText) newRow.findViewById(R.id.editTextNozzleX);
			etX.setOnEditorActionListener(this);
			etX.setOnFocusChangeListener(this);
			etX.setText(String.format("%.1f", reportX));
			etX.setTag(i);
			TextView tvXunits = (TextView) newRow.findViewById(R.id.textViewNozzleXunits);
			if (SmartNozzleDemo.SNconfigs.m_UIunitsLength == SNconstants.unitsLengthFt) {
				tvXunits.setText(R.string.unitsLabelInches);
			} else {
				tvXunits.setText(R.string.unitsLabelCentimetres);
			}
			EditText etY = (EditText) newRow.findViewById(R.id.editTextNozzleY);
			etY.setText(String.format("%.1f", reportY));
			etY.setOnEditorActionListener(this);
			etY.setOnFocusChangeListener(this);
			etY.setTag(i);
			TextView tvYunits = (TextView) newRow.findViewById(R.id.textViewNozzleYunits);
			if (SmartNozzleDemo.SNconfigs.m_UIunitsLength == SNconstants.unitsLengthFt) {
				tvYunits.setText(R.string.unitsLabelInches);
			} else {
				tvYunits.setText(R.string.unitsLabelCentimetres);
			}
			Spinner sBoomSection = (Spinner) newRow.findViewById(R.id.spinnerBoomSection);
			sBoomSection.setTag(i);
	        sBoomSection.setAdapter(m_adapterBoomSection);
	        // Default section by 1-based nozzle number in blocks of nine: 1-9 get position 0,
	        // 10-18 get 1, and so on up to 46-54 at position 5; nozzle 30 fails the <28 test but
	        // passes <37, so it gets position 3.
	        if ((i+1)<46) {
		        if ((i+1)<37) {
			        if ((i+1)<28) {
				        if ((i+1)<19) {
					        if ((i+1)<10) {
					        	sBoomSection.setSelection(0);
					        } else {
					        	sBoomSection.setSelection(1);
					        }
				        } else {
				        	sBoomSection.setSelection(2);
				        }
			        } else {
			        	sBoomSection.setSelection(3);
			        }
		        } else {
		        	sBoomSection.setSelection(4);
		        }
	        } else {
	        	sBoomSection.setSelection(5);
	        }
			Button bPropogate = (Button) newRow.findViewById(R.id.buttonNozzlePropogate);
			bPropogate.setOnClickListener(this);
			bPropogate.setTag(i);
	    	
	        Y -= 20.0;
	        
	        // The first row has no row above to measure a Y step from (onClick reads index-1), and
	        // the last has no rows below to fill.
	        if (i==0) {
	        	bPropogate.setEnabled(false);
	        }
	        if (i==53) {
	        	bPropogate.setEnabled(false);
	        }
			
			m_views[i] = new ViewFinder();
			m_views[i].cbEnabled = cbEnabled;
			m_views[i].etFrontBack = etX;
			m_views[i].etLeftRight = etY;
			m_views[i].sBoomSection = sBoomSection;
			m_views[i].bPropogate = bPropogate;
			
			layout.addView(newRow);
		}
        
        m_handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                    	closeKeyboard();
                        break;
                    case 1:
                        m_vRequestFocus.requestFocus();
                        break;
                    case 2:
                        m_scrollView.smoothScrollTo(0, m_scrollY);
                        break;
                }
            }
        };
        
        m_save = (Button) findViewById(R.id.buttonNozzleSave);
        m_save.setOnClickListener(this);
        
        m_quit = (Button) findViewById(R.id.buttonNozzleQuit);
        m_quit.setOnClickListener(this);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
        // Hides the soft keyboard one second after the screen resumes.
        m_handler.sendEmptyMessageDelayed(0, 1000L);
	}
	
	@Override
	public void onClick(View v) {
		// Every later row gets this row's enabled state, X and boom section, while Y keeps
		// stepping by the gap to the row above; e.g. a previous Y of 530 and this Y of 510 give a
		// delta of -20, so the next rows get 490, 470 and so on.
		if (v.getId() == R.id.buttonNozzlePropogate) {
			int nozzleIndex = (Integer) v.getTag();
			boolean enabled = m_views[nozzleIndex].cbEnabled.isChecked();
			double X, Yprevious, Y;
			// Text that does not parse, such as an emptied field, leaves every row as it is.
			try {
				X = Double.valueOf(m_views[nozzleIndex].etFrontBack.getText().toString());
				Yprevious = Double.valueOf(m_views[nozzleIndex-1].etLeftRight.getText().toString());
				Y = Double.valueOf(m_views[nozzleIndex].etLeftRight.getText().toString());
			} catch (NumberFormatException e) {
				return;
			}
			double delta = Y - Yprevious;
			int boomSection = m_views[nozzleIndex].sBoomSection.getSelectedItemPosition();
			
			for (int index=nozzleIndex+1; index<54; index++) {
				Y += delta;
				m_views[index].cbEnabled.setChecked(enabled);
				m_views[index].etFrontBack.setText(String.format("%.1f", X));
				m_views[index].etLeftRight.setText(String.format("%.1f", Y));
				m_views[index].sBoomSection.setSelection(boomSection);
			}
		}
		// The scroll position is captured after the dialog is shown and restored through message
		// 2.
		if (v == m_save) {
			showDisabledFeatureDialog();
			updateScroll();
		}
		if (v == m_quit) {
			finish();
		}
	}

	void showDisabledFeatureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setTitle("Smart Nozzle demo software");
        builder.setMessage("This feature is not available on the demo software");
        AlertDialog alert = builder.create();
        alert.show();
                
	}

	int updateEntry(View v, double value) {
		return 0;
	}
	
	/**
	 * Range check for the position fields. Beyond 1200 inches either way it shows an error and
	 * returns -1; otherwise it rewrites the text to one decimal and returns 0. Text that fails to
	 * parse is left as typed and returns 0. Other views always return 0.
	 */
	int validateValues(View v) {
		if (v.getId() == R.id.editTextNozzleX || v.getId() == R.id.editTextNozzleY) {
			double realValue;
	    	double value = 0.0;
			try{
				value = Double.parseDouble( ((EditText)v).getText().toString() );
			} catch (Exception e) { return 0; }
			// Metric entries are converted from centimetres to inches first, so the 1200 in limit
			// is about 3048 cm.
			if (SmartNozzleDemo.SNconfigs.m_UIunitsLength == SNconstants.unitsLengthMetre) {
				realValue = ((value/100.000) * Misc.M2FT) * 12.0;
			} else {
				realValue = value;
			}
			if (Math.abs(realValue) > 1200.0) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int id) {
            		}
        		});
        		builder.setTitle("Range Error");
        		if (SmartNozzleDemo.SNconfigs.m_UIunitsLength == SNconstants.unitsLengthFt) {
        			builder.setMessage(R.string.nozzleConfigRangeErrorFt);
        		} else {
        			builder.setMessage(R.string.nozzleConfigRangeErrorM);
        		}
        		AlertDialog alert = builder.create();
        		alert.show();
        		return -1;
			}
        	((EditText)v).setText(String.format("%.1f", value));
		}
		return 0;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
        // An out-of-range value returns true, consuming the action so the editor does not move on;
        // a valid value lets the default action run and hides the keyboard.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
    		if (v.getId() == R.id.editTextNozzleX || v.getId() == R.id.editTextNozzleY) {
    			if (validateValues(v) < 0) {
    				ret = true;
    			} else {
    				m_handler.sendEmptyMessage(0);
    			}
    		}
        }
		return ret;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Refocusing is posted with a 100 ms delay rather than done directly, so it runs after the
		// current focus change has finished.
		if (!hasFocus) {
			if (validateValues(v) < 0) {
				m_vRequestFocus = v;
				m_handler.sendEmptyMessageDelayed(1, 100L);
			}
		}
	}

	void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view supplies the window whose keyboard is hidden; with none, nothing is.
        View v = this.getCurrentFocus();
        if (v != null) {
        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
	}

	/**
	 * Smooth-scrolls back to the offset held when this was called, once the handler processes
	 * message 2.
	 */
	void updateScroll() {
		m_scrollY = m_scrollView.getScrollY();
        m_handler.sendEmptyMessage(2);
	}
	
}
