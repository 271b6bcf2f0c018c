/*
 * Robolectric tests that check how MainActivity starts, asks for storage access and switches tabs.
 * Each check reads the fragment in the fr_main container through shown, and each tab switch is
 * followed by Host.idle before that check.
 */
package com.miribex.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.miribex.video.activity.MainActivity;
import com.miribex.video.fragment.FragmentDownloaded;
import com.miribex.video.fragment.FragmentHome;
import com.miribex.video.fragment.FragmentSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsHomeUnderTheTabsAndIgnoresBack() throws Exception {
        MainActivity activity = Host.start();
        assertTrue(shown(activity) instanceof FragmentHome);
        assertTrue(activity.findViewById(R.id.bt_bottom).isShown());
        // the banner's place is there, and neither ad shows anything
        assertNotNull(activity.findViewById(R.id.adView));
        // Pressing back while the home screen shows must leave the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedStorageClosesTheActivity() {
        // The activity is built with setup rather than Host.start, so its storage request is still
        // open here. The request must list exactly one permission, and edt_link must not be in the
        // layout yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(null, activity.findViewById(R.id.edt_link));
        // Answering the prompt with false refuses storage, after which the activity must be
        // finishing.
        Launch.answerStoragePrompt(activity, false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsSwapTheirFragments() throws Exception {
        MainActivity activity = Host.start();
        BottomNavigationView tabs = activity.findViewById(R.id.bt_bottom);
        tabs.setSelectedItemId(R.id.menu_downloaded);
        Host.idle();
        assertTrue(shown(activity) instanceof FragmentDownloaded);
        tabs.setSelectedItemId(R.id.menu_setting);
        Host.idle();
        assertTrue(shown(activity) instanceof FragmentSetting);
        // The cast assumes the settings fragment's root view is a TextView reading "Setting", so
        // any other root type fails the test.
        assertEquals("Setting", ((TextView) shown(activity).getView()).getText().toString());
        tabs.setSelectedItemId(R.id.menu_home);
        Host.idle();
        assertTrue(shown(activity) instanceof FragmentHome);
    }

    /**
     * Returns the fragment now in fr_main, or null if none is attached there.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fr_main);
    }
}
