/*
 * Reads the EXIF orientation from the body of an APP1 segment. It checks the Exif identifier and
 * chooses the byte order from the TIFF header. It then walks the entries of the first directory
 * until it finds tag 0x0112. The value stays -1 when the segment is not EXIF or the tag is absent;
 * a bad header, count or format throws.
 */
package imageResizer;

import java.util.Arrays;

public class OrientationExifReader {

	private static final String EXIF_HEADER = new String( new byte[] { 0x45, 0x78, 0x69, 0x66, 0x00, 0x00 } );
	private static final String INTEL_TIFF_HEADER           = new String( new byte[] { 0x49, 0x49, 0x2A, 0x00, 0x08, 0x00, 0x00, 0x00 } );
	private static final String INTEL2_TIFF_HEADER          = new String( new byte[] { 0x49, 0x49, 0x2A, 0x00, (byte)0xec, 0x00, 0x00, 0x00 } );
	private static final String MOTOROLA_TIFF_HEADER        = new String( new byte[] { 0x4D, 0x4D, 0x00, 0x2A, 0x00, 0x00, 0x00, 0x08 } );

	private static final int DATA_FORMAT_UNSIGNED_SHORT = 3;



	/**
	 * The data must begin at the segment identifier; ImageInfo passes the bytes that follow the
	 * length word.
	 */
	public OrientationExifReader( byte[] data ) throws ImageResizerException
		{
		int adr = 0;
		String header = new String( Arrays.copyOfRange( data, adr, adr + 6 ) );

		if( !EXIF_HEADER.equals( header ) )
			{
			// Not an EXIF segment
			return;
			}

		adr += 6;

		header = new String( Arrays.copyOfRange( data, adr, adr + 8 ) );

		// These hold the offset of each byte significance within a word or dword, so one set of
		// shifts reads both byte orders. For example, the little-endian bytes 0x12 0x01 give 0x12
		// | 0x01 << 8 = 0x0112.
		int wordMsb;
		int wordLsb;
		int dwordMMMsb;
		int dwordMMsb;
		int dwordMsb;
		int dwordLsb;

		if( INTEL_TIFF_HEADER.equals( header ) || INTEL2_TIFF_HEADER.equals( header ) )
			{
			// little endian
			wordMsb = 1;
			wordLsb = 0;

			dwordMMMsb = 3;
			dwordMMsb = 2;
			dwordMsb = 1;
			dwordLsb = 0;

			// The first directory lies at the offset that the header states (8 or 0xec)
			adr += data[ adr + 4 ] & 0xff;
			}
		else if( MOTOROLA_TIFF_HEADER.equals( header ) )
			{
			// big endian

			wordMsb = 0;
			wordLsb = 1;

			dwordMMMsb = 0;
			dwordMMsb = 1;
			dwordMsb = 2;
			dwordLsb = 3;

			// The Motorola header accepted here always places the directory at offset 8.
			adr += 8;
			}
		else
			{
			StringBuilder sb = new StringBuilder();
			// The eight bytes found are listed in hex for the error message.
			for( int i = 0; i < 8; i++ )
				sb.append( Integer.toHexString( data[ adr + i ] & 0xFF ) + " " );

			throw new ImageResizerException( "Tiff header expected (found: " + sb.toString() + ")" );
			}

		int entryCount = ( data[ adr + wordLsb ] & 0xff ) | ( ( data[ adr + wordMsb ] & 0xff ) << 8 );
		adr += 2;

		// Each entry is 12 bytes: a 2-byte tag, a 2-byte format, a 4-byte count and a 4-byte value
		// field.
		for( int i = 0; i < entryCount; i++ )
			{
			int tagNumber = ( data[ adr + wordLsb ] & 0xff ) | ( ( data[ adr + wordMsb ] & 0xff ) << 8 );
			adr += 2;

			int dataFormat = ( data[ adr + wordLsb ] & 0xff ) | ( ( data[ adr + wordMsb ] & 0xff ) << 8 );
			adr += 2;

			int componentCount = ( data[ adr + dwordLsb ] & 0xff ) | ( ( data[ adr + dwordMsb ] & 0xff ) << 8 ) |
								( ( data[ adr + dwordMMsb ] & 0xff ) << 16 ) | ( ( data[ adr + dwordMMMsb ] & 0xff ) << 24 );
			adr += 4;

			int dataValueAdr = adr;
			adr += 4;

			if( tagNumber == 0x0112 )
				{
				// Only a single unsigned short is accepted, because that value is read inline from
				// the value field.
				if( componentCount != 1 )
					throw new ImageResizerException( "Invalid data size "+ componentCount + " for orientation tag" );

				if( dataFormat != DATA_FORMAT_UNSIGNED_SHORT )
					throw new ImageResizerException( "Invalid data format for orientation tag" );

				// A short in the value field sits in its first two bytes
				_orientation = ( data[ dataValueAdr + wordLsb ] & 0xff ) | ( ( data[ dataValueAdr + wordMsb ] & 0xff ) << 8 );

				// The scan stops at the first orientation tag.
				break;
				}
			}
		}



	/**
	 * Value is from  1 to 8 for indicate rotate
	 * -1 for orientation value was not found
	 */
	public int getOrientationValue()
		{ return _orientation; }



	private int _orientation = -1;



	} // class OrientationExifReader
