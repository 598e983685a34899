/*
 * Starts an Executor for a FrmMain set to size 640, quality 90 and keeping metadata, then polls
 * the table until every image below the working folder has its final state. It checks the resized
 * sizes and how the table reacts to a deleted and an added file. Finally it checks that finish
 * leaves neither a converter file nor a thread running Executor's inner classes.
 */
package imageResizer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static utils.TestSupport.find;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.swing.JTable;

import org.junit.Test;

import imageResizer.Parameters;
import imageResizer.TestImages;

/**
 * The watch as Core joins it, in the working folder (target/work), which it empties first.
 */
public class ExecutorTest
{
	@Test
	public void keepsFolderResizedAndFinishLeavesNoConverter() throws Exception
	{
		try (Stream<Path> files = Files.walk(Paths.get(".")))
		{
			// Reverse order visits children before their folders, so each folder is already empty
			// when it is deleted. The working folder itself is kept.
			files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(Paths.get("."))).forEach(p -> p.toFile().delete());
		}
		TestImages.jpeg(new File("big.jpg"), 1200, 800, null);
		TestImages.jpeg(new File("sub", "portrait.JPEG"), 800, 1200, null);
		TestImages.jpeg(new File("exact.jpe"), 640, 480, null);
		TestImages.jpeg(new File("small.jpg"), 500, 300, null);
		FrmMain frame = new FrmMain(null, 640, 90, true, "");
		JTable table = find(frame, JTable.class, t -> true);

		Executor executor = new Executor(frame, new Parameters());

		// big.jpg at 1200x800 becomes 640x427, since 800*640/1200 is 426.67. The portrait in sub,
		// with an upper-case .JPEG extension, is found too. exact.jpe already fits, and small.jpg
		// at 500x300 is left as Too small.
		String expected = "{./big.jpg=OK, ./exact.jpe=OK, ./small.jpg=Too small, ./sub/portrait.JPEG=OK}";
		awaitRows(frame, table, expected);
		imageResizer.ImageResizerTest.assertSize(640, 427, new File("big.jpg"));
		imageResizer.ImageResizerTest.assertSize(427, 640, new File("sub/portrait.JPEG"));
		imageResizer.ImageResizerTest.assertSize(640, 480, new File("exact.jpe"));
		imageResizer.ImageResizerTest.assertSize(500, 300, new File("small.jpg"));

		// The deleted file's row disappears, and the new 900x900 file is resized to 640x640 while
		// the same executor keeps running.
		new File("small.jpg").delete();
		TestImages.jpeg(new File("new.jpg"), 900, 900, null);
		awaitRows(frame, table, "{./big.jpg=OK, ./exact.jpe=OK, ./new.jpg=OK, ./sub/portrait.JPEG=OK}");
		imageResizer.ImageResizerTest.assertSize(640, 640, new File("new.jpg"));

		executor.finish();

		assertEquals(0, imageResizer.ImageResizerTest.converters().length);
		// A thread whose stack shows a class named Executor$... means an inner task still runs.
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(e -> e.getClassName().startsWith(Executor.class.getName() + "$"))));
		frame.dispose();
	}

	private static void awaitRows(final FrmMain frame, final JTable table, final String expected) throws Exception
	{
		String rows = null;
		// Polls up to 300 times at 100 ms, about 30 seconds. The TreeMap sorts rows by path, so
		// the string is stable whatever order the table uses.
		for (int i = 0; i < 300 && !(expected.equals(rows) && frame.getTitle().equals("Image Resizer - OK")); i++)
		{
			Thread.sleep(100);
			Map<Object, Object> states = new TreeMap<>();
			for (int row = 0; row < table.getModel().getRowCount(); row++)
			{
				states.put(table.getModel().getValueAt(row, 0), table.getModel().getValueAt(row, 1));
			}
			rows = states.toString();
		}
		assertEquals(expected, rows);
		assertEquals("Image Resizer - OK", frame.getTitle());
	}
}
