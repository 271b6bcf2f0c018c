package com.miribex.video.pasData.DownloadVideoVimeo;

import android.os.AsyncTask;
import android.util.Log;

import com.miribex.video.interfaces.CallBackItemVideo;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ConvertVideoVimeo extends AsyncTask<String, Void, String> {

    private CallBackItemVideo callBackItemVideo;

    public void setCallBackItemVideo(CallBackItemVideo callBackItemVideo) {
        this.callBackItemVideo = callBackItemVideo;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Unlike the other fetchers, no desktop browser user agent is set on this request.
            Document document = Jsoup.connect(strings[0]).get();
            if (document != null) {
                String dataHtml = document.toString();
                if (dataHtml.contains("video/mp4")) {
                    int indexStart = dataHtml.indexOf("video/mp4");
                    dataHtml = dataHtml.substring(indexStart);
                    if (dataHtml.contains("https://")) {
                        indexStart = dataHtml.indexOf("https://");
                        dataHtml = dataHtml.substring(indexStart);
                        if (dataHtml.contains("\"")) {
                            int indexEnd = dataHtml.indexOf("\"");
                            dataHtml = dataHtml.substring(0, indexEnd);

                            Log.e("linkVideoVimeoDownload", dataHtml);
                        }
                        return dataHtml;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("errorVimeo", e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // setCallBackItemVideo must be called before execute, because the callback has no null
        // check.
        if (s == null || s.equals("")) {
            callBackItemVideo.getLinkFail();
        } else {
            callBackItemVideo.getLinkSuccess(s);
        }
    }
}
