/*
 * Checks the server for a newer app version, offers it in a dialog and, on confirmation, downloads
 * the APK and opens the installer. execute records whether an up-to-date result should be reported
 * and starts the version request. The Activity hosts both dialogs and the installer intent. The
 * progress dialog is built once in the constructor and reused. The version dialog is built anew by
 * each check that finds an update.
 */
package com.zaltarel.blue.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.AppVersion;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.blue.R;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpgradeManager {
	private Activity mActivity;
	Dialog mDialog;
	VolleyUtils mHttp = new VolleyUtils();
	MaterialDialog mProgressDialog;
	/**
	 * When true, a check that finds no newer version shows a short notice; otherwise it stays
	 * silent.
	 */
	private boolean mIsToast;

	public UpgradeManager(Activity activity) {
		mActivity = activity;
		// The dialog cannot be cancelled and uses a 0 to 100 scale, which onProgress fills as a
		// percentage.
		mProgressDialog = new MaterialDialog.Builder(mActivity).cancelable(false)
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				}).title("版本更新中").content("正在下载...").progress(false, 100).progressNumberFormat("%1d/%2d").build();
	}

	public void execute(boolean isToast) {
		mIsToast = isToast;
		checkVersion();
	}

	private void checkVersion() {
		String url = "http://api.service.example:6969/client";
		mHttp.get(url, HttpUtil.makeUrlParams(HttpUtil.KV.make("type", "Android")), new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				JsonResult<SingleBean<AppVersion>> jsonBean = JSON.parseObject(result.toString(),
						new TypeReference<JsonResult<SingleBean<AppVersion>>>() {
						});
				// A non-zero code ends the check without any message, even when mIsToast is set.
				if (jsonBean.getCode() == 0) {
					final AppVersion version = jsonBean.getExtra().getItem();
					// Compares integer version codes, not the displayed version string, and an
					// equal code counts as up to date.
					if (version.getCode() > AppUtils.getAppVersionCode(mActivity)) {
						View view = View.inflate(mActivity, R.layout.dialog_upgrade, null);
						TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
						TextView tvDetail = (TextView) view.findViewById(R.id.tv_detail);
						TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
						tvTitle.setText("V" + version.getVersion() + "版本详情：");
						tvDetail.setText(version.getContent());
						tvOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
								mProgressDialog.show();
								download(version.getUrl());
							}
						});
						// mDialog is assigned before show, so the OK handler, which can only run
						// after show, finds it set.
						mDialog = ViewUtils.makeDialog(mActivity, view);
						mDialog.show();
					} else {
						if (mIsToast) {
							ViewUtils.info(R.string.newest_version);
						}
					}
				}
			}
		});
	}

	private void download(final String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The download is saved as blue.apk in the download folder under the SD path.
		client.get(url, new FileAsyncHttpResponseHandler(new File(FileUtils.getSDPath() + "/download", "blue.apk")) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				mProgressDialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				mProgressDialog.dismiss();
				installApk(response);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Guards against dividing by zero when no positive total size is known. For
				// example, 2,500,000 of 10,000,000 bytes sets the progress to 25.
				if (totalSize > 0) {
					mProgressDialog.setProgress((int) (bytesWritten * 100 / totalSize));
				}
			}
		});
	}

	private void installApk(File apkfile) {
		// If the file is missing, nothing opens. Otherwise the installer is launched from a file
		// URI with the APK MIME type.
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			mActivity.startActivity(i);
		}
	}
}
