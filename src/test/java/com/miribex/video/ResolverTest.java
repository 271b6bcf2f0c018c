/*
 * Runs each site resolver the way the app does, through ConvertLinkVideoToDownload with a
 * callback, against pages served by Host. It checks which address each resolver picks when several
 * are present, and that it fails when none is. The last test runs DownloadVideoAsyn directly and
 * records each callback in order.
 */
package com.miribex.video;

import static com.miribex.video.Host.WEB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miribex.video.pasData.ConvertLinkVideoToDownload;
import com.miribex.video.pasData.DownloadVideoAsyn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules that the downloads rest on: each resolver's choice of address, and the download's progress. */
@RunWith(RobolectricTestRunner.class)
public class ResolverTest {
    /**
     * Marker for the failure callback, distinct from the null that means no answer has come yet.
     */
    private static final String FAIL = "fail";

    /** Resolves a link as the app does and returns the address, or FAIL. */
    private static String resolve(String link) throws Exception {
        // A one-element array lets the anonymous callback store the answer while waitUntil polls
        // it.
        String[] result = new String[1];
        ConvertLinkVideoToDownload convert = new ConvertLinkVideoToDownload(RuntimeEnvironment.getApplication(), link);
        convert.setCallBack(new ConvertLinkVideoToDownload.GetLinkSuccessToDownloadCallBack() {
            @Override
            public void getLinkSuccessToDownload(String address) {
                result[0] = address;
            }

            @Override
            public void getLinkFailToDownload() {
                result[0] = FAIL;
            }
        });
        convert.getLinkVideo();
        Host.waitUntil(() -> result[0] != null);
        return result[0];
    }

    private static String resolvePage(String path, String html) throws Exception {
        // For sites whose link is fetched as is, the page path and the link are the same.
        return resolvePage(path, path, html);
    }

    /** Serves html at path and resolves the link that the resolver turns into it. */
    private static String resolvePage(String path, String link, String html) throws Exception {
        Host.page(path, html);
        return resolve(WEB + link);
    }

    @Test
    public void facebookPrefersHdThenSdThenOgVideo() throws Exception {
        assertEquals("H", resolvePage("/www.facebook.com/1", "<script>hd_src:\"H\",sd_src:\"S\",hd_tag:1</script>"));
        // hd_src:null has no quoted address, so the SD one is taken.
        assertEquals("S", resolvePage("/www.facebook.com/2", "<script>hd_src:null,sd_src:\"S\",hd_tag:1</script>"));
        // With neither source present the og:video meta is used, with &amp; decoded back to &;
        // m.facebook.com pages are handled too.
        assertEquals("https://video.fbcdn.net/v.mp4?a=1&b=2",
                resolvePage("/m.facebook.com/3", "<meta property=\"og:video\" content=\"https://video.fbcdn.net/v.mp4?a=1&amp;b=2\">"));
        assertEquals(FAIL, resolvePage("/www.facebook.com/4", "<p>text</p>"));
    }

    @Test
    public void dailymotionTakes720Then480Then380() throws Exception {
        String url = "{\"type\":\"video/mp4\",\"url\":\"";
        // 720 is taken although 380 comes first in the page, so the choice goes by quality, not
        // position.
        assertEquals("Q720", resolvePage("/dailymotion.com/embed/a", "/dailymotion.com/a", "<script>mp4 {\"380\":[" + url + "Q380\"}],\"720\":[" + url + "Q720\"}]}</script>"));
        assertEquals("Q480", resolvePage("/dailymotion.com/embed/b", "/dailymotion.com/b", "<script>mp4 {\"380\":[" + url + "Q380\"}],\"480\":[" + url + "Q480\"}]}</script>"));
        assertEquals("Q380", resolvePage("/dailymotion.com/embed/c", "/dailymotion.com/c", "<script>mp4 {\"380\":[" + url + "Q380\"}]}</script>"));
        assertEquals(FAIL, resolvePage("/dailymotion.com/embed/d", "/dailymotion.com/d", "<p>gone</p>"));
    }

    @Test
    public void twitterPrefersHighDefinitionThenMediumQuality() throws Exception {
        String medium = "<button onclick=\"save('https://video.twimg.com/m.mp4')\">Medium Quality</button>";
        String high = "<a href=\"https://video.twimg.com/h.mp4\">High Definition</a>";
        // Every tweet link resolves through the same /twitter.php page, so each case replaces that
        // page.
        Host.page("/twitter.php", medium + high);
        assertEquals("https://video.twimg.com/h.mp4", resolve("https://twitter.com/a/status/1"));
        Host.page("/twitter.php", medium);
        assertEquals("https://video.twimg.com/m.mp4", resolve("https://twitter.com/a/status/2"));
        Host.page("/twitter.php", "<p>private</p>");
        assertEquals(FAIL, resolve("https://twitter.com/a/status/3"));
    }

    @Test
    public void instagramVimeoAnd9gagFindTheirVideo() throws Exception {
        // The earlier instagram link is skipped; only the og:video content counts.
        assertEquals("https://instagram.fbcdn.net/v.mp4?a=1&b=2", resolvePage("/www.instagram.com/p/1",
                "<a href=\"https://instagram.com/other\">x</a><meta property=\"og:video\" content=\"https://instagram.fbcdn.net/v.mp4?a=1&amp;b=2\">"));
        assertEquals(FAIL, resolvePage("/www.instagram.com/p/2", "<p>photo</p>"));
        // The url that follows the video/mp4 mime is chosen over the one before it.
        assertEquals("https://vod.example/v.mp4", resolvePage("/player.vimeo.com/video/1", "/vimeo.com/1",
                "<script>{\"url\":\"https://vimeo.com/x\",\"mime\":\"video/mp4\",\"url\":\"https://vod.example/v.mp4\"}</script>"));
        assertEquals(FAIL, resolvePage("/player.vimeo.com/video/2", "/vimeo.com/2", "<p>private</p>"));
        // Only the name ending _460sv.mp4 is kept from the page. The address is rebuilt on the
        // 9gag video host over http, whatever host the page used.
        assertEquals("http://img-9gag-fun.9cache.com/photo/b2_460sv.mp4",
                resolvePage("/9gag.com/gag/b2", "<video src=\"https://cdn.example/any/b2_460sv.mp4\"></video>"));
        // A page with no such video name fails.
        assertEquals(FAIL, resolvePage("/9gag.com/gag/b3", "<img src=\"https://cdn.example/b3.jpg\">"));
    }

    @Test
    public void tiktokTakesTheFirstUrlAndFollowsItOnlyForItsFullLinks() throws Exception {
        Host.page("/tt", "<script>\"video\":{\"urls\":[\"" + WEB + "/first\",\"" + WEB + "/second\"]}</script>");
        Host.REDIRECTS.put("/first", WEB + "/final.mp4");
        Host.video("/final.mp4", 10);
        // For a full www video link the first listed URL is opened and its redirect followed, so
        // the answer is the final address, not the second URL.
        assertEquals(WEB + "/final.mp4", resolve(WEB + "/tt?https://www.tiktok.com/@a/video/1"));
        // short links are not followed
        assertEquals(WEB + "/first", resolve(WEB + "/tt?https://vt.tiktok.com/x"));
        Host.page("/tt-gone", "<script>\"video\":{\"urls\":[\"" + WEB + "/nothing\"]}</script>");
        // The only URL answers 404 here, so the second pass fails and so does the resolve.
        assertEquals(FAIL, resolve(WEB + "/tt-gone?https://www.tiktok.com/@a/video/2"));
        Host.page("/tt-none", "<p>removed</p>");
        // A page with no urls list at all fails as well.
        assertEquals(FAIL, resolve(WEB + "/tt-none?https://www.tiktok.com/@a/video/3"));
    }

    @Test
    public void downloadReportsRisingProgressUpTo100() throws Exception {
        Host.folder();
        Host.video("/progress.mp4", 4096);
        List<Object> events = new ArrayList<>();
        DownloadVideoAsyn.EventDownloadVideoCallBack record = new DownloadVideoAsyn.EventDownloadVideoCallBack() {
            @Override
            public void updateProgress(int progress) {
                events.add(progress);
            }

            @Override
            public void downloadVideoFinish(String pathFile) {
                events.add(pathFile);
            }

            @Override
            public void downloadVideoFail(String message) {
                events.add(message);
            }
        };
        // The first argument names the saved file, since finishing reports PATH plus /p1.
        DownloadVideoAsyn download = new DownloadVideoAsyn("p1", 1, RuntimeEnvironment.getApplication());
        download.setCallBack(record);
        download.execute(WEB + "/progress.mp4");
        Host.waitUntil(() -> events.contains(DownloadVideoAsyn.PATH + "/p1"));
        // events ends with progress values followed by the file path, so the entry before last
        // must be 100.
        assertEquals(100, events.get(events.size() - 2));
        // Each progress value after the first must exceed the one before it, so no percentage
        // repeats or goes back.
        for (int i = 1; i < events.size() - 1; i++) assertTrue((int) events.get(i) > (int) events.get(i - 1));
    }
}
