/*
 * Runs a settings screen for a nap alarm whose values live in the default shared preferences under
 * keys starting with NAP_. onCreate applies a chosen language, inflates the preference XML and
 * calls refresh. refresh binds the fields, writes list summaries, sets which options are enabled
 * and registers listeners that keep summaries and enabled states current as the user edits. While
 * the screen is open, the alarm stream ignores silent mode and plays at the saved nap volume.
 * onDestroy saves the alert URI and the current alarm volume, then restores the silent-mode
 * setting and the phone's alarm volume. Choosing an app as the alarm source fills the app list on
 * a background thread behind a progress dialog.
 */
package com.vp.alarmClockPlusDock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SetNapAlarm extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	private AlarmPreference mAlarmPref;
	private Preference mMusicAlarmPref;
	private ListPreference mAppAlarmPref;
	private ListPreference mUseMusicPref;
	private ListPreference mFadeTimePref;
	
	private CheckBoxPreference mUseMathPref;
	private CheckBoxPreference mUseMathSnoozePref;
	private CheckBoxPreference mAllowSnoozePref;
	private CheckBoxPreference mNewProblems;
	private CheckBoxPreference mIndVolume;
	private Preference mVolume;
	
	private ListPreference mMathDifficultyPref;
	private ListPreference mNumberCorrect;
	private ListPreference mNumberCorrectSnooze;
	private ListPreference mSnoozeLengthPref;
	
	private ListPreference mNumSnoozesPref;
	private CheckBoxPreference mAutoSnooze;
	private ListPreference mFlashLight;
	
	private AudioManager audioManager;
	/**
	 * Alarm volume read before this screen changes it; onDestroy sets the stream back to this
	 * level.
	 */
	private int initSystemVolume = 0;
	
	/**
	 * Working copy of the system MODE_RINGER_STREAMS_AFFECTED bit mask, with the alarm bit cleared
	 * while the screen is open.
	 */
	private int silentModeStreams;
	/**
	 * Mask for the alarm stream inside that setting, built as 1 << STREAM_ALARM.
	 */
	private int ALARM_STREAM_TYPE_BIT;
	/**
	 * True when the alarm bit was clear on entry; onDestroy uses it to decide whether to clear or
	 * set the bit again.
	 */
	private boolean streamAffected;
	
	private String alarmUriString = "";
	
	/**
	 * Nap alarm volume. 7 is used when NAP_alarmVolumeInt was never saved, and onDestroy
	 * overwrites it with the volume in effect when the screen closes.
	 */
	private int defaultVolumeInt = 7;
	
	/**
	 * Package names and labels of installed apps, kept in matching order so index i of one belongs
	 * to index i of the other; static, so every instance sees the last loaded list.
	 */
	private static CharSequence[] pkgName;
	private static CharSequence[] appName;
	
	/**
	 * Progress dialog shown during loadApps; onDestroy dismisses it if the activity ends while
	 * loading is still running.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The saved language must be applied before addPreferencesFromResource below, or the
		// preference titles would be inflated in the old locale. Any failure here is ignored and
		// the system language stays.
		try
    	{
    		SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
    		String lang = prefs2.getString("acp_language", "system");
    		if (!lang.equals("system"))
    		{
	    		Locale locale = new Locale(lang); 
	    		Locale.setDefault(locale);
	    		Configuration config = new Configuration();
	    		config.locale = locale;
	    		getBaseContext().getResources().updateConfiguration(config, null);
    		}
    	}
    	catch(Exception ex)
    	{
    		
    	}
		
		addPreferencesFromResource(R.xml.nap_alarm_prefs);
		
		refresh();
	}
	
	/**
	 * Binds every field to its preference by key, then sets summaries, enabled states and
	 * listeners; it relies on the XML already being inflated.
	 */
	private void refresh()
	{
		mAlarmPref = (AlarmPreference) findPreference("NAP_alarm");
		mMusicAlarmPref = findPreference("NAP_music_alarm");
		mAppAlarmPref = (ListPreference) findPreference("NAP_app_alarm");
		mUseMusicPref = (ListPreference) findPreference("NAP_useMusic");
		mUseMathPref = (CheckBoxPreference) findPreference("NAP_useMath");
		mUseMathSnoozePref = (CheckBoxPreference) findPreference("NAP_useMathSnooze");
		mAllowSnoozePref = (CheckBoxPreference) findPreference("NAP_allowSnooze");
		mMathDifficultyPref = (ListPreference) findPreference("NAP_mathDifficulty");
		mNumberCorrect = (ListPreference) findPreference("NAP_numberCorrect");
		mNumberCorrectSnooze = (ListPreference) findPreference("NAP_numberCorrectSnooze");
		mNewProblems = (CheckBoxPreference) findPreference("NAP_newProblems");
		mFadeTimePref = (ListPreference) findPreference("NAP_fadeTime");
		mSnoozeLengthPref = (ListPreference) findPreference("NAP_snoozeLength");
		mNumSnoozesPref = (ListPreference) findPreference("NAP_numSnoozes");
		mAutoSnooze = (CheckBoxPreference) findPreference("NAP_autoSnooze");
		mFlashLight = (ListPreference) findPreference("NAP_flashLight");
		mIndVolume = (CheckBoxPreference) findPreference("NAP_indVolume");
		mVolume = findPreference("NAP_volume");
		
		// Falls back to the system default alarm sound URI when no nap sound was saved; an empty
		// saved string leaves the alert preference unchanged.
		alarmUriString = PreferenceManager.getDefaultSharedPreferences(this).getString("NAP_alarmUri", "content://settings/system/alarm_alert");
        if(alarmUriString != null && !alarmUriString.equals(""))
        {
        	mAlarmPref.setAlert(Uri.parse(alarmUriString));
        }
		
		try
		{
			ALARM_STREAM_TYPE_BIT = 1 << AudioManager.STREAM_ALARM;
			
			silentModeStreams = Settings.System.getInt(getContentResolver(),
					Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);
			
			// Example: if the setting holds 54 (bits 32, 16, 4, 2) and the alarm bit is 16,
			// streamAffected is false and 38 is written below; onDestroy then sees false and
			// writes 54 back.
			streamAffected = (silentModeStreams & ALARM_STREAM_TYPE_BIT) == 0;
			
			// Keep the alarm stream audible while in silent mode; restored in onDestroy
			silentModeStreams &= ~ALARM_STREAM_TYPE_BIT;
			
			Settings.System.putInt(getContentResolver(),
		    Settings.System.MODE_RINGER_STREAMS_AFFECTED,
		    silentModeStreams);
		
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			// Captured before the next call changes the stream, so onDestroy can restore the
			// phone's own level.
			initSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			
			defaultVolumeInt = PreferenceManager.getDefaultSharedPreferences(this).getInt("NAP_alarmVolumeInt", 7);
			
			// Playing at the stored nap volume lets the user hear and adjust it on this screen;
			// flags 0 ask for no volume UI or feedback sound.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, defaultVolumeInt,0);
		}
		catch (Exception e)
		{
			// If any step above throws, the alarm volume is still the phone's own, so onDestroy
			// restores that.
			initSystemVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM);
		}
		
		
		// Each list's summary shows the label for its stored value. If a stored value is not among
		// the entries, findIndexOfValue gives -1 and the array access throws. The catch then skips
		// every later step in this block, including the enabled states and enableDisableOptions.
		try
		{
			if(mMathDifficultyPref.getValue()!= null)
			{
				int index = mMathDifficultyPref.findIndexOfValue(mMathDifficultyPref.getValue());
				mMathDifficultyPref.setSummary(mMathDifficultyPref.getEntries()[index]);
			}
		
			if(mNumberCorrect.getValue() != null)
			{
				int index = mNumberCorrect.findIndexOfValue(mNumberCorrect.getValue());
				mNumberCorrect.setSummary(mNumberCorrect.getEntries()[index]);
			}
			
			if(mNumberCorrectSnooze.getValue() != null)
			{
				int index = mNumberCorrectSnooze.findIndexOfValue(mNumberCorrectSnooze.getValue());
				mNumberCorrectSnooze.setSummary(mNumberCorrectSnooze.getEntries()[index]);
			}
			
			if(mUseMusicPref.getValue() != null)
			{
				int index = mUseMusicPref.findIndexOfValue(mUseMusicPref.getValue());
				mUseMusicPref.setSummary(mUseMusicPref.getEntries()[index]);
			}
			
			if(mFadeTimePref.getValue() != null)
			{
				int index = mFadeTimePref.findIndexOfValue(mFadeTimePref.getValue());
				mFadeTimePref.setSummary(mFadeTimePref.getEntries()[index]);
			}
			
			if(mSnoozeLengthPref.getValue() != null)
			{
				int index = mSnoozeLengthPref.findIndexOfValue(mSnoozeLengthPref.getValue());
				mSnoozeLengthPref.setSummary(mSnoozeLengthPref.getEntries()[index]);
			}
			
			if(mNumSnoozesPref.getValue() != null)
			{
				int index = mNumSnoozesPref.findIndexOfValue(mNumSnoozesPref.getValue());
				mNumSnoozesPref.setSummary(mNumSnoozesPref.getEntries()[index]);
			}
			
			if(mFlashLight.getValue() != null)
			{
				int index = mFlashLight.findIndexOfValue(mFlashLight.getValue());
				mFlashLight.setSummary(mFlashLight.getEntries()[index]);
			}
			
			// The enabled sound source follows NAP_useMusic: "1" or "3" enables the music picker,
			// "4" or "5" enables the app list and loads it, and any other value enables the
			// ringtone alarm preference. Fade time is enabled for "2", "3" or "5". Example: "3"
			// enables the music picker and fade time, while "4" enables the app list without fade
			// time.
			if(mUseMusicPref.getValue().equals("1") || mUseMusicPref.getValue().equals("3"))
			{
				mAlarmPref.setEnabled(false);
				mMusicAlarmPref.setEnabled(true);
				mAppAlarmPref.setEnabled(false);
			}
			else if(mUseMusicPref.getValue().equals("4") || mUseMusicPref.getValue().equals("5"))
			{
				mAlarmPref.setEnabled(false);
				mMusicAlarmPref.setEnabled(false);
				mAppAlarmPref.setEnabled(true);
				loadApps();
			}
			else
			{
				mAlarmPref.setEnabled(true);
				mMusicAlarmPref.setEnabled(false);
				mAppAlarmPref.setEnabled(false);
			}
			
			if (mUseMusicPref.getValue().equals("2") || mUseMusicPref.getValue().equals("3") || mUseMusicPref.getValue().equals("5"))
			{
				mFadeTimePref.setEnabled(true);
			}
			else
			{
				mFadeTimePref.setEnabled(false);
			}
			
			
			
			enableDisableOptions();

		
		}
		catch(Exception e)
		{
			
		}
		// These listeners are registered outside the try, so they are attached even when the
		// summary step above failed.
		mUseMusicPref.setOnPreferenceChangeListener(this);
		mMathDifficultyPref.setOnPreferenceChangeListener(this);
		mNumberCorrect.setOnPreferenceChangeListener(this);
		mNumberCorrectSnooze.setOnPreferenceChangeListener(this);
		mFadeTimePref.setOnPreferenceChangeListener(this);
		mSnoozeLengthPref.setOnPreferenceChangeListener(this);
		mNumSnoozesPref.setOnPreferenceChangeListener(this);
		mFlashLight.setOnPreferenceChangeListener(this);
		mAppAlarmPref.setOnPreferenceChangeListener(this);
		
		
		// For checkbox preferences the framework toggles the checked state before calling a click
		// listener, so enableDisableOptions sees the new value. Returning true marks the click as
		// handled.
		mUseMathPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {
				enableDisableOptions();
				return true;
			}
        });
		
		
		mAllowSnoozePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {
				enableDisableOptions();
				return true;
			}
        });
		
		mUseMathSnoozePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {
				enableDisableOptions();
				return true;
			}
        });
		
		mIndVolume.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {
				enableDisableOptions();
				return true;
			}
        });
		
		// The click opens the music browser only for music sources "1" or "3", and request code
		// 3333 is matched in onActivityResult. The summary note is set on any click.
		mMusicAlarmPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {
				if(mUseMusicPref.getValue().equals("1") || mUseMusicPref.getValue().equals("3"))
				{
					startActivityForResult(new Intent(SetNapAlarm.this, MusicBrowserActivity.class), 3333);
				}
				arg0.setSummary("Be sure to test alarm!");
				return true;
			}
        });
		

	}
	
	/**
	 * Only the use-music list changes other preferences' enabled state. Every handled list then
	 * shows the label of its new value as summary, found by that value's index in the entries.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		
		if (preference == mUseMusicPref )
		{
			if (newValue.equals("1") || newValue.equals("3"))
			{
				mAlarmPref.setEnabled(false);
				mMusicAlarmPref.setEnabled(true);
				mAppAlarmPref.setEnabled(false);
			}
			else if(newValue.equals("4") || newValue.equals("5"))
			{
				// Each switch to an app source shows the warning again and reloads the app list.
				showWarningDialog();
				mAlarmPref.setEnabled(false);
				mMusicAlarmPref.setEnabled(false);
				mAppAlarmPref.setEnabled(true);
				loadApps();
			}
			else
			{
				mAlarmPref.setEnabled(true);
				mMusicAlarmPref.setEnabled(false);
				mAppAlarmPref.setEnabled(false);
			}
			
			if(newValue.equals("2") || newValue.equals("3") || newValue.equals("5"))
			{
				mFadeTimePref.setEnabled(true);
			}
			else
			{
				mFadeTimePref.setEnabled(false);
			}
			
			ListPreference listPref = (ListPreference) preference;
			int index = listPref.findIndexOfValue((String) newValue);
			listPref.setSummary(listPref.getEntries()[index]);
		}
		else if (preference == mMathDifficultyPref)
		{
			ListPreference listPref = (ListPreference) preference;
			int index = listPref.findIndexOfValue((String) newValue);
			
			listPref.setSummary(listPref.getEntries()[index]);
		}
		else if (preference == mNumberCorrect)
		{
			ListPreference listPref = (ListPreference) preference;
			int index = listPref.findIndexOfValue((String) newValue);
			
			listPref.setSummary(listPref.getEntries()[index]);
		}
		
		else if (preference == mNumberCorrectSnooze)
		{
			ListPreference listPref = (ListPreference) preference;
			int index = listPref.findIndexOfValue((String) newValue);
			
			listPref.setSummary(listPref.getEntries()[index]);
		}
		else if (preference == mAppAlarmPref)
		{
			ListPreference listPref = (ListPreference) preference;
			int index = listPref.findIndexOfValue((String) newValue);
			
			listPref.setSummary(listPref.getEntries()[index]);
		}
		else if (preference == mFadeTimePref || preference == mSnoozeLengthPref || preference == mNumSnoozesPref || preference == mFlashLight)
		{
			ListPreference listPref = (ListPreference) preference;
			int index = listPref.findIndexOfValue((String) newValue);
			
			listPref.setSummary(listPref.getEntries()[index]);
		}
		
		// Returning true lets the new value be saved
		return true;
	}
	
	/**
	 * Derives enabled states from the checkboxes. Math options need use-math, and math-on-snooze
	 * and auto-snooze also need allow-snooze. The snooze answer count needs use-math,
	 * math-on-snooze and allow-snooze together. The allow-snooze block runs last, so auto-snooze
	 * ends up enabled exactly when allow-snooze is checked, even with math off. The volume
	 * preference follows NAP_indVolume.
	 */
	public void enableDisableOptions()
	{
		
		if (mUseMathPref.isChecked())
		{
			mMathDifficultyPref.setEnabled(true);
			mNumberCorrect.setEnabled(true);
			mNewProblems.setEnabled(true);
			
			if (mAllowSnoozePref.isChecked())
			{
				mUseMathSnoozePref.setEnabled(true);
				mAutoSnooze.setEnabled(true);
			}
			else
			{
				mUseMathSnoozePref.setEnabled(false);
				mAutoSnooze.setEnabled(false);
			}
			
			if (mUseMathSnoozePref.isChecked() && mAllowSnoozePref.isChecked())
			{
				mNumberCorrectSnooze.setEnabled(true);
			}
			else
			{
				mNumberCorrectSnooze.setEnabled(false);
			}
		}
		else
		{
			mUseMathSnoozePref.setEnabled(false);
			mMathDifficultyPref.setEnabled(false);
			mNumberCorrect.setEnabled(false);
			mNumberCorrectSnooze.setEnabled(false);
			mNewProblems.setEnabled(false);
		}
		
		if(mAllowSnoozePref.isChecked())
		{
			mSnoozeLengthPref.setEnabled(true);
			mNumSnoozesPref.setEnabled(true);
			mAutoSnooze.setEnabled(true);
		}
		else
		{
			mSnoozeLengthPref.setEnabled(false);
			mNumSnoozesPref.setEnabled(false);
			mAutoSnooze.setEnabled(false);
		}
		
		if(mIndVolume.isChecked())
		{
			mVolume.setEnabled(true);
		}
		else
		{
			mVolume.setEnabled(false);
		}
		
	}
	
    /**
     * Returns true so the options menu can be shown; no items are added here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
        return true;
    	
    }

	/**
	 * Code 3333 comes from the music browser and is applied only while a music source is selected;
	 * a null result or the Uri.EMPTY instance leaves the alert unchanged. Code 100 carries a
	 * picked ringtone in EXTRA_RINGTONE_PICKED_URI, and errors reading it are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == 3333)
		{
			if(resultCode == RESULT_OK && (mUseMusicPref.getValue().equals("1") || mUseMusicPref.getValue().equals("3")))
			{
				Uri uri = data.getData();
				
				if (uri != null && uri != Uri.EMPTY){
					mAlarmPref.setAlert(uri);
				}
			}
		}
		else if (requestCode == 100 && resultCode == RESULT_OK)
		{
			
			try
			{
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				mAlarmPref.setAlert(uri);
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so only OK closes it; the OK handler does nothing beyond the
	 * dismissal the dialog performs itself.
	 */
	private void showWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("WARNING!!!\n-THIS FEATURE IS BETA!!! \n"
				+ "-If set application requires a data connection "
				+ "(i.e. Pandora) one must be present to work!"
				+ " \n-If using this feature I recommend setting a backup "
				+ "alarm just in case!")

				.setCancelable(false).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								return;

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows a non-cancelable progress dialog, then, on a new thread, reads every installed
	 * application, builds parallel label and package arrays, sorts them by label and puts them
	 * into the app list preference. Each exit path of the thread dismisses the dialog.
	 */
	private void loadApps()
	{
		dialog = ProgressDialog.show(this, "Please Wait!", "Loading installed applications, this will take some time and can not be stopped...", true, false);
		new Thread()
		{

			public void run()
			{
				try
				{
					PackageManager pm = getPackageManager();
					List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_ACTIVITIES);
					
				    System.out.println("How many Applications are installed " + packages.size());
				    CharSequence tempAppName[] = new CharSequence[packages.size()];
				    CharSequence tempPkgName[] = new CharSequence[packages.size()];
				    
				    // Each app's label and package name are stored at the same index. If reading
				    // them fails, the package name is used for both; if that is null or also
				    // fails, the entry becomes "z_error_getting_app" with the value "hide".
				    for (int i=0; i < packages.size(); i++) {
				        try
				        {
					       tempAppName[i] = pm.getApplicationLabel(packages.get(i));
					       tempPkgName[i] = packages.get(i).packageName;
					       
				    	}
					    catch(Exception e)
					    {
					    	try
				       		{
				       			Log.e("com.vp.alarmClockPlusV2", "Error, could not get pkg name! "+ e);
						
				       			try
					    		{
						    		if(packages.get(i).packageName != null)
						    		{
						    			tempAppName[i] = packages.get(i).packageName;
						    			tempPkgName[i] = packages.get(i).packageName;
						    		}
						    		else
						    		{
						    			tempAppName[i] = "z_error_getting_app";
						    			tempPkgName[i] = "hide";
						    		}
				       			}
				       			catch (Exception err)
				       			{
				       				Log.e("com.vp.alarmClockPlusV2", "Error, could not find pkg info! "+ err);
				       				tempAppName[i] = "z_error_getting_app";
				       				tempPkgName[i] = "hide";
				       			}
				       			
				       		}
				       		catch (Exception err2)
				       		{
				       			if (dialog != null)
				       			{
				       				dialog.dismiss();
				       			}
				       			return;
				       		}
					    }
					    
					          
				    }
				    
				    // The clones copy references, so each sorted label is the same object found in
				    // tempAppName and can be matched by identity below. Arrays.sort needs
				    // non-null, mutually comparable elements; a failure is logged and the list
				    // goes on as it is.
				    CharSequence sortedAppName[] = tempAppName.clone();
    				CharSequence sortedPkgName[] = tempPkgName.clone();
    				try
    				{
    					Arrays.sort(sortedAppName);
    				}
    				catch (Exception e)
    				{
    					Log.e("com.vp.alarmClockPlusV2", "Exception sorting app list: "+e);
    				}
    						
    				// Match each sorted name back to its package by identity with the unsorted array
    				for (int p=0;p<sortedAppName.length;p++)
    				{
    					try
    					{
	    					
	    					if (!(sortedAppName[p] == null) && !(sortedPkgName[p] == null))
	    					{
	    						// Example: labels [B, A] with packages [b, a] sort to [A, B]. For
	    						// p = 0 the label A is found at m = 1, so sortedPkgName[0] becomes
	    						// a, and p = 1 likewise gives b.
	    						for(int m=0;m<sortedAppName.length;m++)
	    						{
	    							if (sortedAppName[p] == tempAppName[m])
	    							{
	    								sortedPkgName[p] = tempPkgName[m];
	    							}
	    						}
	    					}
	    					else
	    					{
	    						tempAppName[p] = "z_error_getting_app";
	    						tempPkgName[p] = "hide";
	    						Log.e("com.vp.alarmClockPlusV2", "setting app to error: " + p);
	    					}
    					
    					}
    					catch (Exception e)
    					{
    						
    					}
    				}
    				
    				// Entries and entry values must line up index for index, and both come from
    				// the arrays built by this thread.
    				setAppName(sortedAppName);
    				setPkgName(sortedPkgName);
					
					
					if (dialog != null)
					{
						dialog.dismiss();
					}
				}
				catch (Exception e)
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}
				}
				
				
				
			}
		}.start();
	
	}
	
	/**
	 * Stores the shared label array and shows it as the app list's displayed entries.
	 */
	private void setAppName(CharSequence appName[])
	{
		this.appName = appName;
		mAppAlarmPref.setEntries(appName);
	}
	
	/**
	 * Stores the shared package array as the app list's values, so choosing a label saves that
	 * app's package name.
	 */
	private void setPkgName(CharSequence pkgName[])
	{
		this.pkgName = pkgName;
		mAppAlarmPref.setEntryValues(pkgName);
	}
	
	@Override
	public void onDestroy()
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
		// The current alarm volume is read and saved as the nap volume before the phone's original
		// level is restored below; reversing these steps would save the original level instead.
		try
		{
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("NAP_alarmUri", mAlarmPref.getAlertString()).commit();
	
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			defaultVolumeInt = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("NAP_alarmVolumeInt", defaultVolumeInt).commit();
			
			// Returns the alarm bit to its state on entry: cleared when it was clear, set when it
			// was set.
			if (streamAffected)
			{
				silentModeStreams &= ~ALARM_STREAM_TYPE_BIT;
			}
			else
			{
				silentModeStreams |= ALARM_STREAM_TYPE_BIT;
			}
			
			Settings.System.putInt(getContentResolver(),
			    Settings.System.MODE_RINGER_STREAMS_AFFECTED,
			    silentModeStreams);
			
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, initSystemVolume,0);
	
		}
		catch (Exception e)
		{
			
		}
		super.onDestroy();
	}

}
