/*
 * Builds a menu screen whose rows come from ten string resources and turns each row tap into an
 * action. Each resource is parsed by addMenuRow into a separator, a social row or a labelled row
 * whose stored action has the form "type;value". The row click listener splits that action back
 * apart and either starts another app (browser, email, dialer, maps) or finishes this activity.
 * Finishing can hand the caller an "open_screen" result or reset the search in MainActivity. The
 * list is rebuilt from resources on each configuration change.
 */
package com.dalvilia.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvilia.base.R;
import com.dalvilia.base.adapter.MenuArrayAdapter;

import java.util.List;

public class MenuActivity extends Activity {
    /**
     * Both fields are replaced on each createMenuList call, so they always point at the most
     * recently built list.
     */
    ListView lvMenu;
    MenuArrayAdapter aaMenu;

    /**
     * Rebuilds the whole list with a fresh adapter, so row strings are re-read from resources
     * under the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);

        // re-create the layout look
        createMenuList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("menu", "on create");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

        createMenuList();
    }

    /**
     * Rows must be added before the adapter is attached, and their order here is the order shown,
     * so click positions map to these ten resources.
     */
    private void createMenuList() {
        // menu listview
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        aaMenu = new MenuArrayAdapter(this);

        addMenuRow(getResources().getString(R.string.menu1));
        addMenuRow(getResources().getString(R.string.menu2));
        addMenuRow(getResources().getString(R.string.menu3));
        addMenuRow(getResources().getString(R.string.menu4));
        addMenuRow(getResources().getString(R.string.menu5));
        addMenuRow(getResources().getString(R.string.menu6));
        addMenuRow(getResources().getString(R.string.menu7));
        addMenuRow(getResources().getString(R.string.menu8));
        addMenuRow(getResources().getString(R.string.menu9));
        addMenuRow(getResources().getString(R.string.menu10));

        lvMenu.setAdapter(aaMenu);
        lvMenu.setOnItemClickListener(menuRowClicked);
    }

    public void backButtonPressed(View v) {
        onBackPressed();
    }

    /**
     * The transition is set after super so it applies to this activity's close.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.enter_from_bottom, R.animator.exit_out_top);
    }

    /**
     * Empty strings add no row, which lets a resource be left blank to hide its row. A labelled
     * row needs at least three ';'-separated parts: type, label and value.
     */
    private void addMenuRow(String row) {
        if (row.length() > 0) {
            String[] arrParts = row.split(";");

            if (arrParts[0].equals("line")) {
                aaMenu.addSeperator();
            } else if (arrParts[0].equals("social")) {
                aaMenu.addSocial();
            } else {
                // For "phone;Call;5551234" the label is "Call" and the stored action is
                // "phone;5551234", which onItemClick later splits on ';'.
                aaMenu.addRow(arrParts[1], arrParts[0] + ";" + arrParts[2]);
            }
        }
    }

    /**
     * Looks up the action by the tapped position, so row positions must match the adapter's order.
     * Separator and social rows give whatever getRowAction returns for them.
     */
    private AdapterView.OnItemClickListener menuRowClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String action = aaMenu.getRowAction(position);
            Log.i("menu", "row action: " + action);

            String[] arrParts = action.split(";");

            // A type with no matching case does nothing and leaves the menu open.
            switch (arrParts[0]) {
                case "link": {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(arrParts[1]));
                    startActivity(i);
                    break;
                }

                // The chooser lets the user pick an email app even when a default is set.
                case "email": {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", arrParts[1], null));

                    MenuActivity.this.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    break;
                }

                // The break inside the if skips the fallback dialog. Only when no dialer resolves
                // does control fall through to show the number.
                case "phone":
                    Intent callIntent=new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + arrParts[1]));

                    // check for the intent availability
                    if (isIntentAvailable(callIntent, MenuActivity.this)) {
                        startActivity(callIntent);

                        break;
                    } else {
                        Log.i("menu", "no phone intent available");
                    }

                    //  there is no dialer available, just show the phone number in a dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                    // The dialog cannot be cancelled by tapping outside or pressing back, so the
                    // user must tap OK to close it.
                    builder.setMessage("Call us at: \n\n" + arrParts[1]).setCancelable(false)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // do nothing
                                }
                            });

                    AlertDialog alert = builder.create();

                    //now we can display the message
                    alert.show();
                    break;

                // The intent is restricted to the Google Maps package, so the availability check
                // tests for that app specifically. If it is missing, the same query is opened in
                // the browser instead.
                case "address": {
                    // check google maps availability
                    Uri selectedMapUri = Uri.parse("geo:0,0?q=" + arrParts[1]);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, selectedMapUri);
                    mapIntent.setPackage("com.google.android.apps.maps");

                    //  check for the intent availability
                    if (isIntentAvailable(mapIntent, MenuActivity.this)) {
                        startActivity(mapIntent);

                        break;
                    } else {
                        Log.i("menu", "no google maps intent available");
                    }

                    // we get here if there is no google maps, so open the place in the browser
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://www.google.com/maps/place/" + arrParts[1]));
                    startActivity(browserIntent);

                    break;
                }

                // The caller receives RESULT_OK with an "open_screen" extra naming which screen to
                // show. The about case works the same way.
                case "legal": {
                    Intent intent = new Intent();
                    intent.putExtra("open_screen", "legal");

                    setResult(Activity.RESULT_OK, intent);

                    finish();
                    break;
                }

                case "about": {
                    Intent intent = new Intent();
                    intent.putExtra("open_screen", "about");

                    setResult(Activity.RESULT_OK, intent);

                    finish();
                    break;
                }

                // MainActivity's static state is reset first, so it is already cleared when this
                // activity finishes.
                case "reset":
                    // reset should initiate a new search
                    MainActivity.resetSearch();

                    finish();
                    overridePendingTransition(R.animator.enter_from_bottom, R.animator.exit_out_top);
                    break;
            }
        }
    };

    /**
     * Each of these three handlers opens the link stored in its string resource with ACTION_VIEW.
     * Unlike the row actions, they do not check that an app can handle the link first.
     */
    public void fbSocialClicked(View v) {
        // open facebook in the browser
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getResources().getString(R.string.fbSocialLink)));
        startActivity(i);
    }

    public void liSocialClicked(View v) {
        // open linkedin in the browser
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getResources().getString(R.string.liSocialLink)));
        startActivity(i);
    }

    public void twSocialClicked(View v) {
        // open twitter in the browser
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getResources().getString(R.string.twSocialLink)));
        startActivity(i);
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which an implicit
     * startActivity requires. Returns true when at least one activity matches.
     */
    public static boolean isIntentAvailable(Intent intent, Context context) {
        final PackageManager mgr = context.getPackageManager();

        List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }
}
