/*
 * Configuration window that hosts a PnlConfig; the close button does nothing, so the window only
 * goes away through dispose, which also tells the core that the window is no longer open.
 */
package imageResizer.gui;

import imageResizer.Configuration;
import imageResizer.Core;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class FrmConfig extends JFrame
{
  public FrmConfig(Core                core,
                   Configuration       configuration)
  {
    super();

    _core = core;

    initComponents();
    
    PnlConfig panel      = new PnlConfig(configuration,this);
    getContentPane().add(panel,BorderLayout.CENTER);
  }

  @Override
  public void dispose()
  {
    super.dispose();
    // Runs after the window is released, whoever calls dispose.
    _core.clearWindowOpened();
  }

  private void initComponents()
  {
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Configuration");
    pack();
  }

  private final Core       _core;
}
