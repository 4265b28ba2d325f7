/*
 * Builds a two-entry settings screen in code that backs up and restores the default shared
 * preferences. Backup serializes a HashMap copy of every entry to settings.bak in the app's
 * external files folder. Restore reads that map back, clears the preferences and writes each value
 * again with the put that matches its type, then commits. Each action reports its outcome in a
 * toast, and any exception is logged and turned into a failure message instead of being thrown.
 */
package com.vp.alarmClockPlusDock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Backs up all the app's settings (the default shared preferences) to a file in the app's external
 * files folder, and restores them from it with their types.
 */
public class BackupRestoreActivity extends PreferenceActivity
{
	static final String BACKUP_FILE = "settings.bak";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LangPicker.applyLanguage(this);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		Preference backup = new Preference(this);
		backup.setTitle("Backup settings");
		backup.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				Toast.makeText(BackupRestoreActivity.this, backup() ? "Settings backed up" : "Backup failed", Toast.LENGTH_LONG).show();
				// Returning true marks the click as handled.
				return true;
			}
		});
		root.addPreference(backup);

		Preference restore = new Preference(this);
		restore.setTitle("Restore settings");
		restore.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				String result;
				// A missing file gets its own message and restore() is not attempted; other errors
				// show "Restore failed".
				if (!getBackupFile().exists())
					result = "No backup found";
				else
					result = restore() ? "Settings restored" : "Restore failed";
				Toast.makeText(BackupRestoreActivity.this, result, Toast.LENGTH_LONG).show();
				return true;
			}
		});
		root.addPreference(restore);

		setPreferenceScreen(root);
	}

	private File getBackupFile()
	{
		// Backup and restore both use this one path, so a restore reads whatever the last backup
		// wrote.
		return new File(getExternalFilesDir(null), BACKUP_FILE);
	}

	private boolean backup()
	{
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getBackupFile()));
			try
			{
				// getAll's values are Boolean, Integer, Long, Float, String or string sets, the
				// same types the restore loop sorts by.
				out.writeObject(new HashMap<String, Object>(PreferenceManager.getDefaultSharedPreferences(this).getAll()));
			}
			finally
			{
				// Closing in finally releases the file even when writeObject throws; the exception
				// still reaches the catch, so the method returns false.
				out.close();
			}
			return true;
		}
		catch (Exception e)
		{
			Log.e("Alarm Clock Plus", "backup failed: " + e);
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private boolean restore()
	{
		try
		{
			Map<String, Object> settings;
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(getBackupFile()));
			try
			{
				settings = (Map<String, Object>) in.readObject();
			}
			finally
			{
				in.close();
			}
			// clear() in the same editor drops keys that are absent from the backup, and nothing
			// changes until commit.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit().clear();
			for (Map.Entry<String, Object> entry : settings.entrySet())
			{
				Object value = entry.getValue();
				// Each value is written with the put for its runtime type so restored settings
				// keep their types; any value not matched here is treated as a String.
				if (value instanceof Boolean)
					editor.putBoolean(entry.getKey(), (Boolean) value);
				else if (value instanceof Integer)
					editor.putInt(entry.getKey(), (Integer) value);
				else if (value instanceof Long)
					editor.putLong(entry.getKey(), (Long) value);
				else if (value instanceof Float)
					editor.putFloat(entry.getKey(), (Float) value);
				else if (value instanceof Set)
					editor.putStringSet(entry.getKey(), (Set<String>) value);
				else
					editor.putString(entry.getKey(), (String) value);
			}
			return editor.commit();
		}
		catch (Exception e)
		{
			Log.e("Alarm Clock Plus", "restore failed: " + e);
			return false;
		}
	}
}
