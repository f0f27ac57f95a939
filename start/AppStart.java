// The README's start: runs the app in its host, Robolectric, beside the backend and gateway replacements of stubs/.
// It launches the manifest's launcher activity, follows the screens it opens, prints the one that shows and its
// texts, and writes target/start-screen.png. Run with: mvn -B test -Dtest=AppStart
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;
import stubserver.GatewayServer;

/**
 * Native graphics mode makes Robolectric really draw the views, which the screenshot below needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The backend port comes from the backend.port system property; the gateway uses the fixed
		// port 9601.
		BackendServer.start(Integer.getInteger("backend.port"), new File("stubs/backend-data.json"));
		GatewayServer.start(9601);
		// The starting intent is the manifest's launcher intent for this package.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		// Each screen is built and set up, given time to settle, and the intent it started is
		// followed; the loop ends at a screen that starts none, which is the one printed.
		while (intent != null) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			settle();
			// Taking the next started intent removes it from the shadow's queue, so each one is
			// followed once.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("Screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The decor view is measured and laid out at exactly 480×800 so it fills the bitmap it is
		// drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		// Creates the target folder when it does not exist yet, so the file can be opened.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Twenty rounds of idling the main looper and sleeping 100 ms, about two seconds, let
	 * background threads post results that the next idle then runs.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/**
	 * Walks the view tree depth first, skipping hidden subtrees; a text view prints its text, or
	 * its hint when the text is empty, and nothing when that hint is null.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
