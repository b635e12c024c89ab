package com.zaltarel.blue.framework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Copies a shown image (a file:// uri, or a network image from the image loader's disk cache)
     * into Pictures/blue and tells the media scanner. False when it isn't at hand or can't be copied.
     */
    public static boolean saveToAlbum(Context context, String imageUrl) {
        File src = imageUrl.startsWith("file://") ? new File(imageUrl.substring("file://".length()))
                : DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());
        if (src == null || !src.exists()) return false;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "blue");
        dir.mkdirs();
        String name = Uri.parse(imageUrl).getLastPathSegment();
        File dest = new File(dir, System.currentTimeMillis() + "_" + (name == null ? "image.jpg" : name));
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (Exception e) {
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
        return true;
    }
}
