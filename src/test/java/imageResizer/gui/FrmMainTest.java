/*
 * Builds FrmMain and checks the settings labels, and how displayTable fills the table and sets the
 * title. It also checks what a double-click on a row runs. The command comes as the frame's last
 * constructor argument and receives the file name. A command that cannot start ends in an error
 * dialog that names it.
 */
package imageResizer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static utils.TestSupport.await;
import static utils.TestSupport.find;
import static utils.TestSupport.message;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import imageResizer.ImageInfo;
import utils.TestSupport;

public class FrmMainTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void showsSettingsAndTable() throws Exception
	{
		FrmMain frame = new FrmMain(null, 800, 90, false, "");
		// Keeping metadata set to false shows as "remove", and quality shows as a percentage.
		for (String text : new String[] {"800", "90%", "remove"})
		{
			assertNotNull(text, find(frame, JLabel.class, l -> text.equals(l.getText())));
		}

		// The list is given as b then a, yet a.jpg is row 0, so rows are sorted. An unchecked
		// image shows Unknown, and the title and a label carry the row count.
		frame.displayTable(Arrays.asList(new ImageInfo("b.jpg", 800), new ImageInfo("a.jpg", 800)));
		JTable table = find(frame, JTable.class, t -> true);

		assertEquals(2, table.getRowCount());
		assertEquals("a.jpg", table.getValueAt(0, 0));
		assertEquals("Unknown", table.getValueAt(0, 1));
		assertEquals("Image Resizer - 2", frame.getTitle());
		assertNotNull(find(frame, JLabel.class, l -> "2".equals(l.getText())));

		// An empty list clears the rows, and the title then reads OK instead of a count.
		frame.displayTable(new ArrayList<ImageInfo>());

		assertEquals(0, table.getRowCount());
		assertEquals("Image Resizer - OK", frame.getTitle());
		frame.dispose();
	}

	@Test
	public void doubleClickRunsCommandWithFileName() throws Exception
	{
		File script = _tmp.newFile("record.sh");
		File out = new File(_tmp.getRoot(), "out.txt");
		// A command that writes more to its error output than a pipe holds still runs to its end.
		Files.write(script.toPath(), ("head -c 70000 /dev/zero | tr '\\0' x >&2\n"
				+ "echo \"$1\" > " + out + ".part && mv " + out + ".part " + out + "\n").getBytes());

		// The name "my photo.jpg" contains a space and still reaches the script as the single
		// argument $1.
		doubleClick(new FrmMain(null, 640, 97, true, "sh " + script));

		// The script writes to a .part file and renames it, so out appears only with its whole
		// content. Polling stops after 10 seconds.
		for (int i = 0; i < 100 && !out.exists(); i++)
		{
			Thread.sleep(100);
		}
		assertEquals("my photo.jpg\n", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void commandThatCannotRunShowsError() throws Exception
	{
		doubleClick(new FrmMain(null, 640, 97, true, "/nonexistent/viewer"));

		// The error dialog is found by its button that carries a message, and is then dismissed.
		JButton ok = await(JButton.class, b -> message(b) != null);
		TestSupport.click(ok);

		assertTrue(message(ok), message(ok).contains("/nonexistent/viewer"));
	}

	private void doubleClick(final FrmMain frame) throws Exception
	{
		frame.displayTable(Arrays.asList(new ImageInfo("my photo.jpg", 640)));
		JTable table = find(frame, JTable.class, t -> true);
		SwingUtilities.invokeAndWait(() ->
		{
			table.setRowSelectionInterval(0, 0);
			// The double-click is a MOUSE_CLICKED event with click count 2 at (5,5), inside the
			// selected row.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
	}
}
