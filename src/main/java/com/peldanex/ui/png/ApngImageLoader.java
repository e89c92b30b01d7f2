package com.peldanex.ui.png;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the application context the APNG drawables read their files with (init once, as
 * SequencePlayer does before it builds one) and reads a file behind a Uri into bytes.
 */
public class ApngImageLoader {

    private static ApngImageLoader sInstance;
    private Context mContext;

    public static synchronized ApngImageLoader getInstance() {
        if (sInstance == null) sInstance = new ApngImageLoader();
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    byte[] readBytes(Context context, android.net.Uri uri) throws IOException {
        Context c = mContext != null ? mContext : context;
        InputStream in = "file".equals(uri.getScheme()) || uri.getScheme() == null
                ? new java.io.FileInputStream(uri.getPath()) : c.getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
