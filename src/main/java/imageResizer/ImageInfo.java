package imageResizer;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ImageInfo implements Comparable<ImageInfo> {

	private static final int STATE_UNKNOWN         = 0; // test is required
	private static final int STATE_MODIFIED        = 1; // file has been modified since the last check => waiting for possible completion of writing
	private static final int STATE_FOR_REMOVING    = 2; // non exist anymore, or is not a image
	private static final int STATE_TOO_SMALL       = 3; // smaller than desired size
	private static final int STATE_WAITING         = 4; // new edition, waiting for possible completed writing
	private static final int STATE_TO_RESIZE       = 5; // ready to resize
	private static final int STATE_RESIZING        = 6; // is resizing now
	private static final int STATE_AFTER_RESIZING  = 7; // is after resizing, waiting for possible completed writing
	private static final int STATE_OK              = 8; // OK
	private static final int STATE_ERROR           = 9; // ERROR

	public static final int ORIENTATION_NOT_GET = 0;
	public static final int ORIENTATION_NOT_SET = 1;
	public static final int ORIENTATION_OK      = 2; // OK

	public static final int ORIENTATION_RIGHT   = 3;
	public static final int ORIENTATION_LEFT    = 4;

	public static final int ORIENTATION_OTHER    = 5; // need to rotate



	public ImageInfo( String fileName, int desiredSize )
		{
		_fileName = fileName;

		_desiredSize = desiredSize;
		}



	/**
	 * Example: The file was added to the table in state UNKNOWN.
	 * On the first check the state changes to WAITING.
	 * After 2 seconds of waiting for possible save of the file,
	 * the state changes to TO_RESIZE and the image resizing is executed;
	 * The file was checked for its properties, resized, checked again,
	 * possibly waited again for possible saving, etc.
	 * If the file does not exist anymore, then it becomes INVALID, which means it is deleted from the table.
	 */
	public void check() throws ImageResizerException
		{
		if( _state == STATE_FOR_REMOVING )
			return;

		File f = new File( _fileName );
		if( f.exists() == false || f.isFile() == false || f.canRead() == false || f.canWrite() == false )
			{
			// File has been deleted or is not a image,
			// or may be deleted/replaced by a inhibited subdirectory.
			_state = STATE_FOR_REMOVING;
			return;
			}

		if( _state == STATE_UNKNOWN )
			{
			_fileSize = f.length();
			_fileDate = f.lastModified();

			_fileParametersGetTime = System.currentTimeMillis();

			_state = STATE_WAITING; // waiting for complete save

			return;
			}
		else if( _state == STATE_MODIFIED )
			{
			if( System.currentTimeMillis() - _fileParametersGetTime < 2000 )
				{
				// Wait for any complete save
				return;
				}

			_fileSize = f.length();
			_fileDate = f.lastModified();

			_fileParametersGetTime = System.currentTimeMillis();

			_state = STATE_WAITING; // waiting for complete save

			return;
			}
		else
			{
			boolean canObtainFullInfo = false;

			if( _state == STATE_AFTER_RESIZING )
				{
				_fileSize = f.length();
				_fileDate = f.lastModified();
				_fileParametersGetTime = System.currentTimeMillis();

				canObtainFullInfo = true;
				}

			if( _fileSize != f.length() || _fileDate != f.lastModified() )
				{
				// There has been a change in the file, perhaps for a completed save.
				_state = STATE_MODIFIED;

				return;
				}

			if( _state == STATE_WAITING )
				{
				if( System.currentTimeMillis() - _fileParametersGetTime < 2000 )
					{
					// Wait for any complete save
					return;
					}
				else
					{
					// Waiting seem completed
					canObtainFullInfo = true;
					}
				}

			if( canObtainFullInfo )
				{
				try
					{
					// File size is probably not changed - obtain file dimensions
					obtainImageDimension( f );

					int size;
					if( _imageDimension.width > _imageDimension.height )
						{
						// Landscape
						size = _imageDimension.width;
						_portrait = false;
						}
					else
						{
						// Portrait
						size = _imageDimension.height;
						_portrait = true;
						}

					if( size == _desiredSize )
						_state = STATE_OK;
					else if( size < _desiredSize )
						_state = STATE_TOO_SMALL;
					else
						_state = STATE_TO_RESIZE;
					}
				catch( ImageResizerException ex )
					{
					_state = STATE_ERROR;
					_errorCause = ex;

					ImageResizerException e = new ImageResizerException( _fileName + ": " + ex.getMessage() );
					e.setStackTrace( ex.getStackTrace() );
					throw e;
					}
				catch( IOException ex )
					{
					// File invalid
					_state = STATE_FOR_REMOVING;
					}
				}
			}
		}



	public boolean isForRemoving()
		{
		return _state == STATE_FOR_REMOVING;
		}



	public boolean isToResize()
		{
		return _state == STATE_TO_RESIZE;
		}



	public boolean isOK()
		{
		return _state == STATE_OK;
		}



	public boolean isTooSmall()
		{
		return _state == STATE_TOO_SMALL;
		}



	public boolean isError()
		{
		return _state == STATE_ERROR;
		}



	public void setStateResizing()
		{
		_state = STATE_RESIZING;
		}



	public void setStateInvalid()
		{
		_state = STATE_FOR_REMOVING;
		}



	public void setStateAfterResizing()
		{
		_state = STATE_AFTER_RESIZING;
		}



	public String getFileName()
		{ return _fileName; }



	public boolean isPortrait()
		{ return _portrait; }



	public int getOrientation()
		{
		return _orientation;
		}



	public int getState()
		{
		return _state;
		}



	public String getStateString()
		{
		switch( _state )
			{
			case STATE_UNKNOWN:
				return "Unknown";

			case STATE_FOR_REMOVING:
				return "Invalid";

			case STATE_TOO_SMALL:
				return "Too small";

			case STATE_TO_RESIZE:
				return "Ready to resize";

			case STATE_RESIZING:
				return "Resizing...";

			case STATE_MODIFIED:
				return "... (modified)";

			case STATE_WAITING:
			case STATE_AFTER_RESIZING:
				return "...";

			case STATE_OK:
				return "OK";

			case STATE_ERROR:
				return "Error: " + _errorCause.getMessage();
			}

		return "?";
		}



	public String getOrientationString()
		{
		switch( _orientation )
			{
			case ORIENTATION_OK:
				return "";

			case ORIENTATION_RIGHT:
				return "Right";

			case ORIENTATION_LEFT:
				return "Left";

			case ORIENTATION_OTHER:
				return "Other";

			case ORIENTATION_NOT_SET:
				return "";

			case ORIENTATION_NOT_GET:
				return "...";
			}

		return "?";
		}



	@Override
	public int compareTo( ImageInfo imageInfo )
		{ return _fileName.compareToIgnoreCase( imageInfo._fileName ); }



	// -----------------------------------------------------------------------------------------------------------------
	// Private methods
	// -----------------------------------------------------------------------------------------------------------------



	/**
	 * Walks the JPEG markers to read the image orientation (from APP1/EXIF) and the image dimension (from SOF).
	 */
	private void obtainImageDimension( File jpgFile ) throws IOException, ImageResizerException
		{
		_orientation = ORIENTATION_NOT_SET;
		_imageDimension = null;

		RandomAccessFile raf = new RandomAccessFile( jpgFile, "r" ); // open file for reading
		// The file is closed on every way out, an exception too
		try
			{
			long adr = 0; // from beginning of file
			while( true )
				{
				int mark = readWordUnsigned( raf, adr ); adr +=2;

				if( mark == 0xffd8 || mark == 0xffd9 )
					{ /* Start of Image, End of Image - ignore - don't skip any data */ }
				else if( ( mark & 0xfff0 ) == 0xffe0 )
					{
					// UNI - Jpeg Application Segment APPn - value body is ignored
					// Except APP1, from which the image orientation is read
					int size = readWordUnsigned( raf, adr );

					if( mark == 0xffe1 )
						{
						// APP1 detected, may be image orientation
						raf.seek( adr + 2 );
						byte[] buf = new byte[ size - 2 ];
						raf.read( buf );

						OrientationExifReader exifReader = new OrientationExifReader( buf );

						int orientation = exifReader.getOrientationValue();

						if( orientation == -1 )
							{
							// Orientation is not set
							}
						else
							{
							// Orientation value is set
							switch( orientation )
								{
								case 1:
									// OK, L-R, T-B
									_orientation = ORIENTATION_OK;
									break;

								case 6:
									// L-R, Top->BottomLeft, rotation to CounterClockwise
									_orientation = ORIENTATION_LEFT;
									break;

								case 8:
									// L-R, Top->BottomRight, rotation to Clockwise
									_orientation = ORIENTATION_RIGHT;
									break;

								case 2:
								case 3:
								case 4:
								case 5:
								case 7:
									_orientation = ORIENTATION_OTHER;
									break;
								}
							}
						} // if( mark == 0xffe1 )

					adr += size;
					}
				else if( mark == 0xffdb )
					{ // DQT - Define Quantization Table - length of [...] is ignored
					int size = readWordUnsigned( raf, adr );
					adr += size;
					}
				else if( mark == 0xffc0 || mark == 0xffc2 )
					{ // Start Of Frame N
					int size = readWordUnsigned( raf, adr );
					int h = readWordUnsigned( raf, adr + 3 );
					int w = readWordUnsigned( raf, adr + 5 );
					adr += size;

					_imageDimension = new Dimension( w, h );

					return;
					}
				else if( mark == 0xffc4 )
					{ // DHT - Define Huffman Table - length of [...] is ignored
					int size = readWordUnsigned( raf, adr );
					adr += size;
					}
				else if( mark == 0xfffe )
					{ // UNI - COMMENT - length of [...] is ignored
					int size = readWordUnsigned( raf, adr );
					adr += size;
					}
				else if( mark == 0xffda ) // SOS
					{
					// Start Of Scan - data follow (for variable length field detecting)
					throw new ImageResizerException( "Cannot obtain image size from file '" + jpgFile.getPath() + "'" );
					}
				else if( mark == 0xffdd ) // DRI Define Restart Interval
					{ // UNI - DRI - length of [...] is ignored
					int size = readWordUnsigned( raf, adr );
					adr += size;
					}
				else
					{
					throw new ImageResizerException( "Unknown jpg mark 0x" + Integer.toHexString( mark ) );
					}
				}
			}
		finally
			{
			raf.close();
			}
		}



	/**
	 * bytes[adr] .. bytes[adr + 1]
	 */
	private int readWordUnsigned( RandomAccessFile file, long adr ) throws IOException
		{
		file.seek( adr );
		// Fails at the end of file, so that no stale bytes are taken for a mark or length
		file.readFully( _wordBuf );

		int L = _wordBuf[ 1 ] & 0xFF;

		int H = _wordBuf[ 0 ] & 0xFF;
		H <<= 8;

		return H | L;
		}



	// -----------------------------------------------------------------------------------------------------------------
	// Fields
	// -----------------------------------------------------------------------------------------------------------------



	private final byte[] _wordBuf = new byte[ 2 ];


	/**
	 * Path and file name
	 */
	private final String _fileName;


	private long _fileSize = -1;


	private long _fileDate = -1;


	private long _fileParametersGetTime = 0;


	private int _state = STATE_UNKNOWN;



	private Dimension _imageDimension = null;


	private final int _desiredSize;



	private boolean _portrait = false;


	private int _orientation = ORIENTATION_NOT_GET;



	private Throwable _errorCause = null;




	} // class ImageInfo
