/*
 * Builds a form for editing a shared Configuration object. The constructor lays out the components
 * first and then copies the current settings into them. When OK is pressed, the spinners commit
 * any typed text, all four values are written back into the same Configuration instance, and the
 * owner frame is disposed. If anything fails along the way, the error is printed and shown in a
 * dialog, and the frame stays open.
 */
package imageResizer.gui;

import imageResizer.Configuration;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import utils.GuiUtils;

/**
 * Panel with GUI for configuration settings.
 */
public class PnlConfig extends JPanel
{
	
	/** 
	 * Constructor.
	 */
	public PnlConfig(final Configuration configuration, final Frame owner)
	{
		// Only the reference is stored. The OK handler assigns into this same object, so the
		// caller reads the edited settings from the instance it passed in.
		_configuration		= configuration;
		_owner				= owner;
		
		// Must run before the setValue calls below, because the fields they use are null until
		// initComponents creates them.
		initComponents();

		_locked++;
		
		_edtSize.setValue(configuration._size);
		_edtQuality.setValue(configuration._jpgQuality);
		_chkKeepMetadata.setSelected(configuration._keepMetadata);
		_edtDoubleclickCommand.setText(configuration._doubleclickCommand);
		
		_locked--;
	}
	
	/** 
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents()
	{

		_edtSize = new JSpinner();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		_edtQuality = new JSpinner();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		_btnOK = new JButton();
		_chkKeepMetadata = new JCheckBox();
		jLabel5 = new JLabel();
		_edtDoubleclickCommand = new JTextField();

		setBackground(new Color(224, 214, 204));
		setLayout(new GridBagLayout());

		_edtSize.setFont(new Font("Arial", Font.BOLD, 14)); // NOI18N
		_edtSize.setForeground(Color.BLACK);
		// Initial value 1, minimum 1, no upper bound (null), step 1. The "#####" pattern has no
		// grouping separator, so 12000 shows as 12000 rather than 12,000.
		_edtSize.setModel(new SpinnerNumberModel(1, 1, null, 1));
		_edtSize.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		_edtSize.setEditor(new JSpinner.NumberEditor(_edtSize, "#####"));
		_edtSize.setMaximumSize(new Dimension(80, 26));
		_edtSize.setMinimumSize(new Dimension(80, 26));
		_edtSize.setPreferredSize(new Dimension(80, 26));
		// The grid has three columns: labels in column 0, inputs in column 1 and units in column
		// 2. Rows run size (0), quality (1), checkbox (2), command (3) and OK (4). Each component
		// gets a fresh GridBagConstraints so settings from one cell do not carry over to the next.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		add(_edtSize, gridBagConstraints);

		jLabel1.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel1.setText("Desired width (height):");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		add(jLabel1, gridBagConstraints);

		jLabel2.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
		jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel2.setText("JPG quality (1-100):");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(20, 5, 0, 5);
		add(jLabel2, gridBagConstraints);

		_edtQuality.setFont(new Font("Arial", Font.BOLD, 14)); // NOI18N
		_edtQuality.setForeground(Color.BLACK);
		// Initial value 10, minimum 10, maximum 100, step 1.
		_edtQuality.setModel(new SpinnerNumberModel(10, 10, 100, 1));
		_edtQuality.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		_edtQuality.setEditor(new JSpinner.NumberEditor(_edtQuality, "#####"));
		_edtQuality.setMaximumSize(new Dimension(80, 26));
		_edtQuality.setMinimumSize(new Dimension(80, 26));
		_edtQuality.setPreferredSize(new Dimension(80, 26));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(20, 0, 0, 0);
		add(_edtQuality, gridBagConstraints);

		jLabel3.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
		jLabel3.setText("pixels");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(jLabel3, gridBagConstraints);

		jLabel4.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
		jLabel4.setText("%");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(20, 5, 0, 0);
		add(jLabel4, gridBagConstraints);

		_btnOK.setFont(new Font("Arial", Font.BOLD, 12)); // NOI18N
		_btnOK.setText("OK");
		_btnOK.setMaximumSize(new Dimension(100, 25));
		_btnOK.setMinimumSize(new Dimension(100, 25));
		_btnOK.setPreferredSize(new Dimension(100, 25));
		// The anonymous listener only forwards to the private handler, which does all the work.
		_btnOK.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent evt)
				{
					_btnOKActionPerformed(evt);
				}
			});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		// Spanning all three columns centres the button under the whole form.
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.insets = new Insets(20, 0, 0, 0);
		add(_btnOK, gridBagConstraints);

		_chkKeepMetadata.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
		_chkKeepMetadata.setText("Keep metadata (EXIF, ...)");
		_chkKeepMetadata.setHorizontalAlignment(SwingConstants.TRAILING);
		// Leading text with trailing alignment puts the caption on the left and the box on the
		// right, like the label-then-input rows above it.
		_chkKeepMetadata.setHorizontalTextPosition(SwingConstants.LEADING);
		_chkKeepMetadata.setOpaque(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(20, 5, 0, 0);
		add(_chkKeepMetadata, gridBagConstraints);

		jLabel5.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
		jLabel5.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel5.setText("Double-click command:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(20, 5, 0, 5);
		add(jLabel5, gridBagConstraints);

		_edtDoubleclickCommand.setFont(new Font("Dialog", Font.PLAIN, 10)); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		// This is the only component with a nonzero weightx. When the panel is wider than its
		// preferred size, all the extra horizontal space goes to this column pair, so the command
		// field stretches.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(20, 0, 0, 3);
		add(_edtDoubleclickCommand, gridBagConstraints);
	  }// </editor-fold>//GEN-END:initComponents

	private void _btnOKActionPerformed(final ActionEvent evt)// GEN-FIRST:event__btnOKActionPerformed
	{
		try
		{
			// commitEdit parses the editor's text into the model. Without it, getValue would
			// return the last committed value, and a number typed without pressing Enter would be
			// lost. Invalid text throws here, before any assignment below, so the Configuration
			// stays unchanged.
			_edtSize.commitEdit();
			_edtQuality.commitEdit();
			_configuration._size			= (Integer)_edtSize.getValue();
			_configuration._jpgQuality		= (Integer)_edtQuality.getValue();
			_configuration._keepMetadata	= _chkKeepMetadata.isSelected();
			_configuration._doubleclickCommand	= _edtDoubleclickCommand.getText();
			// The window is closed only after all four fields have been written, so an exception
			// on an earlier line leaves it open.
			_owner.dispose();
		}
	    catch (final Throwable ex)
		{
	    	// Every Throwable is handled the same way: the stack trace goes to stderr and a dialog
	    	// is parented on the owner frame. Because dispose was skipped, the user can correct
	    	// the input and press OK again.
	    	ex.printStackTrace();
	    	GuiUtils.errorMessage(_owner, ex);
		}
	}// GEN-LAST:event__btnOKActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JSpinner _edtSize;
    private javax.swing.JSpinner _edtQuality;
    private javax.swing.JButton _btnOK;
    private javax.swing.JCheckBox _chkKeepMetadata;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JTextField _edtDoubleclickCommand;
    // End of variables declaration//GEN-END:variables
	private int _locked								= 0;
	
	/**
	 * Shared with the caller, who reads the results from it after the frame closes.
	 */
	private final Configuration _configuration;
	/**
	 * Serves both as the parent of the error dialog and as the window that OK closes.
	 */
	private final Frame _owner;
}
