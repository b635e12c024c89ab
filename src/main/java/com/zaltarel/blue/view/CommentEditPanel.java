/*
 * Adds comment posting to the input panel. makePostComment builds a Comment from the current text,
 * a reply type, the stored user and the current time in milliseconds. execPostComment serialises
 * it to JSON and posts it to the given URL. When no callback is given, a default one clears the
 * input field on response.
 */
package com.zaltarel.blue.view;

import android.view.View;

import com.zaltarel.bean.Comment;
import com.zaltarel.blue.framework.Preference;
import com.stkj.xtools.Http;
import com.stkj.xtools.HttpCallBack;
import com.stkj.xtools.JacksonWrapper;
import com.stkj.xtools.Log;

import org.json.JSONObject;

public class CommentEditPanel extends EditPanel {

	public static final int TYPE_REPLY_MOMENT = 1;
	public static final int TYPE_REPLY_USER = 2;

	public CommentEditPanel(View v) {
		super(v);
	}

	public Comment makePostComment(int type) {
		Comment comment = new Comment();
		comment.setContent(getEditContent());
		comment.setReply_type(type);
		comment.setTs(System.currentTimeMillis());
		comment.setAuthor(Preference.getUser());
		return comment;
	}

	public void execPostComment(String url, Comment comment, HttpCallBack callback) {
		// The input is cleared only by the default callback, so a caller that passes its own
		// callback must clear the field itself.
		new Http().url(url)
				.JSON(JacksonWrapper.bean2Json(comment))
				.post(null == callback ? new DefaultCallback() : callback);
	}

	private class DefaultCallback extends HttpCallBack {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			Log.from(this, "reply success");
			content.setText("");
		}

	}
}
