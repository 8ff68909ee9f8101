package youtubestream;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import youtubestream.main.MainActivity;
import youtubestream.stubs.StandInServer;

/**
 * The start: the stand-in server for the outside hosts (its videos from -Dvideos, an empty
 * folder if not given), MainActivity through its lifecycle under Robolectric, and a screenshot
 * of the screen in target/screenshot.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		File videos = new File(System.getProperty("videos", "target/videos"));
		videos.mkdirs();
		StandInServer server = new StandInServer(videos);
		server.useAsProxy();
		try {
			MainActivity activity = AppHost.start().get();
			shadowOf(Looper.getMainLooper()).idle();
			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File file = new File(System.getProperty("screenshot.dir", "target"), "screenshot.png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
