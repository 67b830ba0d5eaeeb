/*
 * Launches whatever activity the manifest marks as the launcher under Robolectric with native
 * graphics, so views really paint. If that screen has the gallery recycler, it waits for the
 * thumbnails first. It then draws the window's decor view into a bitmap and writes it as a PNG
 * under target.
 */
package com.aldavel.palastain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host here, as Android's launcher does, and saves a
 * screenshot of its screen. Not a test: it asserts nothing and is run only by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so the activity class
        // is read from its component rather than named here; with no launcher entry the intent is
        // null and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its window is
        // attached before being drawn.
        Activity activity = Robolectric.buildActivity(launcherClass, launch).setup().get();

        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // findViewById gives null when the launched layout has no view with this id, and then the
        // wait is skipped.
        if (recycler != null)
        {
            Gallery116312Test.awaitThumbnails(recycler);
        }

        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on the decor view already
        // being laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the runner's working directory, so the absolute form
        // is printed below to show where it went.
        File screenshot = new File("target/screenshot.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(screenshot))
        {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot);
    }
}
