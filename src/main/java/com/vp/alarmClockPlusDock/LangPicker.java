package com.vp.alarmClockPlusDock;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Locale;

/**
 * Lists "System default" and the languages the app has resources for, and stores the choice as
 * "acp_language", which each screen applies when it opens.
 */
public class LangPicker extends ListActivity {
	private String[] mValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// lang_values runs parallel to lang_entries, so a list position indexes both.
		mValues = getResources().getStringArray(R.array.lang_values);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.lang_entries)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("acp_language", mValues[position]).commit();
		// The choice takes effect as each screen next opens, since applyLanguage runs in onCreate.
		finish();
	}

	/**
	 * Forces the context's resources to the stored language; "system" keeps the device locale.
	 */
	static void applyLanguage(Context context) {
		String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("acp_language", "system");
		if (!lang.equals("system")) {
			// The stored value is used as a language code.
			Locale locale = new Locale(lang);
			// The default locale is changed too, so locale-dependent formatting follows the
			// choice.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getResources().updateConfiguration(config, null);
		}
	}
}
