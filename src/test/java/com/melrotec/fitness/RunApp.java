/*
 * Drives the app the way a launcher would, under Robolectric with native graphics so that drawing
 * yields real pixels. AppHost.install stands in for the device and MainActivity starts from a
 * launcher intent. The test then waits for the set image, saves the dashboard, opens the
 * navigation drawer, steps its animation and saves it again. save needs a laid-out view, so it
 * runs only after the activity is set up and the looper has idled.
 */
package com.melrotec.fitness;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melrotec.common.ui.sets.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as the launcher would and leaves pictures of its screen in target/screens/:
 * `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    public static void main(String[] args) {
        // Lets exec:java run the test outside a test runner; a failed run prints each trace and
        // exits with 1.
        Result result = JUnitCore.runClasses(RunApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppHost.install();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.melrotec.fitness", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Glide decodes the set images on its own threads.
        ImageView image = activity.findViewById(R.id.image);
        // Polls at most 1000 times, about 10 seconds of sleeping, and takes the picture anyway if
        // no drawable arrived.
        for (int i = 0; i < 1000 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = activity.getWindow().getDecorView();
        save(decor, "dashboard");

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Up to 60 steps of 16 ms, roughly one second of frames, with computeScroll advancing the
        // drawer's settling on each step.
        for (int i = 0; i < 60 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        save(decor, "drawer");
    }

    private static void save(View view, String name) throws IOException {
        // Uses the view's current size; a view with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
