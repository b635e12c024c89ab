/*
 * Loads a bitmap by url through Universal Image Loader's shared instance and reports the outcome
 * to a two-method callback: onSuccess with the loaded bitmap, or onFailure.
 */
package com.zaltarel.blue.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtil {

    public interface CallBack {
        void onSuccess(Bitmap bm);

        void onFailure();
    }

    /** Loads the image at url (http or file://) through the image loader; answers on the main thread. */
    public static void getBitmapFromNetwork(Context context, String url, final CallBack callBack) {
        // The shared ImageLoader must already be initialised. onLoadingCancelled isn't overridden,
        // so a cancelled load calls neither callback method.
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callBack.onSuccess(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.onFailure();
            }
        });
    }
}
