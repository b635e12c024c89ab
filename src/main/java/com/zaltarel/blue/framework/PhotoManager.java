/*
 * Finds JPEG and PNG images on external storage and passes the results to a Callback.
 * scanningFolder queries the media store once. It returns every image path, plus one
 * PhotoFolderBean for each distinct parent directory. scanningPhoto lists the image files of one
 * chosen folder. Both methods run synchronously on the calling thread and first ask the media
 * scanner to rescan external storage. Both return without calling the callback when storage is not
 * mounted, and a null callback makes them discard their results.
 */
package com.zaltarel.blue.framework;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zaltarel.bean.PhotoFolderBean;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PhotoManager {

	private Activity mActivity;
	private Callback mCallback;

	public interface Callback {
		void scanningPhoto(List<String> list);

		void scanningFolder(List<PhotoFolderBean> list, List<String> allPicList);
	}

	public PhotoManager(Activity activity, Callback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	public void scanningFolder() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		// The rescan request is only broadcast, not awaited, so the query below may not yet see
		// files that the scan adds.
		mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
				+ Environment.getExternalStorageDirectory())));
		HashSet<String> allDirPaths = new HashSet<String>();
		List<String> allPicList = new ArrayList<>();
		List<PhotoFolderBean> folders = new ArrayList<PhotoFolderBean>();
		String firstImage = null;
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = mActivity.getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
		String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? ";
		String[] selectionArgs = new String[] { "image/jpeg", "image/png" };
		// Sorted newest-modified first, so the first path seen in each directory becomes that
		// folder's first image.
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
		Cursor mCursor = mContentResolver.query(mImageUri, projection, selection, selectionArgs, sortOrder);
		while (mCursor.moveToNext()) {
			String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			allPicList.add(path);
			if (firstImage == null) {
				firstImage = path;
			}
			File parentFile = new File(path).getParentFile();
			if (parentFile == null) {
				continue;
			}
			String dirPath = parentFile.getAbsolutePath();
			PhotoFolderBean imageFloder = null;
			// Only the first image of a directory creates a folder. Later images from the same
			// directory were still added to allPicList above.
			if (allDirPaths.contains(dirPath)) {
				continue;
			} else {
				allDirPaths.add(dirPath);
				imageFloder = new PhotoFolderBean();
				imageFloder.setDir(dirPath);
				imageFloder.setFirstImagePath(path);
			}
			// The count comes from listing the directory, not from the query. Matching is by
			// case-sensitive suffix, so a folder holding a.jpg and b.PNG counts 1.
			String[] files = parentFile.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
						return true;
					return false;
				}
			});
			// files is null when the directory cannot be listed. That folder is then left out,
			// though its image paths stay in allPicList.
			if (imageFloder == null || files == null) {
				continue;
			}
			int picSize = files.length;
			imageFloder.setCount(picSize);
			folders.add(imageFloder);
		}
		mCursor.close();
		allDirPaths.clear();
		if (mCallback != null) {
			mCallback.scanningFolder(folders, allPicList);
		}
	}

	public void scanningPhoto(PhotoFolderBean bean) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
				+ Environment.getExternalStorageDirectory())));
		File mImgDir = new File(bean.getDir());
		String[] names = mImgDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
					return true;
				return false;
			}
		});
		List<String> list = new ArrayList<String>();
		// A directory that cannot be listed yields an empty list. Otherwise paths are built as dir
		// + "/" + name, so /sdcard/DCIM with a.jpg gives /sdcard/DCIM/a.jpg.
		if (names != null) {
			for (String name : names) {
				list.add(bean.getDir() + "/" + name);
			}
		}
		if (mCallback != null) {
			mCallback.scanningPhoto(list);
		}
	}
}
