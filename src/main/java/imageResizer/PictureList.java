/*
 * Collects the paths of files under the working folder whose names end in .jpg, .jpeg or .jpe in
 * any case, optionally sorted. It also records when the list was taken.
 */
package imageResizer;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import utils.Dir;

public class PictureList {

	public PictureList( boolean sort )
		{
		List<File> allFileList = Dir.dir( new File( "." ), true );

		_pictures = new LinkedList<String>();

		for( File allFile : allFileList )
			{
			// Upper-casing makes the suffix test case-blind, so "a.JpG" matches; the stored path
			// is getPath, relative to ".".
			String nameUCase = allFile.getAbsolutePath().toUpperCase();
			if( nameUCase.endsWith( ".JPG" ) || nameUCase.endsWith( ".JPEG" ) || nameUCase.endsWith( ".JPE" ) )
				_pictures.add( allFile.getPath() );
			}

		_obtainTime = System.currentTimeMillis();

		// Sorting uses natural String order, which is case-sensitive.
		if( sort )
			Collections.sort( _pictures );
		}



	/**
	 * Does nothing.
	 */
	public void finish()
		{
		}



	public String getPicture( int pictureIndex )
		{
		return _pictures.get( pictureIndex );
		}



	public int getPictureCount()
		{
		return _pictures.size();
		}



	/**
	 * System.currentTimeMillis when this object was created.
	 */
	public long getObtainTime()
		{
		return _obtainTime;
		}



	// -----------------------------------------------------------------------------------------------------------------
	// Fields
	// -----------------------------------------------------------------------------------------------------------------



	private final List<String> _pictures;


	/**
	 * System.currentTimeMillis when this object was created.
	 */
	private final long _obtainTime;

	} // class PictureList
