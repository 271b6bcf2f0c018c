/*
 * Settings tab: the fragment only inflates its layout, and getInstance hands out one cached
 * instance, created on the first call and reused after that.
 */
package com.miribex.video.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miribex.video.R;

public class FragmentSetting extends Fragment {
    /**
     * Shared cache for getInstance; Host.start sets it to null so each started activity gets a new
     * fragment.
     */
    public static FragmentSetting self;

    public static FragmentSetting getInstance() {
        if (self == null) {
            self = new FragmentSetting();
        }
        return self;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }
}
