package com.valrevex.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.valrevex.android.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: starts the server stand-in with its data file,
 * points the app at it through the CUSTOM environment, opens the launcher screen, prints what it
 * shows and saves a picture of it as target/start.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(0);
        // The relative path is resolved against the working directory. The data is loaded before
        // start(), so the first request already sees it.
        server.store().load(new File("../stubs/server/data.json"));
        server.start();
        EnvironmentHelper.setCustomEnvironment(RuntimeEnvironment.getApplication(), server.baseUrl());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The version check runs a second after start; then, with nobody signed in, the login form shows.
        long end = System.currentTimeMillis() + 15000;
        // Waits up to 15 seconds. If the form never shows, it goes on and prints whatever is on
        // screen rather than failing.
        while (!activity.findViewById(R.id.et_email).isShown() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (server stand-in at " + server.baseUrl() + ")");
        System.out.print(AppTestBase.textOf(root));
        // The decor view must have been laid out. createBitmap throws on a width or height of 0.
        // NATIVE graphics mode makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist; otherwise FileOutputStream throws
        // FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
        server.stop();
    }
}
