/*
 * Checks UriDrawableLoader.load against a real PNG file, a missing file and a content URI served
 * by the shadow ContentResolver. A repeat load of the same file returns the same Drawable, a
 * missing file gives null, and the content stream is closed after decoding.
 */
package com.valreren.firefly.ios.lock.screen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriDrawableLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileUriDecodesOnceAndAMissingFileGivesNull() throws Exception {
		File png = folder.newFile("dot.png");
		// ImageIO writes a genuine 4x4 PNG so the loader has something decodable.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		UriDrawableLoader loader = new UriDrawableLoader();

		Drawable drawable = loader.load(Uri.fromFile(png), RuntimeEnvironment.getApplication());
		assertNotNull(drawable);
		// assertSame, not just equality: the second load must return the first instance.
		assertSame(drawable, loader.load(Uri.fromFile(png), RuntimeEnvironment.getApplication()));
		assertNull(loader.load(Uri.fromFile(new File(folder.getRoot(), "missing.png")),
				RuntimeEnvironment.getApplication()));
	}

	@Test
	public void contentStreamIsClosedAfterDecoding() {
		final boolean[] closed = { false };
		Uri uri = Uri.parse("content://images/dot");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(new byte[0]) {
					@Override
					public void close() {
						closed[0] = true;
					}
				});
		new UriDrawableLoader().load(uri, RuntimeEnvironment.getApplication());
		assertTrue(closed[0]);
	}
}
