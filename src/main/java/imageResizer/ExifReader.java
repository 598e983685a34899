/*
 * Parses an EXIF block held in a byte array into a list of name/value pairs that getTagValue looks
 * up by display name. The constructor checks a six-byte marker, picks the byte order from the TIFF
 * header that follows, then walks the entries of the first IFD. Each 12-byte entry gives a tag, a
 * format, a count and a 4-byte field that holds the value itself when it fits, or else an offset
 * from the start of the TIFF header. Known tags are checked against an expected format and count,
 * and each value is turned into a string before being stored.
 */
package imageResizer;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ExifReader {

	/**
	 * Throws ImageResizerException when the TIFF header is not recognised, a known tag has an
	 * unexpected format or count, a format code is unknown, or a checked read would run past the
	 * array. On success _entries holds one Entry per IFD0 entry, in file order.
	 */
	public ExifReader(byte[] data) throws ImageResizerException {
		// pozice bytu ve wordu a dwordu podle poradi bytu z TIFF hlavicky
		int dataBytesMSB, dataBytesLSB, dwordMMMSBShift, dwordMMSBShift, dwordMSBShift, dwordLSBShift;
		
		int address = 0;
		
		// header souboru
		if (!EXIF_HEADER.equals(new String(Arrays.copyOfRange(data, address, address + 6)))) {
			// exif metadata not found, it's OK
			return;
		}
		address += 6;
		
		// Offsets stored in entries count from here, the first byte of the TIFF header, not from
		// the start of data.
		int ifdAddress = address;
		
		// TIFF header
		String header = new String(Arrays.copyOfRange(data, address, address + 8));
		// The index variables say which byte of a word or dword is least significant. With the
		// first header, bytes 05 00 give 5 through LSB index 0; with the second header, bytes 00
		// 05 give 5 through LSB index 1.
		if (INTEL_TIFF_HEADER.equals(header)) {
			dataBytesMSB = 1;
			dataBytesLSB = 0;
			dwordMMMSBShift = 3;
			dwordMMSBShift = 2;
			dwordMSBShift = 1;
			dwordLSBShift = 0;
			address += 8;
		} else if (MOTOROLA_TIFF_HEADER.equals(header)) {
			dataBytesMSB = 0;
			dataBytesLSB = 1;
			dwordMMMSBShift = 0;
			dwordMMSBShift = 1;
			dwordMSBShift = 2;
			dwordLSBShift = 3;
			address += 8;
		} else {
			// Any other header aborts the parse, quoting up to eight bytes in hex without reading
			// past the end of the array.
			StringBuilder sb = new StringBuilder();	
			for (int i=0; i<8 && address + i < data.length; i++) {
				sb.append(Integer.toHexString(data[address + i] & 0xFF) + " ");
			}			
			throw new ImageResizerException("Tiff header expected (found: " + sb.toString() + ")");
		}
	
		
		// start IFD0 (main image IFD)
		checkRange(data, address, 2);
		int entryCount = (data[address + dataBytesLSB] & 0xFF) | ((data[address + dataBytesMSB] & 0xFF) << 8);
		address += 2;
		
		for (int i=0; i<entryCount; i++) {
			// One check covers all 12 bytes of the entry, so the reads of the inline value field
			// below need no checks of their own.
			checkRange(data, address, 12);
			int tagNumber = (data[address + dataBytesLSB] & 0xFF) | ((data[address + dataBytesMSB] & 0xFF) << 8);
			address += 2;
			int dataFormat = (data[address + dataBytesLSB] & 0xFF) | ((data[address + dataBytesMSB] & 0xFF) << 8);
			address += 2;
			int componentCount = (data[address + dwordLSBShift] & 0xFF) | ((data[address + dwordMSBShift] & 0xFF) << 8)
				| ((data[address+dwordMMSBShift] & 0xFF) << 16) | ((data[address+dwordMMMSBShift] & 0xFF) << 24);
			address += 4;
			// Kept so that values of four bytes or fewer can be read straight from the entry.
			int dataValueAdr = address;
			int dataValue = (data[address + dwordLSBShift] & 0xFF) | ((data[address + dwordMSBShift] & 0xFF) << 8)
				| ((data[address+dwordMMSBShift] & 0xFF) << 16) | ((data[address+dwordMMMSBShift] & 0xFF) << 24);
			address  += 4;
			

			String name;
			int expectedDataFormat;
			int[] expectedDataSizes;
			// The names set here are the keys getTagValue matches. An empty size array accepts any
			// count, and unknown tags skip both the format and the count check.
			switch (tagNumber) {
				case 0x010E:
					name = "Image description";
					expectedDataFormat = DATA_FORMAT_ASCII_STRING;
					expectedDataSizes = new int[] {};	// libovolna velikost
					break;
				case 0x010F:
					name = "Camera manufacturer";
					expectedDataFormat = DATA_FORMAT_ASCII_STRING;
					expectedDataSizes = new int[] {};	// libovolna velikost
					break;
				case 0x0110:
					name = "Camera model";
					expectedDataFormat = DATA_FORMAT_ASCII_STRING;
					expectedDataSizes = new int[] {};	// libovolna velikost
					break;
				case 0x0112:
					name = "Orientation";
					expectedDataFormat = DATA_FORMAT_UNSIGNED_SHORT;
					expectedDataSizes = new int[] {1};
					break;				
				case 0x011A:
					name = "X-resolution";
					expectedDataFormat = DATA_FORMAT_UNSIGNED_RATIONAL;
					expectedDataSizes = new int[] {1};
					break;				
				case 0x011B:
					name = "Y-resolution";
					expectedDataFormat = DATA_FORMAT_UNSIGNED_RATIONAL;
					expectedDataSizes = new int[] {1};
					break;				
				case 0x0128:
					name = "Resolution unit";
					expectedDataFormat = DATA_FORMAT_UNSIGNED_SHORT;
					expectedDataSizes = new int[] {1};
					break;				
				case 0x0131:
					name = "Software";
					expectedDataFormat = DATA_FORMAT_ASCII_STRING;
					expectedDataSizes = new int[] {};	// libovolna velikost
					break;				
				case 0x0132:
					name = "Date modified";
					expectedDataFormat = DATA_FORMAT_ASCII_STRING;
					expectedDataSizes = new int[] {20, 21};
					break;				
				case 0x0213:
					name = "YCbCr positioning";
					expectedDataFormat = DATA_FORMAT_UNSIGNED_SHORT;
					expectedDataSizes = new int[] {1};
					break;				
				case 0x8298:
					name = "Copyright";			
					expectedDataFormat = DATA_FORMAT_ASCII_STRING;
					expectedDataSizes = new int[] {};	// libovolna velikost
					break;				
				case 0x8769:
					name = "Exif Sub IFD";			
					expectedDataFormat = DATA_FORMAT_UNSIGNED_LONG;
					expectedDataSizes = new int[] {1};	
					break;				
				default:
					name = "? (0x" + Integer.toHexString(tagNumber) + ")";
					expectedDataFormat = DONT_EXPECT_DATA_FORMAT;
					expectedDataSizes = new int[] {};	
			}
			
			// A known tag whose format differs from the expected one fails the whole parse rather
			// than being skipped.
			if (expectedDataFormat != DONT_EXPECT_DATA_FORMAT && expectedDataFormat != dataFormat) {
				throw new ImageResizerException("Invalid data format 0x" + Integer.toHexString(dataFormat) + " for tag 0x" + Integer.toHexString(tagNumber));
			} 
			if (expectedDataSizes.length != 0) {
				boolean found = false;
				for (int j=0; j<expectedDataSizes.length; j++) {
					if (expectedDataSizes[j] == componentCount) {
						found = true;
						break;
					}	
				}
				if (!found) throw new ImageResizerException("Invalid data size " + componentCount + " for tag 0x" + Integer.toHexString(tagNumber));
			}
			
			String value = "?";
			// Only meaningful when the value does not fit in the entry; each case below chooses
			// between this and dataValueAdr by its count.
			int valueAdr = ifdAddress + dataValue;
			switch (dataFormat) {
				case DATA_FORMAT_UNSIGNED_BYTE:
					value = "? (unsigned byte)";
					break;
				case DATA_FORMAT_ASCII_STRING:
					// Up to four ASCII bytes sit in the entry itself, and longer strings sit at
					// the offset. Bytes become a String in the platform default charset, and
					// trailing NULs are stripped, so a count of 5 holding "abcd" plus a NUL yields
					// "abcd".
					if (componentCount > 4) {
						checkRange(data, valueAdr, componentCount);
						value = new String(Arrays.copyOfRange(data, valueAdr, valueAdr + componentCount));
					} else {
						checkRange(data, dataValueAdr, componentCount);
						value = new String(Arrays.copyOfRange(data, dataValueAdr, dataValueAdr + componentCount));
					}
					while (value.length() > 0 && value.charAt(value.length() - 1) == '\000') {			// odrizneme ukoncovaci znak
						value = value.substring(0, value.length() - 1);
					}
					break;
				case DATA_FORMAT_UNSIGNED_SHORT:
					// Only the first short is read; more than two shorts do not fit in four bytes
					// and so live at the offset.
					if (componentCount > 2) {
						checkRange(data, valueAdr, 2);
						value = "" + ((data[valueAdr + dataBytesLSB] & 0xFF) | ((data[valueAdr + dataBytesMSB] & 0xFF) << 8));
					} else {
						// A short in the value field sits in its first two bytes.
						value = "" + ((data[dataValueAdr + dataBytesLSB] & 0xFF) | ((data[dataValueAdr + dataBytesMSB] & 0xFF) << 8));
					}
					break;
				case DATA_FORMAT_UNSIGNED_LONG: {
					long unsignedLong;
					// Masking with 0xFFFFFFFFL keeps the value unsigned, so bytes FF FF FF FF give
					// 4294967295 rather than -1. Only the first value is read.
					if (componentCount > 1) {
						checkRange(data, valueAdr, 4);
						unsignedLong = ((data[valueAdr + dwordLSBShift] & 0xFF) | ((data[valueAdr + dwordMSBShift] & 0xFF) << 8)
								| ((data[valueAdr+dwordMMSBShift] & 0xFF) << 16) | ((data[valueAdr+dwordMMMSBShift] & 0xFF) << 24))
								& 0xFFFFFFFFL;
					} else {
						unsignedLong = ((data[dataValueAdr + dwordLSBShift] & 0xFF) | ((data[dataValueAdr + dwordMSBShift] & 0xFF) << 8)
								| ((data[dataValueAdr+dwordMMSBShift] & 0xFF) << 16) | ((data[dataValueAdr+dwordMMMSBShift] & 0xFF) << 24))
								& 0xFFFFFFFFL;
					}
					value = "" + unsignedLong;
					break;
				}
				case DATA_FORMAT_UNSIGNED_RATIONAL: {
					// A rational needs eight bytes, so it is always read at the offset, numerator
					// first and then denominator. A zero denominator gives Infinity or NaN instead
					// of an exception, because the division is done in double.
					checkRange(data, valueAdr, 8);
					long numerator = ((data[valueAdr + dwordLSBShift] & 0xFF) | ((data[valueAdr + dwordMSBShift] & 0xFF) << 8)
							| ((data[valueAdr+dwordMMSBShift] & 0xFF) << 16) | ((data[valueAdr+dwordMMMSBShift] & 0xFF) << 24))
							& 0xFFFFFFFFL;
					long denominator = ((data[valueAdr + 4 + dwordLSBShift] & 0xFF) | ((data[valueAdr + 4 + dwordMSBShift] & 0xFF) << 8)
							| ((data[valueAdr + 4 + dwordMMSBShift] & 0xFF) << 16) | ((data[valueAdr + 4 + dwordMMMSBShift] & 0xFF) << 24))
							& 0xFFFFFFFFL;
					value = "" + (float)((double)numerator / denominator);
					break;
				} 
				case DATA_FORMAT_SIGNED_BYTE:
					value = "? (signed byte)";
					break;
				// The value stays "?".
				case DATA_FORMAT_UNDEFINED:
					break;
				case DATA_FORMAT_SIGNED_SHORT:
					value = "? (signed short)";
					break;
				case DATA_FORMAT_SIGNED_LONG: {
					long signedLong;
					if (componentCount > 1) {
						checkRange(data, valueAdr, 4);
						// Without the mask the int keeps its sign when widened, so FF FF FF FF
						// gives -1.
						signedLong = (data[valueAdr + dwordLSBShift] & 0xFF) | ((data[valueAdr + dwordMSBShift] & 0xFF) << 8)
								| ((data[valueAdr+dwordMMSBShift] & 0xFF) << 16) | ((data[valueAdr+dwordMMMSBShift] & 0xFF) << 24);
					} else {
						signedLong = (data[dataValueAdr + dwordLSBShift] & 0xFF) | ((data[dataValueAdr + dwordMSBShift] & 0xFF) << 8)
							| ((data[dataValueAdr+dwordMMSBShift] & 0xFF) << 16) | ((data[dataValueAdr+dwordMMMSBShift] & 0xFF) << 24);
					}
					value = "" + signedLong;
					break;					
				}
				case DATA_FORMAT_SIGNED_RATIONAL: {
					checkRange(data, valueAdr, 8);
					long signedNumerator = (data[valueAdr + dwordLSBShift] & 0xFF) | ((data[valueAdr + dwordMSBShift] & 0xFF) << 8)
							| ((data[valueAdr+dwordMMSBShift] & 0xFF) << 16) | ((data[valueAdr+dwordMMMSBShift] & 0xFF) << 24);
					long signedDenominator = (data[valueAdr + 4 + dwordLSBShift] & 0xFF) | ((data[valueAdr + 4 + dwordMSBShift] & 0xFF) << 8)
							| ((data[valueAdr + 4 + dwordMMSBShift] & 0xFF) << 16) | ((data[valueAdr + 4 + dwordMMMSBShift] & 0xFF) << 24);
					// Both halves keep their sign, so -1/2 gives -0.5; a zero denominator yields
					// Infinity or NaN.
					value = "" + (float)((double)signedNumerator / signedDenominator);
					break;					
				}
				case DATA_FORMAT_FLOAT :
					value = "? (float)";
					break;
				case DATA_FORMAT_DOUBLE:
					value = "? (double)";
					break;
				default:
					// Format codes outside 1 to 12 fail the parse.
					throw new ImageResizerException("Unknown data format " + dataFormat + " for tag 0x" + Integer.toHexString(tagNumber) );
			}


			// Every entry is kept, including unknown tags under their hex names.
			_entries.add(new Entry(name, value));
		}
		
		// next IFD offset
		checkRange(data, address, 4);
		int offsetToNextIfd = (data[address + dwordLSBShift] & 0xFF) | ((data[address + dwordMSBShift] & 0xFF) << 8)
			| ((data[address+dwordMMSBShift] & 0xFF) << 16) | ((data[address+dwordMMMSBShift] & 0xFF) << 24);
		address += 4;
		
	}
	
	
	/**
	 * Linear search by display name that returns the first match, or null when the tag is absent
	 * or the block lacked the EXIF marker.
	 */
	public String getTagValue(String tagName) {
		for (Entry e : _entries) {
			if (e._name.equals(tagName)) return e._value;
		}
		return null;
	}
	
	
	/**
	 * Because length is long, start + length is computed in long and cannot wrap: a start of 100
	 * with a length of 2147483647 is rejected instead of overflowing to a negative sum. A count
	 * with its top bit set arrives negative and fails the length < 0 test.
	 */
	private static void checkRange(byte[] data, int start, long length) throws ImageResizerException {
		if (start < 0 || length < 0 || start + length > data.length) {
			throw new ImageResizerException("Exif data out of range (offset " + start + ", length " + length + ")");
		}
	}

	private static final String EXIF_HEADER = new String(new byte[] {0x45,0x78,0x69,0x66,0x00,0x00});
	private static final String INTEL_TIFF_HEADER = new String(new byte[] {0x49,0x49,0x2A,0x00,0x08,0x00,0x00,0x00});
	private static final String MOTOROLA_TIFF_HEADER = new String(new byte[] {0x4D,0x4D,0x00,0x2A,0x00,0x00,0x00,0x08});

	/**
	 * Sentinel outside the format codes 1 to 12, used for tags whose format is not checked.
	 */
	private static final int DONT_EXPECT_DATA_FORMAT = -999;
	private static final int DATA_FORMAT_UNSIGNED_BYTE = 1;
	private static final int DATA_FORMAT_ASCII_STRING = 2;
	private static final int DATA_FORMAT_UNSIGNED_SHORT = 3;
	private static final int DATA_FORMAT_UNSIGNED_LONG = 4;
	private static final int DATA_FORMAT_UNSIGNED_RATIONAL = 5;
	private static final int DATA_FORMAT_SIGNED_BYTE = 6;
	private static final int DATA_FORMAT_UNDEFINED = 7;
	private static final int DATA_FORMAT_SIGNED_SHORT = 8;
	private static final int DATA_FORMAT_SIGNED_LONG = 9;
	private static final int DATA_FORMAT_SIGNED_RATIONAL = 10;
	private static final int DATA_FORMAT_FLOAT = 11;
	private static final int DATA_FORMAT_DOUBLE = 12;
	
	/**
	 * Name/value pair with final fields; toString gives "name = value".
	 */
	private class Entry {
		private Entry(String name, String value) {
			_name = name;
			_value = value;
		}
		
		@Override
		public String toString() {
			return _name + " = " + _value;
		}
		
		private final String _name;
		private final String _value;
	}
	
	private final List<Entry> _entries = new LinkedList<Entry>();
	
}
