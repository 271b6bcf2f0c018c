/*
 * Works on a background thread and reports on the main thread: doInBackground yields the final
 * address or null, and onPostExecute turns that into a success or a failure call. A callback set
 * after the task finishes is never called.
 */
package com.miribex.video.pasData.DownloadVideoTiktok;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Second TikTok pass: opens the address scraped by ConvertDataTiktok, follows its redirects and
 * returns the address it ends at. Returns null when it can't be opened or answers with an error.
 */
public class ConvertLinkVideo extends AsyncTask<String, Void, String> {

    public interface GetLinkVideoCallBack {
        void convertLinkSuccess(String link);

        void convertLinkFail();
    }

    private GetLinkVideoCallBack callBack;

    public void setCallBack(GetLinkVideoCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(strings[0]).openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:47.0) Gecko/20100101 Firefox/47.0");
            // Following redirects makes getURL report the address the chain ends at rather than
            // the one passed in.
            connection.setInstanceFollowRedirects(true);
            // Sends the request, so the final address is known only after this returns.
            int code = connection.getResponseCode();
            String linkVideo = connection.getURL().toString();
            connection.disconnect();
            // Any code below 400 counts as success, so a 3xx that was not followed returns the
            // address last reached.
            if (code < 400) {
                return linkVideo;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("errorTiktok", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (callBack != null) {
            if (s == null) {
                callBack.convertLinkFail();
            } else {
                callBack.convertLinkSuccess(s);
            }
        }
    }
}
