/*
 * Signs in against the local test server, opens the home screen with undeclared activities made to
 * fail, taps the Survey cell and builds the Survey screen from the intent home started. Its
 * opening dialog must carry the expected prompt, and its OK button must load the survey address
 * into the web view.
 */
package lpi.myboss.Fungsi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;

/** Home's "Survey" opens the survey screen (a phone starts only declared screens); its OK loads the survey page. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    @Test
    public void homeOpensTheSurvey() throws Exception {
        AccountSession.logIn(RuntimeEnvironment.getApplication(), StubServer.start());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = home.findViewById(R.id.main_menu);
        // Position 12 of the home grid is the Survey cell, and the view, position and id all use
        // 12 so the click listener gets a consistent item.
        menu.performItemClick(menu.getAdapter().getView(12, null, menu), 12, 12);
        Survey screen = Robolectric.buildActivity(Survey.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ayo bantu kami untuk melakukan survey ini", String.valueOf(shadowOf(ask).getMessage()));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the tasks the OK click posted to the main looper before the URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://marketplace.example", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
