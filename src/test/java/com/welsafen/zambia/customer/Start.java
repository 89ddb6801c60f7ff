package com.welsafen.zambia.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsafen.zambia.apistub.ApiServer;
import com.welsafen.zambia.customer.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app for a look at it (mvn -q test -Dtest=Start; left out of the plain test run): the
 * API stand-in, then the manifest's launcher under Robolectric with native graphics. When the
 * splash's delay has passed it opens the screen the splash started, prints that screen (activity
 * and the texts shown) and writes a picture of it to start.png in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher);
        // The splash starts its next screen only after a delay. This waits up to 10 s for that
        // intent.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        // The intent is consumed here and built as a real activity, because Robolectric does not
        // start it by itself.
        Activity screen = open(shadowOf(app).getNextStartedActivity());
        Wait.until(() -> true, 1000);

        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // The qualifiers give 360x640 dp at hdpi (1.5x), so the picture is 540x960 pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // start.png goes in the folder that holds the trust store, which is the build directory.
        // If the property is unset, new File(null) throws NullPointerException.
        File png = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    /** Opens the activity the intent names, as Android would. */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Prints the texts that show, in layout order. */
    private static void print(View view) {
        // isShown is false when this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, which gives the layout order of the
            // printout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
