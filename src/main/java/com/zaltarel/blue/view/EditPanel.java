/*
 * Looks up the content field and the send, add and emoji views inside a given view, and reads the
 * field's current text. The view must contain these ids, and content_edit must be an EditText or
 * the cast fails.
 */
package com.zaltarel.blue.view;

import android.view.View;
import android.widget.EditText;

import com.zaltarel.blue.R;

public class EditPanel {
	
	public EditText content;
	public View send;
	public View add;
	public View emoji;

	public EditPanel(View v){
		content = (EditText) v.findViewById(R.id.content_edit);
		send = v.findViewById(R.id.send);
		add = v.findViewById(R.id.add);
		emoji = v.findViewById(R.id.emoji);
	}
	
	public String getEditContent() {
		return content.getText().toString();
	}
}
