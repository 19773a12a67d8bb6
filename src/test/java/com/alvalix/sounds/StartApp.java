package com.alvalix.sounds;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvalix.sounds.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README "Start"): opens MainActivity against the stub server, waits for Home,
 * saves a screenshot to target/start/home.png and prints what Home shows. Asserts nothing; left out
 * of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("home", () -> activity.findViewById(R.id.sectionContainer) != null
                && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A second more lets the cover images from the stub arrive.
        long end = System.currentTimeMillis() + 1000;
        waitUntil("covers", () -> System.currentTimeMillis() > end);

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        print(activity.findViewById(R.id.sectionContainer));
    }

    /** Prints section titles, and under each the titles of the sound items laid out in its list. */
    private static void print(View view) {
        int id = view.getId();
        if (id == R.id.txtSectionTitle || id == R.id.txtCategoryTitle) {
            System.out.println("== " + ((TextView) view).getText());
        } else if (id == R.id.txtTitle) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
