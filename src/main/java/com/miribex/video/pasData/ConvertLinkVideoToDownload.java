/*
 * Turns a shared page link into a direct video link by choosing a background task from substrings
 * of the link. The chosen task reports back through the CallBackItemVideo methods implemented
 * here. For links matching the first two patterns of the first branch, the result goes through one
 * more ConvertLinkVideo task, whose GetLinkVideoCallBack methods are also here. Every outcome is
 * passed on to the GetLinkSuccessToDownloadCallBack, which must be set with setCallBack before the
 * tasks finish, or the result is dropped. Each instance holds one link, and two branches rewrite
 * that field.
 */
package com.miribex.video.pasData;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.miribex.video.interfaces.CallBackItemVideo;
import com.miribex.video.pasData.DownloadVideo9GAG.ConvertVideo9gag;
import com.miribex.video.pasData.DownloadVideoDailymotion.ConvertVideoDailymotion;
import com.miribex.video.pasData.DownloadVideoFacebook.ConvertDataFacebook;
import com.miribex.video.pasData.DownloadVideoInstagram.GetLinkInstagramAsyn;
import com.miribex.video.pasData.DownloadVideoTiktok.ConvertDataTiktok;
import com.miribex.video.pasData.DownloadVideoTiktok.ConvertLinkVideo;
import com.miribex.video.pasData.DownloadVideoTwitter.ConvertLinkVideoTwitter;
import com.miribex.video.pasData.DownloadVideoVimeo.ConvertVideoVimeo;

public class ConvertLinkVideoToDownload implements CallBackItemVideo,ConvertLinkVideo.GetLinkVideoCallBack {
    /**
     * Receives the final direct link, or a failure, whichever conversion path the link took.
     */
    public interface GetLinkSuccessToDownloadCallBack{
        void getLinkSuccessToDownload(String link);
        void getLinkFailToDownload();
    }

    /**
     * May stay null; every forwarding method checks it and skips silently when it is unset.
     */
    private GetLinkSuccessToDownloadCallBack callBack;
    private Context context;
    /**
     * The link being resolved. getLinkVideo may rewrite it for two hosts, and getLinkSuccess reads
     * it again to decide whether a second conversion is needed.
     */
    private String link;

    public void setCallBack(GetLinkSuccessToDownloadCallBack callBack) {
        this.callBack = callBack;
    }

    public ConvertLinkVideoToDownload(Context context, String link) {
        this.context = context;
        this.link = link;
    }

    /**
     * Hosts are tested in order and only the first match is started, so a link containing several
     * host strings goes to the earliest branch. When no host matches, callBack gets nothing and
     * the user only sees a short toast. A null link throws here.
     */
    public void getLinkVideo() {
        if (link.contains("http://vt.tiktok.com/") || link.contains("https://www.tiktok.com/") || link.contains("https://vt.tiktok.com/")) {
            ConvertDataTiktok tiktok = new ConvertDataTiktok();
            tiktok.setCallBack(ConvertLinkVideoToDownload.this);
            tiktok.execute(link);
        } else if (link.contains("m.facebook.com") || link.contains("www.facebook.com")) {
            ConvertDataFacebook facebook = new ConvertDataFacebook();
            facebook.setCallBack(ConvertLinkVideoToDownload.this);
            facebook.execute(link);
        } else if (link.contains("www.instagram.com/")) {
            GetLinkInstagramAsyn asyn = new GetLinkInstagramAsyn();
            asyn.setGetLinkInstagram(ConvertLinkVideoToDownload.this);
            asyn.execute(link.trim());
        } else if (link.contains("vimeo.com")) {
            link = link.replace("vimeo.com", "player.vimeo.com/video");
            ConvertVideoVimeo vimeo = new ConvertVideoVimeo();
            Log.e("linkVideoConverted", link);
            vimeo.execute(link);
            vimeo.setCallBackItemVideo(ConvertLinkVideoToDownload.this);
        } else if (link.contains("dailymotion.com")) {
            link = link.replace("dailymotion.com", "dailymotion.com/embed");
            ConvertVideoDailymotion dailymotion = new ConvertVideoDailymotion();
            dailymotion.execute(link);
            dailymotion.setCallBackItemVideo(ConvertLinkVideoToDownload.this);
        } else if (link.contains("9gag.com")) {
            ConvertVideo9gag video9gag = new ConvertVideo9gag();
            video9gag.setCallBackItemVideo(ConvertLinkVideoToDownload.this);
            video9gag.execute(link);
        } else if (link.contains("twitter.com")) {
            ConvertLinkVideoTwitter twitter = new ConvertLinkVideoTwitter();
            twitter.setCallBackItemVideo(ConvertLinkVideoToDownload.this);
            twitter.execute(link);
        } else {
            Toast.makeText(context, "link not convert", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getLinkSuccess(String linkConverted) {
        if (link.contains("http://vt.tiktok.com/") || link.contains("https://www.tiktok.com/")) {
            ConvertLinkVideo video = new ConvertLinkVideo();
            video.setCallBack(ConvertLinkVideoToDownload.this);
            video.execute(linkConverted);
        } else {
            if (callBack != null) {
                callBack.getLinkSuccessToDownload(linkConverted);
            }
        }
    }

    @Override
    public void getLinkFail() {
        if (callBack != null) {
            callBack.getLinkFailToDownload();
        }
    }

    @Override
    public void convertLinkSuccess(String linkVideoDownload) {
        if (callBack != null) {
            callBack.getLinkSuccessToDownload(linkVideoDownload);
        }
    }

    @Override
    public void convertLinkFail() {
        if (callBack != null) {
            callBack.getLinkFailToDownload();
        }
    }
}
