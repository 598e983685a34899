/*
 * Exercises GuiUtils dialogs by running each on its own thread and finding the shown dialog. Each
 * dialog is answered with keys, a window close or a button click, and the returned answer is then
 * read. The file also checks the dialog texts per language, the file choosers and the window and
 * relative-path helpers. The single-instance lock and the application-path check run in a new JVM
 * through the nested Call class. Language is static state, so the test that changes it restores
 * English in finally.
 */
package utils;

import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_SPACE;
import static java.awt.event.KeyEvent.VK_TAB;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static utils.TestSupport.await;
import static utils.TestSupport.message;
import static utils.TestSupport.start;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GuiUtilsTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/**
	 * Not a key code: ask sends a window-closing event when it meets this value.
	 */
	private static final int CLOSE = -1;

	@Test
	public void yesNoDialogsAnswerByButtonAndKey() throws Exception
	{
		// The boolean picks the default button. With true, ENTER answers Yes, while RIGHT then
		// SPACE moves to No and presses it. With false, two LEFTs reach Yes, the second one
		// staying at the end. ESCAPE and closing the window both answer No.
		assertTrue(ask(() -> GuiUtils.yesNoQuestion(null, "Go?", "Question", true), VK_ENTER));
		assertFalse(ask(() -> GuiUtils.yesNoWarning(null, "Go?", "Warning", true), VK_RIGHT, VK_SPACE));
		assertTrue(ask(() -> GuiUtils.yesNoQuestion(null, "Go?", "Question", false), VK_LEFT, VK_LEFT, VK_ENTER));
		assertFalse(ask(() -> GuiUtils.yesNoQuestion(null, "Go?", "Question", true), VK_ESCAPE));
		assertFalse(ask(() -> GuiUtils.yesNoQuestion(null, "Go?", "Question", true), CLOSE));

		FutureTask<Boolean> clicked = start(() -> GuiUtils.yesNoQuestion(null, "Go?", "Question", true));
		TestSupport.click(TestSupport.button("No"));
		assertFalse(clicked.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void yesNoCancelDialogsWrapOnTabAndStopAtEnds() throws Exception
	{
		// From default 2, TAB then ENTER gives 1. From default 1, it gives 0. From default 0, two
		// RIGHTs give 2. ESCAPE and closing give 2.
		assertEquals(1, (int)ask(() -> GuiUtils.yesNoCancelQuestion(null, "Save?", "Question", 2), VK_TAB, VK_ENTER));
		assertEquals(0, (int)ask(() -> GuiUtils.yesNoCancelWarning(null, "Save?", "Warning", 1), VK_TAB, VK_ENTER));
		assertEquals(2, (int)ask(() -> GuiUtils.yesNoCancelQuestion(null, "Save?", "Question", 0), VK_RIGHT, VK_RIGHT, VK_ENTER));
		assertEquals(2, (int)ask(() -> GuiUtils.yesNoCancelQuestion(null, "Save?", "Question", 1), VK_ESCAPE));
		assertEquals(2, (int)ask(() -> GuiUtils.yesNoCancelQuestion(null, "Save?", "Question", 0), CLOSE));
	}

	@Test
	public void messagesCloseOnEnterOrButton() throws Exception
	{
		// The message boxes return nothing, and ask still waits for each to close.
		ask(() -> { GuiUtils.infoMessage(null, "Done", "Info"); return null; }, VK_ENTER);
		ask(() -> { GuiUtils.warningMessage(null, "Careful", "Warning"); return null; }, VK_SPACE);

		// errorMessage takes the text from the exception and titles the dialog Error.
		FutureTask<Object> error = start(() -> { GuiUtils.errorMessage(new Exception("Broken")); return null; });
		JButton ok = TestSupport.button("OK");
		assertEquals("Broken", message(ok));
		assertEquals("Error", ((JDialog)SwingUtilities.getWindowAncestor(ok)).getTitle());
		TestSupport.click(ok);
		error.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void languageChangesDialogTexts() throws Exception
	{
		// setLanguage changes the texts of all later dialogs and getters, so the finally block
		// puts English back for the other tests.
		GuiUtils.setLanguage(GuiUtils.Languages.DEUTSCH);
		try
		{
			assertEquals("Fehler", GuiUtils.getTextError());
			assertEquals("Abbruch", GuiUtils.getTextCancel());
			FutureTask<Boolean> answer = start(() -> GuiUtils.yesNoQuestion(null, "Weiter?", "Frage", false));
			TestSupport.click(TestSupport.button("Ja"));
			assertTrue(answer.get(10, TimeUnit.SECONDS));

			GuiUtils.setLanguage(GuiUtils.Languages.SLOVAK);
			assertEquals("Nie", GuiUtils.getTextNo());
			assertEquals("Prepísať súbor?", GuiUtils.getTextOverwriteTitle());
		}
		finally
		{
			GuiUtils.setLanguage(GuiUtils.Languages.ENGLISH);
		}
		assertEquals("Overwrite existing file?", GuiUtils.getTextOverwrite());
	}

	@Test
	public void fileDialogsReturnChosenFiles() throws Exception
	{
		File a = _tmp.newFile("a.jpg");
		File b = _tmp.newFile("b.PNG");
		// The filter accepts the upper-case .PNG. The description may list the extensions in
		// either order, so the regex allows both.
		FutureTask<File[]> open = start(() -> GuiUtils.openFilesDialog(null, "Open", "Take", new String[] {"jpg", "png"}, "Pictures", _tmp.getRoot(), null));
		JFileChooser chooser = await(JFileChooser.class, c -> true);

		assertTrue(chooser.getFileFilter().accept(b));
		assertFalse(chooser.getFileFilter().accept(new File("c.gif")));
		assertTrue(chooser.getFileFilter().getDescription().matches("Pictures \\(\\.(jpg, \\.png|png, \\.jpg)\\)"));
		assertTrue(chooser.isMultiSelectionEnabled());
		SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFiles(new File[] {a, b}); chooser.approveSelection(); });
		assertArrayEquals(new File[] {a, b}, open.get(10, TimeUnit.SECONDS));

		// Cancelling the chooser gives null.
		FutureTask<File> cancelled = start(() -> GuiUtils.openFileDialog(null, "Open", "Take", "jpg", "Pictures", _tmp.getRoot(), a));
		JFileChooser single = await(JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(single::cancelSelection);
		assertNull(cancelled.get(10, TimeUnit.SECONDS));

		File notes = new File(_tmp.getRoot(), "notes.txt");
		// Choosing "notes" gets the .txt extension added. Once notes.txt exists, the overwrite
		// question must be answered Yes before the file is returned.
		assertEquals(notes, save(new File(_tmp.getRoot(), "notes"), false));
		notes.createNewFile();
		assertEquals(notes, save(notes, true));
	}

	@Test
	public void secondInstanceIsRefused() throws Exception
	{
		File lock = new File(_tmp.getRoot(), "app.lock");
		// This JVM takes the lock first, so the second process started on the same path is refused
		// with exit status 255.
		GuiUtils.checkApplicationAlreadyRunning(lock.getPath());

		String[] run = TestSupport.runJava(_tmp.getRoot(), "OK", Call.class.getName(), "lock", lock.getPath());

		assertEquals(run[1], "255", run[0]);
		assertTrue(run[1], run[1].contains("message: Application is already running"));
	}

	@Test
	public void applicationPathEndingInExclamationEndsProgram() throws Exception
	{
		// The test JVM's own folder passes, while a JVM started with its working folder named
		// photos! fails.
		GuiUtils.checkApplicationPath();

		String[] run = TestSupport.runJava(_tmp.newFolder("photos!"), "OK", Call.class.getName(), "path");

		assertEquals(run[1], "255", run[0]);
		assertTrue(run[1], run[1].contains("message: Application path cannot contain directory which ends with '!'"));
	}

	@Test
	public void windowHelpersGiveDescribedValues() throws Exception
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The point is the top-left corner. For example, on a 1920x1080 screen a 400x300 window is
		// placed at (760, 390).
		assertEquals(new Point((screen.width - 400) / 2, (screen.height - 300) / 2), GuiUtils.centerWindow(400, 300));

		// A y of -19 still counts as on screen but -20 does not, and an x of -50 does. A window
		// starting at the right edge, or with width 0, is off screen.
		assertTrue(GuiUtils.isWindowOnScreen(new Rectangle(-50, -19, 100, 100)));
		assertFalse(GuiUtils.isWindowOnScreen(new Rectangle(10, -20, 100, 100)));
		assertFalse(GuiUtils.isWindowOnScreen(new Rectangle(screen.width, 10, 100, 100)));
		assertFalse(GuiUtils.isWindowOnScreen(new Rectangle(10, 10, 0, 100)));

		// The window is visible but at most 1x1 pixel, and it is a Frame with the given title.
		Window window = GuiUtils.createInvisibleWindow("Hidden", null);
		assertTrue(window.isVisible());
		assertEquals("Hidden", ((Frame)window).getTitle());
		assertTrue(window.getWidth() <= 1 && window.getHeight() <= 1);
		window.dispose();
	}

	@Test
	public void relativePathUnderBaseOtherwiseAbsolute()
	{
		File base = _tmp.getRoot();
		// A file under base gives a relative path with the platform separator, and any other file
		// gives its absolute path. The one-argument form uses the working folder as base, and null
		// gives null.
		assertEquals("data" + File.separator + "x.txt", GuiUtils.getRelativePath(new File(base, "data/x.txt"), base));
		assertEquals(new File("/elsewhere/x.txt").getAbsolutePath(), GuiUtils.getRelativePath(new File("/elsewhere/x.txt"), base));
		assertEquals("x.txt", GuiUtils.getRelativePath(new File("x.txt").getAbsoluteFile()));
		assertNull(GuiUtils.getRelativePath(null, base));
	}

	/**
	 * A main for a new JVM: "lock FILE" or "path".
	 */
	public static class Call
	{
		public static void main(final String[] args)
		{
			// Any first argument other than lock runs the path check.
			if (args[0].equals("lock"))
			{
				GuiUtils.checkApplicationAlreadyRunning(args[1]);
			}
			else
			{
				GuiUtils.checkApplicationPath();
			}
		}
	}

	/**
	 * Shows the dialog on its own thread, presses the keys (or closes it) and returns the answer.
	 */
	private static <V> V ask(final Callable<V> call, final int... keys) throws Exception
	{
		FutureTask<V> task = start(call);
		// The dialog's window ancestor is the JDialog that the other thread shows.
		JDialog dialog = (JDialog)SwingUtilities.getWindowAncestor(await(JOptionPane.class, p -> true));
		SwingUtilities.invokeAndWait(() ->
		{
			for (int key : keys)
			{
				if (key == CLOSE)
				{
					dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
				}
				else
				{
					// Calls the dialog's first key listener directly, so the key arrives without
					// the dialog needing focus.
					dialog.getKeyListeners()[0].keyPressed(new KeyEvent(dialog, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
				}
			}
		});
		// The 10-second limit makes a dialog that does not close fail the test instead of hanging
		// it.
		return task.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Saves as the file; an existing one is confirmed with Yes.
	 */
	private static File save(final File file, final boolean confirm) throws Exception
	{
		FutureTask<File> save = start(() -> GuiUtils.saveFileDialog(null, "Save", "Store", "txt", "Text", null));
		JFileChooser chooser = await(JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
		if (confirm)
		{
			// The confirmation is told apart from the chooser's buttons by having a message.
			JButton yes = await(JButton.class, b -> "Yes".equals(b.getText()) && message(b) != null);
			assertEquals("Overwrite existing file?", message(yes));
			TestSupport.click(yes);
		}
		return save.get(10, TimeUnit.SECONDS);
	}
}
