/*
 * Encodes a sequence of Bitmaps as a looping animated GIF on a caller's stream. Calls must go
 * prepareForWrite, then writeFrame once per frame, then finishWrite. prepareForWrite writes the
 * signature, and the first writeFrame adds the screen descriptor and the loop extension. Each
 * frame then gets a delay block, an image descriptor with its own 256-entry palette, and
 * LZW-packed palette indices, and finishWrite writes the trailer. quantize maps pixels to indices
 * into the fixed palette, and writeLzw compresses them through BitPacker.
 */
package com.peldanex.videos;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated GIF89a that loops forever, one Bitmap per frame. Colours are mapped to a
 * fixed 6x7x6 palette (252 colours), with Floyd-Steinberg error diffusion when dithering is on;
 * transparent pixels are drawn over black. A width or height of -1 in prepareForWrite takes the
 * size of the first frame, and frames of another size are scaled to it.
 */
public class AnimatedGIFWriter {
    private static final int RED_LEVELS = 6;
    private static final int GREEN_LEVELS = 7;
    private static final int BLUE_LEVELS = 6;

    private final boolean dither;
    private int width;
    private int height;
    private boolean headerWritten;

    public AnimatedGIFWriter(boolean dither) {
        this.dither = dither;
    }

    public void prepareForWrite(OutputStream os, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        headerWritten = false;
        os.write("GIF89a".getBytes());
    }

    public void writeFrame(OutputStream os, Bitmap bitmap, int delayMs) throws IOException {
        if (!headerWritten) {
            if (width <= 0 || height <= 0) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            // Logical screen descriptor; the size fixed here applies to every later frame.
            writeShort(os, width);
            writeShort(os, height);
            // no global colour table; background 0; square pixels
            os.write(new byte[]{0, 0, 0});
            // NETSCAPE2.0 application extension: loop count 0 = forever
            os.write(new byte[]{0x21, (byte) 0xFF, 11});
            os.write("NETSCAPE2.0".getBytes());
            os.write(new byte[]{3, 1, 0, 0, 0});
            headerWritten = true;
        }
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        // graphic control extension: delay in hundredths of a second
        os.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        // Delays are stored in hundredths of a second and rounded: 100 ms becomes 10, 25 ms
        // becomes 3.
        writeShort(os, Math.round(delayMs / 10f));
        os.write(new byte[]{0, 0});
        // image descriptor with a local colour table of 256 entries
        os.write(0x2C);
        writeShort(os, 0);
        writeShort(os, 0);
        writeShort(os, width);
        writeShort(os, height);
        // Packed byte 0x87 sets the local colour table flag with size field 7, meaning 2^(7+1) =
        // 256 entries, which matches the 768 bytes from palette().
        os.write(0x87);
        os.write(palette());
        writeLzw(os, quantize(bitmap));
    }

    public void finishWrite(OutputStream os) throws IOException {
        os.write(0x3B);
        os.flush();
    }

    private static void writeShort(OutputStream os, int value) throws IOException {
        os.write(value & 0xFF);
        os.write((value >> 8) & 0xFF);
    }

    private static int level(int value, int levels) {
        return value * (levels - 1) / 255;
    }

    /**
     * Entries run in red, green, blue nesting order, so index (r*7+g)*6+b matches what quantize
     * writes. The 252 used entries leave the last four black. Example: r=1, g=1, b=0 is index 42,
     * colour (51, 42, 0).
     */
    private static byte[] palette() {
        byte[] table = new byte[256 * 3];
        int i = 0;
        for (int r = 0; r < RED_LEVELS; r++) {
            for (int g = 0; g < GREEN_LEVELS; g++) {
                for (int b = 0; b < BLUE_LEVELS; b++) {
                    table[i++] = (byte) (r * 255 / (RED_LEVELS - 1));
                    table[i++] = (byte) (g * 255 / (GREEN_LEVELS - 1));
                    table[i++] = (byte) (b * 255 / (BLUE_LEVELS - 1));
                }
            }
        }
        return table;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private byte[] quantize(Bitmap bitmap) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[][] rgb = new int[3][pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            // Multiplying by alpha draws transparent pixels over black: red 200 at alpha 128
            // becomes 100.
            rgb[0][i] = ((pixels[i] >> 16) & 0xFF) * a / 255;
            rgb[1][i] = ((pixels[i] >> 8) & 0xFF) * a / 255;
            rgb[2][i] = (pixels[i] & 0xFF) * a / 255;
        }
        int[] levels = {RED_LEVELS, GREEN_LEVELS, BLUE_LEVELS};
        byte[] indices = new byte[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int[] q = new int[3];
                for (int c = 0; c < 3; c++) {
                    // Clamping is needed because diffused error can push a channel below 0 or
                    // above 255.
                    int v = clamp(rgb[c][i]);
                    q[c] = Math.round(v * (levels[c] - 1) / 255f);
                    if (dither) {
                        // Example for red with 6 levels: v=120 rounds to level 2, whose palette
                        // value is 102, leaving error 18. That error is split 7, 3, 5 and 1
                        // sixteenths to the right, below-left, below and below-right pixels, which
                        // get 7, 3, 5 and 1.
                        int err = v - q[c] * 255 / (levels[c] - 1);
                        if (x + 1 < width) rgb[c][i + 1] += err * 7 / 16;
                        if (y + 1 < height) {
                            if (x > 0) rgb[c][i + width - 1] += err * 3 / 16;
                            rgb[c][i + width] += err * 5 / 16;
                            if (x + 1 < width) rgb[c][i + width + 1] += err / 16;
                        }
                    }
                }
                indices[i] = (byte) ((q[0] * GREEN_LEVELS + q[1]) * BLUE_LEVELS + q[2]);
            }
        }
        return indices;
    }

    /** GIF LZW with 8-bit minimum code size, written as data sub-blocks. */
    private static void writeLzw(OutputStream os, byte[] indices) throws IOException {
        // Codes 0-255 stand for palette indices, 256 clears the table and 257 ends the data. New
        // string codes therefore start at 258, and code width starts at 9 bits and grows up to 12.
        final int clearCode = 256;
        final int endCode = 257;
        os.write(8);
        BitPacker out = new BitPacker(os);
        Map<Integer, Integer> table = new HashMap<>();
        int nextCode = 258;
        int codeSize = 9;
        out.write(clearCode, codeSize);
        // An empty frame has no first index; prefix -1 makes the output just a clear code and an
        // end code.
        int prefix = indices.length > 0 ? indices[0] & 0xFF : -1;
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xFF;
            // The key packs a code of up to 12 bits with the next byte, so the string "prefix
            // followed by c" is found in one lookup.
            Integer code = table.get((prefix << 8) | c);
            if (code != null) {
                prefix = code;
                continue;
            }
            out.write(prefix, codeSize);
            // The reader adds each entry one code later, so the width grows before the entry is added.
            if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
                codeSize++;
            }
            if (nextCode < 4096) {
                table.put((prefix << 8) | c, nextCode++);
            } else {
                // Once all 4096 codes are used, a clear code goes out at the current width and the
                // table restarts at 258 with 9-bit codes.
                out.write(clearCode, codeSize);
                table.clear();
                nextCode = 258;
                codeSize = 9;
            }
            prefix = c;
        }
        // The last pending string is emitted, and the width is bumped as in the loop so the end
        // code has the width the reader expects.
        if (prefix >= 0) {
            out.write(prefix, codeSize);
            if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
                codeSize++;
            }
        }
        out.write(endCode, codeSize);
        out.finish();
        // The zero-length block terminates the image data.
        os.write(0);
    }

    /**
     * Packs variable-width codes least significant bit first into data sub-blocks of at most 255
     * bytes, each preceded by its length.
     */
    private static class BitPacker {
        private final OutputStream os;
        private final byte[] block = new byte[255];
        private int blockLength;
        private int bits;
        private int bitCount;

        BitPacker(OutputStream os) {
            this.os = os;
        }

        void write(int code, int size) throws IOException {
            // Fewer than 8 bits are pending before each write and codes are at most 12 bits wide,
            // so the accumulator never overflows an int.
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[blockLength++] = (byte) b;
            if (blockLength == 255) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                os.write(blockLength);
                os.write(block, 0, blockLength);
                blockLength = 0;
            }
        }

        void finish() throws IOException {
            // Pads the final partial byte with zero bits before the last block is flushed.
            if (bitCount > 0) {
                put(bits & 0xFF);
                bits = 0;
                bitCount = 0;
            }
            flushBlock();
        }
    }
}
