/*
 * Static Swing helpers for a desktop application. They guard against a second running instance
 * with a file lock, check the working path, and show modal message, yes/no and yes/no/cancel
 * dialogs built from JOptionPane with custom buttons and keyboard handling. They also open and
 * save files through JFileChooser with an extension filter, centre windows on the primary screen,
 * and build relative paths. Each public dialog method calls checkParentWindow, then a private
 * routine, then closeCreatedWindow, so a null or hidden owner is replaced by an invisible frame
 * that is disposed afterwards. Every button caption and built-in message text comes from the
 * shared static _language field.
 */
package utils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FontUIResource;

public class GuiUtils {

	/**
	 * Choices for setLanguage; each text getter's switch maps every value to its own text.
	 */
	public enum Languages {
		ENGLISH, DEUTSCH, SLOVAK;
	}

	private GuiUtils() {
	}

	// Check if application is already running
	public static void checkApplicationAlreadyRunning(String lockFileName) {
		// A null name is rejected up front, so it never reaches the error dialog below, which
		// would print it.
		if (lockFileName == null) {
			throw new NullPointerException();
		}

		try {
			final File file = new File(lockFileName);
			final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			// tryLock returns null when another process already holds the lock. The
			// RandomAccessFile is never closed on success, so this process keeps the lock until
			// the shutdown hook runs.
			final FileLock fileLock = randomAccessFile.getChannel().tryLock();
			if (fileLock != null) {
				// The hook releases the lock, then closes and deletes the file at JVM exit.
				// Failures there are ignored because the process is ending anyway.
				Runtime.getRuntime().addShutdownHook(new Thread() {

					@Override
					public void run() {
						try {
							fileLock.release();
							randomAccessFile.close();
							file.delete();
						} catch (Exception e) {

						}
					}
				});
			} else {
				String mes;

				// The message follows the current language. A language set to null would make this
				// switch throw, which the catch below turns into the generic lock error.
				switch (_language) {
				case SLOVAK:
					mes = "Aplikácia je už spustená";
					break;

				case DEUTSCH:
					mes = "Programm läuft schon";
					break;

				case ENGLISH:
				default:
					mes = "Application is already running";
				}

				GuiUtils.errorMessage(null, mes, GuiUtils.getTextError());
				// The process ends right after the user dismisses the dialog; the lock held by the
				// other instance is left untouched.
				System.exit(-1);
			}
		} catch (Exception e) {
			// Any failure to create, open or lock the file also ends the process. This message is
			// English only, while the title is localized.
			GuiUtils.errorMessage(null, "Unable to create and/or lock file '" + lockFileName + "'",
					GuiUtils.getTextError());
			System.exit(-1);
		}
	}

	// Check if input position of window (rectangle) is located inside of some
	// screen area
	public static boolean isWindowOnScreen(Rectangle windowPosition) {
		// An empty or negative size counts as off screen without any screen query.
		if (windowPosition.width > 0 && windowPosition.height > 0) {
			// Only the primary screen size is used, so a window placed on a secondary monitor can
			// be reported as off screen.
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

			// The window counts as visible when it overlaps the screen horizontally and its top
			// lies within the band from 20 pixels above the screen down to the screen's bottom
			// edge. For a 1920x1080 screen, a 400x300 window at (-100, -10) passes, while one at
			// (0, -25) fails because -25 + 20 is not above 0.
			if (windowPosition.x < screen.width && windowPosition.x + windowPosition.width > 0
					&& windowPosition.y < screen.height && windowPosition.y + 20 > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Walks from the working directory up to the file-system root. If any directory name ends in
	 * '!', it shows the error and exits the process; otherwise it returns normally.
	 */
	public static void checkApplicationPath() {
		try {
			File f = new File(System.getProperty("user.dir"));

			// The root's getParentFile is null, which ends the loop after the root name has been
			// checked.
			while (f != null) {
				if (f.getName().endsWith("!")) {
					throw new RuntimeException("Application path cannot contain directory which ends with '!'");
				}

				f = f.getParentFile();
			}
		} catch (Throwable th) {
			th.printStackTrace();
			errorMessage(th);
			System.exit(-1);
		}
	}

	static {
		// Runs once when the class loads and sets the message font for every JOptionPane in the
		// application, including ones not built here.
		UIManager.put("OptionPane.messageFont", new FontUIResource(new Font("Dialog", Font.BOLD, 12)));
	}

	/**
	 * If file is subdirectory of file 'pathbase', relative path to file is
	 * returned
	 */
	public static String getRelativePath(File file) {
		// new File(".").getAbsoluteFile() is the working directory plus a trailing ".", so its
		// parent is the working directory itself.
		return getRelativePath(file, new File(".").getAbsoluteFile().getParentFile());
	}

	/**
	 * Climbs from file through its parents until one equals pathBase. The names collected on the
	 * way are joined in root-to-leaf order. For file /home/u/app/data/x.txt and base /home/u/app,
	 * the list is [x.txt, data] and the result is data + separator + x.txt. A null file gives
	 * null.
	 */
	public static String getRelativePath(File file, File pathBase) {
		if (file == null) {
			return null;
		}

		File f = file;
		boolean isSubpath = false;
		// Guards termination: the climb stops once a parent's absolute path is no shorter than the
		// previous one.
		int lastPathLength = Integer.MAX_VALUE;
		List<File> list = new LinkedList<>();

		while (true) {
			// File.equals compares pathnames as given, without resolving them. A relative file
			// therefore never matches an absolute base, and its absolute path is returned instead.
			if (f.equals(pathBase)) {
				isSubpath = true;
				break;
			}

			list.add(f);
			f = f.getParentFile();

			if (f == null) {
				break;
			}

			if (f.getAbsolutePath().length() >= lastPathLength) {
				break;
			}

			lastPathLength = f.getAbsolutePath().length();
		}

		// When file equals pathBase itself, the list is empty and the result is an empty string.
		if (isSubpath) {
			int i;
			int count = list.size();
			StringBuilder sb = new StringBuilder();

			for (i = count - 1; i >= 0; i--) {
				if (sb.length() != 0) {
					sb.append(File.separator);
				}

				sb.append(list.get(i).getName());
			}

			return sb.toString();
		} else {
			// A file outside pathBase, or a null pathBase, yields the full absolute path.
			return file.getAbsolutePath();
		}
	}

	// Return point which, if set as position of rectangle with 'dim'
	// dimensions, will
	// ensure that that rectangle will be placed in the middle of the screen
	public static Point centerWindow(Dimension dim) {
		Point coord = new Point();

		// Computes (screen - size) / 2 in place on the returned screen Dimension. For a 1920x1080
		// screen and a 400x300 window, this gives (760, 390). A window larger than the screen gets
		// negative coordinates.
		Dimension dScreen = Toolkit.getDefaultToolkit().getScreenSize();
		dScreen.width -= dim.width;
		dScreen.height -= dim.height;
		dScreen.width /= 2;
		dScreen.height /= 2;

		coord.setLocation(dScreen.width, dScreen.height);

		return coord;
	}

	// Return point which, if set as position of rectangle with 'width' and
	// 'height' dimensions,
	// will ensure that that rectangle will be placed in the middle of the
	// screen
	public static Point centerWindow(int width, int height) {
		return centerWindow(new Dimension(width, height));
	}

	/**
	 * Returns true only when Yes is chosen. Escape and closing the window count as No.
	 */
	public static boolean yesNoQuestion(Window owner, String question, String title, boolean defaultAnswer) {
		Window newOwner = checkParentWindow(owner, title);
		boolean res = yesNoDialog(newOwner, question, title, JOptionPane.QUESTION_MESSAGE, defaultAnswer);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * Same as yesNoQuestion but with the warning icon; saveFileDialogRut uses it for the overwrite
	 * prompt.
	 */
	public static boolean yesNoWarning(Window owner, String question, String title, boolean defaultAnswer) {
		Window newOwner = checkParentWindow(owner, title);
		boolean res = yesNoDialog(newOwner, question, title, JOptionPane.WARNING_MESSAGE, defaultAnswer);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * Returns 1 for Yes, 0 for No and 2 for Cancel. Escape or closing the window gives 2, and any
	 * default other than 0 or 1 preselects Cancel.
	 */
	public static int yesNoCancelQuestion(Window owner, String question, String title, int defaultAnswer) {
		Window newOwner = checkParentWindow(owner, title);
		int res = yesNoCancelDialog(newOwner, question, title, JOptionPane.QUESTION_MESSAGE, defaultAnswer);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	public static int yesNoCancelWarning(Window owner, String message, String title, int defaultAnswer) {
		Window newOwner = checkParentWindow(owner, title);
		int res = yesNoCancelDialog(newOwner, message, title, JOptionPane.WARNING_MESSAGE, defaultAnswer);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * The single OK button is both the default and the close answer, and the returned choice is
	 * discarded.
	 */
	public static void infoMessage(Window owner, String message, String title) {
		Window newOwner = checkParentWindow(owner, title);

		Dimension dim = new Dimension(80, 23);
		JButton btnOK = new JButton("OK");
		btnOK.setPreferredSize(dim);
		prepareButton(btnOK);

		Object[] answers = new Object[] { btnOK };
		// Blocks until the modal dialog is dismissed; only after that is the temporary owner
		// disposed.
		dialogRut(newOwner, message, title, JOptionPane.INFORMATION_MESSAGE, answers, btnOK, btnOK);
		closeCreatedWindow(owner, newOwner);
	}

	public static void warningMessage(Window owner, String message, String title) {
		Window newOwner = checkParentWindow(owner, title);

		Dimension dim = new Dimension(80, 23);
		JButton btnOK = new JButton("OK");
		btnOK.setPreferredSize(dim);
		prepareButton(btnOK);

		Object[] answers = new Object[] { btnOK };
		dialogRut(newOwner, message, title, JOptionPane.WARNING_MESSAGE, answers, btnOK, btnOK);
		closeCreatedWindow(owner, newOwner);
	}

	public static void errorMessage(Window owner, String message, String title) {
		Window newOwner = checkParentWindow(owner, title);

		// The error dialog's OK button is 70 pixels wide; the other message buttons are 80.
		Dimension dim = new Dimension(70, 23);
		JButton btnOK = new JButton("OK");
		btnOK.setPreferredSize(dim);
		prepareButton(btnOK);

		Object[] answers = new Object[] { btnOK };
		dialogRut(newOwner, message, title, JOptionPane.ERROR_MESSAGE, answers, btnOK, btnOK);
		closeCreatedWindow(owner, newOwner);
	}

	public static void errorMessage(Window owner, Throwable ex) {
		// The text is ex.getMessage(), which can be null, and the title is the localized word for
		// error.
		errorMessage(owner, ex.getMessage(), getTextError());
	}

	public static void errorMessage(Throwable ex) {
		errorMessage(null, ex);
	}

	/**
	 * Displays "Open file" dialog. Returns selected file when 'open' button
	 * pressed, otherwise return null
	 */
	public static File openFileDialog(Window owner, String title, String openButton, String extension,
			String extensionDescription, File path, File defaultFile) {
		return openFileDialog(owner, title, openButton, new String[] { extension }, extensionDescription, path,
				defaultFile);
	}

	/**
	 * The extensions array must hold at least one entry, because the filter is built from
	 * extensions[0]. A null result means the chooser was not approved.
	 */
	public static File openFileDialog(Window owner, String title, String openButton, String[] extensions,
			String extensionDescription, File path, File defaultFile) {
		Window newOwner = checkParentWindow(owner, title);
		File[] res = openFileDialogRut(newOwner, title, openButton, false, extensions, extensionDescription, path,
				defaultFile);
		closeCreatedWindow(owner, newOwner);

		if (res == null) {
			return null;
		} else {
			return res[0];
		}
	}

	/**
	 * Displays "Open files" dialog. Returns selected files when 'open' button
	 * pressed, otherwise return null
	 */
	public static File[] openFilesDialog(Window owner, String title, String openButton, String extension,
			String extensionDescription, File path, File defaultFile) {
		return openFilesDialog(owner, title, openButton, new String[] { extension }, extensionDescription, path,
				defaultFile);
	}

	/**
	 * Returns null on cancel or when nothing was selected, never an empty array.
	 */
	public static File[] openFilesDialog(Window owner, String title, String openButton, String[] extensions,
			String extensionDescription, File path, File defaultFile) {
		Window newOwner = checkParentWindow(owner, title);
		File[] res = openFileDialogRut(newOwner, title, openButton, true, extensions, extensionDescription, path,
				defaultFile);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * Displays "Save file" dialog. Returns selected file when 'save' button
	 * pressed (and confirms next overwriting), otherwise return null
	 */
	public static File saveFileDialog(Window owner, String title, String saveButton, String extension,
			String extensionDescription, File defaultFile) {
		// Returns the chosen file with the extension appended when needed. It returns null when
		// the user cancels the chooser.
		Window newOwner = checkParentWindow(owner, title);
		File res = saveFileDialogRut(newOwner, title, saveButton, extension, extensionDescription, defaultFile);
		closeCreatedWindow(owner, newOwner);
		return res;
	}

	/**
	 * Create invisible window with given caption and icon which can represent
	 * application (used for modal dialog without parent being visible - useful
	 * when application is minimized to system tray)
	 * 
	 * @param title
	 *            window title
	 * @param icon
	 *            icon shown in Aplication Manager, can be NULL
	 */
	public static Window createInvisibleWindow(String title, Image icon) {
		// Does nothing on close, so only dispose (as in closeCreatedWindow) removes the frame.
		JFrame w = new JFrame(title);
		w.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		w.setIconImage(icon);
		w.setUndecorated(true);

		// The frame has zero size and no decorations, so making it visible shows nothing on screen
		// while still giving modal dialogs a real, displayable owner.
		Dimension dim = new Dimension(0, 0);
		w.setPreferredSize(dim);
		Point center = centerWindow(dim);
		w.setBounds(center.x, center.y, dim.width, dim.height);
		w.pack();

		w.setVisible(true);
		return w;
	}

	/**
	 * Sets the shared field that every text getter reads when a dialog or message is built; texts
	 * already on screen keep their language.
	 */
	public static void setLanguage(Languages language) {
		_language = language;
	}

	/**
	 * Language-specific text chosen by the shared _language field; ENGLISH and any unlisted value
	 * fall through to the default branch. The other text getters below follow the same pattern.
	 */
	public static String getTextError() {
		switch (_language) {
		case SLOVAK:
			return "Chyba";

		case DEUTSCH:
			return "Fehler";

		case ENGLISH:
		default:
			return "Error";
		}
	}

	public static String getTextNo() {
		switch (_language) {
		case SLOVAK:
			return "Nie";

		case DEUTSCH:
			return "Nein";

		case ENGLISH:
		default:
			return "No";
		}
	}

	public static String getTextYes() {
		switch (_language) {
		case SLOVAK:
			return "Áno";

		case DEUTSCH:
			return "Ja";

		case ENGLISH:
		default:
			return "Yes";
		}
	}

	public static String getTextCancel() {
		switch (_language) {
		case SLOVAK:
			return "Storno";

		case DEUTSCH:
			return "Abbruch";

		case ENGLISH:
		default:
			return "Cancel";
		}
	}

	public static String getTextOverwrite() {
		switch (_language) {
		case SLOVAK:
			return "Prepísať existujúci súbor?";

		case DEUTSCH:
			return "Existierende Datei überschreiben?";

		case ENGLISH:
		default:
			return "Overwrite existing file?";
		}
	}

	public static String getTextOverwriteTitle() {
		switch (_language) {
		case SLOVAK:
			return "Prepísať súbor?";

		case DEUTSCH:
			return "Datei überschreiben?";

		case ENGLISH:
		default:
			return "Overwrite file?";
		}
	}

	/**
	 * Picks the JDialog constructor matching the owner's type. checkParentWindow never returns
	 * null, so the fallback frame is used only for owners that are neither a Frame nor a Dialog.
	 */
	private static JDialog getDialog(Window owner, String title, boolean modal) {
		JDialog dialog = null;

		if (owner instanceof Frame) {
			dialog = new JDialog((Frame) owner, title, modal);
		} else if (owner instanceof Dialog) {
			dialog = new JDialog((Dialog) owner, title, modal);
		} else {
			dialog = new JDialog(new JFrame("Null or unrecognized parent"), title, modal);
		}

		return dialog;
	}

	private static boolean yesNoDialog(Window owner, String message, String title, int messageType,
			boolean defaultAnswer) {
		Dimension dim = new Dimension(80, 23);
		JButton btnYes = new JButton(GuiUtils.getTextYes());
		btnYes.setPreferredSize(dim);
		prepareButton(btnYes);

		JButton btnNo = new JButton(GuiUtils.getTextNo());
		btnNo.setPreferredSize(dim);
		prepareButton(btnNo);

		Object[] answers = new Object[] { btnYes, btnNo };
		// The default button is preselected, and No is also what Escape or closing the window
		// returns. The result is compared by identity with the Yes button instance.
		Object res = dialogRut(owner, message, title, messageType, answers, (defaultAnswer ? btnYes : btnNo), btnNo);
		return (res == btnYes);
	}

	// Answers: 0 = no, 1 = yes, 2 = cancel
	private static int yesNoCancelDialog(Window owner, String message, String title, int messageType,
			int defaultAnswer) {
		Dimension dim = new Dimension(80, 23);
		JButton btnYes = new JButton(GuiUtils.getTextYes());
		btnYes.setPreferredSize(dim);
		prepareButton(btnYes);

		JButton btnNo = new JButton(GuiUtils.getTextNo());
		btnNo.setPreferredSize(dim);
		prepareButton(btnNo);

		JButton btnCancel = new JButton(GuiUtils.getTextCancel());
		btnCancel.setPreferredSize(dim);
		prepareButton(btnCancel);

		Object[] answers = new Object[] { btnYes, btnNo, btnCancel };
		JButton defaultButton;

		// Maps the numeric default to a button: 0 is No, 1 is Yes, and anything else is Cancel.
		switch (defaultAnswer) {
		case 0:
			defaultButton = btnNo;
			break;

		case 1:
			defaultButton = btnYes;
			break;

		default:
			defaultButton = btnCancel;
			break;
		}

		Object res = dialogRut(owner, message, title, messageType, answers, defaultButton, btnCancel);

		// Any result other than Yes or No, which includes closing the window, maps to 2.
		if (res == btnYes) {
			return 1;
		} else if (res == btnNo) {
			return 0;
		} else {
			return 2;
		}
	}

	/**
	 * Runs a modal dialog and returns the answer object that was chosen. The JOptionPane serves
	 * only as content. Its initial value holds the current choice: buttons, keys and closing all
	 * set it and then dispose the dialog, and it is read back once setVisible returns.
	 */
	private static Object dialogRut(Window owner, String message, String title, int messageType, Object answers[],
			JButton defaultAnswer, final JButton onCloseAnswer) {
		// With an explicit options array, JOptionPane ignores the YES_NO_OPTION option type;
		// messageType only picks the icon.
		final JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.YES_NO_OPTION, null, answers,
				defaultAnswer);

		final JDialog dialog = getDialog(owner, title, true);
		// Clearing the forward traversal keys stops Tab from moving focus, so Tab arrives in
		// keyPressed below. Buttons are non-focusable (prepareButton), so key events go to the
		// dialog itself.
		dialog.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet<>());
		dialog.getContentPane().add(pane);
		dialog.pack();
		// The dialog is centred on the screen, not on its owner.
		dialog.setLocation(GuiUtils.centerWindow(dialog.getSize()));
		dialog.setResizable(false);

		dialog.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent event) {
				int i;
				int selectedAnswerIndex;
				Object selectedAnswer;

				// SPACE key should have same effect as ENTER key
				// TAB key should switch between buttons
				switch (event.getKeyCode()) {
				// Tab moves the choice one step to the right and wraps. With answers [Yes, No,
				// Cancel] and No chosen, Tab gives Cancel, then Yes. A current value not found in
				// answers counts as index 0.
				case KeyEvent.VK_TAB:
					selectedAnswerIndex = 0;
					selectedAnswer = pane.getInitialValue();

					for (i = 0; i < answers.length; i++) {
						if (answers[i] == selectedAnswer) {
							selectedAnswerIndex = i;
							break;
						}
					}

					selectedAnswerIndex++;

					if (selectedAnswerIndex > answers.length - 1) {
						selectedAnswerIndex = 0;
					}

					pane.setInitialValue(answers[selectedAnswerIndex]);
					pane.selectInitialValue();
					break;

				// Enter and Space keep the current choice as the result.
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_SPACE:
					dialog.dispose();
					break;

				// Escape replaces the choice with the close answer before disposing.
				case KeyEvent.VK_ESCAPE:
					pane.setInitialValue(onCloseAnswer);
					dialog.dispose();
					break;

				// Left moves one step without wrapping; at the first answer the index becomes -1
				// and nothing changes.
				case KeyEvent.VK_LEFT:
					selectedAnswerIndex = 0;
					selectedAnswer = pane.getInitialValue();

					for (i = 0; i < answers.length; i++) {
						if (answers[i] == selectedAnswer) {
							selectedAnswerIndex = i;
							break;
						}
					}

					selectedAnswerIndex--;

					if (selectedAnswerIndex >= 0) {
						pane.setInitialValue(answers[selectedAnswerIndex]);
						pane.selectInitialValue();
					}
					break;

				// Right moves one step without wrapping; at the last answer the choice stays.
				case KeyEvent.VK_RIGHT:
					selectedAnswerIndex = 0;
					selectedAnswer = pane.getInitialValue();

					for (i = 0; i < answers.length; i++) {
						if (answers[i] == selectedAnswer) {
							selectedAnswerIndex = i;
							break;
						}
					}

					selectedAnswerIndex++;

					if (selectedAnswerIndex <= answers.length - 1) {
						pane.setInitialValue(answers[selectedAnswerIndex]);
						pane.selectInitialValue();
					}
					break;
				}
			}
		});

		// The title-bar close acts like Escape and returns the close answer.
		dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent evt) {
				pane.setInitialValue(onCloseAnswer);
				dialog.dispose();
			}
		});

		int i;

		// Every answer must be a JButton, because of the cast. Clicking a button records that same
		// instance as the result.
		for (i = 0; i < answers.length; i++) {
			final Object answer = answers[i];
			((JButton) answer).addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent evt) {
					pane.setInitialValue(answer);
					dialog.dispose();
				}
			});
		}

		// setVisible blocks here because the dialog is modal, and returns after one of the
		// handlers above disposes it.
		dialog.setVisible(true);
		return pane.getInitialValue();
	}

	private static Window checkParentWindow(Window parent, String title) {
		// A hidden owner, such as a minimized-to-tray main window, is treated like null, and an
		// invisible frame with the same title stands in.
		if (parent == null || !parent.isVisible()) {
			return createInvisibleWindow(title, null);
		} else {
			return parent;
		}
	}

	private static void closeCreatedWindow(Window oldParent, Window newParent) {
		// An identity check: only a frame created by checkParentWindow differs from the caller's
		// owner, so the caller's window is never disposed.
		if (oldParent != newParent) {
			newParent.dispose();
		}
	}

	private static File[] openFileDialogRut(Window owner, String title, String openButton, boolean multipleSelection,
			String[] extensions, String extensionDescription, File path, File defaultFile) {
		// Starts in the given directory, or in the working directory when path is null.
		JFileChooser chooser = new JFileChooser(path == null ? new File(".") : path);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setApproveButtonText(openButton);
		chooser.setDialogTitle(title);
		chooser.setMultiSelectionEnabled(multipleSelection);

		if (defaultFile != null) {
			chooser.setSelectedFile(defaultFile);
		}

		// The first extension seeds the filter and the remaining ones are added. The description
		// lists them because the filter's extension-list flag defaults to true.
		MyFileFilter filter = new MyFileFilter(extensions[0], extensionDescription);
		for (int i = 1; i < extensions.length; i++) {
			filter.addExtension(extensions[i]);
		}

		chooser.setFileFilter(filter);

		int retVal = chooser.showOpenDialog(owner);

		if (retVal == JFileChooser.APPROVE_OPTION) {
			if (multipleSelection) {
				File[] res = chooser.getSelectedFiles();

				// An approved multi-selection with no files yields null, so callers only have to
				// check for null.
				if (res.length == 0) {
					return null;
				} else {
					return res;
				}
			} else {
				return new File[] { chooser.getSelectedFile() };
			}
		}

		return null;
	}

	private static File saveFileDialogRut(Window owner, String title, String saveButton, String extension,
			String extensionDescription, File defaultFile) {
		// The save chooser always starts in the working directory unless defaultFile points
		// elsewhere.
		JFileChooser chooser = new JFileChooser(".");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setApproveButtonText(saveButton);
		chooser.setDialogTitle(title);

		MyFileFilter filter = new MyFileFilter(extension, extensionDescription);
		chooser.setFileFilter(filter);

		if (defaultFile != null) {
			chooser.setSelectedFile(defaultFile);
		}

		// Repeats until the user cancels, picks a file that does not exist, or confirms the
		// overwrite; answering No to the overwrite prompt reopens the chooser.
		for (;;) {
			int retVal = chooser.showSaveDialog(owner);

			if (retVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				String fileName = file.getName();

				// The extension is appended unless the name ends with "." plus the extension
				// (case-insensitively) and has at least one character before it. With extension
				// txt, "notes" becomes "notes.txt" and "notes.TXT" is kept, but ".txt" becomes
				// ".txt.txt".
				if (fileName.length() <= extension.length() + 1
						|| !("." + extension)
								.equalsIgnoreCase(fileName.substring(fileName.length() - extension.length() - 1))) {
					// Add extension to the file
					file = new File(file.getParent(), fileName + "." + extension);
				}

				// Existence is checked on the final name, after the extension has been added.
				if (!file.exists()) {
					return file;
				} else if (GuiUtils.yesNoWarning(owner, getTextOverwrite(), getTextOverwriteTitle(), false)) {
					return file;
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * Non-focusable buttons leave keyboard handling to the dialog's key listener; the zero insets
	 * let captions fit the fixed 80x23 and 70x23 sizes.
	 */
	private static void prepareButton(JButton button) {
		button.setFocusable(false);
		button.setFont(FONT_BUTTONS);
		button.setMargin(INSETS);
	}

	/**
	 * A chooser filter that accepts directories and files whose extension is in _filters.
	 * Extensions are stored in lower case, so matching ignores case.
	 */
	private static class MyFileFilter extends FileFilter {

		private MyFileFilter() {
			_filters = new Hashtable<>();
		}

		private MyFileFilter(String extension) {
			this(extension, null);
		}

		private MyFileFilter(String[] filters) {
			this(filters, null);
		}

		private MyFileFilter(String extension, String description) {
			this();
			if (extension != null) {
				addExtension(extension);
			}
			if (description != null) {
				setDescription(description);
			}
		}

		private MyFileFilter(String[] filters, String description) {
			this();
			for (int i = 0; i < filters.length; i++) {
				addExtension(filters[i]);
			}
			if (description != null) {
				setDescription(description);
			}
		}

		@Override
		public boolean accept(File file) {
			if (file != null) {
				// Directories are always accepted so the user can browse through them.
				if (file.isDirectory()) {
					return true;
				}
				String extension = getExtension(file);
				// A file without a usable extension never matches.
				if ((extension != null) && (_filters.get(getExtension(file)) != null)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * The map is used as a set: each key is a lower-cased extension and its value is the
		 * filter itself. A null extension throws on toLowerCase. The cached description is cleared
		 * so it is rebuilt with the new extension.
		 */
		public void addExtension(String extension) {
			if (_filters == null) {
				_filters = new Hashtable<>(5);
			}
			_filters.put(extension.toLowerCase(), this);
			_fullDescription = null;
		}

		@Override
		public String getDescription() {
			// Built once and cached until an extension, the description or the list flag changes.
			// For description "Text files" and extension txt, the result is "Text files (.txt)";
			// with no description it is "(.txt)".
			if (_fullDescription == null) {
				if ((_description == null) || isExtensionListInDescription()) {
					_fullDescription = _description == null ? "(" : _description + " (";
					// build the description from the extension list
					Enumeration<String> extensions = _filters.keys();
					// With several extensions, their order follows the Hashtable's enumeration and
					// not the order in which they were added.
					if (extensions.hasMoreElements()) {
						_fullDescription += "." + extensions.nextElement();
						while (extensions.hasMoreElements()) {
							_fullDescription += ", ." + extensions.nextElement();
						}
					}
					_fullDescription += ")";
				} else {
					_fullDescription = _description;
				}
			}
			return _fullDescription;
		}

		public String getExtension(File file) {
			if (file != null) {
				String filename = file.getName();
				int i = filename.lastIndexOf('.');
				// Only text after the last dot counts. A dot at index 0 (".profile") or at the end
				// ("name.") gives null.
				if ((i > 0) && (i < filename.length() - 1)) {
					return filename.substring(i + 1).toLowerCase();
				}
			}
			return null;
		}

		public boolean isExtensionListInDescription() {
			return _useExtensionsInDescription;
		}

		public void setDescription(String description) {
			_description = description;
			_fullDescription = null;
		}

		public void setExtensionListInDescription(boolean use) {
			_useExtensionsInDescription = use;
			_fullDescription = null;
		}

		private String _description = null;

		/**
		 * Created by the constructors, so accept and getDescription can read it without a null
		 * check.
		 */
		private Hashtable<String, MyFileFilter> _filters = null;

		private String _fullDescription = null;

		/**
		 * Defaults to true, so a description always gets the extension list appended unless this
		 * is turned off.
		 */
		private boolean _useExtensionsInDescription = true;
	}

	/**
	 * Shared by all callers; every text getter switches on it, so it must not be null.
	 */
	private static Languages _language = Languages.ENGLISH;

	/**
	 * Matches the font that the static initializer sets for option pane messages.
	 */
	private final static Font FONT_BUTTONS = new Font("Dialog", Font.BOLD, 12);

	private final static Insets INSETS = new Insets(0, 0, 0, 0);

}
