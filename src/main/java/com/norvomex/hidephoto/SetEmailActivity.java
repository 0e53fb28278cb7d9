/*
 * Lets the user pick or type a recovery email address and saves it under the "regEmail"
 * preference. onCreate collects device account names that look like email addresses, pre-fills the
 * field from the first of them or from the stored value, and lists them so a tap copies one into
 * the field. The save menu item validates the trimmed text with isValidEmail and only then commits
 * it and closes the screen.
 */
package com.norvomex.hidephoto;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvomex.hidephoto.ads.AdManager;
import com.norvomex.hidephoto.ads.AdMobHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SetEmailActivity extends AppCompatActivity  {

	public View decorView;
	SharedPreferences.Editor prefsEditor;
EditText emailInput;

RelativeLayout	 rootLayout;
   boolean fromReset;

  private boolean isValidEmail(String strEmailInput) {
	    return Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(strEmailInput).matches();
  }

	public void captureDecorView(){
		 decorView = getWindow().getDecorView();
		 decorView = decorView.getRootView();
	}
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	    // The soft keyboard starts hidden so the account list stays visible.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	fromReset = getIntent().getBooleanExtra("fromReset",false);
	setContentView(R.layout.activity_set_email);
	
	captureDecorView();
	
	AdMobHelper.loadBanner(getApplicationContext(),decorView);

	AdManager.showAd(getApplicationContext());
	
	 rootLayout = (RelativeLayout) findViewById(R.id.rlmain);
	
	
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 prefsEditor=prefs.edit();
 ((TextView)findViewById(R.id.textView2)).setTypeface(AppConfig.typeface);
 ((TextView)findViewById(R.id.textView3)).setTypeface(AppConfig.typeface);
 ((TextView)findViewById(R.id.textView4)).setTypeface(AppConfig.typeface);
	
emailInput = (EditText)findViewById(R.id.editText1);
 
    Pattern emailPattern = Patterns.EMAIL_ADDRESS; 
    // Only account names matching Patterns.EMAIL_ADDRESS are offered; other account types are
    // skipped.
    Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
    ArrayList<String> emails = new ArrayList<String>();

    for (Account account : accounts) {
        if (emailPattern.matcher(account.name).matches()) {
        		emails.add(account.name);
        }       
    }
  

ListView lv = (ListView)findViewById(R.id.listView1);

if(emails.isEmpty()){
	// With no accounts the stored address is reused only if longer than two characters, and the
	// list and its label are hidden.
	if(prefs.getString("regEmail", "").length()>2)
		emailInput.setText(prefs.getString("regEmail", ""));
	lv.setVisibility(View.GONE);
	findViewById(R.id.textView4).setVisibility(View.GONE);
}
else{
    // In the reset flow the previously stored address is preferred over the first account.
    if(!fromReset)	
		emailInput.setText(emails.get(0));
	else
		if(prefs.getString("regEmail", "").length()>2)
			emailInput.setText(prefs.getString("regEmail", ""));

	lv.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.tv_email_raw_item, emails));
	
	// The listener holds the same list as the adapter, so a tapped position maps to the same
	// entry.
	lv.setOnItemClickListener(new EmailItemClickListener(emails));
}
}

class EmailItemClickListener implements AdapterView.OnItemClickListener{

	private final ArrayList<String> emails;

	EmailItemClickListener(ArrayList<String> emails) {
		this.emails = emails;
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		emailInput.setText(emails.get(position));
	}
	
}
			
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.set_email, menu);
	return super.onCreateOptionsMenu(menu);
}



@Override
public boolean onOptionsItemSelected(MenuItem item) {
	if (item.getItemId() == android.R.id.home) {
		onBackPressed();
	
	}else
		if (item.getItemId() == R.id.item_save) {	
			// Input is trimmed before both validation and storage.
			String input = emailInput.getText().toString().trim();
	
				// Empty or invalid input shows a snackbar and keeps the screen open.
				if(input.length()<1 | !isValidEmail(input)){
				Snackbar.make(rootLayout, "Please enter valid Email address", Snackbar.LENGTH_LONG).show();		
			    
				return true;
				}
			
			prefsEditor.putString("regEmail", input);
	        // commit() writes synchronously, so the address is saved before finish.
	        prefsEditor.commit();	
			finish();
		}
	return true;
}
@Override
protected void onResume() {
	super.onResume();

	
}



@Override
public View onCreateView(String name, Context context, AttributeSet attrs) {
	return super.onCreateView(name, context, attrs);
}
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

}
