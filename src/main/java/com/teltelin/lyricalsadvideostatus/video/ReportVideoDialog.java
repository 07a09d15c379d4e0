/*
 * Lets the user report a video, collecting a reason text and a category from a radio group and
 * sending both to the primary API. The caller builds the dialog and must call setVideo before the
 * user submits, because submitReport reads the video id. While the request runs, the submit button
 * is replaced by a loader and the back key only shows a toast.
 */
package com.teltelin.lyricalsadvideostatus.video;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.utility.ApiClient;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class ReportVideoDialog extends BottomSheetDialog {
    private Activity activity;
    private TextInputLayout reasonLayout;
    private EditText reasonInput;
    private Button submitButton;
    private RadioGroup reasonGroup;
    private LinearLayout loaderContainer;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * True from a valid submit until the request ends; onKeyDown reads it.
     */
    private boolean submitting = false;
    /**
     * Set by setVideo and read only when a report is sent.
     */
    private Video video;

    public ReportVideoDialog(Activity activity) {
        super(activity);
        this.activity = activity;

        setContentView(R.layout.row_video_report);

        bindViews();

        submitButton.setOnClickListener(v -> submitReport(activity,v));
    }

    /**
     * An empty reason shows an error on the input layout and returns before the request or loader
     * starts.
     */
    private void submitReport(Activity activity, View view) {
        String reason = reasonInput.getText().toString();

        if (TextUtils.isEmpty(reason)) {
            reasonLayout.setError("Please reason for objection");
            reasonInput.requestFocus();
            return;
        } else {
            reasonLayout.setErrorEnabled(false);
        }

        String reasonCode = "0";
        switch (reasonGroup.getCheckedRadioButtonId()) {
            case R.id.rb_copyright:
                reasonCode = "0";
                break;
            case R.id.rb_sexual:
                reasonCode = "1";
                break;
            case R.id.rb_other:
                reasonCode = "2";
                break;
            default:
                break;
        }

        submitting = true;
        showLoading();

        // Retrofit runs these callbacks on the Android main thread, so the views are updated
        // directly.
        ApiClient.getPrimaryApi().reportVideo(video.getVideoId(), reasonCode, reason)
                .enqueue(new Callback<Video>() {
                    @Override
                    public void onResponse(Call<Video> call, Response<Video> response) {
                        hideLoading();
                        if (response.isSuccessful()) {
                            submitting = false;
                            Toast.makeText(activity, "Reported Video", Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else {
                            // A non-success reply reuses onFailure with a null throwable, so both
                            // paths reset the same way.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<Video> call, Throwable t) {
                        // The dialog stays open with the reason still filled in, so the user can
                        // resend.
                        submitting = false;
                        hideLoading();
                        Toast.makeText(activity, "Failed to report Video.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    private void bindViews() {
        reasonLayout = findViewById(R.id.input_upload_title);
        reasonInput = findViewById(R.id.et_upload_title);
        loaderContainer = findViewById(R.id.valid_loader_container);
        loadingIndicator = findViewById(R.id.valid_loading);
        submitButton = findViewById(R.id.btn_report_submit);
        reasonGroup = findViewById(R.id.rg_report);
    }

    /**
     * Only swaps the button for the loader; the inputs stay enabled during the request.
     */
    private void showLoading() {
        loadingIndicator.show();
        loaderContainer.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingIndicator.hide();
        loaderContainer.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returning true for every key keeps all key events from default handling; back closes only
     * when no report is being sent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (submitting) {
                Toast.makeText(activity, "Please wait", Toast.LENGTH_SHORT).show();
            } else {
                dismiss();
            }
        }
        return true;
    }
}
