package org.vinuxproject.sonic;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.SonicAudioProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the Sonic JNI wrapper (libsonic is native): hands the 16-bit PCM on to
 * ExoPlayer's pure-Java SonicAudioProcessor. setRate(r) plays the input r times faster with the
 * pitch following, which for a fixed output rate is resampling to sampleRate / r.
 */
public class Sonic {
    private final SonicAudioProcessor processor = new SonicAudioProcessor();
    private final int sampleRate;
    private final int numChannels;
    private boolean configured;
    private byte[] output = new byte[0];
    private int outputLength;

    public Sonic(int sampleRate, int numChannels) {
        this.sampleRate = sampleRate;
        this.numChannels = numChannels;
    }

    public void setSpeed(float speed) {
        processor.setSpeed(speed);
        configured = false;
    }

    public void setPitch(float pitch) {
        processor.setPitch(pitch);
        configured = false;
    }

    public void setRate(float rate) {
        processor.setOutputSampleRateHz(Math.round(sampleRate / rate));
        configured = false;
    }

    private void configure() {
        if (configured) return;
        try {
            processor.configure(new AudioProcessor.AudioFormat(sampleRate, numChannels, C.ENCODING_PCM_16BIT));
        } catch (AudioProcessor.UnhandledAudioFormatException e) {
            throw new IllegalStateException(e);
        }
        processor.flush();
        configured = true;
    }

    public void putBytes(byte[] buffer, int lenBytes) {
        configure();
        if (!processor.isActive()) {
            append(ByteBuffer.wrap(buffer, 0, lenBytes));
            return;
        }
        ByteBuffer input = ByteBuffer.allocateDirect(lenBytes).order(ByteOrder.nativeOrder());
        input.put(buffer, 0, lenBytes).flip();
        processor.queueInput(input);
        append(processor.getOutput());
    }

    private void append(ByteBuffer data) {
        int n = data.remaining();
        if (outputLength + n > output.length) {
            byte[] grown = new byte[(outputLength + n) * 2];
            System.arraycopy(output, 0, grown, 0, outputLength);
            output = grown;
        }
        data.get(output, outputLength, n);
        outputLength += n;
    }

    public int availableBytes() {
        return outputLength;
    }

    public int receiveBytes(byte[] ret, int lenBytes) {
        int n = Math.min(lenBytes, outputLength);
        System.arraycopy(output, 0, ret, 0, n);
        System.arraycopy(output, n, output, 0, outputLength - n);
        outputLength -= n;
        return n;
    }

    public void close() {
        processor.reset();
        outputLength = 0;
    }
}
