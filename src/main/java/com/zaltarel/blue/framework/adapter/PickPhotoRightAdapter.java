/*
 * Shows a list of photo folders, each row with a cover thumbnail, the folder name, its image count
 * and a check mark on the selected row. Tapping a row stores its position in select and refreshes
 * every row, so the mark moves to that row alone. The tapped position is then passed to the
 * Callback given to the constructor. Cover images load through the Application's shared image
 * loader, using each folder's first image path.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarel.bean.PhotoFolderBean;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Application;

public class PickPhotoRightAdapter extends RecyclerAdapter<PhotoFolderBean, PickPhotoRightAdapter.ViewHolder> {

  /**
   * Index of the row that shows the choice mark. An int field starts at 0, so the first folder is
   * marked until a tap changes it.
   */
  public int select;
  Context mContext;
  private Callback mCallback;

  public PickPhotoRightAdapter(Context context, Callback callback) {
    mContext = context;
    mCallback = callback;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.pick_photo_right_item, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    int count = getItem(position).getCount();
    String name = getItem(position).getName();
    String uri = getItem(position).getFirstImagePath();
    // Each bind checks its own position against select, so a full refresh is enough to clear the
    // old mark and show the new one.
    if (select == position) {
      holder.choice.setVisibility(View.VISIBLE);
    } else {
      holder.choice.setVisibility(View.INVISIBLE);
    }
    Application.getInstance().getImageLoader().displayImage("file://" + uri, holder.photo);

    holder.photo.setTag(uri);

    holder.name.setText(name);
    holder.count.setText(count + "张");
  }

  public interface Callback {

    void ItemClick(int position);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    private ImageView photo, choice;
    private TextView name, count;

    public ViewHolder(View itemView) {
      super(itemView);
      photo = (ImageView) itemView.findViewById(R.id.iv_photo);
      name = (TextView) itemView.findViewById(R.id.tv_name);
      count = (TextView) itemView.findViewById(R.id.tv_count);
      choice = (ImageView) itemView.findViewById(R.id.iv_choice);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // select must be updated before notifyDataSetChanged so that the rebind sees the new
          // selection. The callback gets the same layout position after the refresh has been
          // requested.
          select = getLayoutPosition();
          notifyDataSetChanged();
          if (mCallback != null) {
            mCallback.ItemClick(getLayoutPosition());
          }
        }
      });
    }
  }
}
