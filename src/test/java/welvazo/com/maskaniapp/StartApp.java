/*
 * Lays out the launched window at a fixed 1080 by 1920 px, so drawing and the text walk both see
 * one phone-sized screen, then writes the PNG when asked before printing.
 */
package welvazo.com.maskaniapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The README's start: plays the Android host for MainActivity against the stand-in servers, waits
 * for the login tabs and prints the screen's texts; with -Drobolectric.graphicsMode=NATIVE it also
 * writes the screen to target/start-screen.png.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        launch();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force that size whatever display Robolectric emulates; layout then places
        // the view at the origin.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // An unset property gives null, which never equals "NATIVE", so the picture is skipped.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The path is relative to the working directory; target must already exist, or
            // FileOutputStream throws FileNotFoundException.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/start-screen.png");
        }
        System.out.println("The screen's texts:");
        printTexts(root);
    }

    /**
     * Walks depth-first in child order; buttons print too, as Button extends TextView.
     */
    private void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
