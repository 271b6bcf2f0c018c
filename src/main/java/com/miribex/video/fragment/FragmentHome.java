/*
 * Runs a home screen where the user pastes or types a video link and starts a download. It also
 * has buttons that launch other apps, rate or share this app, and an auto-download switch saved in
 * shared preferences. The download button passes the trimmed link to ConvertLinkVideoToDownload
 * and shows a checking dialog. The converter's success callback then starts a DownloadVideoAsyn
 * and swaps the checking dialog for a downloading dialog, which the download's progress, finish
 * and fail callbacks update or close. Views and ads are set up in onActivityCreated, and the two
 * dialog fields carry state from one callback step to the next.
 */
package com.miribex.video.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.miribex.video.BuildConfig;
import com.miribex.video.R;
import com.miribex.video.pasData.ConvertLinkVideoToDownload;
import com.miribex.video.pasData.DownloadVideoAsyn;
import com.miribex.video.pasData.DownloadVideoTiktok.ConvertLinkVideo;

import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the listener for its own switch and clicks and as the callback for both link converters
 * and the downloader, so all of those events arrive at this one instance.
 */
public class FragmentHome extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ConvertLinkVideo.GetLinkVideoCallBack, DownloadVideoAsyn.EventDownloadVideoCallBack, ConvertLinkVideoToDownload.GetLinkSuccessToDownloadCallBack {
        /**
         * Used both as the name of the preferences file and as the key inside it.
         */
        private static final String AUTO_DOWNLOAD ="auto_download" ;
        private EditText edtLink;
        private LinearLayout llDownload;
        private LinearLayout llPasteLink,llOpenFacebook,llOpenInstagram,llOpenTwitter,llTiktok,llDailymotion,llVimeo,ll9gag;
        private ImageView imgShare,imgRate,imgClearLink;
        private Button btnMore;
        /**
         * Holds 1 when the auto switch is off and 2 when it is on; it matches the stored
         * preference after initViews and after each switch change.
         */
        public int checkAuto=1;
        private Switch swAuto;
        private SharedPreferences sharedPreferencesAuto;
        /**
         * Each dialog field is replaced by a new Dialog whenever its show method runs, and the
         * callbacks dismiss whichever instance the field holds at that moment.
         */
        private Dialog dialogChecking;
        private Dialog dialogDownloading;
        private AdView adView;
        /**
         * Loaded once in initAdsFull and shown from its own load callback.
         */
        private InterstitialAd mInterstitialAd;
    private TextView tvProgress;
    public static FragmentHome self;

    /**
     * Creates the fragment on the first call only; every later call returns the same object kept
     * in the static self field.
     */
    public static FragmentHome getInstance() {
        if (self == null) {
            self = new FragmentHome();
        }
        return self;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // The ads SDK is initialized with the app ID string before the banner request below and
        // the full-screen request in initAdsFull.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.mobile_app));

        // The banner is found through the activity, like the other views, so the lookup searches
        // the activity's whole view hierarchy.
        adView = getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        initAdsFull();
    }

        /**
         * Looks up each control through the host activity, registers this fragment as its click
         * listener, and restores the auto switch from preferences.
         */
        private void initViews() {
            imgClearLink= getActivity().findViewById(R.id.img_clear_link);
            imgClearLink.setOnClickListener(this);
            edtLink= getActivity().findViewById(R.id.edt_link);
            btnMore= getActivity().findViewById(R.id.btn_more);
            btnMore.setOnClickListener(this);
            llDownload = getActivity().findViewById(R.id.ll_download);
            llDownload.setOnClickListener(this);
            llPasteLink = getActivity().findViewById(R.id.ll_paste);
            llPasteLink.setOnClickListener(this);
             llOpenFacebook = getActivity().findViewById(R.id.ll_open_face);
             llOpenFacebook.setOnClickListener(this);
             llOpenInstagram =getActivity().findViewById(R.id.ll_open_instagram);
             llOpenInstagram.setOnClickListener(this);
             llOpenTwitter=getActivity().findViewById(R.id.ll_open_twitter);
             llOpenTwitter.setOnClickListener(this);
             llTiktok=getActivity().findViewById(R.id.ll_open_tiktok);
             llTiktok.setOnClickListener(this);
             llDailymotion=getActivity().findViewById(R.id.ll_open_dailymotion);
             llDailymotion.setOnClickListener(this);
             llVimeo=getActivity().findViewById(R.id.ll_open_vimeo);
             llVimeo.setOnClickListener(this);
             ll9gag=getActivity().findViewById(R.id.ll_open_9gag);
             ll9gag.setOnClickListener(this);
             imgRate= getActivity().findViewById(R.id.img_rate);
             imgShare= getActivity().findViewById(R.id.img_share);
            imgShare.setOnClickListener(this);
            imgRate.setOnClickListener(this);
             swAuto=getActivity().findViewById(R.id.sw_auto);
            sharedPreferencesAuto= getActivity().getSharedPreferences(AUTO_DOWNLOAD, Context.MODE_PRIVATE);
            // A missing value defaults to 1, so the switch starts off on first launch.
            checkAuto=  sharedPreferencesAuto.getInt(AUTO_DOWNLOAD,1);
            if (checkAuto==1){
                swAuto.setChecked(false);
            }else {
                swAuto.setChecked(true);
            }
            // The listener is attached only after the restore above, so setting the saved state
            // does not call onCheckedChanged and write the same value back.
            swAuto.setOnCheckedChangeListener(this);
        }


        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Off stores 1 and on stores 2. commit writes synchronously, so the value is saved
            // before the method returns.
            if (!b){
                SharedPreferences.Editor editor= sharedPreferencesAuto.edit();
                editor.putInt(AUTO_DOWNLOAD,1);
                checkAuto=1;
                editor.commit();
            }else {
                checkAuto=2;
                SharedPreferences.Editor editor= sharedPreferencesAuto.edit();
                editor.putInt(AUTO_DOWNLOAD,2);
                editor.commit();
            }

        }

        /**
         * Reports connected whenever the system has any active network, without checking whether
         * that network can reach the internet.
         */
        private boolean isNetworkConnected() {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo() != null;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.img_clear_link:
                    edtLink.setText("");
                    break;
                case R.id.ll_download:
                    // Trimming makes a link made only of spaces count as empty, so it shows the
                    // warning instead of starting a conversion.
                    String link = edtLink.getText().toString().trim();
                    if (!link.isEmpty()){
                        ConvertLinkVideoToDownload convertLinkVideoToDownload = new ConvertLinkVideoToDownload(getActivity(), link);
                        convertLinkVideoToDownload.getLinkVideo();
                        convertLinkVideoToDownload.setCallBack(this);
                        // The checking dialog created here is the one that
                        // getLinkSuccessToDownload and getLinkFailToDownload dismiss later.
                        showDialogChecking();
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.warning_paste_link), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ll_paste:
                    // Replaces the field's content with whatever getClipboard extracts, which can
                    // be the initial empty value.
                    edtLink.setText(getClipboard());
                    break;
                case R.id.ll_open_face:
                  // Each app button passes a fixed package name to intentOption, which falls back
                  // to the store listing if launching fails.
                  intentOption("com.facebook.katana");
                    break;
                case R.id.ll_open_instagram:
                   intentOption("com.instagram.android");
                    break;
                case R.id.ll_open_twitter:
                    intentOption("com.twitter.android");
                    break;
                case R.id.ll_open_tiktok:
                    intentOption("com.ss.android.ugc.trill");
                    break;
                case R.id.ll_open_dailymotion:
                    intentOption("com.dailymotion.dailymotion");
                    break;
                case R.id.ll_open_vimeo:
                    intentOption("com.vimeo.android.videoapp");
                    break;
                case R.id.ll_open_9gag:
                    intentOption("com.ninegag.android.app");
                    break;
                case R.id.btn_more:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://docs.example/document/more-apps"));
                    startActivity(intent);
                    break;
                case R.id.img_rate:
                    // Tries the store app's market scheme first; if no activity handles it, the
                    // catch opens the same listing as a web page.
                    final Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                    break;
                case R.id.img_share:
                    // Builds a plain-text message containing this app's store link and lets the
                    // user pick the app to share with; any failure is caught and ignored.
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        String sAux = "";
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "VideoFacebook Downloader");
                        sAux = sAux + "\n And download high quality facebook videos with "+"\"VideoFacebook Downloader\"\n\n";
                        sAux = sAux + "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID + "\n\n";
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                        startActivity(Intent.createChooser(sendIntent, "choose one"));
                    } catch (Exception e) {
                    }
                    break;

            }
        }


        /**
         * Launches the installed app for packageName. Any exception from that attempt sends the
         * user to the package's store listing, first through the market scheme and, if that also
         * throws, through the web page.
         */
        public void intentOption(String packageName){
            try {

                Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                startActivity(i);
            } catch (Exception e) {

                final Uri uri = Uri.parse("market://details?id=" +packageName);
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (Exception f) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" +packageName)));
                }

            }
        }


        /**
         * Returns the first clip item's text cut down to a single https link: everything before
         * the first "https" is dropped, then everything from the first space onward. For example,
         * "see httpsAB CD" becomes "httpsAB CD" after the first cut and "httpsAB" after the
         * second. Text with no "https" is returned whole.
         */
        public String getClipboard(){
            String pasteData="";
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
          try {
              // Both branches apply the same extraction; the second one first requires the clip to
              // be plain text.
              if (clipboard.hasPrimaryClip()==false) {
                  pasteData = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                  if (pasteData.contains("https")) {
                      int startindex = pasteData.indexOf("https");
                      int endindex = pasteData.length();
                      if (startindex != -1) {
                          pasteData = pasteData.substring(startindex, endindex);
                          Log.d("pasteData", pasteData);
                      }
                      if (pasteData.indexOf(" ") != -1) {
                          pasteData = pasteData.substring(0, pasteData.indexOf(" "));
                          Log.d("pasteData", pasteData);
                      }
                  }
              } else {
                  if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                      pasteData = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                      if (pasteData.contains("https")) {
                          int startindex = pasteData.indexOf("https");
                          int endindex = pasteData.length();
                          if (startindex != -1) {
                              pasteData = pasteData.substring(startindex, endindex);
                              Log.d("pasteData", pasteData);
                          }
                          if (pasteData.indexOf(" ") != -1) {
                              pasteData = pasteData.substring(0, pasteData.indexOf(" "));
                              Log.d("pasteData", pasteData);
                          }
                      }
                  }
              }
          }catch (Exception ex){}

            // This block reads the first clip item again without the plain-text check, and when it
            // succeeds its result overwrites whatever the blocks above produced. If it throws, the
            // earlier value is returned instead.
            try {  pasteData = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                if (pasteData.contains("https")) {
                    int startindex = pasteData.indexOf("https");
                    int endindex = pasteData.length();
                    if (startindex != -1) {
                        pasteData = pasteData.substring(startindex, endindex);
                        Log.d("pasteData", pasteData);
                    }
                    if (pasteData.indexOf(" ") != -1) {
                        pasteData = pasteData.substring(0,pasteData.indexOf(" "));
                        Log.d("pasteData", pasteData);
                    }
                }
                } catch (Exception e) { }
            return pasteData;
        }

        /**
         * Creates a new dialog on every call and stores it in dialogChecking, replacing the
         * previous reference; Cancel only dismisses the dialog.
         */
        private void showDialogChecking(){
            dialogChecking =new Dialog(getActivity());
            dialogChecking.setContentView(R.layout.dialog_checking);
            // The transparent window background lets the layout's own shape show in place of the
            // default dialog frame.
            dialogChecking.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tvCancel= dialogChecking.findViewById(R.id.tv_cancel_check);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogChecking.dismiss();
                }
            });
            dialogChecking. show();

        }

    private void showDiaLogDownloading() {
        dialogDownloading =new Dialog(getActivity());
        dialogDownloading.setContentView(R.layout.dialog_download);
        // tvProgress always points at the most recent downloading dialog, and updateProgress writes
        // into it. That dialog must exist before the first progress update arrives.
        tvProgress=dialogDownloading.findViewById(R.id.tv_progress_download);
        dialogDownloading.show();
    }

    @Override
        public void convertLinkSuccess(String linkTiktok) {
            Date c = Calendar.getInstance().getTime();
            DownloadVideoAsyn downloadVideoAsyn = new DownloadVideoAsyn(""+c.getTime(),1, getActivity());
            downloadVideoAsyn.execute(linkTiktok);
            downloadVideoAsyn.setCallBack(this);
            dialogChecking.dismiss();
            showDiaLogDownloading();
            Toast.makeText(getActivity(),"Downloading...", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void convertLinkFail() {
            Toast.makeText(getActivity(),"error", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void downloadVideoFinish(String fileName) {
            Toast.makeText(getActivity(),"download finish", Toast.LENGTH_SHORT).show();
            // Closes the downloading dialog that was opened when the download started.
            dialogDownloading.dismiss();
        }



        @Override
        public void updateProgress(int progress) {
        // Shows the value as a percentage label; for example, 42 becomes "42 %".
        tvProgress.setText(""+progress+" %");
            Log.e("progressDownload",""+progress);
        }

        @Override
        public void downloadVideoFail(String fileName) {
            // Closes the downloading dialog before reporting the failure, so the user is not left
            // with a dialog that no longer updates.
            dialogDownloading.dismiss();
            Toast.makeText(getActivity(),"Download fail", Toast.LENGTH_SHORT).show();
        }

    @Override
    public void getLinkSuccessToDownload(String linkTiktok) {
        Log.d("linkConverted",linkTiktok);
        Date c = Calendar.getInstance().getTime();
        DownloadVideoAsyn downloadVideoAsyn = new DownloadVideoAsyn(""+c.getTime(),1, getActivity());
        downloadVideoAsyn.execute(linkTiktok);
        downloadVideoAsyn.setCallBack(this);
        dialogChecking.dismiss();
        showDiaLogDownloading();
        Toast.makeText(getActivity(),"Downloading...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getLinkFailToDownload() {
        Toast.makeText(getActivity(),"error", Toast.LENGTH_SHORT).show();
        // Closes the checking dialog so the user can enter another link.
        dialogChecking.dismiss();
    }

    /**
     * Builds the full-screen ad, requests it, and registers a listener whose only action is to
     * show the ad once it loads; every other ad event is ignored.
     */
    private void initAdsFull() {
        mInterstitialAd = new InterstitialAd(getActivity());
        MobileAds.initialize(getActivity(), getResources().getString(R.string.mobile_app));
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_full));

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as it finishes loading, with no user action, each time
                // onAdLoaded fires.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }
}
