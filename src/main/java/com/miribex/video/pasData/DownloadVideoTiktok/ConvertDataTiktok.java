/*
 * Fetches a page with Jsoup in the background, posing as a desktop Firefox browser, and extracts
 * the first entry of the video urls array from JSON embedded in the HTML. onPostExecute passes the
 * result to the callback, treating only null as failure.
 */
package com.miribex.video.pasData.DownloadVideoTiktok;

import android.os.AsyncTask;
import android.util.Log;

import com.miribex.video.interfaces.CallBackItemVideo;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ConvertDataTiktok extends AsyncTask<String, Void, String> {

    /**
     * Optional; onPostExecute does nothing when it is null.
     */
    public CallBackItemVideo callBack;

    public void setCallBack(CallBackItemVideo callBack) {
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            Document document = Jsoup.connect(strings[0])
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:47.0) Gecko/20100101 Firefox/47.0").get();
            if (document != null) {
                return convertDataTiktok(document);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (callBack != null) {
            if (s == null) {
                callBack.getLinkFail();
            } else {
                callBack.getLinkSuccess(s);
            }
        }
    }

    private String convertDataTiktok(Document document) {
        if (document.toString().contains("video\":{\"urls\":[\"")) {
            int indexStart = document.toString().indexOf("video\":{\"urls\":[\"");
            String linkVideo = document.toString();
            // skip past the marker to the start of the first url
            linkVideo = linkVideo.substring(indexStart + 17);

            Log.e("linkVideo", linkVideo );

            if (linkVideo.contains("\"")) {
                int indexEnd = linkVideo.indexOf("\"");
                // The url ends at its closing quote; null is returned when no quote follows or the
                // marker is absent.
                linkVideo = linkVideo.substring(0, indexEnd);

                return linkVideo;
            }

        } else {
            Log.e("statusLinkTiktok", "no have data");
        }

        return null;
    }
}
