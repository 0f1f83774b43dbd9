package com.galroro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
 * stand-in with the sample data of src/test/resources/standin, then MainActivity. It prints the
 * texts that the screen and its dialogs show and writes target/screen.png.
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
            View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            System.out.println("== MainActivity shows:");
            draw(root, canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== and the dialog " + dialog.getClass().getSimpleName() + ":");
                draw(dialog.getWindow().getDecorView(), canvas);
            }
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /** prints the view's texts and draws it in the middle of the canvas */
    private static void draw(View view, Canvas canvas) {
        printTexts(view);
        int width = Math.min(view.getWidth() > 0 ? view.getWidth() : 1280, 1280);
        int height = Math.min(view.getHeight() > 0 ? view.getHeight() : 720, 720);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        canvas.save();
        canvas.translate((1280 - width) / 2f, (720 - height) / 2f);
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
