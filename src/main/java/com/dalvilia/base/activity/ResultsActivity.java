package com.dalvilia.base.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvilia.base.R;

/**
 * Shows the search results from MainActivity.searchUrl in a WebView. Every exit returns
 * RESULT_CANCELED; a "go_home" extra of "1" marks the double back button and "0" marks every other
 * exit.
 */
public class ResultsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results);

        // setup overrides for the results webview
        final WebView wv = (WebView)findViewById(R.id.wvResults);

        // set the user agent for the webview (default plus our string for the app)
        wv.getSettings().setUserAgentString(wv.getSettings().getUserAgentString() + " " + getResources().getString(R.string.userAgent));

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView av, String url, Bitmap favicon) {
                super.onPageStarted(av, url, favicon);
                Log.i("web", "start");

                // show the progress bar
                findViewById(R.id.pbWebLoading).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView wv, String url) {
                super.onPageFinished(wv, url);
                Log.i("web", "finish");

                findViewById(R.id.pbWebLoading).setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("WEB", "override - " + url);

                // check to see if the url uses our launch phrase, if so the url was meant for the phone, not the webview
                if(url.startsWith("cpnative://")) {
                    // remove the cpnative text from the url so that we can just open it with the app that handles it
                    String newURL = url.replace("cpnative://", "");
                    Log.i("WEB", "cpnative url - " + newURL);

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(newURL));
                    // a page may open only what a browser may open
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // no app on the phone opens it, so stay on the page
                    }

                    // True in both outcomes, so the WebView never tries to load a cpnative URL
                    // itself.
                    return true;
                } else {
                    // by default just load the url in the webview
                    return false;
                }
            }

            @Override
            //Respond to HTTP Authentication Request to log user in with specified credentials
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // the user's name and password go only to the search server
                if (host.equals(Uri.parse(MainActivity.searchUrl).getHost())) {
                    // The host must equal the search URL's host exactly; a subdomain or any other
                    // host is cancelled, so the credentials are never sent there.
                    handler.proceed(MainActivity.getUsername(), MainActivity.getPassword());
                } else {
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors are only logged; the page stays on screen.
                Log.i("WEB", "load error: " + error.getErrorCode() + " : " + error.getDescription());
            }
        });

        // don't use a cache
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // set javascript support
        wv.getSettings().setJavaScriptEnabled(true);

        // allow the webview to zoom
        wv.getSettings().setBuiltInZoomControls(true);

        Log.i("WEB", "url: " + MainActivity.searchUrl);

        // show the progress bar
        findViewById(R.id.pbWebLoading).setVisibility(View.VISIBLE);

        // "pro" builds fetch the URL with GET; every other app type POSTs postData as UTF-8. A
        // failed post leaves the progress bar shown just above still visible.
        switch(getResources().getString(R.string.app_type)) {
            case "pro":
                wv.loadUrl(MainActivity.searchUrl);
                break;

            default:
                Log.i("WEB", "postdata: " + MainActivity.postData);
                try {
                    wv.postUrl(MainActivity.searchUrl, MainActivity.postData.getBytes("UTF-8"));
                } catch (Exception ex) {
                    // a failed post is ignored
                }

                break;
        }

        // needed to make the website fit properly for mobile screens
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
    }

    public void forwardButtonPressed(View v) {
        Log.i("RS", "forward button");
        WebView wv = (WebView) ResultsActivity.this.findViewById(R.id.wvResults);
        // The typeof guard keeps pages that don't define performUnload from raising a script
        // error.
        wv.loadUrl("javascript:if (typeof performUnload == 'function') { performUnload(); }");

        Intent intent = new Intent();
        intent.putExtra("go_home", "0");

        setResult(Activity.RESULT_CANCELED, intent);

        finish();
        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    // this is a double press (returns with a home action)
    public void backButtonPressed(View v) {
        Log.i("RS", "double back");
        WebView wv = (WebView) ResultsActivity.this.findViewById(R.id.wvResults);
        wv.loadUrl("javascript:if (typeof performUnload == 'function') { performUnload(); }");

        Intent intent = new Intent();
        intent.putExtra("go_home", "1");

        setResult(Activity.RESULT_CANCELED, intent);

        finish();
        overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
    }

    // this event allows the user to use the phone's back button to navigate
    // the history of the current window
    public void onBackPressed() {
        // if there is no where to go back, close the results
        WebView wv = (WebView) findViewById(R.id.wvResults);

        // WebView history is used up first, and only an empty history closes the screen.
        if(wv.canGoBack()) {
            wv.goBack();
        } else {
            Intent intent = new Intent();
            intent.putExtra("go_home", "0");

            setResult(Activity.RESULT_CANCELED, intent);

            finish();
            overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
        }
    }

    // this is a single back button press
    public void singleBackButtonPressed(View v) {
        Log.i("MM", "single back");

        // if there is no where to go back, close the results
        WebView wv = (WebView) findViewById(R.id.wvResults);

        if(wv.canGoBack()) {
            // show the progress bar
            findViewById(R.id.pbWebLoading).setVisibility(View.VISIBLE);

            wv.goBack();
        } else {
            Intent intent = new Intent();
            intent.putExtra("go_home", "0");

            setResult(Activity.RESULT_CANCELED, intent);

            finish();
            overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
        }
    }
}
