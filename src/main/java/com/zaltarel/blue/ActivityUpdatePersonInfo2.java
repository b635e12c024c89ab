/*
 * Edits a single text value for a caller that started it with startForResult. onViewDidLoad reads
 * the extras, sizes the box and seeds the text and counter. It then attaches a TextWatcher that
 * sends each length change through textChange, which trims overflow and updates the counter.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.LogUtils;
import com.zaltarel.blue.framework.Util;
import com.stkj.xtools.Bind;

/**
 * Single-field text editor. The caller passes title, tip, content, max and height. "Save" returns
 * the text as "content" with RESULT_OK.
 */
public class ActivityUpdatePersonInfo2 extends BaseActivity {

	@Bind(id = R.id.content)
	private EditText mTVContent;
	@Bind(id = R.id.tv_count)
	private TextView mTVCount;

	/**
	 * Request codes that callers use to tell editor results apart. This activity returns its
	 * result the same way whatever code started it.
	 */
	public static final int REQUEST_NICK=10001;
	public static final int REQUEST_SIGN=10002;
	public static final int REQUEST_REMARK=10003;


	
	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_update_personinfo2;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		Intent intent=getIntent();
		String title=intent.getStringExtra("title");
		String tip=intent.getStringExtra("tip");
		String content=intent.getStringExtra("content");
		// A max of 0, or no extra, hides the counter and sets no limit.
		max_count=intent.getIntExtra("max",0);

		// height is in dp, so 100 becomes Util.dip2px(this, 100) pixels. The cast requires the
		// box's parent to be a LinearLayout.
		int height=intent.getIntExtra("height", 0);
		if(height>0){
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)mTVContent.getLayoutParams();
			params.height= Util.dip2px(this, height);
			mTVContent.setLayoutParams(params);

		}

		if(max_count>0){
			// The counter starts at the seeded length, with null or empty content counting as 0.
			// For example, a 5-character nickname with max 16 shows 5/16.
			mTVCount.setText((TextUtils.isEmpty(content) ? 0 : content.length()) + "/" + max_count);
		}else{
			mTVCount.setVisibility(View.GONE);
		}
		setTitle(title);
		mTVContent.setText(content);
		mTVContent.setHint(tip);
		// Puts the cursor at the end of the seeded text.
		mTVContent.setSelection(mTVContent.length());

		mTVContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.i("s:"+s+",start:"+start+",before:"+before+",count:"+count);
				// before != count skips edits that keep the length, such as replacing one
				// character with another, because those cannot change the count.
				if(max_count>0&&before!=count){
					textChange(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	/**
	 * Set from the max extra before the watcher is attached. 0 turns off both trimming and the
	 * counter.
	 */
	int max_count;
	/**
	 * Overflow is cut to max_count: 18 characters with max 16 keeps the first 16 and shows 16/16.
	 * The setText call fires onTextChanged again with the trimmed text, which then takes the else
	 * branch. The cursor is moved back to the end after it.
	 */
	private void textChange(String txt){
		if(txt.length()>max_count){
			mTVContent.setText(txt.substring(0,max_count));
			mTVContent.setSelection(max_count);
			mTVCount.setText(max_count+"/"+max_count);
		}else{
			mTVCount.setText(txt.length()+"/"+max_count);
		}
	}
	
	@Override
	public Context getCls() {
		return this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_text_setting, menu);
		menu.findItem(R.id.action_settings).setTitle("保存");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			// The text is returned as typed. An empty box returns an empty string, not null.
			setResult(RESULT_OK, new Intent().putExtra("content",mTVContent.getText().toString()));
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	}
