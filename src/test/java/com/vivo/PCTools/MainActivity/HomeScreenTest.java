/*
 * Builds the home screen, AssistantMainActivity, and checks where each tile leads by reading the
 * next activity the shadow application recorded. home() first drains the permission-request
 * activities started during setup, so that a later read returns what a click started. The tests
 * cover the version label, the Wi-Fi, FTP, SMS and USB tiles, the SMS tile's dependence on locale,
 * the dialog shown when Wi-Fi is off, and the keyboard helpers in DeviceInfo. They also check
 * permission requests: first all permissions at once, then only those the PC reports as denied.
 */
package com.vivo.PCTools.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The shadow of this application records started activities in a queue, and each read removes
     * one entry.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The home screen, once its permission requests are out of the way. */
    private AssistantMainActivity home() {
        AssistantMainActivity home = Robolectric.buildActivity(AssistantMainActivity.class).setup().get();
        // Each call removes one recorded intent. The loop stops at null, which leaves the queue
        // empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission requests
        }
        return home;
    }

    private Intent clickAndGetStarted(AssistantMainActivity home, int id) {
        // Returns the intent the click started, or null when it started nothing, as with the Wi-Fi
        // tile while Wi-Fi is off.
        home.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreens() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Both the enabled Wi-Fi and the connected Wi-Fi network are set before home(), so the
        // Wi-Fi tile goes straight to WifiConnectActivity and no dialog appears.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AssistantMainActivity home = home();

        assertEquals("v1.00.00", ((TextView) home.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(WifiConnectActivity.class.getName(), clickAndGetStarted(home, R.id.iv_bg_wifi).getComponent().getClassName());
        assertEquals(FTPConnectActivity.class.getName(), clickAndGetStarted(home, R.id.iv_bg_ftp).getComponent().getClassName());
        assertEquals(MessCollectionActivity.class.getName(), clickAndGetStarted(home, R.id.iv_bg_sms).getComponent().getClassName());
        // The USB tile opens the developer settings by action rather than by class, so the check
        // compares the action.
        assertEquals("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS", clickAndGetStarted(home, R.id.iv_bg_usb).getAction());
    }

    @Test
    public void hidingTheKeyboardHidesItAndLeavesItHidden() {
        AssistantMainActivity home = home();
        InputMethodManager keyboard = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard, then hides it twice. The second hide, made while the keyboard is
        // already hidden, must not bring it back.
        DeviceInfo.showInputMethod(home, home.findViewById(R.id.tv_version));
        DeviceInfo.hidInputMethod(home);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        DeviceInfo.hidInputMethod(home);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void theSmsTileShowsOnlyInChinese() {
        // With the default qualifiers the SMS tile is gone. After "+zh" is added, a freshly built
        // home screen shows it.
        assertEquals(View.GONE, home().findViewById(R.id.rl_sms).getVisibility());
        RuntimeEnvironment.setQualifiers("+zh");
        assertEquals(View.VISIBLE, home().findViewById(R.id.rl_sms).getVisibility());
    }

    @Test
    public void wifiTileWithWifiOffOffersTheWifiSettings() {
        AssistantMainActivity home = home();

        // With Wi-Fi left off, the tile starts nothing and shows a dialog instead. The dialog's
        // first button opens the Wi-Fi settings.
        assertNull(clickAndGetStarted(home, R.id.iv_bg_wifi));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Wi-Fi is off. Turn it on now?",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_button1).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void asksForPermissionsAndAgainForThoseThePcReportsDenied() {
        ActivityController<AssistantMainActivity> controller = Robolectric.buildActivity(AssistantMainActivity.class).setup();
        String[] all = { Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE };
        // one request that the system shows: it drops one made while another is open
        Intent asked = shadowOf(app).getNextStartedActivity();
        // All five permissions arrive in a single request, in this order.
        assertArrayEquals(all, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        int[] refused = new int[all.length];
        // Marks every permission as denied and returns that result to the activity as the answer
        // to the same request intent.
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        shadowOf(controller.get()).receiveResult(asked, Activity.RESULT_OK, new Intent() // the user refuses
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, all)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, refused));

        // The "denied" list acts as the PC's report that READ_SMS is missing. On the new intent,
        // the screen asks again for that permission alone.
        Intent denied = new Intent(app, AssistantMainActivity.class)
                .putStringArrayListExtra("denied", new ArrayList<String>(Arrays.asList(Manifest.permission.READ_SMS)));
        controller.newIntent(denied);

        assertArrayEquals(new String[] { Manifest.permission.READ_SMS },
                shadowOf(app).getNextStartedActivity().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }
}
