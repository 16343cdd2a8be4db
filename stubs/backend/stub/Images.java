package stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the stand-in for the app's backend (see BackendServer): the photos and logos it names
 * are small solid PNGs made on request, one colour per path, so nothing is fetched or stored.
 */
class Images {

	static byte[] png(String path) {
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		int width = 64;
		int height = 48;
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0;
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			packed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		byte[] header = new byte[13];
		writeInt(header, 0, width);
		writeInt(header, 4, height);
		header[8] = 8; // bit depth
		header[9] = 2; // colour type RGB
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] length = new byte[4];
		writeInt(length, 0, body.length);
		out.write(length, 0, 4);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		out.write(name, 0, 4);
		out.write(body, 0, body.length);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(body);
		byte[] sum = new byte[4];
		writeInt(sum, 0, (int) crc.getValue());
		out.write(sum, 0, 4);
	}

	private static void writeInt(byte[] to, int at, int value) {
		to[at] = (byte) (value >>> 24);
		to[at + 1] = (byte) (value >>> 16);
		to[at + 2] = (byte) (value >>> 8);
		to[at + 3] = (byte) value;
	}
}
