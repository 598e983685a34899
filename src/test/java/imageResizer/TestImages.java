package imageResizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Makes the JPEG files and EXIF blocks that the tests read.
 */
public class TestImages
{
	/**
	 * Writes a w x h JPEG, with the EXIF block as an APP1 segment after SOI when it is not null.
	 */
	public static File jpeg(final File file, final int w, final int h, final byte[] exif) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		byte[] jpeg = out.toByteArray();
		out.reset();
		out.write(jpeg, 0, 2);
		if (exif != null)
		{
			out.write(new byte[] {(byte)0xFF, (byte)0xE1, (byte)((exif.length + 2) >> 8), (byte)(exif.length + 2)});
			out.write(exif);
		}
		out.write(jpeg, 2, jpeg.length - 2);
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	/**
	 * An APP1 body: the EXIF header, a TIFF header in the byte order and IFD0 with the entries
	 * {tag, format, value}. A String value (with its NUL) and a long[] {numerator, denominator}
	 * go after the IFD at an offset; an Integer is a short inside the entry.
	 */
	public static byte[] exif(final boolean motorola, final Object[]... entries)
	{
		ByteBuffer b = ByteBuffer.allocate(1024).order(motorola ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		b.put("Exif\0\0".getBytes()).put((motorola ? "MM" : "II").getBytes()).putShort((short)42).putInt(8);
		b.putShort((short)entries.length);
		int data = 8 + 2 + entries.length * 12 + 4;
		for (Object[] e : entries)
		{
			b.putShort(((Integer)e[0]).shortValue()).putShort(((Integer)e[1]).shortValue());
			if (e[2] instanceof String)
			{
				byte[] s = (e[2] + "\0").getBytes();
				b.putInt(s.length).putInt(data).put(6 + data, s);
				data += s.length;
			}
			else if (e[2] instanceof long[])
			{
				b.putInt(1).putInt(data).putInt(6 + data, (int)((long[])e[2])[0]).putInt(6 + data + 4, (int)((long[])e[2])[1]);
				data += 8;
			}
			else
			{
				b.putInt(1).putShort(((Integer)e[2]).shortValue()).putShort((short)0);
			}
		}
		b.putInt(0);
		return Arrays.copyOf(b.array(), 6 + data);
	}

	public static byte[] orientation(final boolean motorola, final int orientation)
	{
		return exif(motorola, new Object[] {0x0112, 3, orientation});
	}
}
