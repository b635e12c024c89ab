/*
 * Renders one page of an image carousel from the image's original-size URL, and a tap opens
 * ActivityImagePreview over every image in the carousel. createView has to be called before
 * UpdateUI on the same holder, since UpdateUI reuses the view created there.
 */
package com.zaltarel.blue.framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zaltarel.bean.Image;
import com.zaltarel.blue.ActivityImagePreview;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.view.convenientbanner.CBPageAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ImgHolder implements CBPageAdapter.Holder<Image> {
    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, final int position, final List<Image> list, final Image data) {
        imageView.setImageURI(Uri.parse(data.getOrigin_url()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data != null) {

                    //通过Intent传递图片信息，实现图片放大和缩小的原理显示
                    ArrayList<String> images = new ArrayList<>();
                    // The preview receives the large URLs of the whole list, in list order,
                    // together with the tapped position, so it can page across all the images.
                    for (Image img : list) {
                        images.add(img.getLarge_url());
                    }
                    // The context is cast to Activity, so pages must be created with an Activity
                    // context; the alpha animations fade the preview in and out.
                    ViewUtils.startActivity((Activity) context, new Intent(context, ActivityImagePreview.class)
                            .putExtra("image",images)
                            .putExtra("position", position), R.anim.alpha_in, R.anim.alpha_out);
                }
            }
        });

    }
}
