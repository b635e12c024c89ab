/*
 * Builds and sends a forum post made of a title, a rich-text body with inline images, a chosen
 * circle, topic labels and an anonymous flag. The circle, labels and images come back from other
 * screens through onActivityResult, and addLabels draws the labels as removable chips. A title
 * watcher sets is_validate and swaps the publish icon, and that icon calls publish only while the
 * flag is set. publish checks the input, uploads the body's images in one multipart request, then
 * writes the returned image ids onto the body's image entries and posts the JSON. The back key and
 * the toolbar arrow both ask for confirmation before the screen closes.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.Circle;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.SubmitTextImage;
import com.zaltarel.bean.TopicLabel;
import com.zaltarel.bean.UploadResult;
import com.zaltarel.blue.framework.Base64Util;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.BitmapHelper;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.LogUtils;
import com.zaltarel.blue.framework.MultipartParameter;
import com.zaltarel.blue.framework.MyPreferences;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.GridLayoutAdapter;
import com.zaltarel.blue.view.AutoWrapViewGroup;
import com.zaltarel.blue.view.LoadingFragment;
import com.zaltarel.blue.view.RichEditText;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.jarrah.photo.RequestCode;
import com.stkj.xtools.Bind;
import com.stkj.xtools.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityPublish extends BaseActivity implements RequestCode {

    @Bind(id = R.id.et_title)
    EditText title;

    @Bind(id = R.id.et_content)
    RichEditText content;

    @Bind(id = R.id.chb_anonymous)
    CheckBox mAnonymous;

    @Bind(id = R.id.iv_add_pic, onClick = "click")
    ImageView mIVAddPic;

    @Bind(id = R.id.iv_add_label, onClick = "click")
    ImageView mIVAddLabel;

    @Bind(id = R.id.view_label_container)
    AutoWrapViewGroup mLabelContainer;

    @Bind(id = R.id.rl_choose_circle,onClick="click")
    RelativeLayout mRLChooseCircle;

    @Bind(id = R.id.tv_choose_circle)
    TextView mTVChooseCircle;

    /**
     * Selected circle, taken from the "circle" extra or from the circle chooser's result; publish
     * refuses to run while it is null.
     */
    Circle mCircle;
    /**
     * Can be null when no "label" extra was passed; addLabels, the chip clicks and the label
     * chooser's result all change it, and publish sends its names as post_tags.
     */
    private ArrayList<TopicLabel> mChooseLabels;

    /**
     * Filled only from the preview screen's result; publish reads its images from the rich text,
     * not from here.
     */
    GridLayoutAdapter mAdapter;
VolleyUtils mHttp=new VolleyUtils();
 /**
  * Reused by every publish call and cleared at its start.
  */
 private ArrayList<MultipartParameter> mParams;
 /**
  * True while the title has at least one character; the publish icon's click does nothing while it
  * is false.
  */
 boolean is_validate;
  /**
   * Set in onCreateOptionsMenu, which may run after the title watcher first fires, so the watcher
   * checks it for null.
   */
  ImageView mIVPublish;

    public static final int REQUEST_CODE_CHOOSE_LABEL = 98;
    public static final int REQUEST_CODE_CHOOSE_CIRCLE = 99;
LoadingFragment mLoading;
    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_publish;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        // Both extras may be missing, which leaves the field null; addLabels and the circle text
        // below cope with that.
        mCircle = (Circle) getIntent().getSerializableExtra("circle");
        mChooseLabels = (ArrayList<TopicLabel>) getIntent().getSerializableExtra("label");
        addLabels();
        if (mCircle != null)
            mTVChooseCircle.setText(mCircle.getName());
        mAdapter = new GridLayoutAdapter(this, 9);
      
        mParams = new ArrayList<MultipartParameter>();

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                makeExitDialog();
            }
        });

        
        
        
        
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.i("count:"+count);
                // Uses the full text length, not count, so deleting part of the title keeps the
                // flag true until the title is empty.
                if(s.length()>0){
                    is_validate=true;
                    
                    if(mIVPublish!=null)
                        mIVPublish.setImageResource(R.drawable.ic_post_publish);
                }else{
                    is_validate=false;
                    if(mIVPublish!=null)
                        mIVPublish.setImageResource(R.drawable.ic_post_publish_disable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        // The key is the class name followed by "0". When activityIsGuided returns true the
        // keyboard opens on the title; otherwise message 0 is posted after 500 ms, so the
        // add-label button has been laid out before its position is read.
        if( MyPreferences.activityIsGuided(this, getClass().getName()+0)){
        ScreenUtils.openSoftKeyboard(title);
        }else{
            mHandler.sendEmptyMessageDelayed(0, 500);
        }
    }
/**
 * Handles only message 0, which places the add-topic guide image next to the add-label button.
 */
Handler mHandler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
        {
            // show the guide image above the add-label button
            int x=mIVAddLabel.getLeft();
            int y=mIVAddLabel.getBottom();
            setGuideResId(R.drawable.ic_help_add_topic);
            RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            LogUtils.i("=============="+lp.height+"===================");
            ScreenUtils.getScreenWidth(ActivityPublish.this);
            // y minus the button height is the button's top edge within its parent, the bar at the
            // bottom of the screen. The bar's height less that top becomes the bottom margin of
            // the guide, which is aligned to the parent's bottom, so the guide sits above the button.
            lp.setMargins(x, 0,0, ((View) mIVAddLabel.getParent()).getHeight()-(y-mIVAddLabel.getHeight()));
            addGuideImage(lp,0);
        }
            break;

        default:
            break;
        }
    };
};
    private void makeExitDialog() {
        // The positive button finishes the activity and the negative button leaves the editor as
        // it is.
        ViewUtils.makeConfirm(this, "确认要放弃编辑吗？", null, new ViewUtils.ButtonCallback() {
            @Override
            public void onPositive(Dialog dialog) {
                finish();
            }

            @Override
            public void onNegative(Dialog dialog) {

            }
        }).show();
    }

    @Override
    public Context getCls() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(requestCode);

        // The picker's result adds the picked images into the rich text. The preview's result
        // replaces everything in the grid adapter.
        if (requestCode == PickPhotoActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            // A null or empty list adds nothing; each path is decoded with
            // BitmapFactory.decodeFile and is handed over together with the path that publish
            // later reads back.
            ArrayList<String> list = data.getStringArrayListExtra("list");
            if (list != null && list.size() > 0)
                for (String str : list) {
                    LogUtils.i(str);
                    content.addImage(BitmapFactory.decodeFile(str), str);
                }
        } else if (requestCode == PhotoPreviewActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            Log.e("jieshou...");
            mAdapter.clear();
            ArrayList<String> list = data.getStringArrayListExtra("list");
            for (String str : list) {
                mAdapter.add(str);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_CIRCLE && resultCode == RESULT_OK) {
            mCircle = (Circle) data.getSerializableExtra("circle");
            mTVChooseCircle.setText(mCircle.getName());

        } else if (requestCode == REQUEST_CODE_CHOOSE_LABEL && resultCode == RESULT_OK) {
            // The chooser's result replaces the whole label list, and the chips are rebuilt from
            // it.
            mChooseLabels = (ArrayList<TopicLabel>) data.getSerializableExtra("result");
            addLabels();
        }
    }

    /**
     * Clears the container and adds one chip per label, with the tag id stored as the view tag.
     * Each chip's click removes its label from mChooseLabels and its view from the container, so
     * the list and the chips stay in step without a rebuild.
     */
    private void addLabels() {
        mLabelContainer.removeAllViews();
        if (mChooseLabels != null && mChooseLabels.size() > 0) {
            for (final TopicLabel label : mChooseLabels) {
                final TextView textView = new TextView(this);
                textView.setText(label.getPost_tag_name());
                textView.setTag(label.getPost_tag_id());

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_label_delete, 0);
                textView.setCompoundDrawablePadding(10);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.ic_label_checked_bg);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mChooseLabels.remove(label);
                        mLabelContainer.removeView(textView);
                    }
                });
                mLabelContainer.addView(textView);
            }
        }
    }

    /**
     * Click handler for the views bound with onClick "click".
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.rl_choose_circle:

                // Passes 0 as checked_id when no circle is chosen yet.
                startForResult(new Intent(this, ActivityChooseCircle.class).putExtra("checked_id", mCircle == null ? 0 : mCircle.getCircle_id()), REQUEST_CODE_CHOOSE_CIRCLE);

                break;
            case R.id.iv_add_pic:
                // The body holds up to 9 images, and the picker is asked only for the rest: with 3
                // in the body, max_select is 6. With 9 already there, the tap does nothing.
                if (content.getImageCount() < 9) {
                    startForResult(new Intent(this, PickPhotoActivity.class)
                            .putExtra("max_select", 9 - content.getImageCount())
                            , PickPhotoActivity.REQUEST_CODE);
                }
                break;
            case R.id.iv_add_label:
                 // Closes the keyboard before the topic screen opens.
                 ScreenUtils.closeSoftKeyboard(this);
                startForResult(new Intent(this, ActivityAddTopic.class)
                .putExtra("labels", mChooseLabels), REQUEST_CODE_CHOOSE_LABEL);
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the body's images first and sends the post only from the upload's success callback,
     * so the post carries server image ids, not local paths.
     */
    public void publish() {
        List<String> images = content.getImages();
        for(String str:images){
            LogUtils.i(str);    
        }
        final String strTitle=title.getText().toString();
        content.getText().toString();
            // The title is checked before the circle, and the loading dialog is shown only once
            // both checks pass.
            if (TextUtils.isEmpty(strTitle)) {
            ViewUtils.error("标题不能为空");
        } else if (mCircle == null) {
            ViewUtils.error("请选择圈子");
        } else {
            // One loading fragment is created and then reused on later attempts.
            if(mLoading==null)
            mLoading=LoadingFragment.newInstance();
            mLoading.show(getSupportFragmentManager(), "");
            

            // Clearing the list keeps a repeated attempt from sending the previous attempt's parts
            // again.
            mParams.clear();
            // With no images the upload request is still made with no parts, because the post
            // itself is sent from that request's callback.
            if (images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    String path = images.get(i);
                    // Each upload part is named with the Base64 of the image path plus its
                    // extension, so "/sdcard/a.jpg" goes up as the encoded path followed by
                    // ".jpg". The matching loop in the upload callback depends on this naming.
                    mParams.add(new MultipartParameter("image"+i, BitmapHelper.compressImageFile(path),null, Base64Util.encodeToString(path) + path.substring(path.lastIndexOf("."))));
                }
            }
            HttpUtil.execMultipart("http://api.service.example:6969/v2/image" , mParams, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The dialog is dismissed before the result code is checked, so it closes both
                    // on success and on a server error.
                    if(mLoading!=null)
                        mLoading.dismiss();
                    JsonResult<ListBean<UploadResult>> jsonBean=JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<UploadResult>>>() {});
                    if(jsonBean.getCode()==0){
                        List<SubmitTextImage> list= content.getTextImage();
                        // match each image entry to its upload by the encoded file name
                        for (int i=0;i<list.size();i++) {
                            // Entries of type 1 carry a local image path in their text. When a
                            // match is found, the image id is set and the text is cleared, so the
                            // post sends the id in place of the path. An entry with no matching
                            // upload keeps its path.
                            if(list.get(i).getType()==1){
                                for(UploadResult r:jsonBean.getExtra().getItems()){
                                   // The extension is cut from the returned file name before
                                   // comparing, so "<encoded path>.jpg" is compared as "<encoded
                                   // path>".
                                   if( Base64Util.encodeToString(list.get(i).getText()).equals(r.getFile_name().substring(0,r.getFile_name().lastIndexOf(".")))){
                                       list.get(i).setImage_id(r.getImage_id());
                                       list.get(i).setText("");
                                       break;
                                   }
                                }
                            }
                        }
                        // Sends tag names, not ids, and an empty list when no labels are chosen.
                        List<String> post_tags=new ArrayList<String>();
                        if(mChooseLabels!=null ){
                            for (TopicLabel label : mChooseLabels) {
                                post_tags.add(label.getPost_tag_name());
                            }
                        }
                        
                          // The anonymous checkbox goes as 1 when checked and 0 otherwise, and the
                          // circle goes by its id.
                          mHttp.post("http://api.service.example:6969/v2/post", (HttpUtil.makeJson(HttpUtil.KV.make("title",strTitle),HttpUtil.KV.make("anonymous_status", mAnonymous.isChecked()?1:0),
                                  HttpUtil.KV.make("circle_id",mCircle.getCircle_id()),
                                  HttpUtil.KV.make("contents", list),
                                  HttpUtil.KV.make("post_tags", post_tags))),
                                    new RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    // After the post succeeds, a success message is shown and the
                                    // editor closes.
                                    ViewUtils.success("发帖成功");
                                    finish();
                                }
                            });
                        
                    }else{
                        // A nonzero upload code shows the server's message, and no post is sent.
                        ViewUtils.error(jsonBean.getMsg());
                    }
                }
            });
        }
    }

  

    /**
     * The publish icon is the action view of the action_settings item. It starts with the disabled
     * image, and its click calls publish only while is_validate is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_icon_layout, menu);
        MenuItem item = menu.findItem(R.id.action_settings);
        mIVPublish=(ImageView) MenuItemCompat.getActionView(item).findViewById(R.id.iv_icon);
        mIVPublish.setImageResource(R.drawable.ic_post_publish_disable);
          if(mIVPublish!=null)
              mIVPublish.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                      if(is_validate)
                          publish();
                    }
                });
          return true;
      }

    @Override
    public boolean isSwipeBack() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it opens the exit confirmation; every other key goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            makeExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
