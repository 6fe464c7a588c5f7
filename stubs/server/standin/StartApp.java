/*
 * The launcher: does the host's part of starting the app, and no more. It starts the stand-in
 * server, points the app at it, starts FragmentChangeActivity under Robolectric, lets the content
 * sync finish, prints the texts on the screen and writes the window to target/start.png.
 * Run with: mvn -Pstart test
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valtavo.mobmarket.AppHarness;
import com.valtavo.mobmarket.spmarket.FragmentChangeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = AppHarness.startServer();
		try {
			FragmentChangeActivity activity = AppHarness.startApp().get();
			long picturesLoaded = System.currentTimeMillis() + 2000;
			AppHarness.waitFor(() -> System.currentTimeMillis() > picturesLoaded);
			View window = activity.getWindow().getDecorView();
			System.out.println("Screen texts:");
			for (String text : AppHarness.texts(window))
				System.out.println("  " + text);
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Window written to " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
