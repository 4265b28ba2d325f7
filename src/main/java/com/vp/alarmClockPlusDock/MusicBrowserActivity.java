package com.vp.alarmClockPlusDock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.URI;
import java.util.Locale;

/*
 * Links directly to the artist/album, song or playlist browser
 * instead of letting the user choose the tab.
 */
public class MusicBrowserActivity extends Activity implements MusicUtils.Defs {

	/**
	 * Not read or written by any code in this class.
	 */
	public URI musicURI;
	/**
	 * Cleared once a result has been set from the picker, so finish does not overwrite it with
	 * the temporary music URI.
	 */
	private boolean setUri = true;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try{
			// Browsing needs storage access; without it the picker is not launched until the
			// permission callback recreates this activity.
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {

				// Permission is not granted

				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

					// Request code 1 must match the case handled in onRequestPermissionsResult.
					ActivityCompat.requestPermissions(this,
							new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
							1);

				} else {

					// No explanation needed, we can request the permission.

					ActivityCompat.requestPermissions(this,
							new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
							1);

					// The callback method gets the result of the request.
				}
			} else {
				// Permission is already held, so the picker can be opened at once.
				openPicker();
			}
		}catch(Exception ex){

		}
	}
	public void openPicker(){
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
		// A stored tab id that is not one of the three known tabs falls back to the artist tab, so
		// activateTab never returns without starting the picker.
		int activeTab = MusicUtils.getIntPref(this, "activetab", R.id.artisttab);
		if (activeTab != R.id.artisttab && activeTab != R.id.songtab &&  activeTab != R.id.playlisttab) {
			activeTab = R.id.artisttab;
		}
		activateTab(activeTab);
	}
	@Override
	public void finish() {
		// If nothing was picked, return a URI of the current playlist as the
		// result.
		if (setUri) {
			// Runs on every finish, including a plain back press, so the caller always gets some
			// URI back unless a pick already set one.
			setResult(RESULT_OK, new Intent().setData(MusicUtils.getTempMusicUri(this)));
		}
		super.finish();
	}


	/**
	 * Opens the picker for the given tab by MIME type; an unknown id starts nothing and this
	 * activity stays open with no picker.
	 */
	void activateTab(int id) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		switch (id) {
		case R.id.artisttab:
			intent.setDataAndType(Uri.EMPTY, "vnd.alarmClockPlusDock.cursor.dir/artistalbum");
			break;

		case R.id.songtab:
			intent.setDataAndType(Uri.EMPTY, "vnd.alarmClockPlusDock.cursor.dir/track");
			break;

		case R.id.playlisttab:
			intent.setDataAndType(Uri.EMPTY, "vnd.alarmClockPlusDock.cursor.dir/playlist");
			break;

		default:
			return;
		}

		intent.putExtra("withtabs", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 3333 is not checked in onActivityResult; every result is handled the same
		// way.
		startActivityForResult(intent, 3333);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The default is true, so with the flag unset the temporary URI wins even over a URI the
		// picker returned.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tempMusicPicked", true)) {
			// Return the temporary music URI as the result.
			setResult(RESULT_OK, new Intent().setData(MusicUtils.getTempMusicUri(this)));
			setUri = false;
		} else if (resultCode == RESULT_OK && data != null) {
			// Pass the picked URI on as the result.
			Uri uri = data.getData(); 
			setResult(RESULT_OK, new Intent().setData(uri));
			setUri = false;
		}
		// setUri being false keeps finish from replacing the result set above.
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				int storagePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
				// recreate reruns onCreate, which now reaches openPicker.
				if(storagePermission != PackageManager.PERMISSION_DENIED){
					Toast.makeText(this,"permission granted",Toast.LENGTH_LONG).show();
					this.recreate();
				}else{
					Toast.makeText(this,"no permission granted",Toast.LENGTH_LONG).show();
					finish();
				}
			} else {
				finish();
			}
			return;
		}
	}
	}
}
