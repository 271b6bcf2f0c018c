/*
 * Drives the home tab end to end: a typed link is resolved against the pages Host serves,
 * downloaded, and saved into the download folder. One test per site shows that its link reaches
 * the right page and picks the right video. Others cover bad links, a failed download, paste and
 * clear, and the buttons that start other apps or share.
 */
package com.miribex.video;

import static com.miribex.video.Host.WEB;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.miribex.video.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity activity;
    private EditText link;

    @Before
    public void start() throws Exception {
        activity = Host.start();
        link = activity.findViewById(R.id.edt_link);
    }

    /** Downloads a link from the Home tab and checks the dialogs and the saved video. */
    private void download(String page, byte[] video) throws Exception {
        // The checking dialog shows first. Once the lowercase download finish toast appears, the
        // latest dialog is the download one, left at 100 % and closed, and the single saved file
        // must match the served bytes.
        link.setText(page);
        activity.findViewById(R.id.ll_download).performClick();
        assertEquals("Checking link...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_statust)).getText().toString());
        Host.waitUntil(() -> "download finish".equals(ShadowToast.getTextOfLatestToast()));
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertEquals("100 %", ((TextView) downloading.findViewById(R.id.tv_progress_download)).getText().toString());
        assertFalse(downloading.isShowing());
        assertArrayEquals(video, Host.saved());
    }

    @Test
    public void downloadsTiktokThroughTheSecondPass() throws Exception {
        // Two URLs are listed and only the first has a redirect, so saving the final video shows
        // the first was taken and followed.
        Host.page("/tt", "<script>{\"video\":{\"urls\":[\"" + WEB + "/tt-first.mp4\",\"" + WEB + "/tt-other.mp4\"]}}</script>");
        Host.REDIRECTS.put("/tt-first.mp4", WEB + "/tt-final.mp4");
        // The full video link after share= is what makes the resolver follow the first address,
        // and the bytes compared are those of the redirect's target.
        download(WEB + "/tt?share=https://www.tiktok.com/@u/video/1", Host.video("/tt-final.mp4", 3000));
    }

    @Test
    public void downloadsFacebook() throws Exception {
        // Only the HD address has a video behind it, so a matching file proves HD was chosen over
        // SD.
        Host.page("/www.facebook.com/v1", "<script>hd_src:\"" + WEB + "/fb-hd.mp4\",sd_src:\"" + WEB + "/fb-sd.mp4\",hd_tag:1</script>");
        download(WEB + "/www.facebook.com/v1", Host.video("/fb-hd.mp4", 2500));
    }

    @Test
    public void downloadsInstagram() throws Exception {
        // The og:video address is on a fixed host that the hosts file maps here over https. Host
        // matches only the path, so /ig.mp4 answers despite the query string.
        Host.page("/www.instagram.com/p/1", "<meta property=\"og:video\" content=\"https://instagram.fbcdn.net/ig.mp4?a=1&amp;b=2\">");
        download(WEB + "/www.instagram.com/p/1", Host.video("/ig.mp4", 2000));
    }

    @Test
    public void downloadsVimeoFromItsPlayerPage() throws Exception {
        // The page is served at the player path, not the link's path, so the download works only
        // if the resolver rewrites the link.
        Host.page("/player.vimeo.com/video/42", "<script>{\"mime\":\"video/mp4\",\"url\":\"https://localhost/vimeo.mp4\"}</script>");
        download(WEB + "/vimeo.com/42", Host.video("/vimeo.mp4", 2100));
    }

    @Test
    public void downloadsDailymotionFromItsEmbedPage() throws Exception {
        // As with the player page above, the link's video path must be rewritten to this embed
        // path.
        Host.page("/dailymotion.com/embed/video/x1", "<script>{\"type\":\"mp4\",\"720\":[{\"type\":\"video/mp4\",\"url\":\"" + WEB + "/dm.mp4\"}]}</script>");
        download(WEB + "/dailymotion.com/video/x1", Host.video("/dm.mp4", 1900));
    }

    @Test
    public void downloads9gagFromItsVideoHost() throws Exception {
        // Only the video path /photo/a1_460sv.mp4 is served, and the resolver's address on the
        // 9gag video host reaches it through the hosts file.
        Host.page("/9gag.com/gag/a1", "<video><source src=\"https://img-9gag-fun.9cache.com/photo/a1_460sv.mp4\"></video>");
        download(WEB + "/9gag.com/gag/a1", Host.video("/photo/a1_460sv.mp4", 1800));
    }

    @Test
    public void downloadsTwitterThroughItsSaver() throws Exception {
        // The tweet link itself is never served; it resolves through the saver page fetched at
        // /twitter.php.
        Host.page("/twitter.php", "<a href=\"https://video.twimg.com/ext/720.mp4\">High Definition</a>");
        download("https://twitter.com/u/status/1", Host.video("/ext/720.mp4", 2200));
    }

    @Test
    public void badLinksGiveTheirMessages() throws Exception {
        // Blank text warns by toast without opening any dialog.
        link.setText("   ");
        activity.findViewById(R.id.ll_download).performClick();
        assertEquals(activity.getString(R.string.warning_paste_link), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A host no resolver knows fails at once with its own toast.
        link.setText("https://example.com/clip");
        activity.findViewById(R.id.ll_download).performClick();
        assertEquals("link not convert", ShadowToast.getTextOfLatestToast());

        // A known site whose page has no video closes the checking dialog and toasts error.
        Host.page("/www.facebook.com/none", "<p>no video here</p>");
        link.setText(WEB + "/www.facebook.com/none");
        activity.findViewById(R.id.ll_download).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        Host.waitUntil(() -> "error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(checking.isShowing());
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        // The chosen address has no page, so the server answers 404 and the download fails.
        Host.page("/www.facebook.com/gone", "<script>sd_src:\"" + WEB + "/missing.mp4\",hd_tag:1</script>");
        link.setText(WEB + "/www.facebook.com/gone");
        activity.findViewById(R.id.ll_download).performClick();
        Host.waitUntil(() -> "Download fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pasteTakesTheFirstHttpsLinkAndClearEmpties() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first https address is cut out of the surrounding words.
        clipboard.setPrimaryClip(ClipData.newPlainText("shared", "look https://vimeo.com/42 now"));
        activity.findViewById(R.id.ll_paste).performClick();
        assertEquals("https://vimeo.com/42", link.getText().toString());
        activity.findViewById(R.id.img_clear_link).performClick();
        assertEquals("", link.getText().toString());
    }

    @Test
    public void siteButtonsOpenTheAppElseItsStorePage() throws Exception {
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity makes the app look installed, so the button starts it.
        // The vimeo button's app is absent, so it opens the store page instead.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, launcher);
        activity.findViewById(R.id.ll_open_face).performClick();
        assertEquals(facebook, shadowOf(activity).getNextStartedActivity().getComponent());

        activity.findViewById(R.id.ll_open_vimeo).performClick();
        assertEquals("market://details?id=com.vimeo.android.videoapp", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsRateAndShareStartTheirIntents() {
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals("https://docs.example/document/more-apps", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.img_rate).performClick();
        assertEquals("market://details?id=com.miribex.video", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.img_share).performClick();
        // Share goes through a chooser, and the text inside carries the app's own store page.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.miribex.video"));
    }
}
