package com.dalvilia.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.dalvilia.base.R;

/**
 * Shows this recycler's legal pages and the app version, and closes on back or on a right swipe.
 */
public class LegalActivity extends Activity
{
    private GestureDetectorCompat mDetector;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal);

        mDetector = new GestureDetectorCompat(this,new MyGestureListener());



        ((TextView)findViewById(R.id.tvLegalVersion)).setText(MainActivity.app_ver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        // Child views get the event first, so taps still work. The value returned is the
        // detector's.
        return mDetector.onTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A canceled child with go_home set to "1" finishes this screen and passes the cancel
            // on. Missing data ends in the caught exception.
            if (resultCode == RESULT_CANCELED && data.hasExtra("go_home") && data.getExtras().getString("go_home").equals("1")) {
                setResult(RESULT_CANCELED,new Intent());
                finish();

                overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
            }
        } catch (NullPointerException npe) {Log.i("legal result - npe:",npe.toString());}
    }


    /**
     * Click on the back button in the application
     * @param view the view that was clicked - back button
     */
    public void backButtonPressed(View view) {
        // call the standard back button processing
        onBackPressed();
    }

    /**
     * handle the back button click
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // do our special back processing
        overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
    }

    /**
     * open up a link that is part of this application to show terms of service
     * @param view the view that was clicked
     */
    public void openTerms(View view){

        Log.i("legal","open terms");
        Log.i("legal","id: " + getResources().getString(R.string.recycler_id));

        MainActivity.linkUrl = "http://node" + getResources().getString(R.string.recycler_id) + ".salvage-yard.example/inventory/terms.htm";

        // The URL travels in MainActivity.linkUrl, so it is set before the start. Request code 1
        // is not checked in onActivityResult.
        startActivityForResult(new Intent(LegalActivity.this, LinkActivity.class), 1);

        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    /**
     * open up a link that is part of this application to show eula
     * @param view the view that was clicked
     */
    public void openEULA(View view){
        Log.i("legal","open EULA");

        MainActivity.linkUrl = "http://node" + getResources().getString(R.string.recycler_id) + ".salvage-yard.example/inventory/android_eula.htm";

        startActivityForResult(new Intent(LegalActivity.this, LinkActivity.class), 1);

        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    /**
     * open up a link that is part of this application to show privacy policy
     * @param view the view that was clicked
     */
    public void openPrivacyPolicy(View view){
        Log.i("legal","open privacy");

        MainActivity.linkUrl = "http://node" + getResources().getString(R.string.recycler_id) + ".salvage-yard.example/inventory/privacy.htm";

        startActivityForResult(new Intent(LegalActivity.this, LinkActivity.class), 1);

        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    /**
     * Acts as back on a fling of more than 120 px to the right, at most 250 px of vertical drift
     * and over 100 px/s horizontally. Errors are swallowed, and any fling within the drift limit
     * counts as consumed.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener{

        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    LegalActivity.this.onBackPressed();
                }

            } catch (Exception e) {
                // nothing
            }
            return true;
        }
    }

}
