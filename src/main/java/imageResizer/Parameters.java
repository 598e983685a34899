/*
 * Resize settings: target long side, JPEG quality, keep-metadata flag.
 */
package imageResizer;

public class Parameters {

	public int _desiredSize = 640;



	public int _jpgQuality = 97;



	public boolean _keepMetadata = true;



	} // class Parameters
