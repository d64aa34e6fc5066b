/*
 * Robolectric tests of the menu and of the About and Legal screens. The first test reaches About
 * and Legal the way the app does, by handing the menu's result back to the main screen. It then
 * clicks each link and checks the page that LinkActivity loads, the mail intent or the phone
 * dialog. The second test builds the menu on its own and clicks each row, reading the started
 * intents, the result extra and the dialogs from Robolectric's shadows.
 */
package com.dalvilia.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilia.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MenuAboutLegalTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.resetStatics();
    }

    /** Clicks the view that shows the text, as a user would. */
    private static void click(Activity activity, String text) {
        // findViewsWithText matches every view whose text contains the string, ignoring case, and
        // the first match in the view tree is the one clicked; no match throws.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Clicks a button that opens a page and returns the address that LinkActivity loads. */
    private static String openPage(Activity screen, String button) {
        click(screen, button);
        // AppTestSupport.open builds the LinkActivity that the click started, so each call reads
        // the page that this button asked for.
        LinkActivity link = AppTestSupport.open(screen, LinkActivity.class);
        return shadowOf((WebView) link.findViewById(R.id.wvLink)).getLastLoadedUrl();
    }

    /** The address of the e-mail that the chooser was asked to send. */
    private static String mailTo(Activity activity) {
        // getNextStartedActivity takes the next queued intent, which here is a chooser; the mail
        // intent is carried inside it as EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // Scheme and scheme-specific part are joined again to give the full mailto address.
        return email.getData().getScheme() + ":" + email.getData().getSchemeSpecificPart();
    }

    @Test
    public void menuOpensAboutAndLegalWhosePagesOpenInTheApp() {
        MainActivity main = AppTestSupport.startApp().get();

        // Row 7 answers with open_screen set to about, and handing that result to main makes it
        // start AboutActivity.
        AppTestSupport.returnResult(main, AppTestSupport.openMenuRow(main, 7));
        AboutActivity about = AppTestSupport.open(main, AboutActivity.class);
        assertEquals("v. 2.15.030", ((TextView) about.findViewById(R.id.tvLegalVersion)).getText().toString());
        assertEquals("http://www.salvage-yard.example/terms.htm", openPage(about, "Terms of Service"));
        assertEquals("http://www.salvage-yard.example/eula.htm", openPage(about, "End User License"));
        assertEquals("http://www.salvage-yard.example/privacy.htm", openPage(about, "Privacy Policy"));
        assertEquals("http://www.salvage-yard.example/copyright.htm", openPage(about, "Copyright"));
        assertEquals("http://www.salvage-yard.example/core_terms.htm", openPage(about, "Core Terms"));
        click(about, "Send Feedback");
        assertEquals("mailto:feedback@salvage-yard.example", mailTo(about));
        click(about, "support@salvage-yard.example");
        assertEquals("mailto:support@salvage-yard.example", mailTo(about));
        click(about, "5555550100");
        // No dialer is registered at this point, so the number is shown in an alert.
        assertEquals("Call us at: \n\n5555550100", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // LinkActivity's home button closes About too
        click(about, "Core Terms");
        LinkActivity link = AppTestSupport.open(about, LinkActivity.class);
        click(link, "Home");
        // Home ends LinkActivity with a result, and once that result reaches About, About finishes
        // as well.
        AppTestSupport.returnResult(about, link);
        assertTrue(about.isFinishing());

        AppTestSupport.returnResult(main, AppTestSupport.openMenuRow(main, 6));
        LegalActivity legal = AppTestSupport.open(main, LegalActivity.class);
        // The legal pages come from a different host and path than the About pages.
        assertEquals("http://node100.salvage-yard.example/inventory/terms.htm", openPage(legal, "Terms of Service"));
        assertEquals("http://node100.salvage-yard.example/inventory/android_eula.htm", openPage(legal, "End User License"));
        assertEquals("http://node100.salvage-yard.example/inventory/privacy.htm", openPage(legal, "Privacy Policy"));
    }

    @Test
    public void eachMenuRowKindDoesItsAction() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView rows = menu.findViewById(R.id.lvMenu);
        // Nine rows: 0 reset, 2 website, 3 e-mail, 4 phone, 5 address, 6 legal, 7 about and 8
        // social links.
        assertEquals(9, rows.getCount());

        rows.performItemClick(null, 2, 2);
        assertEquals("http://www.salvage-yard.example", shadowOf(menu).getNextStartedActivity().getDataString());
        rows.performItemClick(null, 3, 3);
        assertEquals("mailto:support@salvage-yard.example", mailTo(menu));

        // phone: a dialog without a dialer, the dialer when there is one
        rows.performItemClick(null, 4, 4);
        assertEquals("Call us at: \n\n5555550100", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Registering a resolver for exactly this ACTION_DIAL tel: intent makes a dialer
        // resolvable, so the next click starts it instead of showing the alert.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5555550100")), dialer);
        rows.performItemClick(null, 4, 4);
        Intent dial = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5555550100", dial.getDataString());

        // address: the browser when there are no maps
        rows.performItemClick(null, 5, 5);
        // No maps app resolves, so the address opens as a web link with its spaces turned into
        // '+'.
        assertEquals("https://www.google.com/maps/place/100+Main+Street+Springfield+IL", shadowOf(menu).getNextStartedActivity().getDataString());

        // social: an empty link hides its button
        View social = rows.getAdapter().getView(8, null, rows);
        assertEquals(View.GONE, social.findViewById(R.id.ibTW).getVisibility());
        social.findViewById(R.id.ibFB).performClick();
        assertEquals("http://www.facebook.com/salvageyard", shadowOf(menu).getNextStartedActivity().getDataString());
        social.findViewById(R.id.ibLI).performClick();
        assertEquals("http://www.linkedin.com/company/salvageyard", shadowOf(menu).getNextStartedActivity().getDataString());

        // legal and about answer the main screen, reset clears the choices
        rows.performItemClick(null, 6, 6);
        // Rows 6 and 7 open nothing themselves; they set a result extra for the main screen to act
        // on.
        assertEquals("legal", shadowOf(menu).getResultIntent().getStringExtra("open_screen"));
        rows.performItemClick(null, 7, 7);
        assertEquals("about", shadowOf(menu).getResultIntent().getStringExtra("open_screen"));
        // A choice is set first so that the reset has something to clear.
        MainActivity.selectedYear = "2010";
        rows.performItemClick(null, 0, 0);
        assertEquals("", MainActivity.selectedYear);
        assertTrue(menu.isFinishing());
    }
}
