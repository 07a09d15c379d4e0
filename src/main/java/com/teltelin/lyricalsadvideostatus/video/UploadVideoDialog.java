/*
 * Uploads a video in two steps from a bottom sheet that outside touches do not close. The user
 * first picks a video after a storage permission request. The result enters through the static
 * setSelectedVideo, which resolves the uri to a file path, switches to the upload fields and
 * writes a thumbnail. onUploadClick then checks the path, a 10 MB size limit and the title, and
 * sends the video and optional thumbnail to the tertiary API with progress. On success it posts
 * the returned urls with the user id, title and a fixed category to the primary API. Static fields
 * share the selection state and views between the static entry points and the most recently built
 * dialog.
 */
package com.teltelin.lyricalsadvideostatus.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.GsonBuilder;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.api.ProgressRequestBody;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.utility.ApiClient;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.utility.Logger;
import com.teltelin.lyricalsadvideostatus.utility.callback.PermissionRequester;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadVideoDialog extends BottomSheetDialog {
    /**
     * Overwritten by each constructor and used by the static methods for queries, thumbnails and
     * toasts.
     */
    public static Activity activity;
    /**
     * Empty means nothing picked; resolveFilePath can also set it to null, which TextUtils.isEmpty
     * treats the same way.
     */
    public static String selectedVideoPath = "";
    /**
     * Static, like the two fields below, so the static updateSelectionView can toggle them;
     * bindViews points them at the newest dialog's views.
     */
    private static LinearLayout chooseFileLayout;
    private static LinearLayout uploadFieldLayout;
    private static Button uploadButton;
    /**
     * Written by generateThumbnail; when empty, the upload goes without a thumb part.
     */
    public static String thumbnailPath = "";
    private ImageView closeButton;
    private EditText titleInput;
    private TextView progressText;
    private LinearLayout parentLayout;
    private LinearLayout loaderContainer;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * True from the first request until either step ends; onKeyDown reads it.
     */
    private boolean uploading = false;

    public UploadVideoDialog(Activity activity) {
        super(activity);
        UploadVideoDialog.activity = activity;

        setContentView(R.layout.row_upload_files);
        setCancelable(false);

        bindViews();

        closeButton.setOnClickListener(this::onDismissClick);
        chooseFileLayout.setOnClickListener(v -> onChooseFileClick(activity,v));
        // The choose layout always opens the picker, while this button's action depends on its
        // label.
        uploadButton.setOnClickListener(v -> onUploadClick(activity,v));
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    private static void onChooseFileClick(Activity activity, View view) {
        new PermissionRequester(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                .request(() -> openFilePicker(activity));
    }

    private static void openFilePicker(Activity activity) {
        AppUtils.pickVideo(activity);
    }

    private void onUploadClick(Activity activity, View view) {
        // The label written by updateSelectionView doubles as state: "Choose Video" means the
        // choose view is showing, so the button opens the picker instead of uploading.
        if (uploadButton.getText().equals("Choose Video")) {
            new PermissionRequester(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                    .request(() -> openVideoPicker(activity));
        } else {
            if (TextUtils.isEmpty(selectedVideoPath)) {
                // With no usable path, the dialog returns to the choose view before the toast.
                updateSelectionView(null);
                Toast.makeText(activity, "Please select Video first.", Toast.LENGTH_SHORT).show();
                return;
            }

            File videoFile = new File(selectedVideoPath);
            long fileSize = videoFile.length();
            // 10 * 1024 * 1024 is 10,485,760 bytes; because the check uses <=, a file of exactly
            // that size is also rejected.
            long maxSize = 10 * (1024 * 1024);
            if (maxSize <= fileSize) {
                Toast.makeText(activity, "Video File not allow for upload max size 10MB.", Toast.LENGTH_LONG).show();
                return;
            }

            String title;
            title = titleInput.getText().toString();

            // An empty title shows an error and returns before any request, so uploading stays
            // false.
            if (TextUtils.isEmpty(title)) {
                titleInput.requestFocus();
                titleInput.setError(getContext().getString(R.string.name_message));
                return;
            } else {
                titleInput.setError(null);
            }

            Map<String, RequestBody> data = new HashMap<>();
            // the part key carries the file name of the multipart form field
            data.put("video\"; filename=\"abcd.mp4\"", new ProgressRequestBody(videoFile, "video",
                    new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            progressText.setText(progress + "% Uploaded");
                        }
                    }));

            // The thumbnail is optional; if generateThumbnail failed, thumbnailPath stays empty.
            if (!TextUtils.isEmpty(thumbnailPath)) {
                File thumbFile = new File(thumbnailPath);
                // Sent as image/png, matching the PNG that generateThumbnail saves.
                data.put("thumb\"; filename=\"abcd.jpg\"", RequestBody.create(MediaType.parse("image/png"), thumbFile));
            }

            // Set only after every check passes, so a rejected click leaves the back key working.
            uploading = true;
            showLoading();

            // first upload the files, then register the uploaded video with its returned urls
            ApiClient.getTertiaryApi().uploadVideo(data).enqueue(new Callback<Video>() {
                @Override
                public void onResponse(Call<Video> call, Response<Video> response) {
                    // The body is logged before the success check, so an error reply logs a null
                    // body.
                    Logger.log(new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));

                    if (response.isSuccessful()) {
                        // The reply carries the urls of the stored files, which become the thumb
                        // and video text fields of the second call.
                        Video data = response.body();

                        Map<String, RequestBody> map = new HashMap<>();
                        map.put("uid", toTextBody(AppPreferences.getInstance().getUserId() + ""));
                        map.put("name", toTextBody(title));
                        // Every upload gets this same category.
                        map.put("category", toTextBody("punjabi"));
                        map.put("thumb", toTextBody(data.getThumbUrl()));
                        map.put("video", toTextBody(data.getVideoUrl()));

                        // The loader stays up between the two calls, since hideLoading runs only
                        // when the second call ends or either call fails.
                        Call<Video> call1 = ApiClient.getPrimaryApi().uploadVideo(map);
                        call1.enqueue(new Callback<Video>() {
                            @Override
                            public void onResponse(Call<Video> call, Response<Video> response) {
                                Logger.log(new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                                if (response.isSuccessful()) {
                                    hideLoading();
                                    uploading = false;
                                    Toast.makeText(activity, "Upload Successfully. Administrator verify and live this video.", Toast.LENGTH_LONG).show();
                                    dismiss();
                                } else {
                                    // A non-success reply reuses onFailure with a null throwable,
                                    // which the null check before printStackTrace allows.
                                    onFailure(call1, null);
                                }
                            }

                            @Override
                            public void onFailure(Call<Video> call, Throwable t) {
                                uploading = false;
                                hideLoading();
                                if (t != null) {
                                    t.printStackTrace();
                                }
                                Toast.makeText(activity, "Failed to uploading Video.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // If the first step fails, the second request is never made.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<Video> call, Throwable t) {
                    uploading = false;
                    hideLoading();
                    if (t != null) {
                        t.printStackTrace();
                    }
                    Toast.makeText(activity, "Failed to uploading Video.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static void openVideoPicker(Activity activity) {
        AppUtils.pickVideo(activity);
    }

    /**
     * Takes the frame closest to 1 microsecond into the video and saves it as .IMG_Thumb.png in
     * the app directory, then registers it with the media scanner; the fixed name means each
     * selection overwrites the previous thumbnail.
     */
    private static void generateThumbnail(Context context, String path) {
        MediaMetadataRetriever retriever = null;
        // Cleared first, so a failure here leaves no thumbnail of an earlier video.
        thumbnailPath = "";
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            Bitmap thumbnail = retriever.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST);
            thumbnailPath = AppUtils.saveBitmap(thumbnail, AppUtils.getAppDirectory(context).getPath() + File.separator + ".IMG_Thumb.png");
            AppUtils.scanMediaFile(context, thumbnailPath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                // release() declares IOException on newer SDKs.
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves, logs and shows the pick; it uses the static activity and views, so a dialog must
     * have been built first.
     */
    public static void setSelectedVideo(Uri uri) {
        selectedVideoPath = resolveFilePath(activity, uri);
        Logger.log(selectedVideoPath);
        updateSelectionView(selectedVideoPath);
    }

    /**
     * An empty or null name restores the choose state; otherwise it shows the upload fields and
     * builds the thumbnail from selectedVideoPath, not from the argument.
     */
    private static void updateSelectionView(String filename) {
        if (TextUtils.isEmpty(filename)) {
            chooseFileLayout.setVisibility(View.VISIBLE);
            uploadFieldLayout.setVisibility(View.GONE);
            uploadButton.setText("Choose Video");
        } else {
            chooseFileLayout.setVisibility(View.GONE);
            uploadFieldLayout.setVisibility(View.VISIBLE);
            uploadButton.setText("Upload Video");
            generateThumbnail(activity, selectedVideoPath);
        }
    }

    // maps a document uri to the file path of the matching media store video
    public static String resolveFilePath(Activity activity, Uri uri) {
        // The first query reads column 0 of the document row as the document id; the text after
        // the last colon is kept, so "video:42" gives "42", and an id with no colon is kept whole.
        Cursor cursor = activity.getContentResolver()
                .query(uri, null, null, null, null);

        cursor.moveToFirst();

        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        // The second query looks that id up among the external media store videos.
        cursor = activity.getContentResolver()
                .query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        , null, MediaStore.Video.Media._ID + " = ? ", new String[]{document_id}, null);
        // Reads the DATA column, which holds the file path on disk that the upload opens. A document
        // with no media store row, as from a cloud provider, gives no path.
        String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)) : null;
        cursor.close();

        return path;
    }

    private void bindViews() {
        parentLayout = findViewById(R.id.parent);
        closeButton = findViewById(R.id.iv_upload_close);
        chooseFileLayout = findViewById(R.id.ll_upload_file);
        uploadFieldLayout = findViewById(R.id.ll_upload_field);
        titleInput = findViewById(R.id.et_upload_title);
        progressText = findViewById(R.id.upload_progress);
        loaderContainer = findViewById(R.id.valid_loader_container);
        loadingIndicator = findViewById(R.id.valid_loading);
        uploadButton = findViewById(R.id.btn_upload_file);
    }

    private RequestBody toTextBody(String data) {
        return RequestBody.create(MediaType.parse("text/plain"), data);
    }

    private void showLoading() {
        loadingIndicator.show();
        loaderContainer.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.GONE);
        // Disables every descendant of the parent layout for the whole two-step upload;
        // hideLoading re-enables it.
        setViewTreeEnabled(false, parentLayout);
    }

    private void hideLoading() {
        loadingIndicator.hide();
        loaderContainer.setVisibility(View.GONE);
        uploadButton.setVisibility(View.VISIBLE);
        setViewTreeEnabled(true, parentLayout);

    }

    /**
     * Walks the tree depth first, toggling only descendants, not the root.
     */
    private void setViewTreeEnabled(boolean enable, ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                setViewTreeEnabled(enable, (ViewGroup) child);
            }
        }
    }

    /**
     * The back key shows a toast while uploading, closes from the choose view, and otherwise steps
     * back to the choose view without clearing selectedVideoPath; true is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (uploading) {
                Toast.makeText(activity, "Uploading in progress", Toast.LENGTH_SHORT).show();
            } else if (chooseFileLayout.getVisibility() == View.VISIBLE) {
                dismiss();
            } else {
                updateSelectionView(null);
            }
        }
        return true;
    }
}
