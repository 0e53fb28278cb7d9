/*
 * Runs once when the screen is created, without setting a layout. It reads the default shared
 * preferences and either sends the stored password to the stored email address or shows a toast. A
 * static reference to the current instance is kept in instance.
 */
package com.norvomex.hidephoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.norvomex.hidephoto.applock.AppLockController;

/**
 * ResetActivity sends the saved password to the registered email address,
 * or tells the user that no email address was saved.
 */
public class ResetActivity extends AppCompatActivity {
	/**
	 * Assigned at the start of onCreate, before the email is sent.
	 */
	public static ResetActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		SharedPreferences prefs=
				 PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// An address is treated as saved only if it is longer than three characters. An empty
		// stored value, which is also the default, shows the toast.
		if(prefs.getString("regEmail", "").length() >3 ){
			
			// The stored password is sent, with a fixed default used when no password is stored.
			AppLockController.sendPasswordEmail(this,
				prefs.getString("regEmail", ""),prefs.getString("password", "000"));
		}else{
			Toast.makeText(this.getApplicationContext(), "Sorry, you did not save any email address to receive password.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		
		return super.onCreateView(name, context, attrs);
	}
}
