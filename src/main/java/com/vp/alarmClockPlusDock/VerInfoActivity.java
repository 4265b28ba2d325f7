/*
 * Shows a version-notes screen: fixed changelog text, a checkbox recording that the current
 * version was acknowledged, and buttons that close the screen, open web pages or a store search,
 * start a language picker or offer a share chooser. Acknowledgement is the previousVer integer in
 * default shared preferences: checked() writes the installed versionCode and notChecked() writes
 * one less. On creation a stored previousVer below the installed versionCode is updated at once,
 * so the notes count as seen the first time they appear after an update. Most actions catch and
 * ignore any exception they raise.
 */
package com.vp.alarmClockPlusDock;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class VerInfoActivity extends Activity {

	/**
	 * View references are looked up once in onCreate after setContentView, and the click listeners
	 * read them later.
	 */
	private Button closeButton;
	private Button guideButton;
	private Button helpButton;
	private Button langButton;
	private Button privacyButton;
	
	private CheckBox understoodCheckBox;
	private TextView versionText;
	private Button shareButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_info);
		understoodCheckBox = (CheckBox) findViewById(R.id.understoodCheckBox);
		closeButton = (Button) findViewById(R.id.closeButton);
		helpButton = (Button) findViewById(R.id.helpButton);
		guideButton = (Button) findViewById(R.id.guideButton);
		versionText = (TextView) findViewById(R.id.versionText);
		langButton = (Button) findViewById(R.id.langButton);
		shareButton = (Button) findViewById(R.id.shareButton);
		privacyButton = (Button) findViewById(R.id.privacyButton);
		
		// The text is built by concatenating fixed strings; the runs of newline characters only
		// add vertical spacing, and one block lists why each requested permission is used.
		String changelog = "";
		changelog += "\nIMPORTANT NOTES:\n*You will have to make an exception for alarm clock plus to show notifications in do not disturb mode!\n\n";
		changelog += "3/7/2021- Known Issues: \n-Alarm Icon in top bar cannot be hidden, working on a RELIABLE fix\n-Sometimes phone stays locked over snooze/dismiss alert, this is an android 10/11 thing\n-Auto Launch when plugged in does not fire.\n\n-FIXED problems in Samsung's Android 11\n-FIXED other misc bugs\n\n\n\n\n";
		changelog += "1/18/2020- Known Issues: \n-Alarm Icon in top bar cannot be hidden, working on a RELIABLE fix\n-Fixed various bugs\n\n\n\n\n\n\n\n\n\n";
		changelog += "I AM VERY VERY SORRY if any alarms messed up from an update!!! I cannot control when the PlayStore rolls out updates, and there's always a chance that the Android OS doesn't reschedule the alarms. I HAVE NO CONTROL OVER THIS other than not updating the app, which is exactly why I've waited 5 years to do so, I hate the thought of anyone missing their alarms! Forced to update as the app wouldn't work at all on Android 10.\n\n";
		changelog += "*New version is built for all Android OS's including Android 10! Should be rock solid firing alarms even while on battery.\n";
		changelog += "*PLEASE RATE THE APP OR SHARE, especially if you've used it for many years, it really helps me out!!!!! Also please reach out if you have an issue, I've tested hours on a multitude of devices but every device behaves a little bit different!\n\n\n";
		changelog += "11/04/19--Fixed Random Notifications Firing.\n-Fixed Alerts always vibrating.\n\n";
		changelog += "\n\n\n\n\n\n\n\n\n";
		changelog += "9/30/14- \n*Added Digital Clock widget for lock screen and home screen for android 4.2+\n*Fixed problem with ads causing errors\n*Dropped support for pre2.3 android devices\n*AD-FREE VERSION NOW ONLY $0.99! Hit more apps below to upgrade\n*PLEASE RATE THE APP OR SHARE ON FACEBOOK!!!!!\n\n";
		changelog += "11/17/12- \n*Fixed many force close errors\n*Fixed themes on old devices\n";
		changelog += "7/06/12- \n*Removed many ad placements!\n*Fixed shake to snooze on many phones\n*Added new timepicker for ICS phones\n*Added set button to color pickers\n*Fixed shake to snooze on many phones\n*Many other bug fixes\n";
		changelog += "Reason for permissions used:\n*Wake Lock - Keeps phone on when alarm sounds\n*Disable Keyguard - Unlocks phone when alarm sounds\n*Write External Storage - Allows settings to be backed up\n*Phone State - So alarm doesn't sound loud while on the phone\n*Network State - Required by Ad Providers\n*Flashlight - To flash the flashligh when alarm sounds\n*Internet - Weather/Ads\n\n";
		changelog += "2/06/12- \n*All ICS bugs should now be fixed!\n";
		changelog += "1/30/12- \n*Fixed more ICS bugs...\n*Users running ICS, disable force gpu rendering to fix alarm screen (until next update)\n*Next update currently testing, scheduled to be released 2/5\n\n";
		changelog += "1/29/12- \n*Updates for ICS, some bug fixes\n*Dim button removed... Now just tap background to dim\n*Tapping the clock now opens alarms screen\n\n";
		changelog += "11/17/11- \n*Added option in alarms to set alarm volume independent or not\n*Turned off auto launch when plugged in by default\n*Test Alarms now run immediately\n*Many,many,many bug fixes, with redundent failovers in the code\n\n";
		changelog += "8/7/11- \n*Gentle alarms now increase volume less drastically\n*Clicking digits when setting alarm time will auto clear them\n*Flashlight functionality now brightly flashes screen\n*Music button now defaults correctly on htc phones\n*Many,many,many bug fixes\n-Thanks goes out to all the users out there! Another 2 weeks and I'll be done with school forever!\nAnother update coming in the next month or two adding new big features!.\n\n";
		changelog += "6/5/11- \n*Hopefully fixed lock screen and alert window disappearing bug\n*Sorry for all the recent updates, I've been on a massive bug fix quest\n";
		changelog += "6/1/11- \n*Set Alarm via Google Voice Command for Android 2.3+\n*Fixed bug with math blank math problems.\n*Fixed bug with widgets\n\n";
		changelog += "5/30/11- \n*Updated translations. Added Finnish.\n*Many many bug fixes.\n";
		changelog += "5/12/11- \n*Added option to override language, see button below.\n*Fixed font labels.\n";
		changelog += "5/10/11- \n*Added confirmation when checking skip next occurrence.\n*Added hardware dim toggle for deskclock dim mode.\n*Updated translations.\n*Minor bug fixes.\n";
		changelog += "3/9/11- \n*Added ability for one time skip repeating alarms (push and hold alarms to skip).\n*Added option to use camera flash when alarm is triggered (might not work on all phones).\n*Added option to disable chimes while ringer is muted.\n*Finally fixed FC errors for MUIU firmware!\n\n";
		changelog += "1/14-\n*More bug fixes for 1.5/1.6 devices.";
		
		
		versionText.setText(changelog);
		try {
			PackageInfo pi;
			pi = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Default 1 means that with no stored value any installed versionCode above 1 counts
			// as unacknowledged; stored 41 with versionCode 42 calls checked(), which stores 42.
			int oldVer = prefs.getInt("previousVer", 1);
			if (oldVer < pi.versionCode) {
				// The checkbox ends up checked in both branches; only the outdated case also
				// persists the new versionCode.
				understoodCheckBox.setChecked(true);
				checked();
			} else {
				understoodCheckBox.setChecked(true);
			}
		} catch (Exception e) {
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				close();
			}

		});
		
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				help();
			}

		});

		guideButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				guide();
			}

		});
		
		// A click listener runs after the checkbox has toggled, so isChecked already holds the new
		// state.
		understoodCheckBox.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				if (understoodCheckBox.isChecked()) {
					checked();
				} else {
					notChecked();
				}
			}
		});
		
		langButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				changeLang();
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				sharePushed();
			}
		});
		
		privacyButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				privacyPushed();
			}
		});
		
	}

	private void close() {
		try {
			// If finishing throws, finish is attempted once more, and an exception from that
			// second call is not caught here.
			VerInfoActivity.this.finish();
		} catch (Exception e) {
			VerInfoActivity.this.finish();
		}
	}

	private void checked() {
		try {
			PackageInfo pi;
			pi = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// commit writes synchronously, so the value is stored before the method returns.
			prefs.edit().putInt("previousVer", pi.versionCode).commit();
		} catch (Exception e) {
		}
	}

	private void notChecked() {
		try {
			PackageInfo pi;
			pi = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Storing versionCode minus one makes the next onCreate see previousVer below the
			// installed version and acknowledge again; version 42 stores 41.
			sharedPrefs.edit().putInt("previousVer", pi.versionCode - 1)
					.commit();
		} catch (Exception e) {
		}
	}

	private void help() {
		try {
			// A market URI opens an app store search; if no app can handle it, the exception from
			// startActivity is swallowed.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i
					.setData(Uri
							.parse("market://search?q=pub:Example%20Publisher"));
			startActivity(i);
		} catch (Exception e) {
		}
	}

	private void guide() {
		try {

			// Opens the guide page in whichever app handles web addresses.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("http://app-vendor.example/alarmClockPlusGuide.html"));
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	private void sharePushed() {
		try {
			// ACTION_SEND with plain text lets the chooser offer any app that accepts text; the
			// extra carries the app's store listing address.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "https://market.android.com/details?id=com.vp.alarmClockPlusDock");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Share with"));
		} catch (Exception e) {}
	}
	
	private void changeLang() {
		try {
			// LangPicker opens on top, and this screen stays on the back stack beneath it.
			Intent intent = new Intent(this, LangPicker.class);
	    	startActivity(intent);
		} catch (Exception e) {}
	}

	private void privacyPushed() {
		try {
			// The ad privacy page opens when the INTERNET permission is granted, and the general
			// privacy page otherwise.
			if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.INTERNET)
                    == PackageManager.PERMISSION_GRANTED) {
			Intent privacy = new Intent(Intent.ACTION_VIEW);
			privacy
					.setData(Uri
							.parse("http://app-vendor.example/ad_privacy_policy.html"));
			startActivity(privacy);
			} else {
			Intent privacy = new Intent(Intent.ACTION_VIEW);
			privacy
					.setData(Uri
							.parse("http://app-vendor.example/privacy_policy.html"));
			startActivity(privacy);
			}
		} catch (Exception e) {}
	}
}
