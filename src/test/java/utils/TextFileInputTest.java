/*
 * Checks TextFileInput on the same text read two ways: from a file with the flag set to true,
 * where remarks, tabs and trailing spaces go, and from a stream, where only leading spaces are
 * dropped.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextFileInputTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/**
	 * Three lines: leading spaces with a remark and trailing tab, a tab-wrapped x with a trailing
	 * space, then an empty line.
	 */
	private static final String TEXT = "  key = 5 ; remark\t\n\tx\t \n\n";

	@Test
	public void removesRemarksTabsAndTrailingSpacesWhenAsked() throws Exception
	{
		File file = _tmp.newFile("in.txt");
		Files.write(file.toPath(), TEXT.getBytes());
		TextFileInput in = new TextFileInput(file.getPath(), true);

		assertEquals("key = 5", in.readLine());
		assertEquals("x", in.readLine());
		assertEquals("", in.readLine());
		// The row counter equals the lines read, and the empty third line is the last one.
		assertEquals(3, in.getLastRow());
		assertTrue(in.isEof());
		assertEquals(file.getPath(), in.getFileName());
		in.close();
	}

	@Test
	public void readsStreamLinesLeftTrimmedOnly() throws Exception
	{
		TextFileInput in = new TextFileInput(new ByteArrayInputStream(TEXT.getBytes()));

		assertFalse(in.isEof());
		assertEquals("key = 5 ; remark\t", in.readLine());
		// The leading tab stays, unlike the leading spaces of the first line.
		assertEquals("\tx\t ", in.readLine());
		assertEquals(2, in.getLastRow());
		in.close();
	}
}
