/*
 * Asks the twsaver.com service for a tweet's download page, passing the address given to execute
 * as the url query parameter, and picks a video.twimg.com address from the returned HTML. The High
 * Definition link is sought first, and the Medium Quality branch runs only when the page has no
 * High Definition label at all. The result, or null, goes to the CallBackItemVideo in
 * onPostExecute.
 */
package com.miribex.video.pasData.DownloadVideoTwitter;

import android.os.AsyncTask;
import android.util.Log;

import com.miribex.video.interfaces.CallBackItemVideo;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ConvertLinkVideoTwitter extends AsyncTask<String, Void, String> {
    private CallBackItemVideo callBackItemVideo;

    public void setCallBackItemVideo(CallBackItemVideo callBackItemVideo) {
        this.callBackItemVideo = callBackItemVideo;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            Document document = Jsoup.connect("https://twsaver.com/twitter.php?url=" + strings[0])
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:47.0) Gecko/20100101 Firefox/47.0").get();
            if (document != null) {
                if (document.toString().contains("High Definition")) {

                    String dataHtml = document.toString();
                    int indexEnd = dataHtml.indexOf("High Definition");
                    // Keeps only the text before the label, so the last video.twimg.com address
                    // found below is the one nearest before it.
                    dataHtml = dataHtml.substring(0, indexEnd);

                    if (dataHtml.contains("https://video.twimg.com/")) {
                        int indexStart = dataHtml.lastIndexOf("https://video.twimg.com/");
                        dataHtml = dataHtml.substring(indexStart);

                        Log.e("statusLinkTwitter", dataHtml);

                        if (dataHtml.contains("\">")) {
                            // In this branch the address ends at the "> sequence that follows it.
                            indexEnd = dataHtml.indexOf("\">");
                            dataHtml = dataHtml.substring(0, indexEnd);

                            Log.e("linkVideoTwitter", dataHtml);

                            return dataHtml;
                        }
                    }
                } else if (document.toString().contains("Medium Quality")) {
                    String dataHtml = document.toString();
                    int indexEnd = dataHtml.indexOf("Medium Quality");
                    dataHtml = dataHtml.substring(0, indexEnd);
                    if (dataHtml.contains("https://video.twimg.com/")) {
                        int indexStart = dataHtml.lastIndexOf("https://video.twimg.com/");
                        dataHtml = dataHtml.substring(indexStart);

                        // The Medium Quality address is instead delimited by a single quote.
                        if (dataHtml.contains("'")) {
                            indexEnd = dataHtml.indexOf("'");
                            dataHtml = dataHtml.substring(0, indexEnd);

                            Log.e("linkVideoTwitter", dataHtml);

                            return dataHtml;
                        }
                    }

                } else {
                    Log.e("statusLinkTwitter", "nodata");
                }
            } else {
                Log.e("statusLinkTwitter", "nodata");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when the fetch fails or no label, address or end delimiter is found; a High
        // Definition label without a usable address also ends here, without trying Medium Quality.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // setCallBackItemVideo must be called before execute, because the callback is used here
        // without a null check.
        if (s == null || s.equals("")) {
            callBackItemVideo.getLinkFail();
        } else {
            callBackItemVideo.getLinkSuccess(s);
        }
    }
}
