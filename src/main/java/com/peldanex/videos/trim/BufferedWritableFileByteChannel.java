package com.peldanex.videos.trim;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * A channel over an output stream that gathers writes into a 1 MB buffer, so a container written
 * box by box reaches the file in large blocks. close() writes what is left and closes the stream.
 */
public class BufferedWritableFileByteChannel implements WritableByteChannel {
    private static final int BUFFER_CAPACITY = 1_000_000;

    private final OutputStream outputStream;
    private final ByteBuffer byteBuffer = ByteBuffer.allocate(BUFFER_CAPACITY);
    private boolean isOpen = true;

    public BufferedWritableFileByteChannel(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public int write(ByteBuffer inputBuffer) throws IOException {
        int written = inputBuffer.remaining();
        while (inputBuffer.hasRemaining()) {
            if (!byteBuffer.hasRemaining()) {
                dumpToFile();
            }
            int n = Math.min(byteBuffer.remaining(), inputBuffer.remaining());
            ByteBuffer part = inputBuffer.duplicate();
            part.limit(part.position() + n);
            byteBuffer.put(part);
            inputBuffer.position(inputBuffer.position() + n);
        }
        return written;
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void close() throws IOException {
        try {
            dumpToFile();
        } finally {
            isOpen = false;
            outputStream.close();
        }
    }

    private void dumpToFile() throws IOException {
        outputStream.write(byteBuffer.array(), 0, byteBuffer.position());
        byteBuffer.clear();
    }
}
