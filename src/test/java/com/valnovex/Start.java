package com.valnovex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valnovex.activities.MainActivity;
import com.valnovex.activities.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stand-in server on loopback, then the app from its launcher (MyApplication, SplashActivity)
 * under Robolectric until the home screen shows; prints the texts it shows and writes target/screenshot.png.
 * Run with: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the intent the splash screen started, so it gets that
        // intent's extras.
        Intent main = nextStarted(splash);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        View screen = home.getWindow().getDecorView();
        // The home screen counts as loaded once the progress view is hidden and the list holds
        // more than two items.
        waitFor(() -> home.findViewById(R.id.progress).getVisibility() != View.VISIBLE
                && ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 2);
        System.out.println("--- the home screen shows:\n" + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view gives real pixels only because of the NATIVE graphics mode set on
        // the class.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- screenshot: target/screenshot.png");
    }
}
