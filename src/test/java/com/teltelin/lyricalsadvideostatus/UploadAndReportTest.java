/*
 * Tests the video upload sheet and the report dialog, both shown over a FeatureVideo host opened
 * as the favorites list. An upload goes through a fixed order: grant storage, sign in, open the
 * sheet, click to start the picker, deliver a result through pick, then click again to validate
 * and send. pick delivers the picker result by registering a Picker content provider for the
 * document authority and the media store, so the app's lookups get prepared cursors. Server state
 * is driven and checked through server(): failing paths, pendingVideos and reports.
 */
package com.teltelin.lyricalsadvideostatus;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.teltelin.lyricalsadvideostatus.activity.FeatureVideo;
import com.teltelin.lyricalsadvideostatus.video.ReportVideoDialog;
import com.teltelin.lyricalsadvideostatus.video.UploadVideoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UploadAndReportTest extends AppTest {

    /**
     * Set by uploadDialog or by the report tests. pick and file dereference it, so it must be set
     * before either is called.
     */
    private FeatureVideo host;

    private FeatureVideo host() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureVideo.class);
        intent.putExtra("title", "Favorites");
        intent.putExtra("event", "favorite");
        return launch(FeatureVideo.class, intent);
    }

    /**
     * Picks a file through the picker, as the documents app and the media store answer for it; a
     * null file is a document that the media store has no row for.
     */
    private void pick(File file) {
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1002, picker.requestCode);
        assertEquals("video/*", picker.intent.getType());
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/video%3A7");
        MatrixCursor documents = new MatrixCursor(new String[]{"document_id"});
        documents.addRow(new Object[]{"video:7"});
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA});
        // When file is null, the media cursor has no rows, so the document resolves to no path.
        if (file != null) {
            media.addRow(new Object[]{7, file.getPath()});
        }
        // answers is static, so each call replaces the cursors a previous pick stored under these
        // two authorities.
        Picker.answers.put(document.getAuthority(), documents);
        Picker.answers.put(MediaStore.AUTHORITY, media);
        Robolectric.setupContentProvider(Picker.class, document.getAuthority());
        Robolectric.setupContentProvider(Picker.class, MediaStore.AUTHORITY);
        // The result arrives as RESULT_OK with the document URI as data, and it is delivered to
        // the request the picker was started with.
        Shadows.shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
    }

    /** Answers each query with the cursor kept for its authority. */
    public static class Picker extends ContentProvider {
        /**
         * Maps authority to cursor. It is static because setupContentProvider creates a separate
         * Picker instance for each authority, and all of them must see these answers.
         */
        static final java.util.Map<String, MatrixCursor> answers = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored. The stored cursor is returned whole, or
            // null for an authority with no entry.
            return answers.get(uri.getAuthority());
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The upload sheet of a signed-in user who allowed storage. */
    private UploadVideoDialog uploadDialog() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        host = host();
        // The user signs in only after the host is launched.
        LibraryTest.signIn("aman@example.com");
        host.showVideoOptions();
        // The cast assumes that showVideoOptions leaves the upload sheet as the most recently
        // shown dialog.
        return (UploadVideoDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * setLength creates a file of exactly the given size without writing any content, which is
     * enough for checks that only look at the length.
     */
    private File file(String name, long size) throws Exception {
        File file = new File(host.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    @Test
    public void uploadChecksTheFileAndTitleThenUploadsInTwoSteps() throws Exception {
        UploadVideoDialog dialog = uploadDialog();
        Button upload = dialog.findViewById(R.id.btn_upload_file);
        assertEquals("Choose Video", upload.getText().toString());
        upload.performClick();
        // A document with no media-store row leaves the button on "Choose Video".
        pick(null);
        assertEquals("Choose Video", upload.getText().toString());
        upload.performClick();
        // The limit is hit at exactly 10 MiB: 10 * 1024 * 1024 = 10485760 bytes is accepted as a
        // pick, but rejected by the toast on upload.
        pick(file("big.mp4", 10 * 1024 * 1024));
        assertEquals("Upload Video", upload.getText().toString());
        assertTrue(shown(dialog.findViewById(R.id.ll_upload_field)));
        upload.performClick();
        assertEquals("Video File not allow for upload max size 10MB.", ShadowToast.getTextOfLatestToast());

        // selectedVideoPath is static. Clearing it stands for the case where nothing is chosen,
        // and it also puts the button back to "Choose Video".
        UploadVideoDialog.selectedVideoPath = "";
        upload.performClick();
        assertEquals("Please select Video first.", ShadowToast.getTextOfLatestToast());
        assertEquals("Choose Video", upload.getText().toString());

        // Tapping the ll_upload_file area also starts the picker. A 300 KiB clip (307200 bytes)
        // passes the size check, and then the empty title gets the name_message error.
        dialog.findViewById(R.id.ll_upload_file).performClick();
        File clip = file("clip.mp4", 300 * 1024);
        pick(clip);
        upload.performClick();
        EditText title = dialog.findViewById(R.id.et_upload_title);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.name_message), title.getError().toString());

        title.setText("My Upload");
        // The pending count is read first so the new entry can be found at index pending, whatever
        // earlier tests added.
        int pending = server().pendingVideos.size();
        upload.performClick();
        TextView progress = dialog.findViewById(R.id.upload_progress);
        waitFor(() -> !dialog.isShowing());
        assertTrue(progress.getText().toString(), progress.getText().toString().endsWith("% Uploaded"));
        assertEquals("Upload Successfully. Administrator verify and live this video.", ShadowToast.getTextOfLatestToast());
        assertEquals(pending + 1, server().pendingVideos.size());
        com.google.gson.JsonObject video = server().pendingVideos.get(pending);
        assertEquals("My Upload", video.get("title").getAsString());
        assertEquals(1, video.get("poster").getAsInt());
        // The stored video has poster 1 and a url under the server's "media/upload-" path.
        assertTrue(video.get("url").getAsString().startsWith(server().base() + "media/upload-"));
    }

    @Test
    public void aFailedUploadSaysSo() throws Exception {
        UploadVideoDialog dialog = uploadDialog();
        dialog.findViewById(R.id.btn_upload_file).performClick();
        pick(file("clip.mp4", 1024));
        ((EditText) dialog.findViewById(R.id.et_upload_title)).setText("Lost");
        // The title is set so that validation passes and only the failing "/upload/video" call can
        // stop the upload. The dialog stays open afterwards.
        server().failing = "/upload/video";
        dialog.findViewById(R.id.btn_upload_file).performClick();
        waitFor(() -> "Failed to uploading Video.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Failed to uploading Video.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void reportNeedsAReasonAndSendsItsCode() {
        host = host();
        ReportVideoDialog dialog = new ReportVideoDialog(host);
        dialog.setVideo(VideoScreenTest.video("202"));
        dialog.show();
        dialog.findViewById(R.id.btn_report_submit).performClick();
        // Submitting with an empty reason sets the error on the TextInputLayout that wraps the
        // field.
        assertEquals("Please reason for objection", ((TextInputLayout) dialog.findViewById(R.id.input_upload_title)).getError().toString());

        int reports = server().reports.size();
        ((EditText) dialog.findViewById(R.id.et_upload_title)).setText("Not mine");
        ((RadioButton) dialog.findViewById(R.id.rb_sexual)).setChecked(true);
        dialog.findViewById(R.id.btn_report_submit).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Reported Video", ShadowToast.getTextOfLatestToast());
        com.google.gson.JsonObject report = server().reports.get(reports);
        assertEquals("202", report.get("video").getAsString());
        assertEquals("1", report.get("type").getAsString());
        assertEquals("Not mine", report.get("reason").getAsString());
    }

    @Test
    public void aFailedReportSaysSo() {
        host = host();
        ReportVideoDialog dialog = new ReportVideoDialog(host);
        dialog.setVideo(VideoScreenTest.video("202"));
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_upload_title)).setText("Spam");
        // When the report endpoint fails, the dialog stays open and its loader is hidden again.
        server().failing = "/api/videos/202/report";
        dialog.findViewById(R.id.btn_report_submit).performClick();
        waitFor(() -> "Failed to report Video.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertFalse(shown(dialog.findViewById(R.id.valid_loader_container)));
    }
}
