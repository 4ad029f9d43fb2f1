package com.ralbelio.cloudoa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command's launcher (start.sh), not a test: Robolectric creates the application from the manifest,
 * MainActivity starts as the launcher starts it and its looper runs; it prints what the screen shows at the first
 * page and after the start.
 * The system property "steps" stands for a person's hands, ';'-separated: type:VIEW_ID=text, click:VIEW_ID,
 * back, wait:MILLIS; the screen is printed after each. Under Robolectric's native graphics (system property
 * robolectric.graphicsMode=NATIVE, where the machine has it) each screen is also saved as target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws IOException {
        AppDriver app = AppDriver.start(!Boolean.getBoolean("seenGuide"));
        int pictures = 0;
        System.out.println("SCREEN first page: " + app.screen());
        picture(app, pictures++);
        app.run(Long.getLong("startMillis", 8000));
        System.out.println("SCREEN " + app.screen());
        picture(app, pictures++);
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String[] kv = step.split(":", 2);
            String arg = kv.length > 1 ? kv[1] : "";
            switch (kv[0]) {
                case "type":
                    app.type(id(app, arg.substring(0, arg.indexOf('='))), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "click":
                    app.click(id(app, arg));
                    break;
                case "back":
                    app.back();
                    break;
                case "wait":
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            app.run(kv[0].equals("wait") ? Long.parseLong(arg) : 3000);
            System.out.println("SCREEN after " + step + ": " + app.screen());
            picture(app, pictures++);
        }
    }

    /** Draws the window into target/screen-N.png; only Robolectric's native graphics draws. */
    private static void picture(AppDriver app, int n) throws IOException {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return;
        }
        View window = app.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String file = "target/screen-" + n + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PICTURE " + file);
    }

    private static int id(AppDriver app, String name) {
        return app.activity.getResources().getIdentifier(name, "id", app.activity.getPackageName());
    }
}
