/*
 * Drives the app start and the launcher screen under Robolectric. The application's onCreate is
 * expected to empty the work folder, scale the thumbnail size to the screen height and make
 * segmentation available; the screen shows the SDK version, asks for storage permission before
 * opening the process screen, and turns a picked video's content uri into a file path through a
 * fake media provider registered under the authority media.
 */
package com.bridatix.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.TextView;

import com.bridatix.common.bean.Constant;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import brarilio.segment.BrariLioSegment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Granted together when a test needs storage access; without them the screen warns and asks.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The media store's DATA column for any row asked for. */
    public static class MediaProvider extends ContentProvider {
        static String selection;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Keeps the selection with the first argument appended, so a lookup by id 42 is
            // recorded as _id=?42.
            MediaProvider.selection = selection + (args == null ? "" : args[0]);
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            // Each query answers one row with this fixed DATA path, whatever uri or id was asked.
            cursor.addRow(new Object[]{"/sdcard/DCIM/picked.mp4"});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Permissions are granted before setup, since the screen checks them while it starts.
     */
    private MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The next screen the activity started, passing over other intents. */
    private static String nextScreen(Activity activity) {
        Intent intent;
        // Skips started intents with no component and returns the class of the first one that
        // names a screen, or null when none was started.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void appStartInitsTheLayersAndScalesTheThumbnailSize() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // A file placed in the work folder before onCreate runs, so the test can show that the
        // start empties the folder.
        File leftOver = new File(LanSongFileUtil.createTempMp4Path());
        assertTrue(leftOver.createNewFile());
        // Starting from 192, the size becomes 192 / 2160 of the screen height, cut to an int; a
        // 1080 px tall screen would give 96.
        Constant.PERBITMAP_SIZE = 192;
        // onCreate is called by hand on the application that Robolectric has already started.
        app.onCreate();
        assertFalse(leftOver.exists()); // the work folder is emptied
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        assertEquals((int) (192f / 2160 * screenHeight), Constant.PERBITMAP_SIZE);
        assertEquals(app.getFilesDir() + "/lansongBox", LanSongFileUtil.getPath());
        assertTrue(BrariLioSegment.isSupport());
    }

    @Test
    public void showsTheVersionAndWarnsOfDeniedPermissions() {
        MainActivity activity = start(false);
        String version = ((TextView) activity.findViewById(R.id.main_version)).getText().toString();
        // The SDK version and build joined as shown, with two spaces before BOX.
        assertEquals("Segment SDK " + BrariLioSegment.version() + "  BOX:" + BrariLioSegment.build(), version);
        assertEquals(activity.getString(R.string.permission_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstButtonOpensTheProcessScreenOnlyWithStoragePermission() {
        MainActivity denied = start(false);
        denied.findViewById(R.id.main_video_edit1).performClick();
        // With storage denied, the click starts no screen and asks first for the media video
        // permission.
        assertNull(nextScreen(denied));
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO,
                shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);

        MainActivity granted = start(true);
        granted.findViewById(R.id.main_video_edit1).performClick();
        assertEquals(SegmentProcessActivity.class.getName(), nextScreen(granted));
    }

    @Test
    public void secondButtonPicksAVideoAndOpensItsPath() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MainActivity activity = start(true);
        activity.findViewById(R.id.main_video_edit2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick is started for a result with request code 66, which receiveResult below
        // answers.
        assertEquals(66, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // An OK result carrying a media uri makes the screen read the path through the provider
        // and open the process screen with it as videopath.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SegmentProcessActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/picked.mp4", opened.getStringExtra("videopath"));

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals("没有选择视频", ShadowToast.getTextOfLatestToast());
        // Cleared so the next check sees only a toast raised by the following result.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://none/video/7"))); // no provider, no cursor
        assertEquals("没有选择视频", ShadowToast.getTextOfLatestToast());
        // Neither failed result started a screen.
        assertNull(nextScreen(activity));
    }

    @Test
    public void filePathByUriReadsFileAndMediaDocumentUris() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        // Listing a documents provider for this authority lets DocumentsContract take the uri
        // built below as a document uri.
        documents.providerInfo.authority = "com.android.providers.media.documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);

        // A file uri is decoded, so %20 comes back as a space.
        assertEquals("/sdcard/a b.mp4",
                MainActivity.getFilePathByUri(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/a%20b.mp4")));
        // The document id video:42 is expected to become a media store query by _id with 42 as its
        // argument, as the recorded selection shows.
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:42");
        assertEquals("/sdcard/DCIM/picked.mp4",
                MainActivity.getFilePathByUri(RuntimeEnvironment.getApplication(), document));
        assertEquals("_id=?42", MediaProvider.selection);
    }
}
