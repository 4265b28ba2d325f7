/*
 * Builds a settings screen entirely in code and hosts app widgets chosen by the user. onCreate
 * applies any stored language override, starts an AppWidgetHost, builds the preference tree, and
 * then restores widget ids saved in the widget table through a content provider. Picking a widget
 * runs doWidgetPick, then onActivityResult, then addAppWidget, which either opens the widget's own
 * configure screen or calls onActivityResult directly. That ends in undoLastWidget followed by
 * completeAddAppWidget, which records the new id. The slot arrays, widgCount and the row fields
 * are shared by these methods, and undoLastWidget unwinds them together with the host ids and the
 * table rows.
 */
package com.vp.alarmClockPlusDock;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class MainSettingsActivity extends PreferenceActivity implements OnPreferenceChangeListener
{
	/**
	 * Package-visible, so other classes can read the same stored value. Here it is the key of the
	 * timeout list preference.
	 */
	static final String SCREEN_SAVER_TIMEOUT = "screen_saver_timeout";
	/**
	 * Request codes passed to startActivityForResult, so that onActivityResult can tell the
	 * picker's result from the configure screen's result.
	 */
	private static final int REQUEST_CREATE_APPWIDGET = 5;
    private static final int REQUEST_PICK_APPWIDGET = 9;
	/**
	 * Every widget id is allocated under this host id. undoLastWidget uses the same value if it
	 * has to rebuild the host.
	 */
	static final int APPWIDGET_HOST_ID = 56610;

    /**
     * Kept as fields so that enableDisableOptions can enable, disable or uncheck them after the
     * tree is built.
     */
    private ListPreference forceConvertListPref;
    private CheckBoxPreference useWidgetPref;
    private CheckBoxPreference showWeatherIcon;
    private CheckBoxPreference showDate;
    private ListPreference timeOutListPref;
    private CheckBoxPreference showWallpaperScreensaver;
    private CheckBoxPreference disableDeskClock;
    private CheckBoxPreference hardwareDim;
    private CheckBoxPreference animateScreenSaver;
    
    private Preference setWidgetPref;
    private Preference showDisplaySettingsActivity;
    private Preference showHourlySettingsActivity;
    private Preference showDockSettingsActivity;
    private AppWidgetManager mAppWidgetManager;
    private AppWidgetHost mAppWidgetHost;

    /**
     * Parallel slot arrays indexed from 0 to widgCount-1, each with 16 entries. An index past 16
     * throws, and the callers' catch blocks log it.
     */
    private AppWidgetHostView[] widgets = new AppWidgetHostView[16];
    private int[] widgetId = new int[16];
    /**
     * Number of used slots, which is also the index of the next free slot.
     */
    private int widgCount = 0;
    private int[] widths = new int[16];
    /**
     * Row bookkeeping. currentRow is stored with each new table row, and undoLastWidget steps
     * these values back.
     */
    private int currentRow = 0;
    private int[] RowWidth = new int[16];
    private int mRowWidth = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
        	// "system" leaves the device locale alone. Any other stored value becomes the default
        	// locale before the screen is built, so the titles resolve in that language. A failure
        	// is swallowed and the device locale stays in use.
        	SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        	String acp_language = SP.getString("acp_language", "system");
        	if (!acp_language.equals("system"))
        	{
        		Locale locale = new Locale(acp_language);
        		Locale.setDefault(locale);
        		Configuration config = new Configuration();
        		config.locale = locale;
        		getBaseContext().getResources().updateConfiguration(config, null);
        	}
        }
        catch (Exception e)
        {}

        mAppWidgetManager = AppWidgetManager.getInstance(this);        
        mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
        // The host must be listening before MakeWidgets creates views for restored ids. onDestroy
        // stops it.
        mAppWidgetHost.startListening();

        // The screen is built before widgets are restored. The enableDisableOptions call made
        // inside the build can run undoLastWidget, but widgCount is still 0 then, so nothing is
        // cleared.
        setPreferenceScreen(createPreferenceHierarchy());

        MakeWidgets();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
        try
        {
        	// Reapplies the stored override on every configuration change, so the resources keep
        	// the chosen locale.
        	SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        	String acp_language = SP.getString("acp_language", "system");
        	if (!acp_language.equals("system"))
        	{
        		Locale locale = new Locale(acp_language);
        		Locale.setDefault(locale);
        		Configuration config = new Configuration();
        		config.locale = locale;
        		getBaseContext().getResources().updateConfiguration(config, null);
        	}
        } 
        catch (Exception e)
        {}
    }

    /**
     * Creates two categories, alarm settings and desk clock options, and fills them in display
     * order. It also stores the preferences that enableDisableOptions later toggles.
     */
    private PreferenceScreen createPreferenceHierarchy()
    {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // Alarm clock settings
        PreferenceCategory alarmCat = new PreferenceCategory(this);
        alarmCat.setTitle(R.string.Alarm_Clock_Settings);
        root.addPreference(alarmCat);
        
        // These entries persist nothing. A click only opens another activity, and returning true
        // marks the click as handled.
        Preference showSettingsActivity = new Preference(this);
        showSettingsActivity.setTitle(R.string.Alarm_Clock_Settings);
        showSettingsActivity.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
        		startActivity(new Intent(MainSettingsActivity.this, SettingsActivity.class));
        		return true;
        	}
        });
        alarmCat.addPreference(showSettingsActivity);
        
        Preference newDefAlarmSettings = new Preference(this);
        newDefAlarmSettings.setTitle(R.string.New_alarm_defaults);
        newDefAlarmSettings.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
        		startActivity(new Intent(MainSettingsActivity.this, SetDefaultAlarm.class));
        		return true;
        	}
        });
        alarmCat.addPreference(newDefAlarmSettings);
        
        Preference newNapAlarmSettings = new Preference(this);
        newNapAlarmSettings.setTitle(R.string.New_nap_defaults);
        newNapAlarmSettings.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
        		startActivity(new Intent(MainSettingsActivity.this, SetNapAlarm.class));
        		return true;
        	}
        });
        alarmCat.addPreference(newNapAlarmSettings);

        // Desk Clock Options
        PreferenceCategory deskClockCat = new PreferenceCategory(this);
        deskClockCat.setTitle(R.string.Desk_Clock_Options);
        root.addPreference(deskClockCat);
        
        showHourlySettingsActivity = new Preference(this);
        showHourlySettingsActivity.setTitle(R.string.Hourly_Chime_Settings);
        showHourlySettingsActivity.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
        		startActivity(new Intent(MainSettingsActivity.this, HourlySettingsActivity.class));
        		return true;
        	}
        });
        deskClockCat.addPreference(showHourlySettingsActivity);

        showDockSettingsActivity = new Preference(this);
        showDockSettingsActivity.setTitle(R.string.Buttons_Auto_Launch_Settings);
        showDockSettingsActivity.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
        		startActivity(new Intent(MainSettingsActivity.this, DockSettingsActivity.class));
        		return true;
        	}
        });
        deskClockCat.addPreference(showDockSettingsActivity);
        
        disableDeskClock = new CheckBoxPreference(this);
        // The key makes the checkbox state persist in the default shared preferences.
        disableDeskClock.setKey("disableDeskClock");
        disableDeskClock.setTitle(R.string.Disable_desk_clock);
        disableDeskClock.setSummary(R.string.Disable_desk_clock_summary);
        disableDeskClock.setDefaultValue(false);
        // The click listener runs after the checkbox has toggled, so isChecked already holds the
        // new state. false suppresses the warning dialog.
        disableDeskClock.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
        		enableDisableOptions(false);
        		return true;
        	}
        });
        deskClockCat.addPreference(disableDeskClock);
        
        showDisplaySettingsActivity = new Preference(this);
        showDisplaySettingsActivity.setTitle(R.string.Customize_colors_fonts);
        showDisplaySettingsActivity.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
        		startActivity(new Intent(MainSettingsActivity.this, DisplaySettingsActivity.class));
        		return true;
        	}
        });
        deskClockCat.addPreference(showDisplaySettingsActivity);

        useWidgetPref = new CheckBoxPreference(this);
        useWidgetPref.setKey("use_widget");
        useWidgetPref.setTitle(R.string.Use_external_widget);
        useWidgetPref.setSummary(R.string.Use_external_widget_summary);
        useWidgetPref.setDefaultValue(false);
        useWidgetPref.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
        		// true shows the warning dialog only when the user toggles this box, not when the
        		// screen is built.
        		enableDisableOptions(true);
        		return true;
        	}
        });
        deskClockCat.addPreference(useWidgetPref);
        
        setWidgetPref = new Preference(this);
        setWidgetPref.setTitle(R.string.Pick_widget);
        setWidgetPref.setOnPreferenceClickListener(new OnPreferenceClickListener() 
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
                Log.e("Alarm Clock Plus", "Pick Widget Pushed!");
                doWidgetPick();
                return true;
        	}
        });
        deskClockCat.addPreference(setWidgetPref);
        
        showWeatherIcon = new CheckBoxPreference(this);
        showWeatherIcon.setKey("show_weather");
        showWeatherIcon.setTitle(R.string.Show_weather);
        showWeatherIcon.setSummary(R.string.Show_weather_summary);
        showWeatherIcon.setDefaultValue(true);
        deskClockCat.addPreference(showWeatherIcon);
        
        CharSequence[] entries = new CharSequence[3];
        CharSequence[] entryValues = new CharSequence[3];
        
        entries[0] = "Do Nothing";
        entries[1] = "F to C";
        entries[2] = "C to F";
        
        // The stored values are short codes, and the entries above are what the list shows. Index
        // i of one array pairs with index i of the other.
        entryValues[0] = "none";
        entryValues[1] = "f2c";
        entryValues[2] = "c2f";
        
        forceConvertListPref = new ListPreference(this);
        forceConvertListPref.setEntries(entries);
        forceConvertListPref.setEntryValues(entryValues);
        forceConvertListPref.setDialogTitle(R.string.Select_an_option);
        forceConvertListPref.setKey("convert_temp");
        forceConvertListPref.setDefaultValue("none");
        forceConvertListPref.setTitle(R.string.Force_convert_temperature);
        // Updates the summary only when the value changes, through onPreferenceChange.
        forceConvertListPref.setOnPreferenceChangeListener(this);
        deskClockCat.addPreference(forceConvertListPref);
        
        showDate = new CheckBoxPreference(this);
        showDate.setKey("show_date");
        showDate.setTitle(R.string.Show_date);
        showDate.setDefaultValue(true);
        deskClockCat.addPreference(showDate);
        
        CharSequence[] entries2 = new CharSequence[18];
        CharSequence[] entryValues2 = new CharSequence[18];
        
        entries2[0] = "1 min";
        entries2[1] = "2 min";
        entries2[2] = "3 min";
        entries2[3] = "4 min";
        entries2[4] = "5 min";
        entries2[5] = "6 min";
        entries2[6] = "7 min";
        entries2[7] = "8 min";
        entries2[8] = "9 min";
        entries2[9] = "10 min";
        entries2[10] = "15 min";
        entries2[11] = "20 min";
        entries2[12] = "25 min";
        entries2[13] = "30 min";
        entries2[14] = "45 min";
        entries2[15] = "60 min";
        entries2[16] = "120 min";
        entries2[17] = this.getString(R.string.never);
        
        // Values are minutes stored as strings. For example, picking "15 min" stores "15".
        entryValues2[0] = "1";
        entryValues2[1] = "2";
        entryValues2[2] = "3";
        entryValues2[3] = "4";
        entryValues2[4] = "5";
        entryValues2[5] = "6";
        entryValues2[6] = "7";
        entryValues2[7] = "8";
        entryValues2[8] = "9";
        entryValues2[9] = "10";
        entryValues2[10] = "15";
        entryValues2[11] = "20";
        entryValues2[12] = "25";
        entryValues2[13] = "30";
        entryValues2[14] = "45";
        entryValues2[15] = "60";
        entryValues2[16] = "120";
        // The "never" entry stores 1440, a full day in the same minute units, so readers of the
        // key always get a number.
        entryValues2[17] = "1440";
    
        timeOutListPref = new ListPreference(this);
        timeOutListPref.setOrder(Integer.MAX_VALUE);
        timeOutListPref.setEntries(entries2);
        timeOutListPref.setEntryValues(entryValues2);
        timeOutListPref.setDialogTitle(R.string.Screensaver_timeout);
        timeOutListPref.setKey(SCREEN_SAVER_TIMEOUT);
        timeOutListPref.setDefaultValue("10");
        timeOutListPref.setTitle(R.string.Screensaver_timeout);
        timeOutListPref.setOnPreferenceChangeListener(this);
        deskClockCat.addPreference(timeOutListPref);
        
        animateScreenSaver = new CheckBoxPreference(this);
        animateScreenSaver.setKey("animate_screen_saver");
        animateScreenSaver.setTitle(R.string.Animate_screensaver);
        animateScreenSaver.setSummary(R.string.Animate_screensaver_summary);
        animateScreenSaver.setDefaultValue(true);
        deskClockCat.addPreference(animateScreenSaver);
        
        showWallpaperScreensaver = new CheckBoxPreference(this);
        showWallpaperScreensaver.setKey("show_wallpaper_screensaver");
        showWallpaperScreensaver.setTitle(R.string.Clear_screensaver_background);
        showWallpaperScreensaver.setSummary(R.string.Clear_screensaver_background_summary);
        showWallpaperScreensaver.setDefaultValue(false);
        deskClockCat.addPreference(showWallpaperScreensaver);
        
        hardwareDim = new CheckBoxPreference(this);
        hardwareDim.setKey("hardware_dim");
        hardwareDim.setTitle("Hardware Dim");
        hardwareDim.setDefaultValue(false);
        deskClockCat.addPreference(hardwareDim);

        Preference backupRestore = new Preference(this);
        backupRestore.setTitle(R.string.Backup_Restore);
        backupRestore.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
        		startActivity(new Intent(MainSettingsActivity.this, BackupRestoreActivity.class));
        		return true;
        	}
        });
        deskClockCat.addPreference(backupRestore);
        
        Preference aboutAlarm = new Preference(this);
        aboutAlarm.setTitle(R.string.About_application);
        aboutAlarm.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
        		startActivity(new Intent(MainSettingsActivity.this, VerInfoActivity.class));
        		return true;
        	}
        });
        deskClockCat.addPreference(aboutAlarm);
        
        // Must come after every preference it touches has been created, because it dereferences
        // all of them.
        enableDisableOptions(false);
        

        Preference requestPerms = new Preference(this);
        requestPerms.setTitle("Fix Permissions");
        requestPerms.setOnPreferenceClickListener(new OnPreferenceClickListener() 
        {
        	public boolean onPreferenceClick(Preference preference)
        	{
        		// Opens the write-settings screen first, then asks for phone state. Either step
        		// does nothing when it does not apply.
        		requestWritePerms();
        		requestPhonePerms();
        		return true;
        	}
        });
        deskClockCat.addPreference(requestPerms);
       
        return root;
    }

    private void requestWritePerms() {
		// The system screen that grants write-settings access exists only on API 23 and later. On
		// older versions nothing happens.
		if (Build.VERSION.SDK_INT >= 23) {
			Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			i.setData(Uri.parse("package:" + this.getPackageName()));
			startActivity(i);
		}
    }

	private void requestPhonePerms()
	{
        try
        {
        	// The request is made only when READ_PHONE_STATE is not yet granted. Both branches
        	// below send the same request with code 1.
        	int permissionCheck = ContextCompat.checkSelfPermission(MainSettingsActivity.this, android.Manifest.permission.READ_PHONE_STATE);

    		if (permissionCheck != PackageManager.PERMISSION_GRANTED)
    		{
    			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE))
    			{
    				ActivityCompat.requestPermissions(MainSettingsActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
    			}
    			else
    			{
    		        ActivityCompat.requestPermissions(MainSettingsActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
    			}
    		}
        }
        catch (Exception ex)
        {}
    } 

	/**
	 * Registered only on the two ListPreferences, so the cast holds. Returning true lets the new
	 * value be saved.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{  
        ListPreference lp = (ListPreference)preference;  
        // Maps the stored value back to its display text. For example, timeout "15" is found at
        // index 10, so the summary becomes "15 min".
        int index = lp.findIndexOfValue((String)newValue);  
        lp.setSummary(lp.getEntries()[index]);
        return true;  
    } 
    
    private void enableDisableOptions(boolean showWarning)
    {
        // When widgets are in use, the weather icon is unchecked and locked, and the picker is
        // enabled. When they are not, every hosted widget is removed before the picker is
        // disabled.
        if (useWidgetPref.isChecked())
        {
            setWidgetPref.setEnabled(true);
            showWeatherIcon.setChecked(false);
            showWeatherIcon.setEnabled(false);
            if (showWarning)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
               	builder.setMessage("This feature is still BETA, it allows you to add any widget to the deskclock screen. Enabling this feature will disable the built in weather display.\nNo restrictions are placed on widget size, so some widgets may overlap the time.\n")
                       .setCancelable(false)
                       .setPositiveButton("OK", new DialogInterface.OnClickListener() 
                       {
		        	   public void onClick(DialogInterface dialog, int id) 
		        	   {
        	       	   }
                       });
               	AlertDialog alert = builder.create();
               	alert.show();
            }
        }
        else
        {
        	// if disabling then clear any widgets
        	undoLastWidget();
        	
            setWidgetPref.setEnabled(false);
            showWeatherIcon.setEnabled(true);
        }

        // Runs after the widget block, so a disabled desk clock overrides whatever that block
        // enabled.
        if (disableDeskClock.isChecked())
        {
        	useWidgetPref.setEnabled(false);
        	setWidgetPref.setEnabled(false);
        	showWeatherIcon.setEnabled(false);
        	showDisplaySettingsActivity.setEnabled(false);
        	forceConvertListPref.setEnabled(false);
        	showDate.setEnabled(false);
        	timeOutListPref.setEnabled(false);
        	animateScreenSaver.setEnabled(false);
        	showWallpaperScreensaver.setEnabled(false);
        	hardwareDim.setEnabled(false);
        }
        else
        {
        	// setWidgetPref and showWeatherIcon are left as the widget block set them, so they
        	// follow use_widget.
        	useWidgetPref.setEnabled(true);
        	showDisplaySettingsActivity.setEnabled(true);
        	forceConvertListPref.setEnabled(true);
        	showDate.setEnabled(true);
        	timeOutListPref.setEnabled(true);
        	animateScreenSaver.setEnabled(true);
        	showWallpaperScreensaver.setEnabled(true);
        	hardwareDim.setEnabled(true);
        }
    }
    
    /* 	Restores the widgets saved in the widget table
	*/
	private void MakeWidgets()
	{
		try
        {
          	String[] proj = {"_id", "id"};
        	// managedQuery ties the cursor's life to this activity. Ordering by _id ascending
        	// refills the slots in insertion order.
        	Cursor c = managedQuery(WidgInfo.WidgTable.CONTENT_URI,proj,null,null,"_id ASC");
           	iterate(c);
        }
        catch (Exception e)
        {
            Log.e("Alarm Clock Plus", "error1: " + e);
        }
	}
	
	/* 	Pulls each widget ID from the
		widget table and passes it to
		RepopulateWidgetView
	*/	
	private void iterate(Cursor c)
	{
		try
        {
	        if (c.moveToFirst())
	        {
	            // The "id" column holds the app widget id. _id is the table's row key.
	            int idx =  c.getColumnIndex("id");
	            do
	            {
					// RepopulateWidgetView catches its own failures, so one bad row does not stop
					// the loop. The outer catch only sees cursor errors.
					RepopulateWidgetView(c.getInt(idx));
			    } while (c.moveToNext());
	        }
	        else 
	        { 
	            Log.v("iterate","empty DB");
	        }
		}
		catch (Exception e)
        {
            Log.e("Alarm Clock Plus", "error2: " + e);
        }
	}
    	
    /**
     * Launches the widget picker to select a widget within the client app
     */
	protected void doWidgetPick() 
	{
        try
		{
			// allocate an id for the widget to be picked
			int widId = mAppWidgetHost.allocateAppWidgetId();
			
			// The id allocated above travels with the picker request and comes back in its result.
			// If the user cancels, onActivityResult frees it.
			Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
			pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widId);
			
			// add a custom "no widget" entry to the picker list
            ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
            // Adds an extra entry to the picker. Choosing it returns the matching bundle below,
            // whose "custom_widget" value addAppWidget checks.
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(this.getPackageName(), "XXX.YYY");
            info.label = "zNo Widget";
            customInfo.add(info);
            pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);

            // Custom extras pair with custom info by index, so this one bundle belongs to the
            // single entry above.
            ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
		    Bundle search = new Bundle();
            search.putString("custom_widget", "search_widget");
			customExtras.add(search);
            pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
			
			startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
		}
        catch (Exception e)
        {
            Log.e("Alarm Clock Plus", "error3: " + e);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results add a widget. A cancel that carries an id frees that id below.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) 
			{
			case REQUEST_PICK_APPWIDGET:
				try
				{
					addAppWidget(data);
				}
				catch (Exception e)
				{
                    Log.e("Alarm Clock Plus", "error4: " + e);
				}
				break;
			case REQUEST_CREATE_APPWIDGET:
				try
				{
					// Removes every widget tracked so far, including its host id and table row,
					// before the new one is recorded. Only one widget stays stored at a time.
					undoLastWidget();
					completeAddAppWidget(data);
				}
				catch (Exception e)
				{
                    Log.e("Alarm Clock Plus", "error4: " + e);
				}
				break;
			}
		} 
		else if (resultCode == RESULT_CANCELED && data != null) 
		{
			try
			{
				// -1 means the result carried no id, and nothing is freed.
				int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
				if (appWidgetId != -1 &&
					((requestCode == REQUEST_PICK_APPWIDGET) ||
					(requestCode == REQUEST_CREATE_APPWIDGET))) 
				{
					mAppWidgetHost.deleteAppWidgetId(appWidgetId);
		        }
			}
			catch (Exception e)
			{
                Log.e("Alarm Clock Plus", "error4: " + e);
			}
		}
	}

	private void completeAddAppWidget(Intent data) 
	{
		try
		{
	    	Bundle extras = data.getExtras();
	    	// The id comes from the configure screen's result or from the picker's data that
	    	// addAppWidget passes on. Either way, it is the id allocated in doWidgetPick.
	    	int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	    	
	    	//Get widget size
	    	AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
	    	int minWidth = appWidgetInfo.minWidth;
	    	int minHeight = appWidgetInfo.minHeight;
	    	// The stored size is the provider's minimum size in its own units, together with the
	    	// current row.
	    	ContentValues values = new ContentValues();
	    	values.put("id", appWidgetId);
	    	values.put("row", currentRow);
	    	values.put("width", minWidth);
	    	values.put("height", minHeight);
	    	getContentResolver().insert(WidgInfo.WidgTable.CONTENT_URI, values);
	    	// Only the id is kept in a slot here. widths and widgets are filled only by the
	    	// restore path in RepopulateWidgetView.
	    	widgetId[widgCount] = appWidgetId;
	    	widgCount++;
		}
		catch (Exception e)
		{
            Log.e("Alarm Clock Plus", "error5: " + e);
		}
	}

	/**
     * Restores a pre-existing widget when application launches
     */
 	private void RepopulateWidgetView(int id)
    {
		try
		{
	    	// The id goes into its slot first, so undoLastWidget frees it even if restoring fails.
	    	widgetId[widgCount] = id;
	    	//Get widget size
	    	AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(id);   	
	    	int minWidth = appWidgetInfo.minWidth;
	    	int minHeight = appWidgetInfo.minHeight;
			//force widget ID
		    AppWidgetHostView hostView = mAppWidgetHost.createView(this, id, appWidgetInfo);
		    widgets[widgCount] = attachWidget(hostView, minWidth, minHeight);
	    	widgCount++;
		}
		catch (Exception e)
		{
            Log.e("Alarm Clock Plus", "error6: " + e);
	    	// Raising the count puts the failing slot inside the range undoLastWidget walks.
	    	// undoLastWidget then deletes every slot from here back to 0.
	    	widgCount++;
			undoLastWidget();
		}
    }
 	
 	private AppWidgetHostView attachWidget(AppWidgetHostView hostView, int minWidth, int minHeight) 
 	{
		try
		{
	    	// Uses the current widgCount as the slot, so this must run before the caller
	    	// increments it.
	    	widths[widgCount] = minWidth;
	    	// Gives each view a distinct id derived from its slot. For example, slot 0 gets 100
	    	// and slot 3 gets 103.
	    	hostView.setId(widgCount + 100);
	    	return hostView;
		}
		catch (Exception e)
		{
            Log.e("Alarm Clock Plus", "error7: " + e);
            return null;
		}
	}

	public AppWidgetHost getAppWidgetHost() 
    {
        return mAppWidgetHost;
    }

    void addAppWidget(Intent data) 
    {
    	try
    	{
	        // The id allocated in doWidgetPick, or -1 if the result carried none.
	        int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	        Log.e("Alarm Clock Plus", "Widget id selected = " + appWidgetId);
	        
	        // find the appwidget provider;
	        
	        String custom = data.getStringExtra("custom_widget");
	        // The custom "no widget" entry has no provider, so its allocated id is freed and
	        // nothing is added.
	        if ("search_widget".equals(custom))
	        {
	        	// user selected the no widget option;
	        	mAppWidgetHost.deleteAppWidgetId(appWidgetId);
	        }
	        else
	        {
		        AppWidgetProviderInfo appWidget = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
		
		        // A provider with a configure activity has to finish it first. Its result returns
		        // as REQUEST_CREATE_APPWIDGET.
		        if (appWidget.configure != null)
		        {
		            // Launch over to configure widget, if needed
		            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		            intent.setComponent(appWidget.configure);
		            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		            startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
		        }
		        else 
		        {
		            // Without a configure step, the picker's data is passed on as if it were a
		            // configure result. It already carries EXTRA_APPWIDGET_ID.
		            onActivityResult(REQUEST_CREATE_APPWIDGET, Activity.RESULT_OK, data);
		        }
	        }
    	}
    	catch (Exception e)
    	{
    		Log.e("Alarm Clock Plus", "Exception getting widget: " + e);
    	}
    }
   
    private void undoLastWidget()
    {
    	int widBuff;
    	
    	try
    	{
	    	// Pops slots from the highest index down to 0, so every tracked widget is removed. A
	    	// single exception stops the loop and leaves the remaining slots in place.
	    	while (widgCount > 0)
	    	{
	    		widgCount--;
	        	// Rebuilds the manager or host if either is null, so the loop can still delete
	        	// ids.
	        	if (mAppWidgetManager == null)
	        	{
	        		Log.v("big problem","the manager is null somehow");
	        		mAppWidgetManager = AppWidgetManager.getInstance(this);
	        	}
				widBuff = widths[widgCount];

				// If the popped width equals the whole current row's width, that row held only
				// this widget, and the previous row's saved width is restored. Otherwise the width
				// is subtracted. For example, a row width of 300 minus a widget width of 100
				// leaves 200.
				if (mRowWidth == widBuff && currentRow != 0)
				{
				    // if the current has the row width remove a row
					currentRow--;
					mRowWidth = RowWidth[currentRow]; // AND switch to max width value
				}
				else
					mRowWidth = mRowWidth - widBuff;  // just remove one entry

				if (mAppWidgetHost == null)
				{
					Log.v("big problem","the host is null somehow");
					mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
	    			mAppWidgetHost.startListening();
				}

	        	// Frees the id in the host, then deletes the table row addressed by slot index
	        	// plus one. For example, slot 0 deletes ".../1".
	        	mAppWidgetHost.deleteAppWidgetId(widgetId[widgCount]);
	        	getContentResolver().delete(Uri.withAppendedPath(WidgInfo.WidgTable.CONTENT_URI,"/" + (widgCount+1) ), null, null);
	    	}
    	}
    	catch (Exception e)
    	{}
    }
    
	// stop listening for widget updates when the activity goes away
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    	try
    	{
    		// Throws a NullPointerException if the host is null. That exception is logged as a
    		// warning, so destroy still completes.
    		mAppWidgetHost.stopListening();
    	}
    	catch (NullPointerException ex)
    	{
            Log.w("Alarm Clock Plus", "problem while stopping AppWidgetHost", ex);
    	}
    }
}
