/*
 * An input bar for writing and sending comments, built from the view_relay_panel layout with its
 * child views bound through @Bind ids. Checking the emoji box shows the extra container and
 * unchecking hides it. makePostComment turns the typed text into a Comment stamped with the reply
 * type, the current time and the stored user, and execPostComment serializes it to JSON and POSTs
 * it to the given URL.
 */
package com.zaltarel.blue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltarel.bean.Comment;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Preference;
import com.stkj.xtools.Bind;
import com.stkj.xtools.BindView;
import com.stkj.xtools.Http;
import com.stkj.xtools.HttpCallBack;
import com.stkj.xtools.JacksonWrapper;
import com.stkj.xtools.Log;

import org.json.JSONObject;

public class ReplyPanel extends BindView {

    @Bind(id = R.id.add)
    public ImageView add;
    @Bind(id = R.id.emoji)
    public CheckBox emoji;
    @Bind(id = R.id.content_edit)
    public EditText content;
    @Bind(id = R.id.send)
    public View send;
    @Bind(id = R.id.extra_container)
    public View extraContainer;

    /**
     * Reply types passed to makePostComment and stored on the Comment.
     */
    public static final int TYPE_REPLY_MOMENT = 1;
    public static final int TYPE_REPLY_USER = 2;

    public ReplyPanel(Context context) {
        super(context);
    }

    public ReplyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onViewDidLoad() {
        emoji.setOnCheckedChangeListener(new OnEmojiCheck());
    }

    private class OnEmojiCheck implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // GONE rather than INVISIBLE, so the hidden container takes no space.
            int visible = isChecked ? View.VISIBLE : View.GONE;
            extraContainer.setVisibility(visible);
        }
    }

    @Override
    public int onLoadViewResource() {
        return R.layout.view_relay_panel;
    }

    public void execPostComment(String url, Comment comment, HttpCallBack callback) {
        // With no callback, a default one is used that clears the input after a response.
        if (callback == null) callback = new DefaultCallback();
        new Http().url(url).JSON(JacksonWrapper.bean2Json(comment)).post(callback);
    }

    private class DefaultCallback extends HttpCallBack {
        @Override
        public void onResponse(JSONObject response) {
            // Runs the base handling before clearing the text.
            super.onResponse(response);
            Log.from(this, "reply success");
            // Only the default callback clears the input; a caller's own callback leaves the text
            // in place.
            content.setText("");
        }
    }

    public String getEditContent() {
        return content.getText().toString();
    }

    public Comment makePostComment(int replyType) {
        Comment comment = new Comment();
        comment.setContent(getEditContent());
        comment.setReply_type(replyType);
        // Stamped with the time the comment is built, in milliseconds, not when the request is
        // sent.
        comment.setTs(System.currentTimeMillis());
        comment.setAuthor(Preference.getUser());
        return comment;
    }
}
