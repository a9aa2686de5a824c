/*
 * Renders the launcher's first screen off-screen with native graphics and saves it as a PNG. It
 * then prints every visible, non-empty text, so a run shows what a user would read. If a dialog is
 * showing, it is measured and laid out by hand at nine tenths of the screen width and drawn
 * centred over a half-transparent dark veil on the same canvas. Its texts follow the screen's.
 */
package com.jalbero.mobileplatform;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * Start program: runs PlatformApp and Launcher under Robolectric, writes the screen shown
 * (with its dialog on top) to target/launcher.png and prints the texts on it.
 * Run: mvn -B -q test -Dtest=ShowScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class ShowScreen {
    @Test
    public void showLauncher() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View screen = launcher.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup, which follows the w400dp-h760dp
        // qualifier on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collect(screen, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // The dialog's window is not laid out along with the activity, so it is measured here:
            // exactly 9/10 of the screen width, and a height of at most the screen's. A
            // 1000-px-wide screen gives a 900-px dialog.
            top.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            // 0x80000000 is black at alpha 0x80, about half opacity, which dims the already drawn
            // screen behind the dialog.
            canvas.drawColor(0x80000000);
            // A left offset of one twentieth of the width centres the 9/10-wide dialog, with 5% on
            // each side. The vertical offset centres its laid-out height.
            canvas.translate(screen.getWidth() / 20f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            collect(top, texts);
        }
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launcher.png; its texts:\n" + texts);
        // Fails only when neither the screen nor the dialog shows any text.
        assertTrue(texts.length() > 0);
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped together with all its children. Each
     * text view with text adds one indented line, and groups recurse in child order.
     */
    static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
