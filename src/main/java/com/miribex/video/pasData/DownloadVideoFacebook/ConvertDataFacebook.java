/*
 * Fetches a page in the background with Jsoup, posing as a desktop Firefox browser, and pulls a
 * direct video address out of the raw HTML text by plain string search. The worker thread returns
 * the address, and onPostExecute reports it on the UI thread to the registered CallBackItemVideo,
 * through getLinkSuccess or getLinkFail. The HD address wins over the SD one, and the og:video
 * meta tag is searched only when neither is found.
 */
package com.miribex.video.pasData.DownloadVideoFacebook;

import android.os.AsyncTask;
import android.util.Log;

import com.miribex.video.interfaces.CallBackItemVideo;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ConvertDataFacebook extends AsyncTask<String, Void, String> {
    /**
     * Optional; when it is null, onPostExecute reports nothing.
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
                return convertDataFacebook(document);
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
            // Null comes from a failed fetch or a parsing exception, and an empty string from a
            // page with no recognised link; both count as failure.
            if (s == null || s.equals("")) {
                callBack.getLinkFail();
            } else {
                callBack.getLinkSuccess(s);
            }
        }
    }

    private String convertDataFacebook(Document document) {
        String linkVIdeoFacebook = "";
        String data = document.toString();
        String linkHdFacebookOld = "", linkVideoViaOg = "";
        String dataOld;
        dataOld = document.toString();

        try {
            if (data.contains("hd_src:")) {
                int index = data.indexOf("hd_src:");
                // the sd lookup below works on this truncated text as well
                data = data.substring(index);
                int indexEnd = data.indexOf("\",sd_src");
                if (indexEnd != -1) {
                    // Skips the marker plus one character, the opening quote, and stops before the
                    // closing quote, so hd_src:"A",sd_src gives A.
                    linkHdFacebookOld = data.substring(data.indexOf("hd_src:") + "hd_src:".length() + 1, indexEnd);
                }
            }
            if (data.contains("sd_src:")) {
                int indexEnd = data.indexOf(",hd_tag:");
                if (indexEnd != -1) {
                    // The end index minus one drops the quote before ,hd_tag:, so
                    // sd_src:"B",hd_tag: gives B; any exception from these offsets makes the
                    // method return null.
                    linkVIdeoFacebook = data.substring(data.indexOf("sd_src:") + "sd_src:".length() + 1, indexEnd - 1);
                }
            }

            Log.e("linkVideoFacebook", "");

            // prefer the HD link over the SD one
            if (!linkHdFacebookOld.equals("")) {
                linkVIdeoFacebook = linkHdFacebookOld;
            }

            if (linkVIdeoFacebook==null || linkVIdeoFacebook.equals("")) {
                if (dataOld.contains("og:video")) {
                    // Searches the untruncated copy, because data may have been cut down above.
                    linkVideoViaOg = dataOld.substring(dataOld.indexOf("og:video"));
                    if (linkVideoViaOg.contains("https://video")) {
                        linkVideoViaOg = linkVideoViaOg.substring(linkVideoViaOg.indexOf("https://video"));
                        if (linkVideoViaOg.contains("\"")) {
                            linkVideoViaOg = linkVideoViaOg.substring(0, linkVideoViaOg.indexOf("\""));
                            // Removing "amp;" turns an HTML-escaped "&amp;" back into "&" in the
                            // query string.
                            linkVideoViaOg = linkVideoViaOg.replace("amp;", "");
                            return linkVideoViaOg;

                        }
                    }
                }
            }
            // Empty when no pattern matched, which onPostExecute reports as failure.
            return linkVIdeoFacebook;
        }catch (Exception e){
            return null;
        }

    }
}
