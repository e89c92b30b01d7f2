/*
 * Encodes audio and video produced by a PlaybackController into one container file using
 * MediaCodec encoders and a MediaMuxer. After construction, prepare() checks the EncoderConfig and
 * configures one encoder per enabled track plus the muxer; start() then runs each track on its own
 * thread. The video thread steps the controller one frame period at a time and drains a
 * surface-fed encoder, while the audio thread asks the listener for PCM samples per frame period,
 * queues them and drains. Both threads block in drainOutput until startMuxerIfReady has the output
 * format of every enabled track. notifyFinished releases everything once the last enabled track
 * has reached end of stream.
 */
package app.audio.mixer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import app.playback.PlaybackController;
import com.peldanex.gallary.CGSize;
import com.dorroro.timing.Timestamp;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public class AudioVideoEncoder
{
	private Context context;
	private EncoderConfig config;
	private EncoderListener listener;
	/**
	 * Supplies the duration and the seek and rate calls for both loops; it is null until
	 * setResult, and both encoding threads dereference it, so it must be set before start().
	 */
	private PlaybackController result;
	private String outputPath;


	/**
	 * Per-track encoder state: the codec, the BufferInfo reused by every dequeueOutputBuffer call
	 * (its flags are polled for end of stream), the output format once the codec reports it, and
	 * the muxer track index, which stays -1 until the muxer starts.
	 */
	private static class EncoderTrack {
		public MediaCodec codec;
		public MediaCodec.BufferInfo bufferInfo;
		public MediaFormat format;
		public int trackIndex;
	};
	private EncoderTrack audioTrack;
	private EncoderTrack videoTrack;
	private Surface inputSurface;
	private MediaMuxer muxer;
	/**
	 * Read by both encoder threads in drainOutput and set under the object lock in
	 * startMuxerIfReady.
	 */
	private boolean muxerStarted;

	/**
	 * Starts with no permits; startMuxerIfReady releases two, one for each encoder thread that
	 * reaches drainOutput with data before the muxer is running.
	 */
	private Semaphore muxerReady;

	/**
	 * Length of one video frame, 1/frameRate seconds, set in prepare; both loops advance by it,
	 * and the audio loop sizes its chunks from it.
	 */
	private Timestamp frameStep;

	/**
	 * bitrate is applied to the audio encoder only, since setupVideoEncoder derives the video
	 * bitrate from frameSize and frameRate; outputFormat is passed straight to MediaMuxer.
	 */
	public static class EncoderConfig {
		public boolean hasAudio;
		public boolean hasVideo;
		public int sampleRate;
		public int channels;
		public int frameRate;
		public int bitrate;
		public int outputFormat;
		public String audioMime;
		public String videoMime;
		public CGSize frameSize;
	};


	/**
	 * Callbacks arrive on the encoding threads; onAudioSamples must fill data with frameCount
	 * interleaved 16-bit frames starting at sample frame frameOffset, and progress values are the
	 * current time divided by the controller's duration.
	 */
	public interface EncoderListener {
		void onAudioSamples(AudioVideoEncoder encoder, short[] data, int frameOffset, int frameCount);
		void onCancelled(AudioVideoEncoder encoder);
		void onFinished(AudioVideoEncoder encoder);

		void onVideoProgress(AudioVideoEncoder encoder, float v);

		void onAudioProgress(AudioVideoEncoder encoder, float v);
	}


	public AudioVideoEncoder(Context context, EncoderListener listener, EncoderConfig config, String path) {
		this.context = context;
		this.listener = listener;
		this.config = config;
		outputPath = path;

		result = null;

		cancelled = false;
		videoDone = false;
		audioDone = false;

		videoTrack = new EncoderTrack();
		videoTrack.codec = null;
		videoTrack.bufferInfo = new MediaCodec.BufferInfo();
		videoTrack.format = null;
		videoTrack.trackIndex = -1;

		audioTrack = new EncoderTrack();
		audioTrack.codec = null;
		audioTrack.bufferInfo = new MediaCodec.BufferInfo();
		audioTrack.format = null;
		audioTrack.trackIndex = -1;

		inputSurface = null;
		muxer = null;
		muxerStarted = false;
		muxerReady = new Semaphore(0);

		// The static audioEnabled flag, not the config, decides whether an AudioTrack is created
		// to play the same samples that go to the encoder, so it must be set before construction.
		if (audioEnabled)
		{
			audioOutput = AudioUtils.createAudioTrack(config.sampleRate, config.channels, AudioFormat.ENCODING_PCM_16BIT);
			audioOutput.setVolume(1);
		}
	}

	public String getOutputPath() {
		return outputPath;
	}

	/**
	 * Each helper nulls the reference it frees, so after notifyFinished has already cleaned up,
	 * this only clears the listener.
	 */
	public void release() {
		stopMuxer();
		releaseVideoEncoder();
		releaseAudioEncoder();
		listener = null;
	}

	/**
	 * Returns false without throwing on any failure; video is set up first so that an audio
	 * failure can release it, and the input surface is created here because MediaCodec requires it
	 * after configure and before start.
	 */
	public boolean prepare() {
		if (!isConfigValid())
		{
			return false;
		}

		if (config.hasVideo)
		{
			if (!setupVideoEncoder())
			{
				return false;
			}

			inputSurface = videoTrack.codec.createInputSurface();
		}

		if (config.hasAudio)
		{
			if (!setupAudioEncoder())
			{
				releaseVideoEncoder();

				return false;
			}
		}

		try
		{
			muxer = new MediaMuxer(outputPath, config.outputFormat);
			muxerStarted = false;
			// For example, frameRate 30 gives a step of about 0.0333 s; isConfigValid has already
			// rejected zero and negative rates.
			frameStep = Timestamp.ofSeconds(1.0f / config.frameRate);
			return true;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			releaseVideoEncoder();
			releaseAudioEncoder();
			return false;
		}
	}


	/**
	 * prepare() must have returned true and setResult must have been called, since the loops use
	 * the codecs, frameStep and result.
	 */
	public void start() {
		if (config.hasVideo)
		{
			startVideoEncoding();
		}

		if (config.hasAudio)
		{
			startAudioEncoding();
		}
	}


	/**
	 * Runs each time a track reports its output format; it returns early until every enabled track
	 * has a format, because MediaMuxer accepts addTrack only before start, and the call that
	 * supplies the last missing format adds all tracks, starts the muxer and releases the waiting
	 * drain calls.
	 */
	private synchronized void startMuxerIfReady() {
		if (muxerStarted) return;

		if (config.hasVideo && videoTrack.format == null) return;
		if (config.hasAudio && audioTrack.format == null) return;

		if (config.hasVideo)
		{
			videoTrack.trackIndex = muxer.addTrack(videoTrack.format);
		}

		if (config.hasAudio)
		{
			audioTrack.trackIndex = muxer.addTrack(audioTrack.format);
		}

		muxer.start();
		muxerStarted = true;
		// Two permits cover both encoder threads even when only one track is enabled; once
		// muxerStarted is true, drainOutput no longer acquires.
		muxerReady.release(2);
	}


	/**
	 * Rejects a config with no track enabled, a non-positive frame rate (frameStep divides by it),
	 * or a missing MIME type or frame size for an enabled track; sampleRate, channels and bitrate
	 * are not checked.
	 */
	private boolean isConfigValid() {
		if (context == null || outputPath == null || config == null)
		{
			return false;
		}

		if (!config.hasAudio && !config.hasVideo)
		{
			return false;
		}

		if (config.frameRate <= 0)
		{
			return false;
		}

		if (config.hasVideo)
		{
			if (config.videoMime == null || config.frameSize == null)
			{
				return false;
			}
		}

		if (config.hasAudio)
		{
			if (config.audioMime == null)
			{
				return false;
			}
		}

		return true;
	}



	private boolean cancelled = false;
	private boolean videoDone = false;
	private boolean audioDone = false;
	private boolean finishNotified = false;

	/**
	 * Called by both threads when their loop ends; the lock and finishNotified make the cleanup
	 * and callback happen once, from whichever enabled track finishes last, and cancelled picks
	 * onCancelled over onFinished.
	 */
	private synchronized void notifyFinished() {
		if (config.hasVideo && !videoDone)
		{
			return;
		}

		if (config.hasAudio && !audioDone)
		{
			return;
		}

		if (finishNotified)
		{
			return;
		}

		finishNotified = true;

		stopMuxer();
		releaseVideoEncoder();
		releaseAudioEncoder();

		if (listener != null)
		{
			if (cancelled)
			{
				listener.onCancelled(this);
			}
			else
			{
				listener.onFinished(this);
			}
		}
	}



	private boolean setupAudioEncoder() {
		if (!config.hasAudio) return false;

		try
		{
			MediaFormat mediaFormat = MediaFormat.createAudioFormat(config.audioMime, config.sampleRate, config.channels);
			// Allows two frame periods of 16-bit PCM per input buffer: at 44100 Hz, 2 channels and
			// 30 fps, 44100*2*2 = 176400, /30 = 5880, *2 = 11760 bytes; the division truncates
			// before the doubling.
			int maxSize = config.sampleRate * 2 * config.channels / config.frameRate * 2;
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
			mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize);
			audioTrack.codec = MediaCodec.createEncoderByType(config.audioMime);
			audioTrack.codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			return true;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			releaseAudioEncoder();
			return false;
		}
	}
	private boolean setupVideoEncoder() {
		if (!config.hasVideo) return false;

		try
		{
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(config.videoMime, (int) config.frameSize.width, (int) config.frameSize.height);
			// COLOR_FormatSurface means frames enter through the Surface created in prepare rather
			// than through input buffers, which is why the video loop never queues input.
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			// About 0.15 bits per pixel per frame: 1280x720 at 30 fps gives 921600*30*0.15 =
			// 4147200 bps.
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) (config.frameSize.width * config.frameSize.height * config.frameRate * 0.15f));
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
			// Requests a key frame every second.
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			videoTrack.codec = MediaCodec.createEncoderByType(config.videoMime);
			videoTrack.codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			return true;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			releaseVideoEncoder();
			return false;
		}
	}

	/**
	 * Nulls audioTrack itself, so it must not run while the audio thread still writes or drains.
	 */
	private void releaseAudioEncoder() {
		if (audioTrack != null)
		{
			if (audioTrack.codec != null)
			{
				audioTrack.codec.release();
			}

			audioTrack = null;
		}
	}
	/**
	 * The muxer is released in finally even when stop() throws, and the field is cleared so a
	 * second call does nothing.
	 */
	private void stopMuxer() {
		if (muxer != null)
		{
			try
			{
				muxer.stop();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			finally
			{
				muxer.release();
			}

			muxer = null;
		}
	}
	/**
	 * Releases the input surface before the codec that created it, then clears both references so
	 * repeated calls are no-ops.
	 */
	private void releaseVideoEncoder() {
		if (videoTrack != null)
		{
			if (inputSurface != null) {
				inputSurface.release();
				inputSurface = null;
			}

			if (videoTrack.codec != null)
			{
				videoTrack.codec.release();
			}

			videoTrack = null;
		}
	}


	private Thread audioThread = null;
	/**
	 * The codec is started on the calling thread; all input, draining and end-of-stream handling
	 * happens on audioEncodingThread.
	 */
	private void startAudioEncoding() {
		audioTrack.codec.start();
		
		audioThread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				AudioVideoEncoder.this.runAudioLoop();
			}
		}, "audioEncodingThread");
		audioThread.start();
	}

	private void runAudioLoop() {
		// Lookahead window: two seconds, or the whole duration if that is shorter.
		Timestamp timeStep = Timestamp.min(Timestamp.ofSeconds(2.0f), result.getDuration());
		Timestamp currentTime = Timestamp.zero();
		Timestamp bufferTime = Timestamp.zero();

		// Initial size is channels*2*sampleRate*frameStep shorts, e.g. 2*2*44100/30 = 5880, twice
		// the 2940 shorts one 30 fps step needs; the main loop regrows it if a step needs more.
		int bufferSize = (int) (config.channels * 2 * config.sampleRate * frameStep.getSeconds());
		short[] buffer = new short[bufferSize];

		// pre-buffer up to two seconds before playback starts
		while (Timestamp.compare(bufferTime, timeStep) < 0 && !cancelled)
		{
			result.seek(bufferTime, true, false);

			bufferTime = Timestamp.add(bufferTime, frameStep);
		}

		// The playback track starts only after the lookahead seeks have run.
		if (audioEnabled) {
			audioOutput.play();
		}

		// The <= test runs one more step when currentTime lands exactly on the duration; that step
		// has frameCount 0.
		while (!cancelled && Timestamp.compare(currentTime, result.getDuration()) <= 0)
		{
			// Moves the lookahead position one step per iteration until it reaches the end, so it
			// stays about timeStep ahead of currentTime.
			if (Timestamp.compare(bufferTime, result.getDuration()) < 0)
			{
				result.seek(bufferTime, true, false);

				bufferTime = Timestamp.add(bufferTime, frameStep);
			}

			Timestamp frameEndTime = Timestamp.add(currentTime, frameStep);
			// Both ends of the step are converted with the same function and the next step starts
			// at this step's end, so consecutive chunks meet without gaps or overlap; at 44100 Hz
			// and 30 fps a step covers about 1470 frames, and the last one is clipped to the
			// duration.
			int frameOffset = AudioUtils.toSampleCount(currentTime, config.sampleRate);
			int frameCount = AudioUtils.toSampleCount(Timestamp.min(frameEndTime, result.getDuration()), config.sampleRate) - frameOffset;

			// buffer holds interleaved shorts, so it needs frameCount*channels entries; it only
			// ever grows.
			if (buffer.length < frameCount * config.channels) {
				buffer = new short[frameCount * config.channels];
			}

			if (listener != null) {
				// The listener fills buffer for this step; the same array then goes to the
				// playback track and the encoder.
				listener.onAudioSamples(this, buffer, frameOffset, frameCount);
			}

			if (audioEnabled) {
				audioOutput.write(buffer, 0, config.channels * frameCount);
			}

			// Queues the step at its start time, then drains whatever the encoder has ready.
			writeAudioSamples(currentTime, buffer, frameCount, 0);
			drainOutput(audioTrack);

			if (listener != null)
			{
				listener.onAudioProgress(this, currentTime.getSeconds() / result.getDuration().getSeconds());
			}

			currentTime = frameEndTime;
		}

		// An empty input buffer carrying the end-of-stream flag, after which the encoder emits its
		// remaining output.
		writeAudioSamples(currentTime, buffer, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

		// Loops until the last dequeued output buffer carries the end-of-stream flag.
		while ((audioTrack.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)
		{
			drainOutput(audioTrack);
		}

		if (audioEnabled) {
			audioOutput.stop();
			audioOutput.release();
		}

		// Set before notifyFinished, which cleans up only once every enabled track's flag is true.
		audioDone = true;

		notifyFinished();
	}


	private void startVideoEncoding() {
		videoTrack.codec.start();

		videoThread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				AudioVideoEncoder.this.runVideoLoop();
			}
		}, "videoEncodingThread");
		videoThread.start();
	}
	private Thread videoThread = null;
	public static boolean audioEnabled;
	private AudioTrack audioOutput;
	/**
	 * Runs on videoEncodingThread; each pass hands currentTime to result and drains ready output,
	 * until currentTime passes the duration or cancelled is set.
	 */
	public void runVideoLoop() {

		Timestamp currentTime = Timestamp.zero();

		while (!cancelled)
		{
			result.setRate(currentTime, true, false);

			drainOutput(videoTrack);

			// Strictly greater, so the time equal to the duration is still handed to result;
			// signalEndOfInputStream is how a surface-input encoder is told no more frames follow.
			if (Timestamp.compare(currentTime, result.getDuration()) > 0)
			{
				videoTrack.codec.signalEndOfInputStream();

				while ((videoTrack.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)
				{
					drainOutput(videoTrack);
				}

				break;
			}

			if (listener != null)
			{
				// Progress is the current time over the total duration, from 0 up to 1.
				listener.onVideoProgress(this, currentTime.getSeconds() / result.getDuration().getSeconds());
			}

			currentTime = Timestamp.add(currentTime, frameStep);
		}

		videoDone = true;

		notifyFinished();
	}

	public void setResult(PlaybackController result) {
		this.result = result;
	}

	public PlaybackController getResult() {
		return result;
	}


	/**
	 * Polls dequeueInputBuffer with a 1000 µs timeout until an input buffer is free, blocking this
	 * thread meanwhile.
	 */
	private void writeAudioSamples(Timestamp time, short[] frame, int frameCount, int flags) {
		int index;

		while ((index = audioTrack.codec.dequeueInputBuffer(1000)) < 0)
		{
		}

		ByteBuffer inputBuffer = audioTrack.codec.getInputBuffer(index);

		// frameCount*channels interleaved shorts are copied, which is (frameCount*channels)*2
		// bytes. The presentation time is in microseconds.
		inputBuffer.asShortBuffer().put(frame, 0, frameCount * config.channels);

		audioTrack.codec.queueInputBuffer(index, 0, (frameCount * config.channels) * 2, time.getMicros(), flags);
	}
	/**
	 * Pulls every ready output buffer into the muxer; a negative status ends the pass, and a data
	 * buffer that arrives before the muxer runs blocks this thread on muxerReady until the other
	 * track reports its format.
	 */
	private void drainOutput(EncoderTrack track) {
		int encoderState;

		while (true)
		{
			// Waits up to 1000 µs for output.
			encoderState = track.codec.dequeueOutputBuffer(track.bufferInfo, 1000);

			if (encoderState < 0)
			{
				break;
			}

			if (!muxerStarted)
			{
				muxerReady.acquireUninterruptibly();
			}

			ByteBuffer encoderBuffer = track.codec.getOutputBuffer(encoderState);

			if (encoderBuffer == null)
			{
				throw new RuntimeException("encoderOutputBuffer " + encoderState + " was null");
			}

			// Zero-size buffers, such as a bare end-of-stream marker, are released without being
			// written.
			if (track.bufferInfo.size > 0)
			{
				muxer.writeSampleData(track.trackIndex, encoderBuffer, track.bufferInfo);
			}

			track.codec.releaseOutputBuffer(encoderState, false);

			// Returning here skips the format check below; callers see the end of stream through
			// bufferInfo.flags.
			if ((track.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
			{
				return;
			}
		}

		// -2 is MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: the codec's output format is now known, so
		// it is stored and the muxer may start.
		if (encoderState == -2)
		{
			track.format = track.codec.getOutputFormat();
			startMuxerIfReady();
		}
	}
}
