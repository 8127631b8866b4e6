/*
 * Checks how the start-up sync with the local server fills the splash folder and what the splash
 * dialog shows. The expected files are named splash<first day>-<days>-<version>.jpg and are
 * computed from today, so the test holds on any date. The current picture started yesterday and
 * lasts 7 days; the later one starts 30 days from now. Each test starts MainActivity, polls the
 * folder until the sync has written it, and then inspects the files or the splash fragment.
 */
package com.talmeria.manager;

import static com.talmeria.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.fragment.SplashImageFragment;
import com.telvivio.R;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashManagerTest {

	private final LocalDate today = LocalDate.now();
	/**
	 * Yesterday plus 7 days contains today, so this is the picture expected as today's.
	 */
	private final String current = "splash" + today.minusDays(1) + "-7-1.jpg";
	/**
	 * Starts 30 days ahead, so the sync keeps it but it is not shown today.
	 */
	private final String later = "splash" + today.plusDays(30) + "-7-2.jpg";
	private File dir;

	@Rule
	public final AppTestSupport.Server server = new AppTestSupport.Server();

	@Before
	public void setUp() throws Exception {
		// The folder of the StorageManager singleton; both tests read and write it directly.
		dir = StorageManager.getInstance().getSplashDir();
	}


	/**
	 * Reads the bitmap of the dialog found by its tag. It throws when no such dialog is showing.
	 */
	private static Bitmap shown(MainActivity main) {
		DialogFragment splash = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SplashImageFragment");
		ImageView image = (ImageView) splash.getView().findViewById(R.id.splash_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/**
	 * Decodes a kept file, so sameAs compares pixels rather than file bytes.
	 */
	private Bitmap decode(String name) throws Exception {
		byte[] data = Files.readAllBytes(new File(dir, name).toPath());
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Test
	public void theSplashShowsTheDefaultThenTodaysPictureFromTheServer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// nothing synced yet: the bundled picture
		assertTrue(shown(main).sameAs(BitmapFactory.decodeResource(main.getResources(), R.drawable.splash)));
		// the start's sync keeps both pictures of the server under names with their days and version
		waitUntil("the splash pictures", () -> new File(dir, current).length() > 0 && new File(dir, later).length() > 0);
		// the splash closes after five seconds
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		// After idling five seconds the dialog is dismissed and is no longer found by its tag.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("SplashImageFragment"));

		// the next time it shows today's picture
		SplashImageFragment.launch(main);
		// Running the pending main-thread work lets the dialog and its image exist before shown
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap todays = decode(current);
		assertEquals(480, todays.getWidth());
		assertTrue(shown(main).sameAs(todays));
		// Shows that the picture chosen is today's and not just any picture in the folder.
		assertFalse(shown(main).sameAs(decode(later)));
	}

	@Test
	public void aSyncRenamesAPictureWhoseDaysChangedAndDeletesOnesTheServerDropped() throws Exception {
		// version 1 kept from an earlier sync when it was to show for 3 days; a version 9 the server no longer has
		String before = "splash" + today.minusDays(1) + "-3-1.jpg";
		// These bytes are not an image. Finding them under the new name after the sync proves the
		// file was renamed and not downloaded again.
		byte[] kept = "the picture kept".getBytes("UTF-8");
		Files.write(new File(dir, before).toPath(), kept);
		// Today with 2 days is in range by date, so it can only go because the server no longer
		// lists version 9.
		File dropped = new File(dir, "splash" + today + "-2-9.jpg");
		Files.write(dropped.toPath(), kept);

		Robolectric.buildActivity(MainActivity.class).setup();
		// current has to exist because it is renamed from before. later must have content because
		// it is downloaded.
		waitUntil("the sync", () -> !new File(dir, before).exists() && !dropped.exists()
				&& new File(dir, current).exists() && new File(dir, later).length() > 0);
		// renamed to its new days, not downloaded again
		assertArrayEquals(kept, Files.readAllBytes(new File(dir, current).toPath()));
		// The folder ends with exactly the two server pictures. dir.list gives no fixed order,
		// hence the sort.
		assertEquals(Arrays.asList(current, later), Arrays.asList(sorted(dir.list())));
	}

	private static String[] sorted(String[] names) {
		Arrays.sort(names);
		return names;
	}
}
