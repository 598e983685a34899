/*
 * Follows three files through repeated ImageInfo.check calls: one that grows, one that is deleted
 * and one whose JPEG body is damaged. The first check only shows the waiting state "...". After
 * that, a change is flagged as modified and a deleted file is marked for removal. After a pause of
 * 2100 ms, the grown file is waiting again and the damaged one raises an error.
 */
package imageResizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageInfoTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void changedFileWaitsAgainDeletedIsDroppedDamagedIsError() throws Throwable
	{
		File changed = TestImages.jpeg(new File(_tmp.getRoot(), "changed.jpg"), 800, 600, null);
		File deleted = TestImages.jpeg(new File(_tmp.getRoot(), "deleted.jpg"), 800, 600, null);
		File damaged = new File(_tmp.getRoot(), "damaged.jpg");
		// Holds only the SOI marker and a few bytes, so decoding fails once the file is read.
		Files.write(damaged.toPath(), new byte[] {(byte)0xFF, (byte)0xD8, 0x12, 0x34, 0, 0});
		ImageInfo changedInfo = new ImageInfo(changed.getPath(), 640);
		ImageInfo deletedInfo = new ImageInfo(deleted.getPath(), 640);
		ImageInfo damagedInfo = new ImageInfo(damaged.getPath(), 640);
		for (ImageInfo info : new ImageInfo[] {changedInfo, deletedInfo, damagedInfo})
		{
			info.check();
			assertEquals("...", info.getStateString());
		}

		Files.write(changed.toPath(), new byte[] {0}, StandardOpenOption.APPEND);
		changedInfo.check();
		assertEquals("... (modified)", changedInfo.getStateString());
		deleted.delete();
		deletedInfo.check();
		assertTrue(deletedInfo.isForRemoving());

		Thread.sleep(2100);
		changedInfo.check();
		assertEquals("...", changedInfo.getStateString());
		try
		{
			damagedInfo.check();
			fail("a damaged JPEG is an error");
		}
		catch (ImageResizerException ex)
		{
			// The error message starts with the file path and ": ", and the info keeps the error
			// in its state string.
			assertTrue(ex.getMessage(), ex.getMessage().startsWith(damaged.getPath() + ": "));
		}
		assertTrue(damagedInfo.isError());
		assertTrue(damagedInfo.getStateString(), damagedInfo.getStateString().startsWith("Error: "));
	}
}
