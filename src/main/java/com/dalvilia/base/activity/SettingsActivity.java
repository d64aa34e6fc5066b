/*
 * Edits the user's name, email, username and password, prefilled from MainActivity.hpsSettingsArr,
 * and shows the group picked in SelectGroupActivity. Leaving the screen by back key, back button
 * or a left-to-right swipe does not close it at once: onBackPressed sends a GET with Basic auth to
 * MainActivity.interchangeUrl, and both Volley callbacks call finishBackPressed. After a
 * successful response the fields and group are joined with "|", stored in hpsSettingsArr, written
 * to the settings file, and the screen closes. After an error a dialog appears and the screen
 * stays open.
 */
package com.dalvilia.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.view.GestureDetectorCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalvilia.base.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends Activity
{
	EditText etName;
	EditText etEmail;
	EditText etUsername;
	EditText etPassword;
	Button btnGroup;

	private GestureDetectorCompat mDetector;
	private static RequestQueue queue;
	private static Context myContext;
	/**
	 * Shared by hpsValidCreds and finishBackPressed; it is reset to false at the start of each
	 * check and set true only in the success callback.
	 */
	public static Boolean credsAreGood;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		// Instantiate the gesture detector with this activity
		// and a listener that handles swipes
		mDetector = new GestureDetectorCompat(this, new MyGestureListener());

		queue = Volley.newRequestQueue(this);
		myContext = this.getBaseContext();
		
		etName = (EditText) findViewById(R.id.etSettingsName);
		etEmail = (EditText) findViewById(R.id.etSettingsEmail);
		etUsername = (EditText) findViewById(R.id.etSettingsUsername);
		etPassword = (EditText) findViewById(R.id.etSettingsPassword);

		btnGroup = (Button) findViewById(R.id.btnSettingsGroup);

		// Indexes 0 to 3 follow the order finishBackPressed writes: name, email, username,
		// password.
		if (MainActivity.hpsSettingsArr != null)
		{
			if (MainActivity.hpsSettingsArr[0] != null) etName.setText(MainActivity.hpsSettingsArr[0]);
			if (MainActivity.hpsSettingsArr[1] != null) etEmail.setText(MainActivity.hpsSettingsArr[1]);
			if (MainActivity.hpsSettingsArr[2] != null) etUsername.setText(MainActivity.hpsSettingsArr[2]);
			if (MainActivity.hpsSettingsArr[3] != null) etPassword.setText(MainActivity.hpsSettingsArr[3]);
		}
	}


	@Override protected void onStart()
	{
	    super.onStart();

	    // onStart runs again on return from SelectGroupActivity, so the button picks up a newly
	    // chosen group.
	    Log.i("bGroup", String.valueOf(MainActivity.selectedGroupText));
	    if (MainActivity.selectedGroupText != null) btnGroup.setText(MainActivity.selectedGroupText);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// The event goes to the views first so normal taps and typing still work; the detector's
		// result is what gets returned.
		super.dispatchTouchEvent(event);

		return mDetector.onTouchEvent(event);
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 100;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY)
		{
			try
			{
				// Example: a move from x=100 to x=300 (200 > 120) with velocityX 500 and under 250
				// pixels of vertical drift goes back. Any exception is swallowed and true is still
				// returned.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// left to right swipe
				if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
				{
					onBackPressed();
				}
			} catch (Exception e) {}
			return true;
		}
	}

	public void backButtonPressed(View v)
	{
		onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		// Only starts the network check; the screen closes later, from a Volley callback.
		hpsValidCreds(etUsername.getText().toString().trim(), etPassword.getText().toString().trim());
	}

	public void finishBackPressed()
	{
		if (credsAreGood)
		{
			String tempData = "";
			String separator = "|";
			String fileName = MainActivity.hpsSettingsFile;
	
			tempData += etName.getText().toString().trim() + separator;
			tempData += etEmail.getText().toString().trim() + separator;
			tempData += etUsername.getText().toString().trim() + separator;
			tempData += etPassword.getText().toString().trim() + separator;
			tempData += MainActivity.selectedGroupText + separator;
			tempData += MainActivity.selectedGroup;
			// split takes a regex, so the pipe must be escaped to split on the literal character.
			MainActivity.hpsSettingsArr = tempData.split("\\|");
			try
			{
				// MODE_PRIVATE replaces any existing file, and the data is stored as one
				// serialized String object. If writing fails, the error is only printed and the
				// screen still closes.
				FileOutputStream fos = SettingsActivity.this.openFileOutput(fileName, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(tempData);
				os.close();
			}
			catch (Exception e) { e.printStackTrace(); }
	
			// Calls the superclass directly, because this class's own onBackPressed would start
			// another credential check.
			super.onBackPressed();
			overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
		} else {
			// The OK button only dismisses the dialog, leaving the screen open so the user can
			// correct the fields.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Username/Password Error");
			builder.setMessage("There was a problem with your username or password. Please verify they are correct.")
			.setCancelable(false)
			.setNeutralButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		
		}
	}

	public static boolean isIntentAvailable(Intent intent, Context context)
	{
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity can handle the intent with MATCH_DEFAULT_ONLY.
		return list.size() > 0;
	}

	public void selectGroupListener(View v)
	{
		startActivity(new Intent(this, SelectGroupActivity.class));
		overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
	}

	private void hpsValidCreds(String user, String pass)
	{
		// Reset before the request so an earlier success cannot carry over into this check.
		credsAreGood = false;
		try
		{
			Log.i("cred", "start cred check: " + MainActivity.serverUrl + " - " + user);
			// A new queue is built from the stored base context; this local variable hides the
			// static queue field.
			RequestQueue queue = Volley.newRequestQueue(myContext);
			Log.i("conn", "url: " + MainActivity.interchangeUrl);
	
			// The response body is ignored; only whether Volley reports success or error matters.
			StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.interchangeUrl, new Response.Listener<String>()
			{
		        @Override
		        public void onResponse(final String response)
		        {
		        	Log.i("int", "starting onResponse");
			    	credsAreGood = true;
			    	finishBackPressed();
		        }
			},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("con", "didn't work - " + error);
			    	finishBackPressed();
				}
			})
			{
				@Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		        	Log.i("con", "adding creds on settings page");
			        Map<String, String> params = new HashMap<String, String>();
			        // "user:pass" is Base64-encoded with NO_WRAP so the header value contains no
			        // line breaks.
			        String creds = String.format("%s:%s", user, pass);
			        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);

			        params.put("Content-Type", "application/json");
			        params.put("Authorization", auth);
			        return params;
				}
			};
			// Asynchronous: the activity stays open until a callback fires. If an exception is
			// thrown before this point, it is only printed and no callback ever closes the screen.
			queue.add(stringRequest);
		} catch (Exception e) { e.printStackTrace(); }
	}
}
