/*
 * Loads a page with Jsoup on a background thread and builds a video link from the first mp4
 * occurrence in the page's HTML. The result is reported on the main thread through
 * CallBackItemVideo. Any missing piece yields null, which onPostExecute turns into getLinkFail.
 */
package com.miribex.video.pasData.DownloadVideo9GAG;

import android.os.AsyncTask;
import android.util.Log;

import com.miribex.video.interfaces.CallBackItemVideo;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ConvertVideo9gag extends AsyncTask<String, Void, String> {
    private CallBackItemVideo callBackItemVideo;

    public void setCallBackItemVideo(CallBackItemVideo callBackItemVideo) {
        this.callBackItemVideo = callBackItemVideo;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            Document document = Jsoup.connect(strings[0]).get();
            if (document != null) {
                String data = document.toString();
                if (data.contains("mp4")) {
                    int posMp4 = data.indexOf("mp4");

                    String videoData = data.substring(0, posMp4 + 3);
                    if (videoData.contains("https:")) {
                        int posHttps = videoData.lastIndexOf("https:");
                        String videoUrl = videoData.substring(posHttps);
                        int posSlash = videoUrl.lastIndexOf("/");
                        String fileName = videoUrl.substring(posSlash);
                        String link = "http://img-9gag-fun.9cache.com/photo"+fileName;
                        Log.e("linkVideo9gag", link);
                        return link;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("error9gag", e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Null covers both a parse miss and an IOException. setCallBackItemVideo must have been
        // called before this runs.
        if (s == null || s.equals("")) {
            callBackItemVideo.getLinkFail();
        } else {
            callBackItemVideo.getLinkSuccess(s);
        }

    }
}
