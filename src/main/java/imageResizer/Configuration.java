/*
 * Holds the resizer's settings. The constructor reads key=value lines from the given file into
 * public fields, and any key that is absent keeps its default. save writes all four keys back to
 * the same file. wasCompleted is true only when the file existed and held Size, JpgQuality and
 * KeepMetadata, so a caller can prompt for values and then call save.
 */
package imageResizer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import utils.TextFileInput;

public class Configuration {

	public Configuration(String configFileName) throws IOException {
		_configFileName = configFileName;
		if (new File(_configFileName).exists()) {
			Properties properties = loadProperties(_configFileName);
			String value;
			
			value = properties.getProperty("Size");
			// Set true first so that any later required key that is absent can clear it; a
			// non-numeric value throws NumberFormatException out of the constructor.
			_wasCompleted = true;
			if (value != null) {
				_size = Integer.parseInt(value);
			} else {
				_wasCompleted = false;
			}
			
			value = properties.getProperty("JpgQuality");
			if (value != null) {
				_jpgQuality = Integer.parseInt(value);
			} else {
				_wasCompleted = false;
			}
			
			value = properties.getProperty("KeepMetadata");
			if (value != null) {
				// Any integer other than 0 means true, which matches save writing 1 or 0.
				_keepMetadata = (Integer.parseInt(value) != 0);
			} else {
				_wasCompleted = false;
			}
			
			value = properties.getProperty("DoubleclickCommand");
			if (value != null) {
				_doubleclickCommand = value;
				// chybejici property nenastavuje _wasCompleted = false
			}
			
		} else {
			_wasCompleted = false;
		}
	}

	
	public boolean wasCompleted() {
		return _wasCompleted;
	}
	
	
	public void save() throws IOException {
		// FileWriter truncates the file, so each save rewrites it whole with all four keys in a
		// fixed order.
		BufferedWriter out = new BufferedWriter(new FileWriter(_configFileName));
		writeParam(out, "Size", "" + _size);
		writeParam(out, "JpgQuality", "" + _jpgQuality);
		writeParam(out, "KeepMetadata", _keepMetadata ? "1" : "0");
		writeParam(out, "DoubleclickCommand", _doubleclickCommand);
		out.close();
	}
	
	
	private Properties loadProperties(String fileName) throws IOException {
		TextFileInput in = new TextFileInput(fileName);
		
		Properties properties = new Properties();
		
		// Lines without '=' are skipped, and for a repeated key the last line wins. Only the key
		// is trimmed, so "Size = 800" stores the value " 800", which Integer.parseInt then
		// rejects.
		while (!in.isEof()) {
			String line = in.readLine();
			int separatorIndex = line.indexOf('=');
			if (separatorIndex != -1) {
				properties.setProperty(trim(line.substring(0, separatorIndex)), line.substring(separatorIndex + 1));
			}
		}
		in.close();
		
		return properties;
	}
	
	
	private void writeParam(BufferedWriter out, String name, String value) throws IOException {
		out.write(name + "=" + value);
		out.newLine();
	}	
	
	
	private String trim(String source) {
		int end;
		// Strips only space characters, trailing ones first: "  Size  " becomes "  Size" (end 6),
		// then beg stops at 2, giving "Size"; an all-space string becomes empty.
		for (end=source.length(); end>0 && source.charAt(end-1)==' '; end--);
		String trimmed = source.substring(0, end);
		
		int beg;
		// The bound length-1 always keeps the last character, which after the first loop is never
		// a space.
		for (beg=0; beg<trimmed.length() - 1 && trimmed.charAt(beg)==' '; beg++);
		return trimmed.substring(beg);
	}
	
	
	public int _size = 640;
	public int _jpgQuality = 97;
	public boolean _keepMetadata = true;
	public String _doubleclickCommand = "\"C:\\Program Files\\GIMP-2.6.6\\bin\\gimp-2.6.exe\""; 
	
	private final String _configFileName;
	private boolean _wasCompleted = false;
}
