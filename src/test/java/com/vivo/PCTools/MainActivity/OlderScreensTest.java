/*
 * Checks two fragments by hosting each one in a plain FragmentActivity. The phone-details test
 * fakes mounted storage with files and block counts, then reads the formatted sizes and the IMEI
 * from the fragment's views. It then unmounts storage and checks that the view switches to the
 * no-storage tip. The connection-choice test fakes an active Wi-Fi network and checks which screen
 * the Wi-Fi button opens.
 */
package com.vivo.PCTools.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.vivo.PCTools.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The older fragments that build: phone details with the storage bar, and the connection choice. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private static View show(Fragment fragment) {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow creates the fragment's view synchronously, so getView is not null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneDetailsSizeEachCategoryAndLeaveTheRestToOther() throws Exception {
        // The permission lets the fragment read the device id that the IMEI row shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        // 3000 bytes of music and 2000 bytes of documents, written at the storage root for the
        // category scan to find.
        Files.write(new File(sd, "song.mp3").toPath(), new byte[3000]);
        Files.write(new File(sd, "notes.pdf").toPath(), new byte[2000]);
        // Total is 1000 blocks of 4096 bytes, which is 4096000 bytes or 3.9 MB. Free is 400
        // blocks, which is 1638400 bytes, or 1.5625 MB shown as 1.6 MB.
        ShadowStatFs.registerStats(sd, 1000, 400, 400); // 4096-byte blocks

        View root = show(new InfoActivity());
        assertEquals("Total: 3.9 MB", text(root, R.id.sd_total_text));
        assertEquals("Free: 1.6 MB", text(root, R.id.sd_free_text));
        // 3000 / 1024 = 2.93, shown as 2.9 KB. The category labels have no space after the colon,
        // unlike the Total and Free labels.
        assertEquals("Music:2.9 KB", text(root, R.id.category_music_size));
        assertEquals("Documents:2.0 KB", text(root, R.id.category_doc_size));
        // other = total - free - the listed categories = 4096000 - 1638400 - 5000 bytes
        assertEquals("Other:2.3 MB", text(root, R.id.category_other_size));
        assertEquals("1234567890", text(root, R.id.imei_value));
        assertEquals(View.GONE, root.findViewById(R.id.tv_nostorage_tip).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Setting the state alone does not update the fragment. The broadcast reaches its
        // receiver, and the idle runs it.
        root.getContext().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_UNMOUNTED,
                android.net.Uri.fromFile(sd)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_nostorage_tip).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.storage_liner1).getVisibility());
    }

    @Test
    public void connectionChoiceOpensTheWifiScreenOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the button take the Wi-Fi path.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AndroidDaemon fragment = new AndroidDaemon();
        show(fragment).findViewById(R.id.androidwifibtn).performClick();
        assertEquals(WifiConnectActivity.class.getName(),
                shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // The host activity finishes as it starts the Wi-Fi screen.
        assertTrue(fragment.getActivity().isFinishing());
    }
}
