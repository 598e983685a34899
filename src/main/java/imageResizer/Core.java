/*
 * Starts the application. It loads the configuration and, when required keys are missing, shows a
 * settings window and blocks until that window reports it has closed. It then validates the
 * values, opens the main window and asks the user to confirm before creating the Executor with the
 * assembled parameters. finish stops that executor, deletes a helper executable from the working
 * directory and exits the JVM.
 */
package imageResizer;

import imageResizer.gui.Executor;
import imageResizer.gui.FrmConfig;
import imageResizer.gui.FrmMain;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;

import utils.GuiUtils;

public class Core {
	
	public Core() {
		Parameters parameters = new Parameters();
		
		FrmMain frameMain = null;
		try {
			Configuration configuration = new Configuration("ImageResizer.config");
			if (!configuration.wasCompleted()) {
				Dimension dim = new Dimension(400, 250);
				FrmConfig frameConfig = new FrmConfig(this, configuration);
				frameConfig.setPreferredSize(dim);
				Point center = GuiUtils.centerWindow(dim);
				frameConfig.setBounds(center.x, center.y, dim.width, dim.height);
				frameConfig.pack();
				frameConfig.setVisible(true);

				// pockame dokud okno nebude zavrene
				_windowOpened = true;
				// Polls every 200 ms on this thread. _windowOpened is volatile, so a call to
				// clearWindowOpened from another thread is seen and ends the loop.
				while (_windowOpened) {
					Thread.sleep(200);
				}
				// a ulozime configuration soubor
				configuration.save();
			}
			
			// Out-of-range values, whether read from the file or entered in the settings window,
			// raise an exception that the catch below shows before exiting with -1.
			if (configuration._jpgQuality < 1 || configuration._jpgQuality > 100) {
				throw new ImageResizerException("Invalid quality value in configuration file");
			}
			if (configuration._size < 1) {
				throw new ImageResizerException("Invalid size value in configuration file");
			}
			
			parameters._desiredSize = configuration._size;
			parameters._jpgQuality = configuration._jpgQuality;
			parameters._keepMetadata = configuration._keepMetadata;
			
			frameMain = new FrmMain(this, parameters._desiredSize, parameters._jpgQuality, parameters._keepMetadata, configuration._doubleclickCommand);
			frameMain.setPreferredSize(new Dimension(470, 250));
			Point center = GuiUtils.centerWindow(new Dimension(470, 250));
			frameMain.setBounds(center.x, center.y, 470, 250);
			frameMain.pack();
	
			frameMain.setVisible(true);
			
			if (!GuiUtils.yesNoWarning(
					frameMain, 
					"This program will resize (and overwrite) all images." + System.getProperty("line.separator") + "Continue?", 
					"Warning", 
					false)) 
			{
				// This exits before _executor is assigned, which is why finish checks it for null.
				finish();
			} 
			
		} catch (Throwable ex) {
			// Any Throwable ends the process, so the assignment after the try block only runs when
			// every step inside it succeeded.
			ex.printStackTrace();
			GuiUtils.errorMessage(frameMain, ex);
			System.exit(-1);
		}
	
		_executor = new Executor(frameMain, parameters);
	}
	
	
	public void clearWindowOpened() {
		_windowOpened = false;
	}
	
	
	public void finish() {
		if (_executor != null) {
			_executor.finish();
		}
		
		new File(System.getProperty("user.dir") + File.separator + "nconvert.exe").delete();
		
		System.exit(0);
	}
	

	// ---------- STATIC ----------

	public static void main(String[] args) {
		new Core();
	}
	
	
	// ---------- PRIVATE -----------

	private volatile boolean _windowOpened = false;
	private final Executor _executor;
}
