/*
 * Drives ImageResizer.resizeImage on generated JPEGs and checks the decoded output size, quality
 * and metadata. It then checks that finish removes the converter file that resizing puts into the
 * working folder. The overloads take one size, a flag plus a size, or an exact width and height,
 * each followed by quality and whether to keep metadata.
 */
package imageResizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs in the working folder, where ImageResizer extracts the converter.
 */
public class ImageResizerTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void resizesToWidthLongerSideOrExactSizeThenFinishDeletesConverter() throws Throwable
	{
		File landscape = TestImages.jpeg(new File(_tmp.getRoot(), "landscape.jpg"), 1200, 800, null);
		File portrait = TestImages.jpeg(new File(_tmp.getRoot(), "portrait.jpg"), 800, 1200, null);
		File out = new File(_tmp.getRoot(), "out.jpg");
		ImageResizer resizer = new ImageResizer();

		// At size 300, 1200x800 gives 300x200. With false and 600, the width becomes 600 and the
		// height 400.
		resizer.resizeImage(landscape.getPath(), out.getPath(), 300, 90, true);
		assertSize(300, 200, out);
		resizer.resizeImage(landscape.getPath(), out.getPath(), false, 600, 90, true);
		assertSize(600, 400, out);
		// With true, the portrait's longer side, its height, becomes 600, giving 400x600. Source
		// and target are the same file here.
		resizer.resizeImage(portrait.getPath(), portrait.getPath(), true, 600, 90, true);
		assertSize(400, 600, portrait);
		// Width and height are given exactly, so the 3:2 shape is not kept.
		resizer.resizeImage(landscape.getPath(), out.getPath(), 100, 50, 90, true);
		assertSize(100, 50, out);

		// The four resizes share one extracted converter.
		assertEquals(1, converters().length);
		resizer.finish();
		assertArrayEquals(new File[0], converters());
	}

	@Test
	public void qualityAndMetadataAreApplied() throws Throwable
	{
		File photo = TestImages.jpeg(new File(_tmp.getRoot(), "photo.jpg"), 800, 600, TestImages.orientation(false, 6));
		File kept = new File(_tmp.getRoot(), "kept.jpg");
		File stripped = new File(_tmp.getRoot(), "stripped.jpg");
		ImageResizer resizer = new ImageResizer();

		resizer.resizeImage(photo.getPath(), kept.getPath(), 400, 95, true);
		resizer.resizeImage(photo.getPath(), stripped.getPath(), 400, 20, false);
		resizer.finish();

		// Keeping metadata leaves the EXIF header in the output. Removing it, together with
		// quality 20 instead of 95, makes the file smaller.
		assertTrue(new String(Files.readAllBytes(kept.toPath())).contains("Exif\0\0"));
		assertFalse(new String(Files.readAllBytes(stripped.toPath())).contains("Exif\0\0"));
		assertTrue(stripped.length() < kept.length());
	}

	/**
	 * The timeout turns a stalled converter into a failure instead of a hung build.
	 */
	@Test(timeout = 30000)
	public void converterThatWritesMuchToItsErrorOutputRunsToItsEnd() throws Throwable
	{
		File photo = TestImages.jpeg(new File(_tmp.getRoot(), "photo.jpg"), 800, 600, null);
		ImageResizer resizer = new ImageResizer();
		// The first resize extracts the converter so that it can be replaced. The copy named real
		// keeps the extracted one. The wrapper writes 70000 bytes to standard error, more than a
		// pipe holds, and then runs the copy under sh with the same arguments.
		resizer.resizeImage(photo.getPath(), photo.getPath(), 700, 90, true);
		File converter = converters()[0];
		File real = new File(_tmp.getRoot(), "real");
		Files.copy(converter.toPath(), real.toPath());
		Files.write(converter.toPath(), ("#!/bin/sh\nhead -c 70000 /dev/zero >&2\nexec sh " + real + " \"$@\"\n").getBytes());

		resizer.resizeImage(photo.getPath(), photo.getPath(), 400, 90, true);
		resizer.finish();

		assertSize(400, 300, photo);
	}

	public static void assertSize(final int width, final int height, final File file) throws Exception
	{
		BufferedImage image = ImageIO.read(file);
		assertEquals(file + " width", width, image.getWidth());
		assertEquals(file + " height", height, image.getHeight());
	}

	public static File[] converters()
	{
		// Only files in the working folder whose names start with nconvert_ count.
		return new File(".").listFiles((dir, name) -> name.startsWith("nconvert_"));
	}
}
