/*
 * Start screen: it shows the SDK version, and its two visible buttons open SegmentProcessActivity
 * either directly or after the user picks a video from the system gallery. Both buttons first pass
 * PermissionManager.checkStorage. The picker result returns in onActivityResult under request code
 * 66, where the Uri is resolved to a file path through getDataColumn and sent on as the videopath
 * extra. The static helpers turn content and file Uris into file system paths by querying the
 * MediaStore DATA column or by splitting document IDs.
 */
package com.bridatix.sdk;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.util.NotchAdapter;
import com.bridatix.common.util.PermissionManager;
import com.bridatix.common.util.ToastUtil;

import brarilio.segment.BrariLioSegment;

// 主界面Activity
public class MainActivity extends BaseActivity {

    Button videoEdit;

    Button shootEdit;

    TextView tvVersion;

    // 相册选图后的返回码
    public static final int RC_CHOOSE_PHOTO = 2;

    /**
     * Passes the layout resource to BaseActivity's constructor.
     */
    public MainActivity() {
        super(R.layout.activity_new_main);
    }

    @Override
    protected void customImmersive() {
        super.customImmersive();
        NotchAdapter.notchImmersive(getWindow());
    }

    @Override
    public void initView() {
        super.initView();

        // SDK版本号
        String version = getResources().getString(R.string.sdk_version) + " " + BrariLioSegment.version() + "  ";
        // The text reads as the sdk_version string, a space, version(), two spaces, then BOX: and
        // build().
        version += "BOX:" + BrariLioSegment.build();

        videoEdit = findViewById(R.id.main_video_edit2);
        shootEdit = findViewById(R.id.main_shoot_edit);
        tvVersion = findViewById(R.id.main_version);
        tvVersion.setText(version);

        // INVISIBLE hides the button and stops its clicks but keeps its space in the layout.
        shootEdit.setVisibility(View.INVISIBLE);
        // 线段数据集成
        findViewById(R.id.main_video_edit1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionManager.checkStorage(MainActivity.this, 0)) {
                    Intent intent = new Intent(MainActivity.this, SegmentProcessActivity.class);
                    startActivity(intent);
                }
            }
        });


        videoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Launches the picker only when the storage check returns true.
                if (PermissionManager.checkStorage(MainActivity.this, 0))
                    choiceVideo();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than RESULT_OK, such as a cancelled picker, is ignored.
        if (resultCode == RESULT_OK) {

            // 66 is the request code that choiceVideo uses.
            if (requestCode == 66) {
                // A null Intent with RESULT_OK is reported as no video chosen.
                if (null == data) {
                    ToastUtil.toastLongShow(getApplicationContext(), "没有选择视频");
                    return;
                }

                Uri videoUri = data.getData();

                // The picked video's DATA column is read and passed on as a plain file path; null
                // when the provider gives no cursor, no row or no such column.
                String videoPath = getDataColumn(this, videoUri, null, null);
                //这个返回之后的path就是普通的文件路径,而不是什么Mediaprovider 之类的.就可以直接使用.
                if (videoPath == null) {
                    ToastUtil.toastLongShow(getApplicationContext(), "没有选择视频");
                    return;
                }


                Intent intent = new Intent(MainActivity.this, SegmentProcessActivity.class);
                // SegmentProcessActivity receives the resolved path under the key videopath.
                intent.putExtra("videopath", videoPath);
                startActivity(intent);

            } else if (requestCode == RC_CHOOSE_PHOTO) { //选择图片的代码,本例不使用

                // Resolves and logs the image path; nothing else is done with it.
                String filename = getFilePathByUri(MainActivity.this, data.getData());
                Log.e("BridaTixSDKLSDelete", "------- 图片的路径是: " + filename);
                if (!TextUtils.isEmpty(filename)) {

                }
            }
        }
    }


    //选择视频文件,调用系统资源.
    private void choiceVideo() {
        // ACTION_PICK on the external video collection returns the chosen row's content Uri.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 66);
    }


    //实现选择图片的功能
    private void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, RC_CHOOSE_PHOTO);
    }


    /**
     * 获取路径
     */
    public static String getFilePathByUri(final Context context, final Uri uri) {
        String filePath = null;
        // The scheme decides: content goes through document or MediaStore resolution, file uses
        // the Uri path, and any other scheme yields null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath = getRealPathFromUriAboveApi19(context, uri);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * 转换 content:// uri
     */
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        // Document Uris carry an ID whose meaning depends on the provider authority, checked
        // below.
        if (DocumentsContract.isDocumentUri(context, uri)) {

            String wholeID = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // 使用':'分割
                String[] ids = wholeID.split(":");
                String type = ids[0];
                String[] selectionArgs = {ids[1]};

                Uri contentUri = null;

                // Types other than image, video and audio leave contentUri null.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // Video.Media._ID is the shared _id column, so the same selection serves image and
                // audio rows.
                filePath = getDataColumn(context, contentUri, MediaStore.Video.Media._ID + "=?", selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // Downloads IDs are parsed as a number and appended to the public downloads Uri; a
                // non-numeric ID throws NumberFormatException here, outside getDataColumn's catch.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(wholeID));
                filePath = getDataColumn(context, contentUri, null, null);

            } else if (isExternalStorageDocument(uri)) {

                String[] wholeIDs = DocumentsContract.getDocumentId(uri).split(":");
                String type = wholeIDs[0];
                // Only the primary volume maps to a path: primary:DCIM/a.mp4 becomes the external
                // storage root plus /DCIM/a.mp4; other volumes give null.
                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + wholeIDs[1];

                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }


    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        // DATA is the shared _data column of MediaStore, so it also applies to image and audio
        // rows.
        final String column = MediaStore.Video.Media.DATA;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read; no cursor or an empty result gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            // a failed lookup yields no path
        } finally {
            // Runs on every exit, including the return inside try, so the cursor is closed each
            // time.
            if (null != cursor)
                cursor.close();
        }
        return null;
    }

    /**
     * The three checks compare the Uri authority with the document providers' fixed names.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
