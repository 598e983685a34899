/*
 * Checks that Configuration reads key=value lines from its file and counts as completed only when
 * every key it needs is present. It also checks that save writes the fields back so that a new
 * Configuration reads them again.
 */
package imageResizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void missingFileOrKeyLeavesItIncomplete() throws Exception
	{
		File file = new File(_tmp.getRoot(), "ImageResizer.config");
		assertFalse(new Configuration(file.getPath()).wasCompleted());

		Files.write(file.toPath(), "Size=800\nJpgQuality=50\n".getBytes());
		Configuration configuration = new Configuration(file.getPath());

		// Only Size and JpgQuality are given, so KeepMetadata and DoubleclickCommand are missing,
		// yet the values that are present are still taken.
		assertFalse(configuration.wasCompleted());
		assertEquals(800, configuration._size);
	}

	@Test
	public void readsTrimmedKeysAndSavesValuesBack() throws Exception
	{
		File file = new File(_tmp.getRoot(), "ImageResizer.config");
		// Spaces around the key are trimmed and the line without '=' is skipped. The command keeps
		// its own '=', so only the first one splits key from value.
		Files.write(file.toPath(), "  Size =800\nJpgQuality=50\nnoise\nKeepMetadata=2\nDoubleclickCommand=viewer -a=b\n".getBytes());
		Configuration configuration = new Configuration(file.getPath());

		assertTrue(configuration.wasCompleted());
		assertEquals(800, configuration._size);
		assertEquals(50, configuration._jpgQuality);
		// KeepMetadata=2 reads as true.
		assertTrue(configuration._keepMetadata);
		assertEquals("viewer -a=b", configuration._doubleclickCommand);

		configuration._keepMetadata = false;
		configuration.save();
		Configuration saved = new Configuration(file.getPath());

		assertTrue(saved.wasCompleted());
		assertFalse(saved._keepMetadata);
		assertEquals("viewer -a=b", saved._doubleclickCommand);
	}
}
