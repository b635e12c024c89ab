/*
 * Drives post publishing under Robolectric against the test backend, with a content provider
 * registered under the MediaStore authority that serves image rows for two PNG files written
 * before each test. The main test walks ActivityPublish through the circle chooser, the topic
 * adder and the photo picker with its preview. Each step calls follow on the intent the parent
 * started, works the child screen, then calls returnTo to hand the child's result back, so the
 * parent sees it in onActivityResult. After publishing, the backend store is read to check the
 * post, its tags and the uploaded image names. The other tests cover the publish screen's guards,
 * the picker's limit and folders, the preview's delete and a picker recreated during a camera
 * shot.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zaltarel.bean.Circle;
import com.zaltarel.bean.TopicLabel;
import com.zaltarel.blue.framework.Base64Util;
import com.zaltarel.blue.framework.Constant;
import com.zaltarel.blue.framework.adapter.PickPhotoAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post: circle, topics, photos from the media store, upload, then the post. */
public class PublishTest extends BaseTest {

    /** The device's media store: image rows over real files. */
    public static class MediaProvider extends ContentProvider {
        /**
         * In-memory database made in onCreate with one images table; query and insert both use it,
         * so rows put in during setup are the ones the picker's queries read.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, so each test's provider starts with an
            // empty table.
            db = SQLiteDatabase.create(null);
            // The columns mirror the keys putPhotos writes; a caller sorting on date_modified gets
            // photo1 (1001) before photo0 (1000).
            db.execSQL("create table images (_id integer primary key, _display_name text, _data text, _size integer,"
                    + " mime_type text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored, and projection, selection, arguments and sort pass straight
            // through, so every query reads the same table.
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the given uri; SQLiteDatabase.insert yields -1 when the
            // insert fails, and that id is appended the same way.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        /** The scan MediaStore.scanFile asks for: the file gets its row, answered as its uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only the path is stored, so a row made by a scan has no name, size, type or date.
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update leave the table as it is and report zero rows.
         */
        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Absolute paths in write order: index 0 is the red photo dated 1000, index 1 the blue photo
     * dated 1001.
     */
    private final List<String> photos = new ArrayList<>();

    @Before
    public void putPhotos() throws Exception {
        // Storage must read as mounted before files are written under it, and the provider is
        // registered so the application's content resolver reaches it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        // Two 40x30 bitmaps; the 40 and 30 come back as each published photo's width and height in
        // the main test.
        for (int i = 0; i < 2; i++) {
            File f = new File(dir, "photo" + i + ".png");
            Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bm.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
            v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
            v.put(MediaStore.Images.Media.SIZE, f.length());
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            v.put(MediaStore.Images.Media.DATE_MODIFIED, 1000 + i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            photos.add(f.getAbsolutePath());
        }
    }

    /**
     * Reads the custom title view inside the toolbar, where the preview shows its position such as
     * 1/2.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The toolbar's back arrow. */
    private static void navigate(Activity a) {
        // Clicks every ImageButton child of the toolbar, which is how the navigation arrow is
        // reached.
        ViewGroup t = (ViewGroup) a.findViewById(R.id.toolbar);
        for (int i = 0; i < t.getChildCount(); i++) if (t.getChildAt(i) instanceof ImageButton) t.getChildAt(i).performClick();
    }

    /** Starts what the screen started, as the system would. */
    private <A extends Activity> A follow(Class<A> cls, Intent started) {
        // Fails unless the intent names cls, then starts the screen with that same intent so its
        // extras arrive.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return start(cls, started);
    }

    /** Hands the finished screen's result back to the one that started it. */
    private void returnTo(Activity from, Activity to, Intent started) {
        // The child must already be finishing; its result code and intent go to the parent,
        // matched to the request by the started intent.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void publishesWithCircleTopicsAndPhotos() throws Exception {
        // Logged in as user 1, whose id the stored post must carry.
        login(1);
        ActivityPublish a = start(ActivityPublish.class, null);
        // Waits until the publish button field is set, that is, until the screen is built.
        waitFor(() -> a.mIVPublish);

        // circle: searched by name
        a.mRLChooseCircle.performClick();
        Intent toCircle = nextStarted();
        // No circle is chosen yet, so the chooser is told 0 as the checked id.
        assertEquals(0, toCircle.getIntExtra("checked_id", -1));
        ActivityChooseCircle cc = follow(ActivityChooseCircle.class, toCircle);
        // The search view's second child holds two lists, hot circles first and search results
        // second.
        ViewGroup lists = (ViewGroup) cc.mSearchView.getChildAt(1);
        RecyclerView hot = (RecyclerView) lists.getChildAt(0), found = (RecyclerView) lists.getChildAt(1);
        // The four hot circles must load before the query is typed.
        waitFor(() -> hot.getAdapter().getItemCount() == 4);
        ((EditText) cc.mSearchView.getChildAt(0)).setText("模型");
        // The query shows the results list with one match, circle 3, whose name then shows on the
        // publish screen.
        waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getItemCount() == 1);
        row(found, 0).performClick();
        assertEquals(3, ((Circle) shadowOf(cc).getResultIntent().getSerializableExtra("circle")).getCircle_id());
        returnTo(cc, a, toCircle);
        assertEquals("模型手办", a.mTVChooseCircle.getText().toString());

        // topics: a hot one and a new one
        a.mIVAddLabel.performClick();
        Intent toTopic = nextStarted();
        ActivityAddTopic at = follow(ActivityAddTopic.class, toTopic);
        // Five hot topics load; the first is tapped and a typed one added, giving two labels that
        // the menu action carries back.
        waitFor(() -> at.mAdapter.getItemCount() == 5);
        row(at.mRecyclerView, 0).performClick();
        at.mETTopic.setText("新玩具");
        at.mTVAdd.performClick();
        assertEquals(2, at.mLabelContainer.getChildCount());
        shadowOf(at).clickMenuItem(R.id.action_settings);
        returnTo(at, a, toTopic);
        assertEquals(2, a.mLabelContainer.getChildCount());

        // photos: from the media store, previewed, then picked
        a.mIVAddPic.performClick();
        Intent toPick = nextStarted();
        // The picker opens with a cap of nine photos.
        assertEquals(9, toPick.getIntExtra("max_select", 0));
        PickPhotoActivity p = follow(PickPhotoActivity.class, toPick);
        // Two folder entries load; the first counts both photos and leads with photo1, the
        // later-dated one.
        waitFor(() -> p.mRightAdapter.getItemCount() == 2);
        // the camera tile, then the photos, newest first
        assertEquals(3, p.mRVPhoto.getAdapter().getItemCount());
        assertEquals(2, p.mRightAdapter.getItem(0).getCount());
        assertEquals(photos.get(1), p.mRightAdapter.getItem(0).getFirstImagePath());
        // Row 0 is the camera tile, so rows 1 and 2 are the two photos; checking both gives the
        // preview two images.
        row(p.mRVPhoto, 1).findViewById(R.id.cb_select).performClick();
        row(p.mRVPhoto, 2).findViewById(R.id.cb_select).performClick();
        p.mTVPreview.performClick();
        Intent toPreview = nextStarted();
        assertEquals(2, toPreview.getStringArrayListExtra("images").size());
        PhotoPreviewActivity pv = follow(PhotoPreviewActivity.class, toPreview);
        assertEquals("1/2", title(pv));
        // The picker's menu action returns the selection; the preview is left open.
        shadowOf(p).clickMenuItem(R.id.action_settings);
        returnTo(p, a, toPick);
        assertEquals(2, a.content.getImageCount());

        a.title.setText("我的新帖");
        a.mAnonymous.setChecked(true);
        a.mIVPublish.performClick();
        // Publishing runs asynchronously, so the success toast is awaited before checking that the
        // screen finished.
        waitFor(() -> "发帖成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());

        ObjectNode post = null;
        // Picks the post by title; if none matches, post stays null and the next line throws.
        for (JsonNode n : backend.store.list("posts")) if ("我的新帖".equals(n.path("title").asText())) post = (ObjectNode) n;
        assertEquals(1, post.path("user_id").asInt());
        assertEquals(3, post.path("circle_id").asInt());
        assertEquals(1, post.path("anonymous_status").asInt());
        assertEquals(2, post.path("photos").size());
        // each photo keeps its own size
        assertEquals(40, post.path("photos").get(0).path("width").asInt());
        assertEquals(30, post.path("photos").get(0).path("height").asInt());
        // Tags keep the order they were added: the tapped hot topic, then the typed one, which the
        // backend stores as one new tag row.
        assertEquals("晒玩具", post.path("post_tags").get(0).path("post_tag_name").asText());
        assertEquals("新玩具", post.path("post_tags").get(1).path("post_tag_name").asText());
        assertEquals(1, backend.store.where("post_tags", "post_tag_name", "新玩具").size());
        // each upload answered under the file name it was sent with
        List<String> names = new ArrayList<>();
        for (JsonNode n : backend.store.list("images")) names.add(n.path("file_name").asText());
        // Each upload is named by Base64Util's encoding of the local path plus .png, so both
        // photos' names must be present.
        for (String path : photos) assertTrue(names.contains(Base64Util.encodeToString(path) + ".png"));

        // the new topic: its page and its place in the topics list, with pictures the backend serves
        ObjectNode topic = backend.store.where("post_tags", "post_tag_name", "新玩具").get(0);
        // The new topic's thumbnail path must be one the backend holds an image for.
        assertNotNull(backend.images.get(URI.create(topic.path("face").path("thumbnail_url").asText()).getPath()));
        ActivityTopicList page = start(ActivityTopicList.class, new Intent().putExtra("post_tag_id", topic.path("post_tag_id").asInt()));
        waitFor(() -> "#新玩具#".equals(page.mTVLabelName.getText().toString()));
        ActivityTopicAll all = start(ActivityTopicAll.class, null);
        // Five topics load, and a swipe to the end pages in three more for eight; the loop runs
        // past the end if the new topic is absent, failing the test.
        waitFor(() -> all.mAdapter.getItemCount() == 5);
        swipeToEnd(all.mRecyclerView);
        waitFor(() -> all.mAdapter.getItemCount() == 8);
        int pos = 0;
        while (!"新玩具".equals(all.mAdapter.getItem(pos).getPost_tag_name())) pos++;
        assertEquals("#新玩具#", ((TextView) row(all.mRecyclerView, pos).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void publishNeedsTitleThenCircle() throws Exception {
        login(1);
        ActivityPublish a = start(ActivityPublish.class, null);
        waitFor(() -> a.mIVPublish);
        // Requests sent so far are counted so that only those from the clicks below are checked.
        int sent = backend.requests.size();
        a.mIVPublish.performClick();
        // With an empty title the click shows no toast; with a title but no circle it asks for
        // one, and neither sends a /v2/ request.
        assertNull(ShadowToast.getTextOfLatestToast());
        a.title.setText("只有标题");
        a.mIVPublish.performClick();
        assertEquals("请选择圈子", ShadowToast.getTextOfLatestToast());
        assertFalse(requestsSince(sent).contains("/v2/"));
    }

    @Test
    public void leavingThePublishScreenAsksFirst() throws Exception {
        login(1);
        ActivityPublish a = start(ActivityPublish.class, new Intent().putExtra("label", new ArrayList<TopicLabel>()));
        // The back key opens a confirmation instead of finishing; the negative button keeps the
        // screen, while the toolbar arrow asks again and the positive button finishes it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认要放弃编辑吗？", shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !d.isShowing());
        assertFalse(a.isFinishing());
        navigate(a);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void pickerKeepsToTheLimitAndOpensFolders() throws Exception {
        // A limit of 1: checking a second photo is refused with a toast and the adapter's selected
        // set keeps one entry.
        PickPhotoActivity p = start(PickPhotoActivity.class, new Intent().putExtra("max_select", 1));
        waitFor(() -> p.mRightAdapter.getItemCount() == 2);
        row(p.mRVPhoto, 1).findViewById(R.id.cb_select).performClick();
        row(p.mRVPhoto, 2).findViewById(R.id.cb_select).performClick();
        assertEquals("您最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        PickPhotoAdapter grid = (PickPhotoAdapter) p.mRVPhoto.getAdapter();
        assertEquals(1, grid.mSet.size());
        // a folder shows its own photos
        row(p.mRecyclerView, 1).performClick();
        assertEquals("Camera", p.mTVDir.getText().toString());
        waitFor(() -> grid.getItemCount() == 3 && "head".equals(grid.getItem(0)));
    }

    /** A folder removed since the scan opens with no photos. */
    @Test
    public void pickerOpensAFolderRemovedSinceTheScanEmpty() throws Exception {
        PickPhotoActivity p = start(PickPhotoActivity.class, null);
        waitFor(() -> p.mRightAdapter.getItemCount() == 2);
        // The files and then their folder are removed after the scan, so the folder entry names a
        // directory that no longer exists.
        for (String s : photos) new File(s).delete();
        new File(photos.get(0)).getParentFile().delete();
        row(p.mRecyclerView, 1).performClick();
        // The shown photo list is private, so it is read by reflection.
        Field shown = PickPhotoActivity.class.getDeclaredField("mAllPhoto");
        shown.setAccessible(true);
        waitFor(() -> ((List<?>) shown.get(p)).isEmpty());
    }

    @Test
    public void addTopicRefusesAnEmptyName() throws Exception {
        ActivityAddTopic at = start(ActivityAddTopic.class, null);
        waitFor(() -> at.mAdapter.getItemCount() == 5);
        // With the topic field empty, add shows a toast and no label is added.
        at.mTVAdd.performClick();
        assertEquals("话题不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, at.mLabelContainer.getChildCount());
    }

    @Test
    public void previewDeletesAndReturnsTheRest() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        for (String s : photos) images.add("file://" + s);
        // With delete enabled and position 1, the preview opens on the second image.
        PhotoPreviewActivity pv = start(PhotoPreviewActivity.class, new Intent().putExtra("images", images)
                .putExtra("delete", true).putExtra("position", 1));
        // The menu action deletes the shown image, leaving one, so the title reads 1/1.
        shadowOf(pv).clickMenuItem(R.id.action_settings);
        assertEquals("1/1", title(pv));
        navigate(pv);
        // Navigating up finishes with RESULT_OK and the remaining path under list.
        assertEquals(Activity.RESULT_OK, shadowOf(pv).getResultCode());
        assertEquals(1, shadowOf(pv).getResultIntent().getStringArrayListExtra("list").size());
    }

    // The system ends the picker while the camera is in front and makes it again for the shot.
    @Test
    public void pickerTakesTheShotAfterItWasRecreated() throws Exception {
        // setup runs the activity through create, start and resume.
        ActivityController<PickPhotoActivity> c = Robolectric.buildActivity(PickPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickPhotoActivity.class)).setup();
        waitFor(() -> c.get().mRightAdapter.getItemCount() == 2);
        // Tapping the camera tile makes a file whose name starts with camera under
        // Constant.IMAGE_PATH.
        row(c.get().mRVPhoto, 0).performClick(); // the camera tile
        File shot = new File(Constant.IMAGE_PATH).listFiles((dir, name) -> name.startsWith("camera"))[0];
        // Recreation replaces the instance, so the result must still name the file made before it.
        c.recreate();
        // Writes the picture as the camera would, after recreation.
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result goes straight to the new instance with no data intent.
        c.get().onActivityResult(PickPhotoActivity.TAKE_CAMERA_CODE, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), shadowOf(c.get()).getResultIntent().getStringArrayListExtra("list").get(0));
    }

    @Test
    public void previewReturnsTheRestOnTheBackKey() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        for (String s : photos) images.add("file://" + s);
        PhotoPreviewActivity pv = start(PhotoPreviewActivity.class, new Intent().putExtra("images", images)
                .putExtra("delete", true));
        // Same as the delete test, but leaving by the back key: the rest still comes back with
        // RESULT_OK.
        shadowOf(pv).clickMenuItem(R.id.action_settings);
        pv.onBackPressed();
        assertTrue(pv.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pv).getResultCode());
        assertEquals(1, shadowOf(pv).getResultIntent().getStringArrayListExtra("list").size());
    }
}
