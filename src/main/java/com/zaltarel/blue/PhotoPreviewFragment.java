/*
 * Shows one image from a URI in the arguments. A URI ending in ".gif" goes to a Fresco drawee with
 * animations auto-playing; any other goes through BitmapUtil into a zoomable PhotoView. When the
 * close flag is set, a tap on the shown view finishes the host activity. Which view gets the close
 * listeners follows the same suffix test as loading.
 */
package com.zaltarel.blue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.BitmapUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.stkj.xtools.Bind;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewFragment extends BaseFragment {

    public static final String IMAGE_URI = "uri";
    /**
     * Optional argument; read with default false, so without it taps only zoom and pan.
     */
    public static final String IS_CLOSE = "is_close";
    private boolean mIsClose;
    @Bind(id = R.id.iv_photo)
    PhotoView mPhotoView;
    @Bind(id = R.id.iv_gif)
    SimpleDraweeView mGif;

    String mImageUri;

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_photo_preview;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        mImageUri = getArguments().getString(IMAGE_URI);
        mIsClose = getArguments().getBoolean(IS_CLOSE,false);
        // A null or empty URI loads nothing, and neither view is made visible here.
        if (!TextUtils.isEmpty(mImageUri)) {
            // endsWith is case-sensitive, so "a.gif" is animated while "a.GIF" is loaded as a
            // still bitmap.
            if (mImageUri.endsWith(".gif")) {
                mGif.setVisibility(View.VISIBLE);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mImageUri))
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();
                mGif.setController(controller);
            } else {
                mPhotoView.setVisibility(View.VISIBLE);
                // The bitmap arrives asynchronously; onFailure is empty, so a failed load leaves
                // the PhotoView blank.
                BitmapUtil.getBitmapFromNetwork(getActivity(), mImageUri, new BitmapUtil.CallBack() {
                    @Override
                    public void onSuccess(Bitmap bm) {
                        mPhotoView.setImageBitmap(bm);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
        if (mIsClose){
            // The listener goes on the same view that was made visible above, chosen again by the
            // ".gif" suffix.
            if (mImageUri.endsWith(".gif")) {
                mGif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }else {
                // Both tap callbacks are set, so a tap closes whether or not it lands on the drawn
                // image.
                mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        getActivity().finish();
                    }
                });
                mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        getActivity().finish();
                    }
                });
            }
        }
    }

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }
}
