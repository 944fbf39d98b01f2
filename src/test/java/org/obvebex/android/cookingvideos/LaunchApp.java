/*
 * Launches the app and draws its window into a bitmap that is saved as a PNG. NATIVE graphics mode
 * makes the drawing produce real pixels.
 */
package org.obvebex.android.cookingvideos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn test -Dtest=LaunchApp` launches the app against the YouTube stand-in and saves
 * a picture of its first screen to target/launch.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

	@Test
	public void launch() throws Exception {
		View screen = start().getWindow().getDecorView();
		// The size comes from the decor view as setup laid it out. A zero width or height would
		// make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/launch.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + file.getAbsolutePath());
	}
}
