/*
 * A Robolectric test with native graphics that launches the app and waits until home shows the
 * coin count, the check-in text and its image. It then prints every visible text and saves the
 * rendered window as target/screen.png.
 */
package com.dratazo;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratazo.cashreward.MainActivity;
import com.moneyreward.fun.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command: the app from its launcher to the filled home screen (README). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = launchApp();
        waitFor(() -> ((TextView) main.findViewById(R.id.coin_view)).getText().length() > 0
                && ((TextView) main.findViewById(R.id.daily_check_in)).getText().length() > 0
                && ((ImageView) main.findViewById(R.id.checkin_image)).getDrawable() != null);
        // An extra half second of main-looper time lets the screen settle before capture. The
        // waitFor call advances the looper in 20 ms steps until the clock passes that point.
        long shown = SystemClock.uptimeMillis() + 500;
        waitFor(() -> SystemClock.uptimeMillis() >= shown);
        print(main.getWindow().getDecorView());
        View root = main.getWindow().getDecorView();
        // The window must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out.getAbsolutePath());
    }

    /**
     * Walks the views depth-first and stops at any view that is not VISIBLE, so text inside
     * invisible or gone parents is skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
