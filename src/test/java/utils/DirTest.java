/*
 * Builds a small tree of empty files and checks that Dir.dir lists files with and without
 * recursion and with an extension filter. It also checks writing the list to a file, where Dir.dir
 * returns the number of lines written. The file under System Volume Information is never listed.
 */
package utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Before
	public void makeTree() throws Exception
	{
		_root = _tmp.newFolder("root");
		for (String name : new String[] {"a.jpg", "b.txt", "sub/c.JPG", "sub/deeper/d.jpg", "System Volume Information/e.jpg"})
		{
			File file = new File(_root, name);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
	}

	@Test
	public void listsRecursivelyOrNotWithOrWithoutExtension()
	{
		// Recursion adds c.JPG and d.jpg from two levels of sub folders. The extension match
		// ignores case, so "jpg" takes c.JPG, and a null extension lists everything.
		assertEquals("[a.jpg, b.txt, c.JPG, d.jpg]", names(Dir.dir(_root, true)));
		assertEquals("[a.jpg, b.txt]", names(Dir.dir(_root, false)));
		assertEquals("[a.jpg, c.JPG, d.jpg]", names(Dir.dir(_root, true, "jpg")));
		assertEquals("[a.jpg, b.txt]", names(Dir.dir(_root, false, (String)null)));
	}

	@Test
	public void writesListAndReturnsCount() throws Exception
	{
		File out = new File(_tmp.getRoot(), "dir.txt");

		assertEquals(4, Dir.dir(_root, true, out));
		assertEquals(4, Files.readAllLines(out.toPath()).size());

		// The function rewrites each line before it is written. The line is a path, so new
		// File(line).getName() turns it into "> a.jpg".
		assertEquals(1, Dir.dir(_root, false, "JPG", out, line -> "> " + new File(line).getName()));
		assertEquals("[> a.jpg]", Files.readAllLines(out.toPath()).toString());

		assertEquals(3, Dir.dir(_root, true, "jpg", out));
		assertEquals(2, Dir.dir(_root, false, out, line -> line.toUpperCase()));
	}

	@Test(expected = NullPointerException.class)
	public void writingRejectsNullExtension() throws Exception
	{
		// Unlike the listing form, the writing form throws on a null extension.
		Dir.dir(_root, true, (String)null, new File(_tmp.getRoot(), "dir.txt"));
	}

	private static String names(final List<File> files)
	{
		// A TreeSet sorts the names, so the result does not depend on the order Dir returns.
		TreeSet<String> names = new TreeSet<>();
		for (File file : files)
		{
			names.add(file.getName());
		}
		return names.toString();
	}

	private File _root;
}
