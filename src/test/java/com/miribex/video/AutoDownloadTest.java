/*
 * Checks auto download. With the switch on, copying a link to the clipboard resolves and downloads
 * it with no tap, and a progress notification shows meanwhile. The switch state is stored in
 * shared preferences and read back on the next start, and with the switch off a copied link leads
 * to nothing.
 */
package com.miribex.video;

import static com.miribex.video.Host.WEB;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.miribex.video.activity.MainActivity;
import com.miribex.video.fragment.FragmentHome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AutoDownloadTest {
    @After
    public void openGate() {
        // gate is static, so it is cleared after each test; otherwise a later test's videos would
        // stall halfway for up to 20 seconds.
        Host.gate = null;
    }

    private static void copy(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));
    }

    @Test
    public void copiedLinkDownloadsInTheBackgroundWhileOn() throws Exception {
        MainActivity activity = Host.start();
        ((Switch) activity.findViewById(R.id.sw_auto)).performClick();
        Host.page("/www.facebook.com/auto", "<script>sd_src:\"" + WEB + "/auto.mp4\",hd_tag:1</script>");
        byte[] video = Host.video("/auto.mp4", 8192);
        // Set before the link is copied, so the download pauses halfway and the progress
        // notification can be caught mid-download.
        Host.gate = new CountDownLatch(1);
        copy(activity, WEB + "/www.facebook.com/auto");

        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        Host.waitUntil(() -> !notifications.getAllNotifications().isEmpty());
        Notification progress = notifications.getAllNotifications().get(0);
        assertTrue(progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("Downloading \\d+%"));
        // Opening the gate lets the second 4096 of the 8192 bytes through, so the download can
        // finish.
        Host.gate.countDown();
        Host.waitUntil(() -> "Download finish".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(video, Host.saved());
    }

    @Test
    public void switchIsKeptAcrossStartsAndOffDownloadsNothing() throws Exception {
        MainActivity activity = Host.start();
        ((Switch) activity.findViewById(R.id.sw_auto)).performClick();
        SharedPreferences saved = activity.getSharedPreferences("auto_download", Context.MODE_PRIVATE);
        // On is stored as 2 under the auto_download key, and off, further down, as 1.
        assertEquals(2, saved.getInt("auto_download", 0));

        // Restarting resets the fragments but not the preferences, so both the switch and
        // checkAuto come back from the stored 2.
        activity = Host.start();
        Switch auto = activity.findViewById(R.id.sw_auto);
        assertTrue(auto.isChecked());
        assertEquals(2, FragmentHome.getInstance().checkAuto);
        auto.performClick();
        assertEquals(1, saved.getInt("auto_download", 0));

        Host.page("/www.facebook.com/off", "<script>sd_src:\"" + WEB + "/off.mp4\",hd_tag:1</script>");
        Host.video("/off.mp4", 1000);
        copy(activity, WEB + "/www.facebook.com/off");
        // Waits in real time for the clipboard listener and any background work, then checks that
        // no toast appeared and the folder is still empty.
        Thread.sleep(500);
        Host.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(com.miribex.video.fragment.FragmentDownloaded.PATH).listFiles().length);
    }
}
