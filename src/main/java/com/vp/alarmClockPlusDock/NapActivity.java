/*
 * Lets the user pick a nap length from a single-choice list and passes its numeric value to
 * AlarmClock.addNapAlarm. The clicked position is held in a static field and read when Save is
 * pressed. Save starts disabled and only a row click enables it, so that position is always set on
 * this screen first. The other buttons open AlarmClock or just close.
 */
package com.vp.alarmClockPlusDock;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Locale;

public class NapActivity extends ListActivity {
	
	Button alarmsButton;
	Button cancelButton;
	Button okButton;
	private static String[] listEntries;
	private static String[] listValues;
	private static int selectedInt;
	
	
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// A stored language other than "system" is applied before setContentView, so the layout
		// and arrays load in it; any exception is swallowed and the device language stays.
		try{
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String acp_language = sharedPrefs.getString("acp_language", "system");
			if(!acp_language.equals("system")){
				Locale locale = new Locale(acp_language); 
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, null);
			}
		}catch(Exception ex){

		}
		
		this.setContentView(R.layout.nap_activity);
		
		// Both arrays must match in length and order, because a position from the labels list
		// indexes the values list.
		listEntries = getResources().getStringArray(R.array.snooze_duration_entries);
		listValues = getResources().getStringArray(R.array.snooze_duration_values);		 
		this.setListAdapter(new ArrayAdapter<CharSequence>(this, R.layout.nap_list_item, listEntries));
		
		ListView listView = getListView();
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSelection(29);
		
		okButton = (Button)findViewById(R.id.napButtonSave);
		okButton.setEnabled(false);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {						
				// The chosen value string is parsed as minutes, so a non-numeric value would throw
				// here.
				AlarmClock.addNapAlarm(NapActivity.this, Integer.parseInt(listValues[selectedInt]));
				NapActivity.this.finish();
			}
		});
		
		alarmsButton = (Button)findViewById(R.id.napButtonAlarms);
		alarmsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {						
				Intent intent = new Intent(NapActivity.this, AlarmClock.class);										
				startActivity(intent);
				NapActivity.this.finish();				
			}
		});
		
		cancelButton = (Button)findViewById(R.id.napButtonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				NapActivity.this.finish();	
			}
		});
		
		
	}


	@Override
	protected void onListItemClick(ListView parent, View v, int position, long id) {    	
    	selectedInt = position;
    	okButton.setEnabled(true);
	}
 
	
	
}
