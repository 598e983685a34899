/*
 * Reads text line by line from a file or stream and counts the lines read. Leading spaces are
 * always stripped. When enabled, it also cuts each line at the first ';', turns tabs into spaces
 * and drops trailing spaces. isEof peeks one character ahead, so callers can test it before each
 * readLine.
 */
package utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextFileInput
{
	public TextFileInput(final InputStream inputStream, final boolean removeRemarksAndTabAndRtrim) throws IOException
	{
		_fileName = null;
		_removeRemarksAndTabAndRtrim = removeRemarksAndTabAndRtrim;
		// The stream is decoded with the platform default charset; FileReader in the other
		// constructor does the same.
		_in = new BufferedReader(new InputStreamReader(inputStream));
		_lastRow = 0;
	}

	public TextFileInput(final String fileName, final boolean removeRemarksAndTabAndRtrim) throws IOException
	{
		_fileName = fileName;
		_removeRemarksAndTabAndRtrim = removeRemarksAndTabAndRtrim;
		_in = new BufferedReader(new FileReader(fileName));
		_lastRow = 0;
	}

	public TextFileInput(final String fileName) throws IOException
	{
		this(fileName, false);
	}

	public TextFileInput(final InputStream inputStream) throws IOException
	{
		this(inputStream, false);
	}

	public boolean isEof() throws IOException
	{
		// Peeks at the next character, waiting for it when none has arrived yet, since ready()
		// is false as well for a stream whose next data is still on its way.
		_in.mark(1);
		final boolean eof = _in.read() == -1;
		_in.reset();
		return eof;
	}

	public String readLine() throws IOException
	{
		// The counter goes up before the read, so a call that hits end of input still adds one.
		_lastRow++;
		// At end of input this returns null only when processing is off; with processing on, end
		// of input gives an empty string, so callers must rely on isEof.
		return ltrim(readLine(_in));
	}

	public void close() throws IOException
	{
		_in.close();
	}

	public int getLastRow()
	{
		return _lastRow;
	}

	public String getFileName()
	{
		return _fileName;
	}

	/**
	 * Removes only leading space characters. Tabs stay unless processing is on, in which case they
	 * were already turned into spaces.
	 */
	private String ltrim(final String line)
	{
		if (line == null)
		{
			return null;
		}

		int i = line.length();

		for (int j = 0; j < line.length(); j++)
		{
			if (line.charAt(j) != ' ')
			{
				i = j;
				break;
			}
		}

		return line.substring(i);
	}

	private String readLine(final BufferedReader reader) throws IOException
	{
		String s = reader.readLine();
		if (_removeRemarksAndTabAndRtrim)
		{
			if (s != null && s.contains(";"))
			{
				// Everything from the first ';' onward is dropped, so a line holding only a remark
				// becomes empty.
				s = s.substring(0, s.indexOf(";"));
			}
			return removeTabAndRtrim(s);
		}
		else
		{
			return s;
		}
	}

	private String removeTabAndRtrim(final String aSource)
	{
		// Null, meaning end of input, and empty lines both become an empty string.
		if (aSource == null || aSource.equals(""))
		{
			return("");
		}

		// Tabs are replaced in the bytes of the platform default charset, and the bytes are then
		// decoded back into a string.
		final byte[] b = aSource.getBytes();

		for (int i = 0; i < b.length; i++)
		{
			if (b[i] == '\t')
			{
				b[i] = ' ';
			}
		}

		final String source = new String(b);

		int idx;

		// Scans back over trailing spaces. idx ends at -1 for an all-space line, which gives an
		// empty string.
		for (idx = source.length() - 1; idx >= 0; idx--)
		{
			if (source.charAt(idx) != ' ')
			{
				break;
			}
		}

		return(source.substring(0, idx + 1));
	}

	private final BufferedReader _in;
	private int _lastRow;
	private final String _fileName;
	private final boolean _removeRemarksAndTabAndRtrim;
}
