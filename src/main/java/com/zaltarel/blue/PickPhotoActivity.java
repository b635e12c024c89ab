/*
 * Lets the user pick up to a maximum number of local photos from a three-column grid, browse them
 * folder by folder through a drawer, or take a new one with the camera. The chosen file paths are
 * returned as the "list" extra on the launching intent. PhotoManager scans on a background thread
 * and hands its results to two callbacks, which store them in shared fields and post message 1 or
 * 2 to the handler. The handler then refills the grid and the folder list on the main thread.
 * Every finish goes through pickFinish, which first runs a square crop when crop mode was
 * requested, and the cropped path is returned instead.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zaltarel.bean.PhotoFolderBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.Constant;
import com.zaltarel.blue.framework.PhotoManager;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.adapter.PickPhotoAdapter;
import com.zaltarel.blue.framework.adapter.PickPhotoRightAdapter;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.view.DividerDecoration;
import com.zaltarel.blue.view.SpacesItemDecoration;
import com.stkj.xtools.Bind;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PickPhotoActivity extends BaseActivity {

	/**
	 * Request codes for the camera capture and the crop; onActivityResult uses them to tell the
	 * two results apart.
	 */
	public static final int TAKE_CAMERA_CODE = 0;
	/**
	 * Intent extra keys read in onViewDidLoad: the selection limit defaults to 1 and crop mode to
	 * off.
	 */
	public static final String MAX_SELECT_KEY = "max_select";
	public static final String IS_CROP = "is_crop";
	public static final int CROP_PHOTO = 555;
	public static final int REQUEST_CODE = 234;
	@Bind(id = R.id.rv_photo)
	RecyclerView mRVPhoto;
	@Bind(id = R.id.rv_folder)
	RecyclerView mRecyclerView;
	int mType;
	int mMaxSelect = 1;
	boolean mIsCrop = false;

	@Bind(id = R.id.tv_dir, onClick = "viewClick")
	TextView mTVDir;
	@Bind(id = R.id.drawer_layout)
	DrawerLayout mDrawerLayout;
	@Bind(id = R.id.tv_preview, onClick = "viewClick")
	TextView mTVPreview;
	/**
	 * The adapter callback replaces mPhotoSet wholesale, and it stays null until the first
	 * selection change, which the menu and preview code check for.
	 */
	private PickPhotoAdapter mAdapter;
	private Set<String> mPhotoSet;
	/**
	 * Path the camera was asked to write to; it is saved with the instance state so the result can
	 * still find it.
	 */
	private String mCameraFilePath;

	PhotoManager manager;

	/**
	 * Index 0 is the synthetic entry the handler inserts, so indices here match the positions in
	 * the drawer list.
	 */
	private List<PhotoFolderBean> mAllPhotoFolders;
	private List<String> mAllPhoto;
	PickPhotoRightAdapter mRightAdapter;

	/**
	 * Builds a unique timestamped path under Constant.IMAGE_PATH, creates the directory if needed
	 * and removes any leftover file at that path. It then asks a camera app to write the capture
	 * there; errors while preparing the file are only logged.
	 */
	public void startCamera() {
		File dir = new File(Constant.IMAGE_PATH);
		mCameraFilePath = Constant.IMAGE_PATH + "camera"
				+ System.currentTimeMillis() + ".jpg";

		File cameraFile = new File(mCameraFilePath);
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (cameraFile.exists()) {
				cameraFile.delete();
				cameraFile = new File(mCameraFilePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startForResult(intent, TAKE_CAMERA_CODE);
	}

	/**
	 * A camera result is accepted only if the file really appeared, and it goes through pickFinish
	 * so crop mode applies to it. A crop result is returned directly as a one-item list, and
	 * results with other codes or not RESULT_OK are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File file;
		if (requestCode == TAKE_CAMERA_CODE && resultCode == RESULT_OK) {
			file = new File(mCameraFilePath);
			if (file.exists()) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(mCameraFilePath);

				pickFinish(list);
			}
		} else if (requestCode == CROP_PHOTO && resultCode == RESULT_OK) {
			String path = data.getStringExtra(CropImage.IMAGE_PATH);
			ArrayList<String> list = new ArrayList<String>();
			list.add(path);
			setResult(RESULT_OK, getIntent().putExtra("list",
					list));
			finish();
		}
	}

	/**
	 * In crop mode only the first path is cropped, so a multi-selection ends up as a single
	 * returned path; otherwise the whole list is returned.
	 */
	public void pickFinish(ArrayList<String> list) {
		if (mIsCrop) {
			runCropImage(list.get(0));
		} else {
			setResult(RESULT_OK, getIntent()
					.putExtra("list", list));
			finish();
		}
	}

	/**
	 * Requests a scaled 1:1 crop of the file; the cropped path comes back under
	 * CropImage.IMAGE_PATH.
	 */
	private void runCropImage(String filepath) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, filepath);
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 1);
		intent.putExtra(CropImage.ASPECT_Y, 1);
		startForResult(intent, CROP_PHOTO);
	}

	/**
	 * Scans one folder's photos off the main thread after a 300 ms pause; the result comes back
	 * through the scanningPhoto callback as message 1.
	 */
	public void scanningPhoto(final PhotoFolderBean bean) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				manager.scanningPhoto(bean);
			}
		}).start();
	}

	/**
	 * Like scanningPhoto but covers every folder, and the result comes back as message 2.
	 */
	public void scanningFolder() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				manager.scanningFolder();
			}
		}).start();
	}

	/**
	 * Opens or closes the drawer on the left edge, which holds the folder list.
	 */
	public void toggleRightMenu() {
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread, and this is where
	 * scan results reach the adapters. Message 1 shows one folder's photos; message 2 also
	 * rebuilds the folder list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mAllPhoto != null && mAllPhoto.size() > 0) {
					setPhotoData(mAllPhoto);
				}
			} else if (msg.what == 2) {
				if (mAllPhotoFolders != null && mAllPhotoFolders.size() > 0) {
					// The synthetic first folder covers every scanned photo. Its count is read
					// before the camera tile is added, so 40 scanned photos give a count of 40
					// while the grid shows 41 tiles.
					PhotoFolderBean bean = new PhotoFolderBean();
					bean.setCount(mAllPhoto.size());
					bean.setFirstImagePath(mAllPhoto.get(0));
					bean.setName("所有图片");
					mAllPhotoFolders.add(0, bean);
					setFolderData(mAllPhotoFolders);
				}
				// after the folder entry has read the list: this puts the camera tile in it
				setPhotoData(mAllPhoto);
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this picker; onViewDidLoad takes the path back.
		outState.putString("camera_file_path", mCameraFilePath);
	}

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_pick_photo;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		// Without this, mCameraFilePath would be null when onActivityResult builds its File.
		if (savedInstanceState != null) {
			mCameraFilePath = savedInstanceState.getString("camera_file_path");
		}
		mMaxSelect = getIntent().getIntExtra(MAX_SELECT_KEY, 1);
		mIsCrop = getIntent().getBooleanExtra(IS_CROP, false);
		// Both callbacks only store the lists and post a message, and the handler does all the
		// view work.
		manager = new PhotoManager(this, new PhotoManager.Callback() {

			@Override
			public void scanningPhoto(List<String> list) {
				mAllPhoto = list;
				handler.sendEmptyMessage(1);
			}

			@Override
			public void scanningFolder(List<PhotoFolderBean> folders,
					List<String> photos) {
				mAllPhoto = photos;
				mAllPhotoFolders = folders;
				handler.sendEmptyMessage(2);
			}
		});

		mRVPhoto.setHasFixedSize(true);
		// Three columns with 15 px of padding on each side: a 1080 px wide screen gives (1080 -
		// 30) / 3 = 350 px per tile.
		int itemWidth = (ScreenUtils.getScreenWidth(this) - 15 * 2) / 3;
		mAdapter = new PickPhotoAdapter(this, itemWidth, mMaxSelect,
				new PickPhotoAdapter.Callback() {

					@Override
					public void photoSelect(HashSet<String> list) {
						// Stores the adapter's set and rebuilds the options menu so the counts
						// follow the selection. A null set does not clear the previous one.
						if (list != null) {
							mPhotoSet = list;
							supportInvalidateOptionsMenu();
						}
					}
				});

		mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Position 0 is the camera tile that setPhotoData inserts.
				if (position == 0) {
					startCamera();
				}
			}
		});

		mRightAdapter = new PickPhotoRightAdapter(this, new PickPhotoRightAdapter.Callback() {

					@Override
					public void ItemClick(int position) {
						toggleRightMenu();

						// Position 0 is the synthetic entry, so it rescans everything, which also
						// rebuilds the folder list. Any other position scans just that folder.
						if (position == 0) {
							scanningFolder();
							mTVDir.setText("所有图片");
						} else {
							scanningPhoto(mAllPhotoFolders.get(position));
							mTVDir.setText(mAllPhotoFolders.get(position)
									.getName());
						}
					}
				});

		mRVPhoto.setAdapter(mAdapter);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		mRVPhoto.setLayoutManager(layoutManager);
		mRVPhoto.setItemAnimator(new DefaultItemAnimator());
		mRVPhoto.addItemDecoration(new SpacesItemDecoration(5));

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(mRightAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.addItemDecoration(new DividerDecoration(this));

		// The first full scan fills both the grid and the drawer.
		scanningFolder();

	}

	@Override
	public boolean isSwipeBack() {
		return false;
	}

	@Override
	public Context getCls() {
		return this;
	}

	@Override
	protected void onDestroy() {
		// Stops the shared image loader and frees its memory cache before the picker is destroyed.
		Application.getInstance().getImageLoader().stop();
		Application.getInstance().getImageLoader().clearMemoryCache();
		super.onDestroy();
	}

	/**
	 * Runs again through supportInvalidateOptionsMenu after each selection change. The action item
	 * and the preview label stay disabled until something is selected. After that they show the
	 * count against the limit, for example 2 of 9 as "(2/9)".
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_text_setting, menu);
		MenuItem item = menu.findItem(R.id.action_settings);
		item.setTitle("确定");
		item.setEnabled(false);
		if (mPhotoSet != null) {
			int size = mPhotoSet.size();
			if (size > 0) {
				item.setEnabled(true);
				mTVPreview.setEnabled(true);
				item.setTitle("确定(" + size + "/" + mMaxSelect + ")");
				mTVPreview.setText("预览(" + size + "/" + mMaxSelect + ")");
			} else {
				item.setTitle("确定");
				mTVPreview.setEnabled(false);
				mTVPreview.setText("预览");
				item.setEnabled(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Returns the current selection in the set's iteration order.
		if (id == R.id.action_settings) {
			ArrayList<String> list = new ArrayList<String>();
			list.addAll(mPhotoSet);
			pickFinish(list);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Receives clicks from the folder label and the preview label through their Bind annotations.
	 */
	public void viewClick(View view) {
		switch (view.getId()) {
		case R.id.tv_dir:
			toggleRightMenu();
			break;
		case R.id.tv_preview:
			if (mPhotoSet != null && mPhotoSet.size() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				for (String uri : mPhotoSet) {
					list.add("file://" + uri);
				}
				start(new Intent(this, PhotoPreviewActivity.class)
						.putStringArrayListExtra(PhotoPreviewActivity.EXTRA_IMAGE, list));
			}
			break;
		default:
			break;
		}
	}

	// The first entry is the camera placeholder
	public void setPhotoData(List<String> list) {
		// Inserts "head" at index 0 of the list it is given, so the caller's list, here mAllPhoto,
		// holds the tile as well.
		mAdapter.clear();
		list.add(0, "head");
		mAdapter.addAll(list);
	}

	/**
	 * Replaces the drawer's folder rows with the given list.
	 */
	public void setFolderData(List<PhotoFolderBean> list) {
		mRightAdapter.clear();
		mRightAdapter.addAll(list);
	}

}
