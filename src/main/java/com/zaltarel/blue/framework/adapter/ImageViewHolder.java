/*
 * Renders one banner page as a full image, and a tap hands the banner's type, id and page URL to
 * Util.jump. createView must run before UpdateUI on the same holder, because UpdateUI draws into
 * the view created there and replaces its click listener on each update.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.zaltarel.bean.Banner;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.view.convenientbanner.CBPageAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ImageViewHolder implements CBPageAdapter.Holder<Banner> {
    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, int position, List<Banner> list, final Banner data) {
        imageView.setImageURI(Uri.parse(data.getImage_url()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data!=null){

                    Util.jump(context, data.getType(),data.getId(),data.getPage_url());
                }
            }
        });

    }
}
