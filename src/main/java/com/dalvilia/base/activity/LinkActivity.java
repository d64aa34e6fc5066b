package com.dalvilia.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvilia.base.R;

public class LinkActivity extends Activity {
    private WebView wv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link);

        // show the page in the app, not in the browser
        wv = (WebView) findViewById(R.id.wvLink);
        wv.setWebViewClient(new WebViewClient());
        // The address is read from MainActivity.linkUrl, so it has to be set before this screen
        // starts.
        wv.loadUrl(MainActivity.linkUrl);
    }

    public void backButtonPressed(View v) {
        onBackPressed();
    }

    // step back in the page, or close when there is no where to go back
    @Override
    public void onBackPressed() {
        // Both the back key and the on-screen back button walk the page history before they leave
        // the screen.
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
        }
    }

    // go back to the main screen
    public void homeButtonPressed(View v) {
        Intent intent = new Intent();
        intent.putExtra("go_home", "1");

        // The result is RESULT_CANCELED but carries go_home=1, so the opener must read the extra
        // to tell this apart from a plain back.
        setResult(Activity.RESULT_CANCELED, intent);

        finish();
        overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
    }
}
