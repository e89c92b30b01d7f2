/*
 * Conversions between timestamps, microseconds and frame counts at a given rate, a 16-bit PCM
 * AudioTrack factory, and a channel-count converter for interleaved little-endian 16-bit PCM,
 * which AudioMixer applies before resampling.
 */
package app.audio.mixer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dorroro.timing.Timestamp;

public class AudioUtils {


    public static int toSampleCount(Timestamp time, int sampleCountPerSecond) {
        // Rounds to the nearest frame, so 2.5 s at 44100 gives 110250.
        return Math.round(time.toSeconds() * sampleCountPerSecond);
    }

    public static int microsToSamples(long micros, int sampleRate) {
        // 1,500,000 µs at 44100 gives 66150 frames.
        return Math.round((float) (micros) / 1e6f * sampleRate);
    }

    public static Timestamp samplesToTime(int totalSamples, int sampleRate) {
        return Timestamp.of((float)totalSamples / sampleRate);
    }

    public static AudioTrack createAudioTrack(int sampleRate, int channels, int speedMultiplier) {
        int track = channels > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // The buffer is the platform minimum times the speed multiplier, with multipliers below 1
        // treated as 1.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, track, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(sampleRate, track, AudioFormat.ENCODING_PCM_16BIT) * Math.max(speedMultiplier, 1), AudioTrack.MODE_STREAM);
        audioTrack.setPlaybackRate(sampleRate);
        return audioTrack;
    }

    public static int convertChannels(byte[] outBuffer, int outChannels, byte[] input, int inputLength, int channels) {

        // Returns -1 for invalid arguments; otherwise the result is a byte count.
        if (outBuffer == null || input == null || channels <= 0 || outChannels <= 0 || inputLength <= 0)
            return -1;

        if (channels == outChannels) {
            System.arraycopy(input, 0, outBuffer, 0, inputLength);
            return inputLength;
        }

        int bytesPerSample;

        int bytesPerFrame = 2 * channels;
        int n = inputLength / bytesPerFrame;
        int outFrameIndex = 0;
        // bytesPerFrame becomes 2 here, the bytes of one sample, and any trailing partial frame is
        // dropped: 10 stereo bytes keep 8.
        bytesPerFrame = bytesPerFrame / channels;
        inputLength = n * bytesPerFrame * channels;

        // Stereo to mono sums both samples and writeSample halves the sum, so 1000 and 3000 give
        // 2000.
        if (outChannels == 1 && channels == 2) {
            for(n = 0; n < inputLength; n += bytesPerFrame * channels) {
                bytesPerSample = 0;
                for(int i = 0; i < channels; ++i) {
                    bytesPerSample += (input[n + i * bytesPerFrame + 0] & 255) | (input[n + i * bytesPerFrame + 1] << 8);
                }
                outFrameIndex = writeSample(outBuffer, outFrameIndex, bytesPerSample, channels);
            }
        } else {
            // Any other pairing averages all input channels and copies that average into every
            // output channel, so mono to stereo duplicates each sample.
            for(n = 0; n < inputLength; n += bytesPerFrame * channels) {
                bytesPerSample = 0;
                for(int i = 0; i < channels; ++i) {
                    bytesPerSample += (input[n + i * 2 + 0] & 255) | (input[n + i * 2 + 1] << 8);
                }
                bytesPerSample /= channels;
                for(int i = 0; i < outChannels; ++i) {
                    outFrameIndex = writeSample(outBuffer, outFrameIndex, bytesPerSample, 1);
                }
            }
        }

        // Number of bytes written to outBuffer.
        return outFrameIndex;
    }

    private static int writeSample(byte[] outBuffer, int outIndex, int bytesPerSample, int channels) {
        // Divides the value, then stores the low byte and then the high byte, and returns the
        // index after them.
        bytesPerSample /= channels;
        outBuffer[outIndex + 0] = (byte) (bytesPerSample & 255);
        outIndex++;
        outBuffer[outIndex + 0] = (byte) (bytesPerSample >> 8 & 255);
        return outIndex + 1;
    }
}
