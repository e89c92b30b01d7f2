/*
 * Ring buffer of interleaved 16-bit samples for one piece, placed on the output timeline between
 * startSample and endSample in frames. write appends little-endian PCM at writePos, wrapping and
 * overwriting the oldest data once capacity is reached. mixInto adds the stored samples that fall
 * inside a requested output window onto a caller's buffer. The read position is derived from the
 * window's offset from startSample rather than tracked, so reads and writes must stay within one
 * capacity of each other.
 */
package app.audio.mixer;

import android.util.Log;

public class AudioDelayBuffer {
    private short[] samples;
    private int endSample;
    private int startSample;
    private int phase;
    private int writePos = phase;
    private int channels;
    private int capacity;

    public AudioDelayBuffer(int bufferSize, int channelCount, int startSampleOffset, int sampleCount) {
        startSample = startSampleOffset;
        endSample = startSampleOffset + sampleCount;
        channels = channelCount;
        // Capacity is counted in shorts and is at least 480000; AudioMixer passes 705600, which is
        // 8 seconds of 44.1 kHz stereo.
        capacity = Math.max(bufferSize, 480000);
        samples = new short[capacity];
    }

    public int mixInto(short[] finalBuffer, int sampleOffset, int samples, float volume) {
        if (isOutOfRange(sampleOffset, samples))
            return 0;
        
        // Interleaved shorts of the window that lie before startSample; mixing begins after them.
        int skip = Math.max(0, startSample - sampleOffset) * channels;
        // Before startSample, the negative offset and skip cancel and reading starts at phase;
        // otherwise a window 44100 frames past startSample in stereo reads from short 88200,
        // modulo capacity.
        int startPos = ((sampleOffset - startSample) * channels + skip + phase) % capacity;
        // Measured in shorts, not frames, and cut off at endSample.
        int finalPos = (Math.min(samples, endSample - sampleOffset)) * channels;

        Log.d("Test", "accInterval: " + startPos + " " + volume);

        if (volume == 0f || startPos < 0)
            return 0;

        // Gains between 0.99 and 1.01 are added unscaled; both paths clamp the sum to ±32767.
        if (!(0.99f > volume) && !(volume > 1.01f)) {
            for (int i = skip; i < finalPos; i++)
                finalBuffer[i] = (short) Math.min(Math.max(finalBuffer[i] + this.samples[(startPos + i - skip) % capacity], -32767), 32767);
        } else {
            for (int i = skip; i < finalPos; i++)
                finalBuffer[i] = (short) Math.min(Math.max(finalBuffer[i] + (int) (this.samples[(startPos + i - skip) % capacity] * volume), -32767), 32767);
        }

        // Returns the end index in shorts rather than a count of mixed values; 0 means nothing was
        // added.
        return finalPos;
    }

    private boolean isOutOfRange(int sampleOffset, int samples) {
        return sampleOffset + samples < startSample || endSample < sampleOffset;
    }

    public int getEndSample() {
        return endSample;
    }

    public void write(byte[] data, int size) {
        for (int i = 0; i < size; i += 2) {
            // The low byte is masked and the high byte keeps its sign, so size must be even.
            samples[writePos] = (short) (data[i] & 255 | data[i + 1] << 8);
            writePos = (writePos + 1) % capacity;
        }
    }
}
