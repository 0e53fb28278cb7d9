/*
 * Keeps the hidden-file records in the private preferences file hidden_files, keyed by bare file
 * name, so two hidden files with the same name share one entry and the later write wins.
 */
package com.norvomex.hidephoto.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, for each hidden file's name, the folder it was taken from.
 */
public class AppSettings {
	private final SharedPreferences prefs;

	public AppSettings(Context context) {
		prefs = context.getSharedPreferences("hidden_files", Context.MODE_PRIVATE);
	}

	public void setOriginalFolder(String fileName, String folder) {
		// commit writes synchronously, so the entry can be read as soon as this returns.
		prefs.edit().putString(fileName, folder).commit();
	}

	/** Null when the file's folder was never recorded. */
	public String getOriginalFolder(String fileName) {
		return prefs.getString(fileName, null);
	}

	public void removeHiddenEntry(String fileName) {
		prefs.edit().remove(fileName).commit();
	}
}
