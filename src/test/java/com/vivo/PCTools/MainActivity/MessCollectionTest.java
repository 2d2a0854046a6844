/*
 * Checks the template screen end to end against a local template server. Each test writes a data
 * file, starts the server on it and points the app at it through the "message.server" system
 * property, then builds the screen. The background fetch posts to the main looper, so tests idle
 * that looper in a polling loop until rows or toasts appear. The tests cover the first fill from
 * the server, later reads from the database, sending or copying a row, a server that is down, and
 * a device with no network.
 */
package com.vivo.PCTools.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.vivo.PCTools.Message.MessageDao;
import com.vivo.PCTools.Message.MessageInstance;
import com.vivo.PCTools.R;
import com.vivo.PCTools.util.DialogUtils;

import example.assistant.TemplateServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SMS-template screen against the template server's stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MessCollectionTest {
    /**
     * The Robolectric application shared by every test; preferences and the database written by
     * one screen are read back through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TemplateServer server;

    @Before
    public void startServer() throws Exception {
        // The first line of the file is the version the screen stores afterwards. Each later line
        // is category, id and text, separated by tabs. Two rows are in category 1 and one is in
        // category 2. The second row holds a quote and a trailing backslash so that escaping can
        // be checked.
        File data = File.createTempFile("templates", ".txt");
        data.deleteOnExit();
        Files.write(data.toPath(), "2\n1\t5\t新年快乐\n1\t9\tSay \"hi\" to C:\\\n2\t7\tother category\n"
                .getBytes(StandardCharsets.UTF_8));
        server = new TemplateServer(data);
        // Must be set before any screen is built, because the screen reads the property to find
        // the server.
        System.setProperty("message.server", server.url());
    }

    @After
    public void stopServer() throws Exception {
        // Cleared before the server closes, so that a later test in the same JVM never sees a dead
        // address.
        System.clearProperty("message.server");
        server.close();
    }

    private ListView list(MessCollectionActivity screen) {
        return (ListView) screen.findViewById(R.id.lv_msg);
    }

    /** Runs the main looper until the list holds the count, or 10 s pass. */
    private void waitForRows(ListView list, int count) throws Exception {
        // Polls with a 10 s deadline. Each pass drains the main looper and then sleeps 20 ms, so
        // that results posted by the fetch thread can land. The assert after the loop turns a
        // timeout into a count mismatch.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() != count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    private String content(ListView list, int position) {
        return ((MessageInstance) list.getAdapter().getItem(position)).content;
    }

    @Test
    public void emptyDatabaseIsFilledFromTheServerAndThenReadFromTheDatabase() throws Exception {
        // On first open the database is empty, so all three server rows show, in the same order as
        // the file.
        ListView first = list(Robolectric.buildActivity(MessCollectionActivity.class).setup().get());
        waitForRows(first, 3);
        assertEquals("新年快乐", content(first, 0));
        assertEquals("Say \"hi\" to C:\\", content(first, 1));
        // The stored version goes from the default 1 to the 2 on the file's first line.
        assertEquals(2, app.getSharedPreferences("updateMsg", 0).getInt("version", 1));
        List<MessageInstance> stored = new MessageDao(app).getAllMsg(1);
        // Only the two category-1 rows are stored. The category-2 row is shown but not saved under
        // category 1.
        assertEquals(2, stored.size());

        // With the server closed, the second screen can only read the database. It has its rows
        // without any looper wait, and the id-9 row comes first.
        server.close();
        ListView second = list(Robolectric.buildActivity(MessCollectionActivity.class).setup().get());
        assertEquals(2, second.getAdapter().getCount());
        assertEquals("Say \"hi\" to C:\\", content(second, 0));
    }

    @Test
    public void aTemplateIsSentBySmsOrCopied() throws Exception {
        MessCollectionActivity screen = Robolectric.buildActivity(MessCollectionActivity.class).setup().get();
        ListView list = list(screen);
        waitForRows(list, 3);

        // Tapping a row opens a dialog whose list holds the actions. Item 0 is sending by SMS.
        shadowOf(list).performItemClick(0);
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
        shadowOf(actions).performItemClick(0);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        // The "smsto:" URI has no recipient, so the user picks one. The text travels in the
        // "sms_body" extra.
        assertEquals("smsto:", send.getDataString());
        assertEquals("新年快乐", send.getStringExtra("sms_body"));

        shadowOf(list).performItemClick(1);
        actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
        // Item 1 copies the row. The clipboard holds the exact text, quote and backslash included,
        // and a success toast is shown.
        shadowOf(actions).performItemClick(1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Say \"hi\" to C:\\", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.toast_copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSelectItemDialogReportsTheItemChosen() {
        MessCollectionActivity screen = Robolectric.buildActivity(MessCollectionActivity.class).setup().get();
        // A one-element array, so that the lambda can write the chosen position back.
        int[] chosen = {-1};
        DialogUtils.showSelectItemDialog(position -> chosen[0] = position, screen,
                new String[]{"first", "second"}, R.string.msg_item_title, null, null, null);
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
        shadowOf(items).performItemClick(1);
        assertEquals(1, chosen[0]);
    }

    @Test
    public void aServerThatIsDownHasNoNewTemplates() throws Exception {
        // Closed before the screen is built, so the fetch fails from its start.
        server.close();
        ListView list = list(Robolectric.buildActivity(MessCollectionActivity.class).setup().get());
        String none = app.getString(R.string.new_tip);
        long end = System.currentTimeMillis() + 10000;
        // The screen reports the failure as a "no new templates" toast. The loop waits for that
        // toast rather than for a row count, because the list stays empty.
        while (!ShadowToast.showedToast(none) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ShadowToast.showedToast(none));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void withoutANetworkTheScreenSaysSo() {
        // With no active network, the toast is already shown when setup returns, so no looper
        // idling is needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MessCollectionActivity.class).setup();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_network_disable)));
    }
}
