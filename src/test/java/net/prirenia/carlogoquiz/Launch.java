/*
 * Starts the app as the launcher does, prints the guessed count, percentage and coin balance shown
 * by the main menu, and draws its window into a PNG file.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.TestSupport.text;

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
 * The README's start command: starts the app as the launcher would, leaves the main menu on screen,
 * prints what it shows and draws it into target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        MainMenuActivity menu = StartTest.startAsLauncher();
        System.out.println("Main menu: guessed " + text(menu, R.id.currentNumberOfGuessedQuestionsInGameTextView)
                + ", " + text(menu, R.id.percentageOfGuessedQuestionsInGameTextView)
                + ", coins " + text(menu, R.id.currentCoinsBalanceTextView));

        // The decor view covers the whole window, so the bitmap takes its laid-out size.
        View screen = menu.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or opening the stream throws.
        File png = new File("target/main-menu.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
