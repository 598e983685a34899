/*
 * Keeps the table of ImageInfo entries together with a changed flag that tells the display when to
 * redraw. checkInfo runs one entry's check, removeIfIsForRemoving drops entries marked for
 * removal, and resizeOneImageIfPrepared resizes one ready entry in place and checks it again. Each
 * of these sets the flag when something visible moves. wasChanged reads the flag and clears it, so
 * each batch of changes is reported once.
 */
package imageResizer;

import imageResizer.gui.FrmMain;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ImageInfos {

	/**
	 * State and orientation are saved before the check so the table is marked changed only when
	 * one of them moves. When check throws, the entry has already been set to the error state, so
	 * the flag is set before the exception is passed on.
	 */
	public void checkInfo( int index ) throws ImageResizerException
		{
		ImageInfo imageInfo = _infos.get( index );

		int state = imageInfo.getState();
		int orientation = imageInfo.getOrientation();

		try
			{
			imageInfo.check();
			}
		catch( ImageResizerException ex )
			{
			_changed = true;

			throw ex;
			}

		if( imageInfo.getState() != state || imageInfo.getOrientation() != orientation )
			_changed = true;
		}



	/**
	 * Removal is by index, so after a true result the following entry has shifted into this index.
	 */
	public boolean removeIfIsForRemoving( int index )
		{
		if( _infos.get( index ).isForRemoving() )
			{
			_infos.remove( index );
			_changed = true;

			return true;
			}

		return false;
		}



	public boolean containsFile( String fileName )
		{
		// Matching uses equals, which is case-sensitive, unlike compareTo, which ignores case.
		for( ImageInfo imageInfo : _infos )
			{
			if( imageInfo.getFileName().equals( fileName ) )
				return true;
			}

		return false;
		}



	public void add( ImageInfo imageInfo )
		{
		_infos.add( imageInfo );
		_changed = true;
		}



	public int getCount()
		{
		return _infos.size();
		}



	/**
	 * Method returns true one time, after that returns false
	 * if no info has been changed.
	 */
	public boolean wasChanged()
		{
		if( _changed )
			{
			_changed = false;
			return true;
			}

		return false;
		}



	public void resizeOneImageIfPrepared( ImageResizer resizer, FrmMain frameMain, ImageInfos infos, Parameters parameters )
		{
		// Find the first image to be processed
		Iterator<ImageInfo> iter = _infos.iterator();

		ImageInfo toResize = null;

		// Among the entries that are ready to resize, the one whose name sorts first, ignoring
		// case, is kept. For example, "A.jpg" comes before "b.jpg". Only one image is resized per
		// call.
		while( iter.hasNext() )
			{
			ImageInfo info = iter.next();
			if( info.isToResize() )
				{
				if( toResize == null )
					toResize = info;
				else if( info.compareTo( toResize ) < 0 )
					toResize = info;
				}
			}

		if( toResize != null )
			{
			try
				{
				// The resizing state is shown before the conversion runs, because resizeImage
				// returns only after the process output has been drained.
				toResize.setStateResizing();
				frameMain.displayTable( infos.getList() );

				// The source and destination are the same file, so it is overwritten; isPortrait
				// picks which side gets the desired size.
				resizer.resizeImage( toResize.getFileName(), toResize.getFileName(),
						toResize.isPortrait(), parameters._desiredSize,
						parameters._jpgQuality, parameters._keepMetadata );

				toResize.setStateAfterResizing();
				// The after-resizing state makes check re-read the size, date and dimensions, so a
				// correct result ends in OK.
				toResize.check();
				frameMain.displayTable( infos.getList() );

				_changed = true;
				}
			catch( IOException ex )
				{
				ex.printStackTrace();

				// On failure the entry is marked for removal, so the next removeIfIsForRemoving
				// drops it.
				toResize.setStateInvalid();
				}
			catch( ImageResizerException ex )
				{
				ex.printStackTrace();

				toResize.setStateInvalid();
				}
			}
		}



	public List<ImageInfo> getList()
		{
		return _infos;
		}



	/**
	 * Return true if all photos are OK or Error or Too small.
	 */
	public boolean isAllOKOrSmall()
		{
		// An empty list yields true.
		for( ImageInfo imageInfo : _infos )
			{
			if( imageInfo.isOK() || imageInfo.isTooSmall() || imageInfo.isError() )
				continue;
			else
				return false;
			}

		return true;
		}



	// -----------------------------------------------------------------------------------------------------------------
	// Fields
	// -----------------------------------------------------------------------------------------------------------------



	private final List<ImageInfo> _infos = new LinkedList<ImageInfo>();


	/**
	 * Starts true, so the first wasChanged call reports a change.
	 */
	private boolean _changed = true;



	} // class ImageInfos
