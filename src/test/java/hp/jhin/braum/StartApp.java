/*
 * Parses the property into three floats, registers the host's sensors before the level screen is
 * launched, and sends one reading through the accelerometer. It then draws the laid-out window
 * into an ARGB bitmap and writes that bitmap to disk.
 */
package hp.jhin.braum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on its host, Robolectric, and saves the level screen as target/level.png. Not a
 * test: a plain "mvn test" leaves it out; the README gives the command. The accelerometer reading
 * comes from -Daccel=x,y,z in m/s² (default: lying flat).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // With no property set, the reading is all gravity on z, which is lying flat; extra
        // comma-separated parts are ignored.
        String[] reading = System.getProperty("accel", "0,0,9.80665").split(",");
        float[] values = new float[3];
        for (int i = 0; i < values.length; i++) {
            // Fewer than three parts throws ArrayIndexOutOfBoundsException, and non-numeric text
            // throws NumberFormatException; trim allows input such as "0, 0, 9.8".
            values[i] = Float.parseFloat(reading[i].trim());
        }
        LevelHost.addSensors();
        SmartLevel activity = LevelHost.launch().get();
        LevelHost.feed(LevelHost.accelerometer, values);

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/level.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Level screen saved: " + file);
    }
}
