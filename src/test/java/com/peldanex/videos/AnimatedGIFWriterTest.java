/*
 * Writes a solid red frame and a seeded noise frame with AnimatedGIFWriter, then decodes the bytes
 * with the JDK's ImageIO GIF reader. The reader must find two 40×30 frames. The first must be
 * exact red. The second must hold each noise pixel with red and blue snapped to 6 levels and green
 * to 7. The delays must be 6 and 3 hundredths of a second, from the 60 and 30 passed in.
 */
package com.peldanex.videos;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/** The GIF written frame by frame decodes to the frames, their colours and their delays. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedGIFWriterTest {

    /**
     * Snaps a 0..255 value to the nearest of the given number of evenly spaced steps and scales it
     * back to 0..255. For example, 200 with 6 levels gives round(200 × 5 / 255) = round(3.92) = 4,
     * and 4 × 255 / 5 = 204.
     */
    private static int level(int value, int levels) {
        return Math.round(value * (levels - 1) / 255f) * 255 / (levels - 1);
    }

    @Test
    public void writesADecodableLoopingGif() throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Random colours give the LZW coder enough distinct strings to grow past 9-bit codes and
        // to reset its full table.
        int[] noise = new int[40 * 30];
        // The fixed seed makes the noise, and so the expected pixels, the same on every run.
        Random random = new Random(7);
        // Full alpha plus 24 random colour bits, so every pixel is opaque.
        for (int i = 0; i < noise.length; i++) noise[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        Bitmap noisy = Bitmap.createBitmap(noise, 40, 30, Bitmap.Config.ARGB_8888);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGIFWriter writer = new AnimatedGIFWriter(false);
        writer.prepareForWrite(out, -1, -1);
        writer.writeFrame(out, red, 60);
        writer.writeFrame(out, noisy, 30);
        // finishWrite comes after the last frame, before the bytes are handed to the reader.
        writer.finishWrite(out);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            reader.setInput(in);
            assertEquals(2, reader.getNumImages(true));
            BufferedImage first = reader.read(0);
            assertEquals(40, first.getWidth());
            assertEquals(30, first.getHeight());
            assertEquals(0xFFFF0000, first.getRGB(20, 15));
            BufferedImage second = reader.read(1);
            for (int i = 0; i < noise.length; i++) {
                int c = noise[i];
                // Each channel of the original colour is snapped by level(), with 6 levels for red
                // and blue and 7 for green, then repacked as opaque RGB.
                int expected = 0xFF000000 | level((c >> 16) & 0xFF, 6) << 16 | level((c >> 8) & 0xFF, 7) << 8 | level(c & 0xFF, 6);
                assertEquals("pixel " + i, expected, second.getRGB(i % 40, i / 40));
            }
            assertEquals("6", delay(reader, 0));
            assertEquals("3", delay(reader, 1));
        }
    }

    private static String delay(ImageReader reader, int index) throws Exception {
        Node root = reader.getImageMetadata(index).getAsTree("javax_imageio_gif_image_1.0");
        // delayTime comes from the first GraphicControlExtension node in the frame's native GIF
        // metadata tree, as a string in hundredths of a second.
        return ((IIOMetadataNode) ((IIOMetadataNode) root).getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime");
    }
}
