/*
 * Robolectric tests that drive the transfer app through its screens: each test builds an activity,
 * taps views or clicks list rows, drains the main looper, and then checks the started intent,
 * shared preferences, files on disk, or the dialog or popup on screen. setUp has to clear the
 * static singletons before the application is first fetched, so every test starts a new
 * application with mounted storage registered as a volume. It also makes paused AsyncTasks run
 * inline. home() saves a profile first, so the first-run profile screen is skipped and the tests
 * go straight to the menu and the home tiles.
 */
package com.vivo.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vivo.PCTools.MainActivity.AssistantMainActivity;
import com.vivo.PCTools.R;
import com.vivo.PCTools.host.ShadowVmPolicy;
import com.vivo.transfer.activity.AboutActivity;
import com.vivo.transfer.activity.CleanHistoryActivity;
import com.vivo.transfer.activity.IntroduceActivity;
import com.vivo.transfer.activity.MainActivity;
import com.vivo.transfer.activity.ProfileInitActivity;
import com.vivo.transfer.activity.StorageActivity;
import com.vivo.transfer.db.DBOperate;
import com.vivo.transfer.entity.Message;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The transfer app through its own screens: start, side menu, home and the menu's screens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ShadowVmPolicy.class)
public class TransferAppTest {
    /**
     * The application of the current test, fetched in setUp only after the statics below are
     * cleared.
     */
    private BaseApplication app;

    @Before
    public void setUp() {
        // A phone: its storage is mounted before the application starts; one application per test
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These static fields hold per-process singletons; left set, they would still point at an
        // earlier test's application and its state.
        ReflectionHelpers.setStaticField(BaseApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(com.vivo.PCTools.BaseApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(com.vivo.PCTools.update.AppConfig.class, "appConfig", null);
        // the history page is one per process: the one of an earlier test holds that test's database
        ReflectionHelpers.setStaticField(com.vivo.transfer.fragments.HistoryFragment.class, "instance", null);
        // With LazyApplication ON, the application is only created here, after the resets above,
        // so it fills the cleared statics itself.
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Registers the phone's own storage as a mounted volume; withoutStorageTheHomeScreenCloses
        // removes it again to reach the no-storage dialog.
        addVolume(Environment.getExternalStorageDirectory());
        // AsyncTask work then runs synchronously on the thread that executes it, so its result is
        // ready once the looper has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds a mounted volume owned by user 0 whose id and description are both the directory's
     * name; theStorageChoiceIsStored calls it mid-test to add an SD card.
     */
    private void addVolume(File path) {
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                path.getName(), path, path.getName(), UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
    }

    /**
     * The same private preference files the app reads, such as "share_app_tag" for the profile and
     * "storage_position" for the storage choice.
     */
    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper's tasks that are already due; it does not move the clock forward.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen of a phone whose profile is already saved, once the profile is loaded. */
    private MainActivity home() {
        // first=false and a saved nickname make the home screen load this profile instead of
        // starting the profile editor.
        prefs("share_app_tag").edit().putBoolean("first", false).putString("Nickname", "Ann").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for at most 5 seconds of wall time until the nickname view shows "Ann"; on timeout
        // it returns anyway, and the caller's assertion reports the failure.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !"Ann".equals(activity.nicknameView.getText().toString()); ) {
            idle();
        }
        return activity;
    }

    /**
     * Each call takes one intent off the shadow application's queue of started activities; it
     * returns null when the queue is empty.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Sends a down and an up event at (0,0) instead of calling performClick, so the view's own
     * touch handling decides what happens.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Builds the row's view from the adapter and calls performItemClick with the position as the
     * id, so the list's item listener runs without any layout pass.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void firstRunSavesTheProfileAndTheMenuShowsIt() {
        // No saved profile: the home screen starts the profile editor, possibly only after queued
        // work has run, so the loop polls for up to 5 seconds.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent profile = null;
        for (long end = System.currentTimeMillis() + 5000; profile == null && System.currentTimeMillis() < end; ) {
            idle();
            profile = nextStarted();
        }
        assertNotNull("first run opens the profile", profile);
        assertEquals(ProfileInitActivity.class.getName(), profile.getComponent().getClassName());

        ActivityController<ProfileInitActivity> editor = Robolectric.buildActivity(ProfileInitActivity.class, profile);
        // The calling activity is set before setup so the editor sees itself as started for a
        // result by this home screen.
        shadowOf(editor.get()).setCallingActivity(home.getComponentName());
        ProfileInitActivity screen = editor.setup().get();
        ((EditText) screen.findViewById(R.id.editText)).setText("Bob");
        tap(screen.findViewById(R.id.head3));
        // Nickname "Bob", the third preset avatar (head3), then save.
        tap(screen.findViewById(R.id.bt_operate));
        idle();

        assertTrue(screen.isFinishing());
        // The editor returns by finishing, not by starting a second home screen.
        assertNull("back to the same home screen", nextStarted());
        SharedPreferences saved = prefs("share_app_tag");
        assertEquals("Bob", saved.getString("Nickname", null));
        assertEquals("xxx_head_portrait3.png", saved.getString("Avatar", null));
        assertFalse(saved.getBoolean("first", true));
        // Saving the preset also writes its image file into the app's private "avatar" directory.
        assertTrue(new File(app.getDir("avatar", Context.MODE_PRIVATE), "xxx_head_portrait3.png").isFile());
        // The result is delivered as RESULT_CANCELED with no data, yet the home screen still
        // reloads the saved nickname and avatar.
        shadowOf(home).receiveResult(profile, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Bob", home.nicknameView.getText().toString());
        Bitmap shown = ((BitmapDrawable) home.avatarButton.getBackground()).getBitmap();
        assertEquals("the third preset's colour", 0xFFFFA726, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        // With no saved profile, a nickname of only spaces counts as empty: the screen stays open
        // and nothing is stored.
        ProfileInitActivity screen = Robolectric.buildActivity(ProfileInitActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editText)).setText("   ");
        tap(screen.findViewById(R.id.bt_operate));
        idle();
        assertFalse(screen.isFinishing());
        assertFalse(prefs("share_app_tag").contains("Nickname"));
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        MainActivity home = home();
        assertEquals("Ann", home.nicknameView.getText().toString());
        ListView menu = ((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.behind_list)).getListView();
        // Menu rows 0 to 4 open these screens in this order; each click takes exactly one intent
        // off the queue.
        Class<?>[] screens = {StorageActivity.class, CleanHistoryActivity.class, IntroduceActivity.class,
                AssistantMainActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            clickRow(menu, i);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        home.avatarButton.performClick();
        assertEquals(ProfileInitActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theStorageChoiceIsStored() {
        // A directory that is not a volume yet: the first SD choice below has no card to go to.
        File sdCard = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("card").toFile(), "sdcard1");
        sdCard.mkdirs();
        StorageActivity screen = Robolectric.buildActivity(StorageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);

        // Choosing row 1 (SD) with no second volume leaves SD false and keeps row 0 checked.
        clickRow(list, 1);
        assertFalse("no SD card: the phone's storage stays", prefs("storage_position").getBoolean("SD", true));
        assertEquals(0, list.getCheckedItemPosition());

        // Once the card is a volume, the same choice is stored, row 1 is checked, and the app
        // creates Assistant/file on the card.
        addVolume(sdCard);
        clickRow(list, 1);
        assertTrue(prefs("storage_position").getBoolean("SD", false));
        assertEquals(1, list.getCheckedItemPosition());
        assertTrue(new File(sdCard, "Assistant/file").isDirectory());

        clickRow(list, 0);
        assertFalse(prefs("storage_position").getBoolean("SD", true));
        // Going back to row 0 points assistantPath at the Assistant folder on the phone's storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Assistant").getPath(), BaseApplication.assistantPath);
    }

    @Test
    public void clearHistoryEmptiesTheTableAndTheReceivedFiles() throws Exception {
        DBOperate db = new DBOperate(app);
        // Two file rows, one in each direction, plus a received file named like the second row's
        // path.
        db.addHistoryInfo("me", "peer", 1000L, "/a.txt", Message.CONTENT_TYPE.FILE, 0);
        db.addHistoryInfo("peer", "me", 2000L, "/b.txt", Message.CONTENT_TYPE.FILE, 0);
        assertEquals(2, db.getAllScrollMessageOfHistoryInfo().size());
        File received = new File(BaseApplication.filePath, "b.txt");
        assertTrue(received.createNewFile());

        ListView rows = Robolectric.buildActivity(CleanHistoryActivity.class).setup().get().findViewById(R.id.listView);
        // Row 0 clears the history table only; the received file is left.
        clickRow(rows, 0);
        assertEquals(0, db.getAllScrollMessageOfHistoryInfo().size());
        assertTrue("history only: the files stay", received.exists());

        // A row is added again so that row 1 has history to clear as well.
        db.addHistoryInfo("peer", "me", 3000L, "/b.txt", Message.CONTENT_TYPE.FILE, 0);
        // Row 1 clears the history and the received files, then makes the received-files folder
        // again, empty.
        clickRow(rows, 1);
        assertEquals(0, db.getAllScrollMessageOfHistoryInfo().size());
        assertFalse(received.exists());
        assertTrue("the folders are there again, empty", new File(BaseApplication.filePath).isDirectory());
        db.close();
    }

    @Test
    public void introPagesSwipeToTheCloseButton() {
        IntroduceActivity screen = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        ViewPager pages = screen.findViewById(R.id.guidePages);
        ViewGroup dots = screen.findViewById(R.id.viewGroup);
        Button close = screen.findViewById(R.id.button1);
        // Three pages with one dot each; the close button shows only on the last page, index 2.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(View.GONE, close.getVisibility());

        pages.setCurrentItem(1);
        assertEquals(View.GONE, close.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line is the app name, two spaces, then "V1.00.00".
        assertEquals(app.getString(R.string.app_name) + "  V1.00.00",
                ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        screen.findViewById(R.id.bt_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeTilesNeedStorageAndAConnectedPhone() {
        MainActivity home = home();
        // Dismisses any popup left from startup, so the latest popup checked below is the one this
        // tap shows.
        dismissPopups();
        // Not connected to a hotspot: the transfer tile shows the create-or-join-hotspot tip
        // instead of opening.
        home.findViewById(R.id.rl_transfer).performClick();
        idle();
        assertEquals(app.getString(R.string.mainlayout_connect_create_ap_tip), shownPopupText());

        dismissPopups();
        // Storage now reports MEDIA_SHARED, so the blog tile shows the not-enough-storage tip.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        home.findViewById(R.id.rl_blog).performClick();
        idle();
        assertEquals(app.getString(R.string.sdcard_not_enough), shownPopupText());
    }

    private void dismissPopups() {
        // Idles first so a popup the screen has posted is showing before it is dismissed.
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null) {
            popup.dismiss();
        }
    }

    private String shownPopupText() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Fails unless the latest popup is still showing; its text is read from pop_item_info.
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView().findViewById(R.id.pop_item_info)).getText().toString();
    }

    /** The dialog on screen: its message, after which button1 (confirm) or button2 is pressed. */
    private Dialog shownDialog(int message) {
        // Fails unless the latest dialog is showing and its message equals the given string
        // resource.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        return dialog;
    }

    @Test
    public void backOnHomeAsksToExit() {
        MainActivity home = home();
        home.onBackPressed();
        idle();
        // button2 keeps the home screen open; the second back then confirms with button1 and the
        // screen finishes.
        shownDialog(R.string.toast_exitAppPrompt).findViewById(R.id.dialog_button2).performClick();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        idle();
        shownDialog(R.string.toast_exitAppPrompt).findViewById(R.id.dialog_button1).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutStorageTheHomeScreenCloses() {
        // With no storage volume at all, the home screen opens the storage-changed dialog, and
        // confirming it finishes the screen.
        shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownDialog(R.string.sdcard_chaneg_info).findViewById(R.id.dialog_button1).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void anEjectedCardClosesTheApp() {
        home();
        // An eject broadcast for a card path reaches the app's receiver; confirming the dialog
        // kills the app's process, which ShadowProcess records.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1")));
        idle();
        shownDialog(R.string.sdcard_chaneg_info).findViewById(R.id.dialog_button1).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
