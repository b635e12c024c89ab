package com.zaltarel.blue.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

    private static final int MAX_SIDE = 1280;

    /**
     * The picture at path as JPEG bytes for upload, decoded at a power-of-two scale that brings its
     * longer side to at most 1280 px.
     * A file that doesn't decode as a bitmap goes up as it is.
     */
    public static byte[] compressImageFile(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(path, opts);
        if (bm == null) return readFile(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bm.recycle();
        return out.toByteArray();
    }

    /** JPEG bytes of bm no larger than maxBytes: lower quality first, then halve the size. */
    public static byte[] compressBitmap(Bitmap bm, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && bm.getWidth() > 1 && bm.getHeight() > 1) {
            if (quality > 10) {
                quality -= 10;
            } else {
                bm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, true);
            }
            out.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    private static byte[] readFile(String path) {
        try (InputStream in = new FileInputStream(new File(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
