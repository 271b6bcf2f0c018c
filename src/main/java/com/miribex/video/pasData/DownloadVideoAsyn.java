/*
 * Downloads one URL into a file under PATH on a background thread. Progress is reported in one of
 * two ways, chosen by check: with check 1 each step goes to the callback on the main thread, and
 * with check 2 a progress notification with a cancel action is posted instead. onPreExecute builds
 * the notification objects only for check 2, and doInBackground uses them under the same
 * condition. The result string is the saved file's path, or an empty string after any exception,
 * and onPostExecute turns it into downloadVideoFinish or downloadVideoFail.
 */
package com.miribex.video.pasData;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.miribex.video.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadVideoAsyn extends AsyncTask<String, Integer, String> {
    private String CHANNEL_ID = "download_video_tiktok_auto";
    /**
     * Folder in shared external storage, computed once when the class loads. doInBackground
     * creates it if it is absent.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().toString() + "/videoShop";
    private String nameFile;
    /**
     * Progress mode: 1 sends updates to the callback and 2 drives the notification. Any other
     * value shows neither, but the download still runs.
     */
    private int check;

    private NotificationChannel mChannel;
    private NotificationCompat.Builder builder;
    private NotificationManager manager;
    /**
     * Fixed notification id, so a later mode-2 download replaces the same notification. The id is
     * also put into the cancel intent.
     */
    private int id = 1232;
    private Context mContext;
    /**
     * onPostExecute calls this without a null check, so setCallBack must come before the task
     * completes.
     */
    private EventDownloadVideoCallBack callBack;
    Notification noti;


    String CHANNEL_ID2 = "my_channel_02";


    public interface EventDownloadVideoCallBack {
        void updateProgress(int progress);

        void downloadVideoFinish(String pathFile);

        void downloadVideoFail(String message);
    }

    public DownloadVideoAsyn(String nameFile, int check, Context mContext) {
        this.nameFile = nameFile;
        this.check = check;
        this.mContext = mContext;
    }

    public void setCallBack(EventDownloadVideoCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only mode 2 needs the manager and builder. In other modes they stay null, and every
        // later use of them sits behind the same check.
        if (check == 2) {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

            // The broadcast carries the notification id and the file name under the action
            // CANCEL_ACTION. With FLAG_UPDATE_CURRENT, an existing pending broadcast with the same
            // request code gets these extras instead of a duplicate being made.
            Intent intent = new Intent();
            intent.putExtra("id", id);
            intent.putExtra("pathVideo", nameFile);
            intent.setAction("CANCEL_ACTION");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setSmallIcon(R.drawable.ic_file_mp4)
                    .setContentTitle(nameFile)
                    .setContentText(mContext.getString(R.string.download))
                    .setChannelId(CHANNEL_ID)
                    .setPriority(Notification.PRIORITY_MAX)
                    .addAction(R.drawable.cancel, "Cancel", pendingIntent)
                    .setAutoCancel(true);
            // Notification channels exist only from API 26. The channel is created silent, so
            // repeated progress updates make no sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mChannel = new NotificationChannel(CHANNEL_ID, "channel-name", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setSound(null, null);
                manager.createNotificationChannel(mChannel);
            }
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = strings[0];
        try {
            URL mURL = new URL(url);
            File file = new File(PATH);
            // The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
            // below throws and the task returns an empty string.
            if (!file.exists()) {
                file.mkdirs();
            }
            File mVideofile = new File(file, nameFile);
            // An older file with the same name is removed first, so the download replaces it.
            if (mVideofile.exists()) {
                mVideofile.delete();
            }
            FileOutputStream stream = new FileOutputStream(mVideofile);
            URLConnection connection = mURL.openConnection();
            InputStream is = connection.getInputStream();
            // This is -1 when the server sends no length; the percent calculation below handles
            // that case.
            int lengthFile = connection.getContentLength();
            byte bytes[] = new byte[1024];
            int bytesRead = 0;
            long total = 0;
            // Reads up to 1024 bytes at a time until end of stream and writes exactly the bytes
            // read.
            while ((bytesRead = is.read(bytes)) != -1) {
                total += bytesRead;
                stream.write(bytes, 0, bytesRead);

                // Long math keeps total * 100 from overflowing on large files. For example, 512000
                // of 1024000 bytes gives 50. An unknown length (-1) shows 0.
                int percent = lengthFile > 0 ? (int) (total * 100 / lengthFile) : 0;
                publishProgress(percent);
                // Each chunk rebuilds and reposts the notification. FLAG_ONLY_ALERT_ONCE keeps
                // updates after the first from alerting again.
                if (check == 2) {
                    builder.setProgress(100, percent, false);
                    builder.setContentText(mContext.getString(R.string.download) + " " + percent + "%");
                    noti = builder.build();
                    noti.flags =  Notification.FLAG_ONLY_ALERT_ONCE;
                    manager.notify(id, noti);
                }

            }
            // The notification is removed once the whole file is read, whether or not its length was
            // known.
            if (check == 2) {
                manager.cancel(id);
            }
            is.close();
            stream.close();


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("errorDownload", e.getMessage());
            // The empty string is the failure signal that onPostExecute checks for.
            return "";
        }
        // On success the value is the full path of the written file, e.g. PATH + "/clip.mp4" when
        // nameFile is clip.mp4.
        return PATH + "/" + nameFile;
    }

    @Override
    protected void onPostExecute(String s) {


        super.onPostExecute(s);
        // an empty result means the download failed
        if (s != null && !s.isEmpty()) {
            callBack.downloadVideoFinish(s);
        } else {
            callBack.downloadVideoFail("Error");
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (check == 1) {
            if (callBack != null) {
                callBack.updateProgress(values[0]);
                Log.e("progressDownload", values[0] + "");

            }

        }
    }
}
