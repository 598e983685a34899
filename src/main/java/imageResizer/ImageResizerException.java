/*
 * Checked error for failed image checks or resizing, carrying a message or cause.
 */
package imageResizer;

public class ImageResizerException extends Throwable
	{
	public ImageResizerException( String mes )
		{ super( mes ); }

	public ImageResizerException( Throwable ex )
		{ super( ex ); }

	} // class ImageResizerException
