/*
 * Shows PnlConfig in a frame for a Configuration whose file does not exist. It checks that OK
 * copies the edited size, quality, metadata flag and command into the Configuration and closes the
 * frame. It also checks that text the size spinner rejects shows an error and changes nothing.
 * showPanel finds the size spinner and the OK button anew before each test.
 */
package imageResizer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static utils.TestSupport.await;
import static utils.TestSupport.find;
import static utils.TestSupport.message;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import imageResizer.Configuration;
import utils.TestSupport;

public class PnlConfigTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Before
	public void showPanel() throws Exception
	{
		_configuration = new Configuration(new File(_tmp.getRoot(), "ImageResizer.config").getPath());
		_owner = new JFrame();
		_owner.add(new PnlConfig(_configuration, _owner));
		_owner.pack();
		_owner.setVisible(true);
		// The size spinner is told apart by its minimum of 1, and the quality spinner by its
		// minimum of 10.
		_size = spinner(1);
		_ok = find(_owner, JButton.class, b -> "OK".equals(b.getText()));
	}

	@Test
	public void okCopiesValuesAndClosesWindow() throws Exception
	{
		// All edits and the click run on the event thread and are finished when invokeAndWait
		// returns.
		SwingUtilities.invokeAndWait(() ->
		{
			_size.setValue(800);
			spinner(10).setValue(50);
			find(_owner, JCheckBox.class, c -> true).setSelected(false);
			// The exact-class check skips the spinners' own text fields, which are subclasses of
			// JTextField.
			find(_owner, JTextField.class, t -> t.getClass() == JTextField.class).setText("viewer -x");
			_ok.doClick();
		});

		assertEquals(800, _configuration._size);
		assertEquals(50, _configuration._jpgQuality);
		assertFalse(_configuration._keepMetadata);
		assertEquals("viewer -x", _configuration._doubleclickCommand);
		assertFalse(_owner.isDisplayable());
	}

	@Test
	public void rejectedTextShowsErrorAndWindowStays() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> ((JSpinner.DefaultEditor)_size.getEditor()).getTextField().setText("abc"));
		// TestSupport.click is used instead of invokeAndWait because the click opens a modal error
		// dialog, which this thread then finds and dismisses.
		TestSupport.click(_ok);

		JButton error = await(JButton.class, b -> message(b) != null);
		TestSupport.click(error);

		assertNotNull(message(error));
		assertTrue(_owner.isDisplayable());
		// 640 is the size the Configuration held before the rejected edit.
		assertEquals(640, _configuration._size);
		_owner.dispose();
	}

	private JSpinner spinner(final int minimum)
	{
		return find(_owner, JSpinner.class, s -> ((SpinnerNumberModel)s.getModel()).getMinimum().equals(minimum));
	}

	private Configuration _configuration;
	private JFrame _owner;
	private JSpinner _size;
	private JButton _ok;
}
