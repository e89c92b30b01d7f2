/*
 * Turns an APNG file into a list of full-canvas bitmaps and plays them back. prepare() runs once,
 * either directly or lazily from fetchApngBitmap or start, and has decode() walk the chunk stream
 * and collect each frame's data. compose() then draws each frame onto a canvas bitmap that carries
 * over from frame to frame and saves a snapshot into mFrames. Playback reads only mFrames and
 * mFps: mTick reschedules itself on the main-thread handler for as long as mRunning is set.
 */
package com.peldanex.ui.png;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.peldanex.interfaces.Interfaces;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Animated PNG: prepare() reads the file behind the Uri, splits it into its frames (one fcTL
 * chunk each, data from IDAT or fdAT), decodes each frame as a PNG of its own and composes it over
 * the previous ones as its dispose/blend ops say. fetchApngBitmap(i) gives frame i at full size;
 * start() plays the frames at getFps() on the main looper, handing each to the listener.
 */
public class ApngDrawable {

    /** One frame-control chunk (fcTL). */
    public static class FctlChunk {
        /**
         * Offsets and size are in pixels within the full canvas. The delay is the fraction
         * delayNum/delayDen of a second. disposeOp and blendOp keep the raw byte values from the
         * chunk.
         */
        public int width, height, xOffset, yOffset, delayNum, delayDen, disposeOp, blendOp;
    }

    /**
     * The 8-byte PNG signature. decode checks the input against it, and compose writes it at the
     * front of every rebuilt frame.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private final Context mContext;
    private final Uri mUri;
    private final Interfaces.FrameLoadedListener mListener;
    private Bitmap mFirstFrame;
    /**
     * Handed back with every frame so the listener can tell which drawable the frame belongs to.
     */
    private UUID mIdentifier;
    /**
     * Stays at 15 unless the first fcTL carries a non-zero delay.
     */
    private int mFps = 15;
    private boolean mPrepared, mRunning;
    /**
     * Index in mFrames of the frame last handed to the listener.
     */
    private int mCurrentFrame;
    /**
     * Holds one entry per fcTL chunk, or one synthetic entry covering the whole image for a plain
     * PNG.
     */
    private final List<FctlChunk> mFctlArrayList = new ArrayList<>();
    /**
     * Each entry is an immutable full-canvas snapshot taken after its frame was drawn and before
     * its dispose op ran.
     */
    private final List<Bitmap> mFrames = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The index advances before delivery, so the first tick after start() shows frame 1.
            // With a single frame, (0 + 1) % 1 keeps it at 0.
            if (!mRunning || mFrames.isEmpty()) return;
            mCurrentFrame = (mCurrentFrame + 1) % mFrames.size();
            if (mListener != null) mListener.onFrameLoaded(mIdentifier, mFrames.get(mCurrentFrame));
            // For example, 15 fps gives 1000 / 15 = 66 ms. An fps of 0 or less is treated as 1,
            // giving 1000 ms instead of a division by zero.
            mHandler.postDelayed(this, 1000 / Math.max(1, mFps));
        }
    };

    public ApngDrawable(Context context, Bitmap firstFrame, Uri uri, Interfaces.FrameLoadedListener listener) {
        mContext = context;
        mFirstFrame = firstFrame;
        mUri = uri;
        mListener = listener;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    /** Decodes every frame; a file that isn't an APNG gives one frame (the plain PNG, if any). */
    public void prepare() {
        // Set before decoding, so a file that fails is not read again on the next fetch or start.
        mPrepared = true;
        try {
            // Runs on the calling thread. A short or non-PNG file, or a malformed chunk, throws a
            // RuntimeException, which is logged here like an IOException.
            decode(ApngImageLoader.getInstance().readBytes(mContext, mUri));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // Gives playback and fetchApngBitmap at least the supplied first frame when decoding
        // produced nothing.
        if (mFrames.isEmpty() && mFirstFrame != null) mFrames.add(mFirstFrame);
    }

    private void decode(byte[] data) {
        // An array shorter than 8 bytes throws an index exception here, which prepare also
        // catches.
        for (int i = 0; i < SIGNATURE.length; i++) if (data[i] != SIGNATURE[i]) throw new IllegalArgumentException("not a PNG");
        byte[] ihdr = null;
        // Only chunks that appear after IHDR and before any frame data are collected. Each is
        // stored as its 4 type bytes followed by its body.
        List<byte[]> shared = new ArrayList<>();  // PLTE, tRNS and the like, copied into every frame
        ByteArrayOutputStream frameData = null;
        FctlChunk fctl = null;
        Bitmap canvasBitmap = null;
        // Starts just past the signature. Each chunk is a 4-byte length, a 4-byte type, the body
        // and a 4-byte CRC.
        int pos = 8;
        while (pos + 8 <= data.length) {
            int len = readInt(data, pos);
            String type = new String(data, pos + 4, 4);
            int body = pos + 8;
            if (type.equals("IHDR")) {
                ihdr = copy(data, body, len);
                // The canvas takes its size from the first two IHDR fields, width and height.
                canvasBitmap = Bitmap.createBitmap(readInt(ihdr, 0), readInt(ihdr, 4), Bitmap.Config.ARGB_8888);
            } else if (type.equals("fcTL") || type.equals("IEND")) {
                // A frame's data is complete once the next fcTL or IEND arrives, so each frame is
                // composed at that point and the last one at IEND.
                if (fctl != null && frameData != null) canvasBitmap = compose(canvasBitmap, fctl, ihdr, shared, frameData.toByteArray());
                if (type.equals("IEND")) break;
                fctl = new FctlChunk();
                // fcTL body offset 0 holds the sequence number, which is skipped. Width, height
                // and the offsets follow at offsets 4, 8, 12 and 16.
                fctl.width = readInt(data, body + 4); fctl.height = readInt(data, body + 8);
                fctl.xOffset = readInt(data, body + 12); fctl.yOffset = readInt(data, body + 16);
                fctl.delayNum = ((data[body + 20] & 0xff) << 8) | (data[body + 21] & 0xff);
                fctl.delayDen = ((data[body + 22] & 0xff) << 8) | (data[body + 23] & 0xff);
                fctl.disposeOp = data[body + 24]; fctl.blendOp = data[body + 25];
                if (mFctlArrayList.isEmpty() && fctl.delayNum > 0)
                    mFps = Math.max(1, Math.round((fctl.delayDen == 0 ? 100 : fctl.delayDen) / (float) fctl.delayNum));
                mFctlArrayList.add(fctl);
                // Replaces any IDAT data gathered before the first fcTL, so a default image that
                // comes before all fcTL chunks is not turned into a frame.
                frameData = new ByteArrayOutputStream();
            } else if (type.equals("IDAT")) {
                // Several IDAT chunks after one fcTL are joined into that frame's data.
                if (frameData != null) frameData.write(data, body, len);
                else if (fctl == null) { frameData = new ByteArrayOutputStream(); frameData.write(data, body, len); }
            } else if (type.equals("fdAT")) {
                // Each fdAT body starts with a 4-byte sequence number, which is dropped so the
                // rest reads like IDAT data.
                if (frameData != null) frameData.write(data, body + 4, len - 4);
            } else if (!type.equals("acTL") && ihdr != null && frameData == null) {
                // Copies type and body together (len + 4 bytes from the type field) so that
                // compose can split them again.
                shared.add(copy(data, pos + 4, len + 4));
            }
            // Skips the body and its 4-byte CRC; CRCs are not checked.
            pos = body + len + 4;
        }
        if (mFctlArrayList.isEmpty() && frameData != null) {  // plain PNG: one still frame
            FctlChunk still = new FctlChunk();
            still.width = readInt(ihdr, 0); still.height = readInt(ihdr, 4);
            mFctlArrayList.add(still);
            // The canvas is not needed after this frame, so the returned bitmap goes unused.
            compose(canvasBitmap, still, ihdr, shared, frameData.toByteArray());
        }
    }

    /** Draws one frame at its offset on the canvas, stores the result and returns the next canvas. */
    private Bitmap compose(Bitmap canvasBitmap, FctlChunk fctl, byte[] ihdr, List<byte[]> shared, byte[] idat) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(SIGNATURE, 0, SIGNATURE.length);
        // Width and height are replaced with the frame's own size, so the sub-image decodes as a
        // standalone PNG. All other IHDR fields stay as they are.
        byte[] header = ihdr.clone();
        writeInt(header, 0, fctl.width);
        writeInt(header, 4, fctl.height);
        writeChunk(png, "IHDR", header);
        // Puts back the shared chunks, such as the palette, that the frame data relies on.
        for (byte[] chunk : shared) writeChunk(png, new String(chunk, 0, 4), copy(chunk, 4, chunk.length - 4));
        writeChunk(png, "IDAT", idat);
        writeChunk(png, "IEND", new byte[0]);
        // Each chunk gets a CRC over its type and body, as PNG requires, so BitmapFactory will
        // accept it.
        byte[] bytes = png.toByteArray();
        Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Dispose op 2 restores the canvas to how it was before this frame, so a copy is taken
        // before drawing.
        Bitmap previous = fctl.disposeOp == 2 ? canvasBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
        Canvas canvas = new Canvas(canvasBitmap);
        if (frame != null) {
            Paint paint = new Paint();
            // Blend op 0 replaces the frame's area outright, including transparent pixels. Any
            // other value draws over the canvas with the default source-over mode.
            if (fctl.blendOp == 0) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawBitmap(frame, fctl.xOffset, fctl.yOffset, paint);
        }
        // Saved even when the frame failed to decode, so frame indices still match mFctlArrayList.
        mFrames.add(canvasBitmap.copy(Bitmap.Config.ARGB_8888, false));
        // Dispose op 1 clears only the frame's rectangle to transparent, ready for the next frame.
        if (fctl.disposeOp == 1) {
            Paint clear = new Paint();
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRect(fctl.xOffset, fctl.yOffset, fctl.xOffset + fctl.width, fctl.yOffset + fctl.height, clear);
        } else if (previous != null) {
            // Wipes the whole canvas before drawing the snapshot back, so pixels the frame left
            // transparent do not keep the frame's content.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(previous, 0, 0, null);
        }
        return canvasBitmap;
    }

    public Bitmap fetchApngBitmap(int index) {
        // May decode the whole file on the calling thread the first time it is called.
        if (!mPrepared) prepare();
        if (mFrames.isEmpty()) return mFirstFrame;
        // Out-of-range indices are clamped. With 10 frames, 12 gives frame 9 and -3 gives frame 0.
        return mFrames.get(Math.max(0, Math.min(index, mFrames.size() - 1)));
    }

    public List<FctlChunk> getFctlArrayList() {
        return mFctlArrayList;
    }

    public void start() {
        if (!mPrepared) prepare();
        // Prevents a second chain of mTick posts, which would double the playback speed.
        if (mRunning) return;
        mRunning = true;
        mHandler.post(mTick);
    }

    public void stop() {
        mRunning = false;
        // Drops the pending tick; mCurrentFrame is kept, so the next start() continues from there.
        mHandler.removeCallbacks(mTick);
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public int getFps() {
        return mFps;
    }

    public void setIdentifier(UUID identifier) {
        mIdentifier = identifier;
    }

    private static int readInt(byte[] b, int off) {
        // Reads a big-endian 32-bit value, the byte order PNG uses for lengths and sizes.
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24); b[off + 1] = (byte) (v >>> 16); b[off + 2] = (byte) (v >>> 8); b[off + 3] = (byte) v;
    }

    private static byte[] copy(byte[] b, int off, int len) {
        byte[] out = new byte[len];
        System.arraycopy(b, off, out, 0, len);
        return out;
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] len = new byte[4];
        writeInt(len, 0, body.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes();
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        byte[] c = new byte[4];
        // The unsigned 32-bit CRC is narrowed to an int, keeping its low 32 bits, and written
        // big-endian.
        writeInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }
}
