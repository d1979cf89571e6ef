package com.valnovex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnovex.activities.MainActivity;
import com.valnovex.activities.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start (README): the stand-in server on loopback, then the app from its launcher (MyApplication, SplashActivity)
 * under Robolectric until the home screen shows; prints the texts it shows and writes target/screenshot.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        View screen = home.getWindow().getDecorView();
        waitFor(() -> texts(screen, new StringBuilder()).indexOf("\n") > 0 && home.findViewById(R.id.progress) != null
                && home.findViewById(R.id.progress).getVisibility() != View.VISIBLE ? "" : null);
        System.out.println("--- the home screen shows:\n" + texts(screen, new StringBuilder()));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- screenshot: target/screenshot.png");
        server.stop();
    }

    /** Runs the main looper, 100 ms of app time at a step, until the supplier gives a value (20 s at most). */
    static <T> T waitFor(Supplier<T> until) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T value = until.get();
            if (value != null)
                return value;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
