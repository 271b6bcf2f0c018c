package com.miribex.video.pasData.DownloadVideoInstagram;

import android.os.AsyncTask;
import android.util.Log;

import com.miribex.video.interfaces.CallBackItemVideo;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class GetLinkInstagramAsyn extends AsyncTask<String, Void, String> {

    private CallBackItemVideo getLinkInstagram;

    public void setGetLinkInstagram(CallBackItemVideo getLinkInstagram) {
        this.getLinkInstagram = getLinkInstagram;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            Document document = Jsoup.connect(strings[0])
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:47.0) Gecko/20100101 Firefox/47.0").get();
            if(document != null){
                return  convertLinkVideo(document.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty string, never null, stands for failure here, so onPostExecute can call equals
        // on the result.
        return "";
    }

    private String convertLinkVideo(String dataHtml){
        String linkVideo = "";
        if(dataHtml.contains("video")){
            Log.e("linkVideoSuccess", "have data link video");
            linkVideo = dataHtml.substring(dataHtml.indexOf("video"));
            if(linkVideo.contains("https://instagram.")){
                linkVideo = linkVideo.substring(linkVideo.indexOf("https://instagram."));
                linkVideo = linkVideo.substring(0, linkVideo.indexOf("\""));
                // Removing "amp;" turns an escaped "&amp;" into "&".
                linkVideo = linkVideo.replace("amp;", "");
            }
        }else {
            Log.e("linkVideoSuccess", "no have data link video");
        }
        Log.e("linkVideoSuccess", linkVideo);
        return linkVideo.trim();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.e("linkInstagram", s);
        // setGetLinkInstagram must be called before execute, because the callback is used here
        // without a null check.
        if(s.equals("") || s == null){
            getLinkInstagram.getLinkFail();
        }else {
            getLinkInstagram.getLinkSuccess(s);
        }
    }
}
