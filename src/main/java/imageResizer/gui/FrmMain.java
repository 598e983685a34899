/*
 * Main window that shows the worker's image entries in a sortable table, the size, quality and
 * metadata settings, and a large count of entries still waiting. displayTable is the single entry
 * point for new data; it hops onto the event thread and pushes the rows into MyTableModel. Closing
 * the window only calls the core's finish. A double-click on a row runs the configured command
 * with that row's file name on its own thread and echoes the command's output to standard output.
 */
package imageResizer.gui;

import imageResizer.Core;
import imageResizer.ImageInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import utils.GuiUtils;

public class FrmMain extends JFrame
{
  /**
   * Creates new form FrmMain
   */
  public FrmMain(Core     core,
                 int      desiredSize,
                 int      jpgQuality,
                 boolean  keepMetadata,
                 String   doubleclickCommand)
  {
    super();
    _core               = core;
    _doubleclickCommand = doubleclickCommand;
    initComponents();
    setIconImage(new ImageIcon(this.getClass().getResource("/imageResizer/gui/icon32.png")).getImage());
    // The settings are shown once here and never updated, so a later change of them is not
    // reflected in these labels.
    _lblSize.setText("" + desiredSize);
    _lblQuality.setText(""+jpgQuality+"%");
    _lblMetadata.setText(keepMetadata?"keep":"remove");

    // The column order must match MyTableModel.getValueAt: 0 is the file name, 1 the state, 2 the
    // orientation.
    _tableModel = new MyTableModel(new String[]{"Image file","State","Orientation"});
    _edtTable.setModel(_tableModel);
    // getRowSorter is only non-null because initComponents enabled the auto row sorter; this
    // starts the table sorted by file name.
    _edtTable.getRowSorter().toggleSortOrder(0);
    jScrollPane1.setViewportView(_edtTable);
    // With single selection, getSelectedRow in the double-click handler gives the one clicked row.
    _edtTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
  }

  public void displayTable(final java.util.List<ImageInfo> infos)
  {
    // The worker calls this. Swing is changed on the event thread only, while the worker waits, so
    // the list stays as it is.
    if(! SwingUtilities.isEventDispatchThread())
    {
      try
      {
        // Runs this same method again on the event thread and blocks the worker until it is done.
        SwingUtilities.invokeAndWait(() -> displayTable(infos));
      }
      catch(InterruptedException ex)
      {
        // Restores the interrupt flag so the worker's loop still sees that it was asked to stop.
        Thread.currentThread().interrupt();
      }
      catch(InvocationTargetException ex)
      {
        // Unwraps the error thrown on the event thread and throws it in the worker, whose catch
        // reports it.
        throw new RuntimeException(ex.getCause());
      }
      return;
    }
    int count = infos.size();
    _lblTotal.setText(""+count);
    OneRowData[] rows = new OneRowData[count];
    int          notOK = 0;
    for(int i = 0 ; i < count ; i++)
    {
      ImageInfo info = infos.get(i);
      rows[i] = new OneRowData(info.getFileName(),info.getStateString(),info.getOrientationString());
      // Counts only entries that are neither OK, too small nor in error: with 5 entries of which 2
      // are OK, 1 too small and 1 in error, notOK is 1 and the title ends in 1.
      if((! info.isOK()) && (! info.isTooSmall()) && (! info.isError()))
      {
        notOK++;
      }
    }
    // setData returns true only when the row count changed; the selection is then cleared because
    // its row index may point at a different image.
    boolean changedRowCount = _tableModel.setData(rows);
    if(changedRowCount)
    {
      _edtTable.clearSelection();
    }
    if(notOK == 0)
    {
      jLabel1.setForeground(COLOR_OK);
      jLabel2.setForeground(COLOR_OK);
      this.setTitle("Image Resizer - OK");
    }
    else
    {
      jLabel1.setForeground(COLOR_NOT_OK);
      jLabel2.setForeground(COLOR_NOT_OK);
      this.setTitle("Image Resizer - "+notOK);
    }
    jLabel2.setText(""+notOK);
  }
  
  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents()
  {

    jPanel1 = new JPanel();
    jScrollPane1 = new JScrollPane();
    _edtTable = new JTable();
    jPanel2 = new JPanel();
    jPanel3 = new JPanel();
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    jPanel4 = new JPanel();
    jLabel3 = new JLabel();
    _lblSize = new JLabel();
    jLabel5 = new JLabel();
    _lblQuality = new JLabel();
    _lblTotal = new JLabel();
    jLabel6 = new JLabel();
    jLabel7 = new JLabel();
    _lblMetadata = new JLabel();

    // The close button does not dispose the window; formWindowClosing hands shutdown to the core
    // instead.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Image Resizer");
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent evt)
      {
        formWindowClosing(evt);
      }
    });

    jPanel1.setLayout(new BorderLayout());

    // The auto row sorter is needed by the constructor's toggleSortOrder and by
    // convertRowIndexToModel on double-click.
    _edtTable.setAutoCreateRowSorter(true);
    _edtTable.setBackground(new Color(255, 255, 204));
    _edtTable.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
    _edtTable.setForeground(new Color(0, 0, 102));
    _edtTable.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent evt)
      {
        _edtTableMouseClicked(evt);
      }
    });
    jScrollPane1.setViewportView(_edtTable);

    jPanel1.add(jScrollPane1, BorderLayout.CENTER);

    jPanel2.setBackground(new Color(240, 220, 180));
    jPanel2.setLayout(new GridBagLayout());

    jPanel3.setOpaque(false);
    jPanel3.setLayout(new GridBagLayout());

    jLabel1.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
    jLabel1.setText("Images not OK:");
    jLabel1.setEnabled(false);
    // jPanel3 holds the not-OK caption and the large count beside it, at cells 0 and 1 of its own
    // grid.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    gridBagConstraints.insets = new Insets(5, 0, 9, 10);
    jPanel3.add(jLabel1, gridBagConstraints);

    jLabel2.setFont(new Font("Arial", Font.BOLD, 48)); // NOI18N
    jLabel2.setForeground(new Color(0, 0, 102));
    jLabel2.setText(" ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    jPanel3.add(jLabel2, gridBagConstraints);

    // jPanel3 goes into row 1 of the header, below the settings row that jPanel4 takes at row 0.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanel2.add(jPanel3, gridBagConstraints);

    jPanel4.setOpaque(false);
    jPanel4.setLayout(new GridBagLayout());

    jLabel3.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
    jLabel3.setText("Size:");
    jLabel3.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 2);
    jPanel4.add(jLabel3, gridBagConstraints);

    _lblSize.setFont(new Font("Arial", Font.BOLD, 12)); // NOI18N
    _lblSize.setForeground(new Color(0, 153, 0));
    _lblSize.setText("?");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    jPanel4.add(_lblSize, gridBagConstraints);

    jLabel5.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
    jLabel5.setText("Quality:");
    jLabel5.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 2);
    jPanel4.add(jLabel5, gridBagConstraints);

    _lblQuality.setFont(new Font("Arial", Font.BOLD, 12)); // NOI18N
    _lblQuality.setForeground(new Color(0, 153, 0));
    _lblQuality.setText("?");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    jPanel4.add(_lblQuality, gridBagConstraints);

    _lblTotal.setFont(new Font("Arial", Font.BOLD, 12)); // NOI18N
    _lblTotal.setText(" ");
    _lblTotal.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    // The settings row runs Size, Quality and Metadata with their values in cells 0 to 5, then the
    // total caption at 6 and the total at 7.
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    jPanel4.add(_lblTotal, gridBagConstraints);

    jLabel6.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
    jLabel6.setText("Total images:");
    jLabel6.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 2);
    jPanel4.add(jLabel6, gridBagConstraints);

    jLabel7.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N
    jLabel7.setText("Metadata:");
    jLabel7.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 2);
    jPanel4.add(jLabel7, gridBagConstraints);

    _lblMetadata.setFont(new Font("Arial", Font.BOLD, 12)); // NOI18N
    _lblMetadata.setForeground(new Color(0, 153, 0));
    _lblMetadata.setText("?");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    jPanel4.add(_lblMetadata, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    jPanel2.add(jPanel4, gridBagConstraints);

    // The header sits above the table, which fills the rest of the window.
    jPanel1.add(jPanel2, BorderLayout.NORTH);

    getContentPane().add(jPanel1, BorderLayout.CENTER);

    pack();
  }

    private void formWindowClosing(WindowEvent evt) {
      _core.finish();
    }

    private void _edtTableMouseClicked(MouseEvent evt)
    {
      // Only double-clicks run the command; single clicks just select.
      if(evt.getClickCount() > 1)
      {
        int row = _edtTable.getSelectedRow();
        if(row >= 0)
        {
          // The view may be sorted, so the view row is mapped to the model row before its file
          // name is read.
          int   index       = _edtTable.getRowSorter().convertRowIndexToModel(row);
          final String[] commandLine = buildCommandLine(String.valueOf(_tableModel.getValueAt(index,0)));
          final FrmMain    window    = this;
          // The command runs on its own thread because reading its output blocks until the process
          // closes it, which would freeze the event thread.
          Thread           thread    = new Thread()
          {
            @Override
            public void run()
            {
              try
              {
                // The error stream is merged into standard output, so a full error pipe cannot
                // block the started process.
                Process              p  = new ProcessBuilder(commandLine).redirectErrorStream(true).start();
                // echo the output of the started process
                BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String   s;
                // Ends when the process closes its output, usually when it exits.
                while ((s = input.readLine()) != null) {
                  System.out.println(s);
                }
                input.close();
              }catch(Throwable ex)
              {
                ex.printStackTrace();
                // A command that cannot be started or read is shown as an error dialog over this
                // window.
                GuiUtils.errorMessage(window,ex);
              }
            }
          };
          thread.start();
        }
      }
    }

    /**
     * Splits the configured command at whitespace with StringTokenizer's default delimiters and
     * appends the file name as one argument, so spaces in the name are kept: "viewer -full" with
     * "a b.jpg" gives viewer, -full, a b.jpg.
     */
    private String[] buildCommandLine(String fileName)
    {
      List<String>    args      = new ArrayList<String>();
      StringTokenizer tokenizer = new StringTokenizer(_doubleclickCommand);
      while(tokenizer.hasMoreTokens())
      {
        args.add(tokenizer.nextToken());
      }
      args.add(fileName);
      return args.toArray(new String[args.size()]);
    }

  private JTable        _edtTable;
  private JLabel        _lblQuality;
  private JLabel        _lblMetadata;
  private JLabel        _lblSize;
  private JLabel        _lblTotal;
  private JLabel        jLabel1;
  private JLabel        jLabel2;
  private JLabel        jLabel3;
  private JLabel        jLabel5;
  private JLabel        jLabel6;
  private JLabel        jLabel7;
  private JPanel        jPanel1;
  private JPanel        jPanel2;
  private JPanel        jPanel3;
  private JPanel        jPanel4;
  private JScrollPane   jScrollPane1;
  /**
   * Colours of the not-OK caption and count: dark blue when nothing waits, red otherwise.
   */
  private static final Color COLOR_OK     = new Color(  0,0,100);
  private static final Color COLOR_NOT_OK = new Color(200,0,  0);

  
  private final Core _core;
  /**
   * Set once in the constructor; displayTable depends on it being there.
   */
  private MyTableModel _tableModel = null;
  private final String _doubleclickCommand;
}
