package com.dalvilia.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.dalvilia.base.R;

import java.util.List;

/**
 * Screen of links to legal pages, a feedback email and the recycler's contact details. A right
 * swipe or the back button closes it with a slide-out animation.
 */
public class AboutActivity extends Activity
{
    private GestureDetectorCompat mDetector;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Every touch is routed to this detector through dispatchTouchEvent, so swipes are seen
        // even when they start over buttons or text.
        mDetector = new GestureDetectorCompat(this,new MyGestureListener());

        // the version is only shown for app types other than "recycler"
        if(!getResources().getString(R.string.app_type).equals("recycler")){
            ((TextView)findViewById(R.id.tvLegalVersion)).setText("v. " + MainActivity.app_ver);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Child views get the event first, so taps still work. The value returned is the
        // detector's, not the views'.
        super.dispatchTouchEvent(event);
        return mDetector.onTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A child that finishes with RESULT_CANCELED and go_home set to "1" closes this screen
            // too, and the same cancel result is passed on to its caller. A null data intent or
            // missing extras ends in the caught NullPointerException, and nothing happens.
            if (resultCode == RESULT_CANCELED && data.hasExtra("go_home") && data.getExtras().getString("go_home").equals("1")) {
                setResult(RESULT_CANCELED,new Intent());
                finish();

                // Called after finish so the closing screen slides out to the right.
                overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
            }
        } catch (NullPointerException npe) {Log.i("about result - npe:",npe.toString());}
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
     * open up a link that is part of this application to show core terms and conditions
     * @param view the view that was clicked
     */
    public void aboutCoreTerms(View view){
        Log.i("about","open core terms");
        // The target is passed through the static MainActivity.linkUrl rather than an intent
        // extra, so it is set before the start. The request code is not checked in
        // onActivityResult.
        MainActivity.linkUrl = getResources().getString(R.string.about_core_terms_link);

        startActivityForResult(new Intent(AboutActivity.this, LinkActivity.class), 2);

        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    /**
     * open email for sending feedback
     * @param view the view that was clicked
     */
    public void aboutSendFeedback(View view){
        Log.i("about","send feedback - " + getResources().getString(R.string.about_comment_email));

        Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getResources().getString(R.string.about_comment_email)));
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.about_comment_email_subject));
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * open up a link that is part of this application to show terms of service
     * @param view the view that was clicked
     */
    public void aboutOpenTerms(View view){
        Log.i("about","open terms");
        // The privacy link's prefix decides the terms link's form too. If it starts with "http",
        // the link is used as is; otherwise it is appended to MainActivity.serverUrl.
        if(getResources().getString(R.string.about_privacy_link).startsWith("http")){
            MainActivity.linkUrl = getResources().getString(R.string.about_terms_link);
        } else {
            MainActivity.linkUrl = MainActivity.serverUrl + getResources().getString(R.string.about_terms_link);
        }


        startActivityForResult(new Intent(AboutActivity.this, LinkActivity.class), 2);

        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    /**
     * open up a link that is part of this application to show eula
     * @param view the view that was clicked
     */
    public void aboutOpenEULA(View view){
        Log.i("about","open eula");
        // The same test on the privacy link decides whether the EULA link gets the server prefix.
        if(getResources().getString(R.string.about_privacy_link).startsWith("http")){
            MainActivity.linkUrl = getResources().getString(R.string.about_eula_link);
        } else {
            MainActivity.linkUrl = MainActivity.serverUrl + getResources().getString(R.string.about_eula_link);
        }


        startActivityForResult(new Intent(AboutActivity.this, LinkActivity.class), 2);

        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    /**
     * open up a link that is part of this application to show privacy policy
     * @param view the view that was clicked
     */
    public void aboutOpenPrivacy(View view){
        Log.i("about","open privacy");
        if(getResources().getString(R.string.about_privacy_link).startsWith("http")){
            MainActivity.linkUrl = getResources().getString(R.string.about_privacy_link);
        } else {
            MainActivity.linkUrl = MainActivity.serverUrl + getResources().getString(R.string.about_privacy_link);
        }


        startActivityForResult(new Intent(AboutActivity.this, LinkActivity.class), 2);

        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    /**
     * open up a link that is part of this application to show copyright
     * @param view the view that was clicked
     */
    public void aboutOpenCopyright(View view){
        Log.i("about","open copyright");
        MainActivity.linkUrl = getResources().getString(R.string.about_copyright_link);

        startActivityForResult(new Intent(AboutActivity.this, LinkActivity.class), 2);

        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    /**
     * call the phone number for a recycler
     * @param view the view that was clicked - the phone number
     */
    public void callRecyclerPhone(View view){
        Intent intent=new Intent(Intent.ACTION_DIAL);
        TextView phoneText = (TextView)view;
        // The view must be the TextView holding the number, and its text goes into the tel: URI
        // unchanged.
        intent.setData(Uri.parse("tel:"+phoneText.getText()));

        // When no activity can handle ACTION_DIAL, the number is shown in a dialog instead.
        if(AboutActivity.isIntentAvailable(intent,this)){
            startActivity(intent);
        } else {
            Log.i("about","no phone intent available");

            AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
            builder.setMessage("Call us at: \n\n" + phoneText.getText()).setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }


    }

    public void emailRecycler(View view) {
        // The clicked TextView's text is the address, and fromParts encodes it as the mailto
        // target.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "" + ((TextView) view).getText(), null));
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * check if an intent is available to use
     * @param intent      the intent that we will check
     * @param context               the current context
     * @return                      true/false - whether that intent is available
     */
    public static boolean isIntentAvailable(Intent intent, Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // An empty list means nothing resolves the intent. Starting it anyway would throw
        // ActivityNotFoundException.
        return list.size() > 0;
    }

    /**
     * A right swipe acts as back. It needs more than 120 px of rightward travel, no more than 250
     * px of vertical drift, and over 100 px/s horizontally. For example, x going from 40 to 200
     * with 30 px of drift closes the screen.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener{

        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Exceptions here, such as a null first event, are swallowed so a bad gesture cannot
            // crash the screen.
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    AboutActivity.this.onBackPressed();
                }

            } catch (Exception e) {
                // nothing
            }
            // Any fling within the vertical limit is reported as consumed, even when it does not
            // close the screen.
            return true;
        }
    }
}
