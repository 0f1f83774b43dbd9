package com.galroro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.BackendStandIn;
import standin.ClientEnv;

/**
 * Starts the app in Robolectric, its host here (README: the start command): the backend
 * stand-in with the sample data of src/test/resources/standin, then MainActivity. The stand-in
 * refuses the sign-in, so the screen offers registration; the launcher prints that dialog, closes
 * it, opens the menu (MENU) and writes the screen with its menu to target/screen.png.
 * Not a test: surefire runs it only when named with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        File data = new File("target/standin-data");
        data.mkdirs();
        BackendStandIn backend = new BackendStandIn(ClientEnv.dataDir(data)).start().startOn(28087);
        try {
            ClientEnv.restart(backend.origin() + "/api/client");
            // a TV: remote keys, no touch
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("== MainActivity shows the dialog " + dialog.getClass().getSimpleName() + ":");
            printTexts(dialog.getWindow().getDecorView());
            dialog.dismiss();
            main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            System.out.println("== then, after MENU, the screen and its menu:");
            draw(main.getWindow().getDecorView(), canvas, 0);
            View menu = main.menuLayoutBinding.getRoot();
            draw(menu, canvas, 1280 - menu.getWidth());
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /** prints the view's texts and draws it at x on the canvas */
    private static void draw(View view, Canvas canvas, int x) {
        printTexts(view);
        canvas.save();
        canvas.translate(x, 0);
        view.draw(canvas);
        canvas.restore();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
