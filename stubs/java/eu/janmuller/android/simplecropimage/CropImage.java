// Stand-in for the simplecropimage library's CropImage screen (not served by any registry): crops the image centrally to the aspect asked, answers the copy's path.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Unlike the library's interactive cropper, this screen takes no user input: it cuts the largest
 * centred region of the asked aspect and ignores SCALE.
 */
public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap src = BitmapFactory.decodeFile(getIntent().getStringExtra(IMAGE_PATH));
        if (src == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int ax = getIntent().getIntExtra(ASPECT_X, 0), ay = getIntent().getIntExtra(ASPECT_Y, 0);
        int w = src.getWidth(), h = src.getHeight(), cw = w, ch = h;
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) cw = h * ax / ay;
            else ch = w * ay / ax;
        }
        Bitmap crop = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            crop.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, out.getPath()));
        finish();
    }
}
