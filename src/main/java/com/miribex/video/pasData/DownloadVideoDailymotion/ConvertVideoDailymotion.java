/*
 * Loads an embed page with Jsoup on a background thread and cuts a video URL out of the page text
 * by string search. It prefers a 720 quality marker, then 480, then 380. The search starts after
 * the first "mp4" in the page; within the chosen quality it finds a JSON-style "url" field and
 * returns its value. A null result and an IOException both end as getLinkFail, and nothing is
 * reported when no callback is set.
 */
package com.miribex.video.pasData.DownloadVideoDailymotion;

import android.os.AsyncTask;
import android.util.Log;

import com.miribex.video.interfaces.CallBackItemVideo;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ConvertVideoDailymotion extends AsyncTask<String, Void, String> {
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

                    // Everything before the first "mp4" is dropped, so quality markers and url
                    // fields are only searched for after it.
                    data = data.substring(posMp4);
                    // The branches are exclusive. Once a 720 occurs anywhere in the remaining
                    // text, 480 and 380 are never tried, even if no url is found after it, and the
                    // method returns null.
                    if (data.contains("720")) {
                        int pos720 = data.indexOf("720");
                        data = data.substring(pos720);
                        // Skips ahead to the video type marker when one is present, so the url
                        // taken is the first one after it. Otherwise the first url after the
                        // quality marker is used.
                        if (data.contains("\"type\":\"video")) {
                            data = data.substring(data.indexOf("\"type\":\"video"));
                        }

                        if (data.contains("\"url\":\"")) {
                            data = data.substring(data.indexOf("\"url\":\"") + 7);
                            if (data.contains("\"")) {
                                data = data.substring(0, data.indexOf("\""));
                                Log.e("linkVideoDailymotion", data);
                                return data;

                            }
                        }
                    } else if (data.contains("480")) {
                        int pos480 = data.indexOf("480");
                        data = data.substring(pos480);
                        if (data.contains("\"type\":\"video")) {
                            data = data.substring(data.indexOf("\"type\":\"video"));
                        }

                        if (data.contains("\"url\":\"")) {
                            data = data.substring(data.indexOf("\"url\":\"") + 7);
                            if (data.contains("\"")) {
                                data = data.substring(0, data.indexOf("\""));
                                Log.e("linkVideoDailymotion", data);
                                return data;

                            }
                        }
                    } else if (data.contains("380")) {
                        int pos380 = data.indexOf("380");
                        data = data.substring(pos380);
                        if (data.contains("\"type\":\"video")) {
                            data = data.substring(data.indexOf("\"type\":\"video"));
                        }

                        if (data.contains("\"url\":\"")) {
                            data = data.substring(data.indexOf("\"url\":\"") + 7);
                            if (data.contains("\"")) {
                                data = data.substring(0, data.indexOf("\""));
                                Log.e("linkVideoDailymotion", data);
                                return data;

                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("errorDailymotion", e.getMessage());

        }
        return  null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A missing callback drops the result silently. Otherwise a null result, from a parse miss
        // or an IOException, counts as failure.
        if (callBackItemVideo != null) {
            if (s != null) {
                callBackItemVideo.getLinkSuccess(s);
            } else {
                callBackItemVideo.getLinkFail();
            }
        }
    }
}
