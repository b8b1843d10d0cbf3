package com.ralravel.bjfax.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes a 1-bit BMP: file header, info header, a two-colour palette (0 black, 1 white) and the
 * rows. The rows come as BitmapConvertor packs them: top row first, each padded to a multiple of
 * 32 pixels, the first pixel in the high bit. BMP keeps its rows bottom up.
 */
public class BMPFile {

    private static final int FILE_HEADER_SIZE = 14;
    private static final int INFO_HEADER_SIZE = 40;
    private static final int PALETTE_SIZE = 2 * 4;
    private static final int PIXELS_PER_METER = 2835; // 72 dpi

    public void saveBitmap(FileOutputStream fos, byte[] data, int width, int height) throws IOException {
        int rowBytes = ((width + 31) / 32) * 4;
        int imageSize = rowBytes * height;
        int offset = FILE_HEADER_SIZE + INFO_HEADER_SIZE + PALETTE_SIZE;

        ByteBuffer header = ByteBuffer.allocate(offset).order(ByteOrder.LITTLE_ENDIAN);
        // file header
        header.put((byte) 'B').put((byte) 'M');
        header.putInt(offset + imageSize);
        header.putInt(0);
        header.putInt(offset);
        // info header
        header.putInt(INFO_HEADER_SIZE);
        header.putInt(width);
        header.putInt(height);
        header.putShort((short) 1);  // planes
        header.putShort((short) 1);  // bits per pixel
        header.putInt(0);            // no compression
        header.putInt(imageSize);
        header.putInt(PIXELS_PER_METER);
        header.putInt(PIXELS_PER_METER);
        header.putInt(2);            // colours used
        header.putInt(2);            // important colours
        // palette, blue green red reserved
        header.putInt(0x00000000);
        header.putInt(0x00FFFFFF);

        try {
            fos.write(header.array());
            for (int row = height - 1; row >= 0; row--) {
                fos.write(data, row * rowBytes, rowBytes);
            }
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
