/*
 * Builds EXIF blocks with TestImages and checks ExifReader directly, as well as the orientation
 * that ImageInfo reports from a JPEG, in Intel and Motorola byte order. Valid blocks yield tag
 * values as strings, and a block without the EXIF header yields null. Malformed blocks throw
 * ImageResizerException.
 */
package imageResizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExifReaderTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void orientationColumnInBothByteOrders() throws Throwable
	{
		// "0xEC": an Intel header that states its first directory at 0xEC
		Object[][] cases = {{false, 6, "Left"}, {true, 6, "Left"}, {true, 8, "Right"}, {false, 3, "Other"}, {true, 1, ""}, {null, 0, ""},
				{"0xEC", 8, "Right"}};
		ImageInfo[] infos = new ImageInfo[cases.length];
		for (int i = 0; i < cases.length; i++)
		{
			byte[] exif = cases[i][0] == null ? null : TestImages.orientation(Boolean.TRUE.equals(cases[i][0]), (Integer)cases[i][1]);
			// Copies the 14 bytes up to and including the IFD offset and moves the IFD from TIFF
			// offset 8 to 0xEC (236), which leaves 228 zero bytes between. It then sets the
			// offset's low byte, which comes first in Intel order.
			if ("0xEC".equals(cases[i][0]))
			{
				byte[] moved = new byte[exif.length + 0xEC - 8];
				System.arraycopy(exif, 0, moved, 0, 14);
				System.arraycopy(exif, 14, moved, 6 + 0xEC, exif.length - 14);
				moved[10] = (byte)0xEC;
				exif = moved;
			}
			infos[i] = new ImageInfo(TestImages.jpeg(new File(_tmp.getRoot(), i + ".jpg"), 800, 600, exif).getPath(), 640);
			infos[i].check();
		}
		// Every file gets one check before the pause and one after it, and the orientation is
		// asserted only after the second.
		Thread.sleep(2100);
		for (int i = 0; i < cases.length; i++)
		{
			infos[i].check();
			assertEquals(Arrays.toString(cases[i]), cases[i][2], infos[i].getOrientationString());
		}
	}

	@Test
	public void readsStringShortAndRationalTagsInBothByteOrders() throws Throwable
	{
		for (boolean motorola : new boolean[] {false, true})
		{
			ExifReader reader = new ExifReader(block(motorola));

			assertEquals("Camera X100", reader.getTagValue("Camera model"));
			assertEquals("6", reader.getTagValue("Orientation"));
			// The rational 144/2 comes back as 72.0.
			assertEquals("72.0", reader.getTagValue("X-resolution"));
			assertNull(reader.getTagValue("Software"));
		}
		// Data without the EXIF header gives null instead of throwing.
		assertNull(new ExifReader("JFIF\0\0 no exif here".getBytes()).getTagValue("Orientation"));
	}

	@Test
	public void badHeaderWrongFormatOrOffsetOutOfRangeThrow() throws Throwable
	{
		// Byte 6 begins the byte-order mark, so 'X' spoils it. Cutting 4 bytes drops the
		// denominator of the rational, which is stored last. In wrongFormat the orientation uses
		// format 4 instead of 3.
		byte[] badHeader = block(false);
		badHeader[6] = 'X';
		byte[] cut = block(true);
		cut = Arrays.copyOf(cut, cut.length - 4);
		byte[] wrongFormat = TestImages.exif(false, new Object[] {0x0112, 4, 6});

		for (byte[] data : new byte[][] {badHeader, cut, wrongFormat})
		{
			try
			{
				new ExifReader(data);
				fail();
			}
			catch (ImageResizerException ex)
			{
				// expected
			}
		}
	}

	private static byte[] block(final boolean motorola)
	{
		return TestImages.exif(motorola, new Object[] {0x0110, 2, "Camera X100"}, new Object[] {0x0112, 3, 6},
				new Object[] {0x011A, 5, new long[] {144, 2}});
	}
}
