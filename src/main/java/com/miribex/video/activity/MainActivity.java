/*
 * Hosts the bottom-navigation screen, which swaps the home, downloaded and settings fragments into
 * one container. On Android M and later it first makes sure external-storage write access is
 * granted, and it builds the views only after that. Once the views are set up, a clipboard
 * listener watches copied text. When the home fragment's checkAuto is not 1, the listener passes
 * the text to ConvertLinkVideoToDownload, whose resolved link is handed to DownloadVideoAsyn. The
 * activity receives the download callbacks but reacts only to completion, with a toast.
 */
package com.miribex.video.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.miribex.video.R;
import com.miribex.video.fragment.FragmentDownloaded;
import com.miribex.video.fragment.FragmentHome;
import com.miribex.video.fragment.FragmentSetting;
import com.miribex.video.pasData.ConvertLinkVideoToDownload;
import com.miribex.video.pasData.DownloadVideoAsyn;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements DownloadVideoAsyn.EventDownloadVideoCallBack {
    /**
     * Checked and requested as one group, so a single missing entry triggers a request for the
     * whole list.
     */
    private final String[] PERMISSION_LIST = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private BottomNavigationView btMain;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // When a request was just issued, setup waits for onRequestPermissionsResult, which either
        // builds the views or closes the activity.
        if (!checkPermissionAvailable())
            return;
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the live permission state instead of reading grantResults; without access the
        // activity finishes.
        if (checkPermissionAvailable())
            initViews();
        else
            finish();

    }

    private boolean checkPermissionAvailable() {
        // Before M, permissions are granted at install time, so the check passes straight through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSION_LIST) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 0 is not examined when the result comes back.
                    this.requestPermissions(PERMISSION_LIST, 0);
                    return false;
                }
            }

        }
        return true;

    }


    private void initViews() {
        btMain = findViewById(R.id.bt_bottom);
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(new ClipboardListener());
        setFragment(FragmentHome.getInstance());
        btMain.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the tapped item as selected; an unknown id returns false
                // and leaves the selection as it was.
                switch (item.getItemId()) {
                    case R.id.menu_home:
                        setFragment(FragmentHome.getInstance());
                        return true;
                    case R.id.menu_downloaded:
                        setFragment(FragmentDownloaded.getInstance());
                        return true;
                    case R.id.menu_setting:
                        setFragment(FragmentSetting.getInstance());
                        return true;
                    default:
                        return false;
                }
            }
        });


    }

    private void setFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever sits in fr_main without adding a back-stack entry.
        fragmentTransaction.replace(R.id.fr_main, fragment);
        fragmentTransaction.commit();
    }


    /**
     * Left empty so the back key does nothing on this screen instead of closing the activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void updateProgress(int progress) {

    }

    @Override
    public void downloadVideoFinish(String link) {
        Toast.makeText(this, "Download finish", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void downloadVideoFail(String link) {

    }


    /**
     * Inner class, so it uses the activity as its Context and as the receiver of download
     * callbacks.
     */
    class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener, ConvertLinkVideoToDownload.GetLinkSuccessToDownloadCallBack {
        @Override
        public void onPrimaryClipChanged() {
            ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = clipBoard.getPrimaryClip();
            // Only the first item of the clip is read.
            ClipData.Item item = data.getItemAt(0);
            // getText gives null for clips that hold no text, and that case counts as an empty
            // link.
            CharSequence link = item.getText();
            if (link == null || link.toString().isEmpty() || link.toString().equals("")) {
                Toast.makeText(MainActivity.this, "link empty", Toast.LENGTH_SHORT).show();
            } else {
                Log.d("pasteData", link + "");
                // A checkAuto value of 1 turns off automatic downloading; any other value starts
                // one.
                if(FragmentHome.getInstance().checkAuto != 1) {
                    Toast.makeText(MainActivity.this, "downloading:  " + link.toString(), Toast.LENGTH_SHORT).show();
                    String inputLink = link.toString();
                    // The converter resolves the copied link and reports to this listener through
                    // getLinkSuccessToDownload or getLinkFailToDownload.
                    ConvertLinkVideoToDownload convertLinkVideoToDownload = new ConvertLinkVideoToDownload(MainActivity.this, inputLink);
                    convertLinkVideoToDownload.getLinkVideo();
                    convertLinkVideoToDownload.setCallBack(this);
                }
            }
        }

        @Override
        public void getLinkSuccessToDownload(String link) {
            Date date = Calendar.getInstance().getTime();
            // The current timestamp is used as the name of the downloaded file
            DownloadVideoAsyn downloadVideoAsyn = new DownloadVideoAsyn("" + date.getTime(), 2, MainActivity.this);

            downloadVideoAsyn.execute(link);
            // Completion is reported to the activity, which shows "Download finish"; progress and
            // failure callbacks are ignored there.
            downloadVideoAsyn.setCallBack(MainActivity.this);
            Toast.makeText(MainActivity.this, "Downloading..." , Toast.LENGTH_SHORT).show();
        }

        @Override
        public void getLinkFailToDownload() {
            Toast.makeText(MainActivity.this, "error", Toast.LENGTH_SHORT).show();

        }
    }


}
