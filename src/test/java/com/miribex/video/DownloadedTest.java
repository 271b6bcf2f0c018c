/*
 * Exercises the downloaded tab against real files. Each test writes files with chosen sizes and
 * modification times, switches the bottom navigation to the tab and waits for the expected number
 * of rows. It then drives the rows, their option menu and the rename dialog. The tests cover
 * ordering and formatting, the play and share intents, renaming with cancel and with a name clash,
 * and deletion both from the menu and after a long press.
 */
package com.miribex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.miribex.video.activity.MainActivity;
import com.miribex.video.fragment.FragmentDownloaded;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DownloadedTest {
    private MainActivity activity;
    private File folder;

    @Before
    public void start() throws Exception {
        activity = Host.start();
        folder = new File(FragmentDownloaded.PATH);
    }

    /**
     * Makes a file of kb × 1024 bytes, modified at noon on day month of month month. Calendar
     * months count from 0, hence month - 1, so a larger month always means a newer file.
     */
    private void file(String name, int kb, int month) throws Exception {
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(kb * 1024L);
        }
        file.setLastModified(new GregorianCalendar(2024, month - 1, month, 12, 0).getTimeInMillis());
    }

    private RecyclerView open(int rows) throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.bt_bottom)).setSelectedItemId(R.id.menu_downloaded);
        Host.idle();
        RecyclerView list = activity.findViewById(R.id.lv_downloaded);
        // Rows are loaded in the background, so this polls until the child count matches instead
        // of checking once.
        Host.waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void pick(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the menu item, as a user's pick would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private static Dialog rename(RecyclerView list) {
        // Acts on the first row, which after sorting is the newest file.
        list.getChildAt(0).findViewById(R.id.img_option_downloaded).performClick();
        pick(R.id.menu_rename);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listShowsNewestFirstWithSizeAndDate() throws Exception {
        file("old.mp4", 2, 1);
        file("big.mp4", 1536, 3);
        file("edge.mp4", 1024, 2);
        RecyclerView list = open(3);
        // 1536 KB is above 1024, so it shows as 1536 / 1024 = 1.5 MB, while exactly 1024 KB stays
        // in KB. The date column reads year/month/day, and the size goes in tv_duration.
        String[][] expected = {{"big.mp4", "1.5 MB", "2024/03/03"}, {"edge.mp4", "1024.0 KB", "2024/02/02"}, {"old.mp4", "2.0 KB", "2024/01/01"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.tv_title_video_download));
            assertEquals(expected[i][1], text(row, R.id.tv_duration));
            assertEquals(expected[i][2], text(row, R.id.tv_date));
        }
    }

    @Test
    public void tapPlaysAndMenuSharesTheContentUri() throws Exception {
        file("clip.mp4", 1, 1);
        View row = open(1).getChildAt(0);
        // Play and share both carry the file's content URI from the app's file provider, not a
        // file path.
        Uri content = Uri.parse("content://com.miribex.video.fileprovider/videoShop/clip.mp4");
        row.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(content, play.getData());
        assertEquals("video/*", play.getType());

        row.findViewById(R.id.img_option_downloaded).performClick();
        pick(R.id.menu_share);
        // Sharing goes through a chooser, so the ACTION_SEND intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(content, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void renameFromTheMenuAndCancelKeepingAnotherFile() throws Exception {
        file("clip.mp4", 1, 1);
        RecyclerView list = open(1);
        Dialog dialog = rename(list);
        // The dialog opens prefilled with the current name.
        assertEquals("clip.mp4", ((EditText) dialog.findViewById(R.id.edt_rename)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(folder, "clip.mp4").exists());

        dialog = rename(list);
        ((EditText) dialog.findViewById(R.id.edt_rename)).setText("renamed.mp4");
        dialog.findViewById(R.id.tv_rename).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(folder, "renamed.mp4").exists());
        Host.waitUntil(() -> "renamed.mp4".equals(text(list.getChildAt(0), R.id.tv_title_video_download)));

        file("other.mp4", 2, 1);
        dialog = rename(list);
        ((EditText) dialog.findViewById(R.id.edt_rename)).setText("other.mp4");
        dialog.findViewById(R.id.tv_rename).performClick();
        // Renaming onto an existing name is refused with a toast, and neither file changes:
        // other.mp4 keeps its 2 × 1024 = 2048 bytes.
        assertEquals(activity.getString(R.string.rename_error), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "renamed.mp4").exists());
        assertEquals(2048, new File(folder, "other.mp4").length());
    }

    @Test
    public void deleteFromTheMenuOrALongPressUntilTheListIsEmpty() throws Exception {
        // AsyncTasks run inline on the calling thread, so the deletion is done by the time pick
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        file("first.mp4", 1, 2);
        file("second.mp4", 1, 1);
        RecyclerView list = open(2);
        list.getChildAt(0).findViewById(R.id.img_option_downloaded).performClick();
        pick(R.id.menu_delete);
        // Right after the delete the adapter still holds both items; the row goes only once the
        // list reloads.
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(new File(folder, "first.mp4").exists());
        assertEquals(activity.getString(R.string.delete_finish), ShadowToast.getTextOfLatestToast());
        Host.waitUntil(() -> list.getChildCount() == 1);

        View row = list.getChildAt(0);
        // A press held for one second of looper time, from down at 0 ms to up at 1000 ms. The
        // long-press callback fires, and the release is not taken as a tap that plays.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.idle();
        // No play intent was started, and the long press opened the same option menu that pick
        // then uses.
        assertNull(shadowOf(activity).getNextStartedActivity());
        pick(R.id.menu_delete);
        assertFalse(new File(folder, "second.mp4").exists());
        Host.waitUntil(() -> list.getChildCount() == 0);
    }
}
