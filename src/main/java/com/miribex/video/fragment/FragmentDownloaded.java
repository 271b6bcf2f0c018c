/*
 * Lists the files in the videoShop folder on external storage, newest first, and lets the user
 * open, rename, delete or share them. After the activity is created, initViews wires the adapter
 * to arrayList, and LoadAsync scans the folder on a worker thread, then refills arrayList on the
 * UI thread. Each delete or rename starts a fresh scan, so the list follows what is on disk. Open
 * and share use a FileProvider content URI on Android N and later, and a plain file URI before
 * that. renameFile stores the target in the file field, and the rename dialog later reads it.
 */
package com.miribex.video.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.miribex.video.R;
import com.miribex.video.adapter.AdapterVideosDownloaded;
import com.miribex.video.model.ItemViewDownloaded;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class FragmentDownloaded extends Fragment implements AdapterVideosDownloaded.EnvenClickItem {
    private RecyclerView lvDownloaded;
    /**
     * Shared with the adapter by reference; it is only cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<ItemViewDownloaded> arrayList = new ArrayList<>();
    private AdapterVideosDownloaded adapterVideosDownloaded;
    private WebView wvGetLink;
    /**
     * Computed once, when the class loads.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().toString() + "/videoShop";
    /**
     * Set by renameFile and read by the rename dialog's confirm button.
     */
    public File file = null;
    /**
     * Must match the file provider declared for the app, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.miribex.video.fileprovider";
    public static FragmentDownloaded self;
    private InterstitialAd mInterstitialAd;

    public FragmentDownloaded() {
    }

    /**
     * Creates the instance lazily and returns that same object afterwards, so the activity reuses
     * one fragment and its list.
     */
    public static FragmentDownloaded getInstance() {
        if (self == null) {
            self = new FragmentDownloaded();
        }
        return self;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must exist before the scan starts, because onPostExecute notifies the adapter.
        initViews();
        new LoadAsync().execute();
    }

    private void initAdsFull(){
        mInterstitialAd = new InterstitialAd(getActivity());
        MobileAds.initialize(getActivity(), getResources().getString(R.string.mobile_app));
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_full));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // Shows the interstitial as soon as it has loaded; the other ad events are ignored.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    private void initViews() {
        // Looked up through the activity's view hierarchy, which already contains this fragment's
        // inflated layout by this point.
        lvDownloaded = getActivity().findViewById(R.id.lv_downloaded);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        lvDownloaded.setLayoutManager(linearLayoutManager);
        adapterVideosDownloaded = new AdapterVideosDownloaded(arrayList, getActivity());
        adapterVideosDownloaded.setCallBack(this);
        lvDownloaded.setAdapter(adapterVideosDownloaded);
    }


    @Override
    public void onClickItem(final int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getLink holds the absolute file path recorded by LoadAsync.
        File newFile = new File(arrayList.get(position).getLink());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getActivity(), AUTHORITY, newFile);
            // The read grant lets the viewer app open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(contentUri, "video/*");

        } else {
            // Before N, a file URI is passed directly, with no grant flags.
            intent.setDataAndType(Uri.fromFile(newFile), "video/*");
        }
        startActivity(intent);
    }

    @Override
    public void renameFile(final int position) {
        // The title is the scanned file name, so this points at the same file as the item's link.
        file = new File(PATH, (arrayList.get(position).getTitle()));
        showDialogRename(arrayList.get(position).getTitle());
    }

    @Override
    public void deleteFile(int position) {
        File file = new File(arrayList.get(position).getLink());
        // delete returns false if the file is missing or cannot be removed; the list is reloaded
        // either way.
        boolean deleted = file.delete();
        if (deleted) {
            Toast.makeText(getActivity(), getResources().getString(R.string.delete_finish), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
        }
        new LoadAsync().execute();
    }

    @Override
    public void shareFile(int position) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Added on both branches; it matters only for the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File newFile = new File(arrayList.get(position).getLink());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getActivity(), AUTHORITY, newFile);
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
        } else {
            Uri contentUri = Uri.fromFile(newFile);
            share.putExtra(Intent.EXTRA_STREAM, contentUri);

        }
        share.setType("video/*");
        // The chooser always asks the user which app should receive the video.
        startActivity(Intent.createChooser(share, "Share video"));
    }


    @Override
    public void setBackground(int position) {

    }


    /**
     * lastModified gives 0 for a missing file, which becomes the epoch date.
     */
    public static Date getFileLastModified(String filePath) {
        File file = new File(filePath);
        return new Date(file.lastModified());
    }

    private void showDialogRename(String title) {
        final Dialog dialog_rename = new Dialog(getActivity());
        dialog_rename.setContentView(R.layout.dialog_rename);
        // Clears the dialog window's default background.
        dialog_rename.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText edt_rename = dialog_rename.findViewById(R.id.edt_rename);
        final TextView tv_cancel = dialog_rename.findViewById(R.id.tv_cancel);
        final TextView tv_rename = dialog_rename.findViewById(R.id.tv_rename);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as both buttons do.
        showSoftKeyboard(getActivity());
        edt_rename.setText(title);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(getActivity(), edt_rename);
                dialog_rename.dismiss();
            }
        });
        tv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new name is taken as typed and placed in the same PATH folder. A file already
                // under that name is kept, and a failed rename is reported. The list is reloaded so
                // the new name and order appear.
                File newFile = new File(PATH, edt_rename.getText().toString());
                // Order matters: an unchanged name skips everything, and exists is checked before
                // renameTo, so renameTo is only tried on a free name.
                if (!newFile.equals(file) && (newFile.exists() || !file.renameTo(newFile))) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.rename_error), Toast.LENGTH_SHORT).show();
                }
                // Reloads even after an error, so the list always matches the disk.
                new LoadAsync().execute();
                hideSoftKeyboard(getActivity(), edt_rename);
                dialog_rename.dismiss();
            }
        });
        dialog_rename.show();
    }

    public void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getApplicationWindowToken(), 0);
        // Also drops focus from the field so the keyboard is not brought back by it.
        view.setFocusableInTouchMode(false);
        view.setFocusable(false);
    }

    public void showSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Reads the files in PATH into files on a worker thread. arrayList is refilled from it and the
     * adapter notified on the UI thread in onPostExecute.
     */
    private class LoadAsync extends AsyncTask<Void, Void, String> {
        /**
         * A fresh list per task, filled off the UI thread and only read in onPostExecute.
         */
        private ArrayList<ItemViewDownloaded> files = new ArrayList<>();

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            File file = new File(PATH);
            File[] arrList = file.listFiles();
            // listFiles gives null when the folder is missing or can't be read.
            if (arrList != null) {
                // An empty folder returns early, and onPostExecute still clears the displayed
                // list.
                if (arrList.length <= 0) {
                    Log.d("sizearrList", 0 + "");
                    return "OK";
                } else {
                    Log.d("sizearrList", 2 + "");
                    // Newest files first
                    Arrays.sort(arrList, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            // Sorts by modification time, largest first; files modified at 200 and
                            // 100 are ordered 200, then 100.
                            if (o1.lastModified() > o2.lastModified()) {
                                return -1;
                            } else if (o1.lastModified() < o2.lastModified()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    for (File f : arrList) {
                        // Subfolders are skipped, so only plain files are listed.
                        if (!f.isDirectory()) {
                            String name = f.getName();
                            String path = f.getPath();
                            // Integer division happens first: 1,500,000 bytes gives 1464 KB, which
                            // the adapter shows as 1.43 MB, and files under 1024 bytes show 0.
                            float size = Float.parseFloat(String.valueOf(f.length() / 1024));

                            Date pubDate = getFileLastModified(path);
                            files.add(new ItemViewDownloaded(name, path, pubDate, size));
                        } else {
                            Log.d("myLog", "Do not add");
                        }
                    }
                }

            }
            // The result string is not used by onPostExecute.
            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Refilled in place because the adapter holds this same list reference.
            arrayList.clear();
            arrayList.addAll(files);
            adapterVideosDownloaded.notifyDataSetChanged();


            Log.e("arrList", "" + arrayList.size());
            for (int i = 0; i < arrayList.size(); i++)
                Log.e("itemArraylist", arrayList.get(i).getLink());
        }
    }
}
