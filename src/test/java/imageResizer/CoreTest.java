/*
 * Runs Core as a program in a fresh JVM inside a temporary photo folder and checks its exit
 * status, its output and the configuration file. In runJava's result, run[0] holds the exit status
 * as text and run[1] holds the output, which also serves as the assertion message.
 */
package imageResizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utils.TestSupport;

/**
 * Core started in a new JVM in a photo folder, as the user starts it.
 */
public class CoreTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void firstRunWritesConfigurationAndNoEnds() throws Exception
	{
		String[] run = TestSupport.runJava(_tmp.getRoot(), "OK,No", "imageResizer.Core");

		assertEquals(run[1], "0", run[0]);
		assertTrue(run[1], run[1].contains("This program will resize (and overwrite) all images."));
		// With no configuration present, the first run writes the defaults in this order and exits
		// with 0.
		assertEquals("Size=640\nJpgQuality=97\nKeepMetadata=1\nDoubleclickCommand=\"C:\\Program Files\\GIMP-2.6.6\\bin\\gimp-2.6.exe\"\n",
				new String(Files.readAllBytes(new File(_tmp.getRoot(), "ImageResizer.config").toPath())));
	}

	@Test
	public void invalidConfigurationShowsErrorAndEnds() throws Exception
	{
		// A repeated key keeps its last value.
		String[][] cases = {{"JpgQuality=101", "Invalid quality value"}, {"Size=0", "Invalid size value"}, {"Size=x", "For input string"}};
		// Each pass rewrites the whole file, so one invalid line never carries into the next case.
		// For "x", the number parser's message starts with "For input string".
		for (String[] c : cases)
		{
			Files.write(new File(_tmp.getRoot(), "ImageResizer.config").toPath(),
					("Size=640\nJpgQuality=97\nKeepMetadata=1\n" + c[0] + "\n").getBytes());

			String[] run = TestSupport.runJava(_tmp.getRoot(), "OK", "imageResizer.Core");

			assertEquals(run[1], "255", run[0]);
			assertTrue(run[1], run[1].contains("message: " + c[1]));
		}
	}
}
