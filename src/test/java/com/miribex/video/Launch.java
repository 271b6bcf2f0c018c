/*
 * Runs MainActivity with real drawing and no permission granted beforehand, so it asks for
 * storage. answerStoragePrompt replays the system's reply through the activity, and the drawn
 * decor view is then saved as a PNG.
 */
package com.miribex.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.miribex.video.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host: runs MainActivity under Robolectric, answers the storage prompt
 * with Allow and writes a PNG of the screen it then shows (mvn test -Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerStoragePrompt(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture matches the screen as
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }

    /** Answers the storage prompt that the activity is showing, as the system hands a user's answer back. */
    public static void answerStoragePrompt(Activity activity, boolean allow) {
        // Reads what the activity last asked for, so the reply names the same permissions.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting in the app as well makes later permission checks agree with the reply.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The extras use the keys the activity reads a permission reply from. The results array
        // has one entry, answering a single requested permission.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer});
        // dispatchActivityResult is hidden, so it is called by reflection. The request-permissions
        // who string routes the intent, with request code 0, to the activity's permission result
        // callback.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, result), ClassParameter.from(String.class, "answer"));
    }
}
