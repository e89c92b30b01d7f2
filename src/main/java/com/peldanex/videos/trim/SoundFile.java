/*
 * Decodes an audio track to raw 16-bit PCM in memory and writes windows of it out again. create
 * runs MediaExtractor samples through a MediaCodec decoder, collecting output bytes until the
 * decoder signals end of stream. It records the sample rate and channel count the PCM is in.
 * WriteFile and WriteWAVFile both turn a window in seconds into byte offsets with window. They
 * then either feed those bytes through an AAC encoder into a MediaMuxer or write them after a
 * 44-byte WAV header.
 */
package com.peldanex.videos.trim;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import media.TrackSelector;

/**
 * An audio file decoded to 16-bit PCM (interleaved, native order) up to the end of the window
 * asked for. A window of it is written back as AAC in an .m4a container or as a WAV file.
 * create returns null for a file with no audio track or when the listener stops the decoding.
 */
public class SoundFile {
    private static final long TIMEOUT_US = 10_000;

    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private int sampleRate;
    private int channels;
    private byte[] pcm;

    /**
     * Returns null both when there is no audio track and when the listener asks to stop, so
     * callers must check for null; a missing file throws instead.
     */
    public static SoundFile create(int durationMs, String path, ProgressListener listener, long startMs, long endMs) throws IOException {
        if (!new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        int track = TrackSelector.selectAudioTrack(extractor);
        if (track < 0) {
            extractor.release();
            return null;
        }
        // selectAudioTrack has selected the track already.
        MediaFormat format = extractor.getTrackFormat(track);
        SoundFile soundFile = new SoundFile();
        MediaCodec decoder = null;
        try {
            soundFile.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            soundFile.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
        } catch (IOException | RuntimeException e) {
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
            throw e;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        boolean stopped = false;
        long endUs = endMs * 1000;
        try {
            while (!outputDone && !stopped) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        long time = extractor.getSampleTime();
                        // Either the file ran out or this sample lies past endMs; the empty
                        // end-of-stream buffer makes the decoder drain and flag its last output.
                        if (size < 0 || time > endUs) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                            // Progress is the sample time over the duration: a sample at 2,500,000
                            // us in a 10,000 ms file reports 0.25. A false answer ends the loop.
                            // No progress is reported without a listener or a positive duration.
                            stopped = listener != null && durationMs > 0 && !listener.reportProgress(time / (durationMs * 1000.0));
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer buffer = decoder.getOutputBuffer(outIndex);
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    out.write(chunk);
                    decoder.releaseOutputBuffer(outIndex, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = decoder.getOutputFormat();
                    soundFile.sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    soundFile.channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
            }
        } finally {
            decoder.stop();
            decoder.release();
            extractor.release();
        }
        if (stopped) {
            return null;
        }
        soundFile.pcm = out.toByteArray();
        return soundFile;
    }

    /** Byte offsets of the window [startSec, endSec) within the decoded PCM. */
    private int[] window(long startSec, long endSec) {
        // Each frame holds one 16-bit sample per channel. Example: 44,100 Hz stereo from 2 to 5 s
        // gives bytes 352,800 to 882,000. Both ends are clamped to the PCM length and the end
        // never falls before the start, so a window past the data is empty.
        int frameBytes = 2 * channels;
        int from = (int) Math.min(pcm.length, startSec * sampleRate * frameBytes);
        int to = (int) Math.min(pcm.length, endSec * sampleRate * frameBytes);
        return new int[]{from, Math.max(from, to)};
    }

    /** Encodes the window as AAC into an MPEG-4 file. */
    public void WriteFile(File outputFile, long startSec, long endSec) throws IOException {
        int[] range = window(startSec, endSec);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // The bit rate is 64 kb/s per channel, so 128 kb/s for stereo.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64_000 * channels);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        MediaMuxer muxer;
        try {
            muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            encoder.stop();
            encoder.release();
            throw e;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int position = range[0];
        int muxTrack = -1;
        boolean inputDone = false;
        boolean outputDone = false;
        try {
            while (!outputDone) {
                if (!inputDone) {
                    int in = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = encoder.getInputBuffer(in);
                        buffer.clear();
                        int size = Math.min(buffer.remaining(), range[1] - position);
                        // Timestamps come from the byte offset into the window: 176,400 bytes of
                        // 44,100 Hz stereo are 44,100 frames, which is 1,000,000 us.
                        long timeUs = (position - range[0]) / (2L * channels) * 1_000_000L / sampleRate;
                        if (size <= 0) {
                            encoder.queueInputBuffer(in, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(pcm, position, size);
                            encoder.queueInputBuffer(in, 0, size, timeUs, 0);
                            position += size;
                        }
                    }
                }
                int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer needs the encoder's output format, which arrives here, so the
                    // track is added and the muxer started before any sample is written.
                    muxTrack = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                } else if (outIndex >= 0) {
                    // Codec config buffers are skipped because that data already travels in the
                    // track format given to addTrack.
                    if (muxTrack >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(muxTrack, encoder.getOutputBuffer(outIndex), info);
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } finally {
            encoder.stop();
            encoder.release();
            // stop runs only for a muxer that was started; release always runs.
            if (muxTrack >= 0) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    /** Writes the window as a 16-bit PCM WAV file. */
    public void WriteWAVFile(File outputFile, long startSec, long endSec) throws IOException {
        int[] range = window(startSec, endSec);
        int dataSize = range[1] - range[0];
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: the remaining 36 header bytes
        // plus the data.
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        // Format 1 is plain PCM. Byte rate and block align follow from 16-bit samples, so 44,100
        // Hz stereo gives 176,400 bytes per second and 4 bytes per frame.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        try (OutputStream out = new FileOutputStream(outputFile)) {
            out.write(header.array());
            // Decoded PCM is in native order, which is little-endian on Android, as WAV wants.
            out.write(pcm, range[0], dataSize);
        }
    }
}
