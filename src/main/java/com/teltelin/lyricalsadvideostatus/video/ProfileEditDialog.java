/*
 * Shows a bottom sheet for editing a user profile that outside touches do not close. The caller
 * builds it, then calls bindProfile to fill the image and text fields and to point the update
 * button at submitProfile. Picking an image first requests storage permissions and then calls
 * AppUtils.pickImage. A picked image enters through the static setProfileImage, so the image view,
 * picked uri and activity are static and shared with the most recently built dialog. submitProfile
 * sends the fields, plus any picked image, as multipart parts and disables the view tree while the
 * call runs; on success it stores the returned profile in AppPreferences and closes.
 */
package com.teltelin.lyricalsadvideostatus.video;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.utility.ApiClient;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.utility.callback.PermissionRequester;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ProfileEditDialog extends BottomSheetDialog {
    /**
     * Static so the static setProfileImage can reach it; bindViews reassigns it on every
     * construction, so it always points at the newest dialog's view.
     */
    private static ImageView profileImageView;
    /**
     * Written by setProfileImage and read by submitProfile; null means no image part is sent.
     */
    public static Uri selectedImageUri;
    /**
     * Used by Glide and the toasts, including inside static methods; each constructor overwrites
     * it.
     */
    public static Activity activity;
    private ImageView closeButton;
    private FrameLayout userProfileLayout;
    private EditText nameInput;
    private EditText bioInput;
    private EditText ytInput;
    private EditText instaInput;
    private EditText scInput;
    private Button updateButton;
    private LinearLayout parentLayout;
    private LinearLayout loaderContainer;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * True from the moment a valid submit starts until the request ends; onKeyDown reads it to
     * refuse closing mid-request.
     */
    private boolean updating = false;
    /**
     * Set by bindProfile; submitProfile takes the user id from the profile it is given.
     */
    private UserProfile profile;

    public ProfileEditDialog(Activity activity) {
        super(activity);
        ProfileEditDialog.activity = activity;
        // Each dialog starts without a picked image.
        selectedImageUri = null;

        setContentView(R.layout.row_profile);
        // With cancel disabled, the sheet closes only through the close or update buttons, a
        // finished update, or the back key handled in onKeyDown.
        setCancelable(false);

        bindViews();

        closeButton.setOnClickListener(this::onCloseClick);
        // Until bindProfile runs, the update button only closes the dialog; bindProfile replaces
        // this listener with one that submits.
        updateButton.setOnClickListener(this::onDismissClick);
        userProfileLayout.setOnClickListener(v -> onChooseImageClick(activity,v));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    /**
     * The picker opens only from the PermissionRequester callback, after the storage permissions
     * are handled.
     */
    private static void onChooseImageClick(Activity activity, View view) {
         new PermissionRequester(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                .request(() -> openImagePicker(activity));
    }

    private static void openImagePicker(Activity activity) {
        AppUtils.pickImage(activity);
    }

    /**
     * Loads the uri into the current image view and remembers it for the next submit; if no dialog
     * has bound its views yet, the uri is neither shown nor remembered.
     */
    public static void setProfileImage(Uri imagePath) {
        if (profileImageView != null) {
            Glide.with(activity).load(imagePath).into(profileImageView);
            selectedImageUri = imagePath;
        }
    }

    /**
     * Shows the profile image with ic_user as both placeholder and error image, copies the five
     * text values into the inputs, and swaps the update listener for one that submits this
     * profile.
     */
    public void bindProfile(UserProfile profile) {
        this.profile = profile;
        Glide.with(activity)
                .load(this.profile.getProfile())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user))
                .apply(RequestOptions.errorOf(R.drawable.ic_user))
                .into(profileImageView);

        nameInput.setText(this.profile.getName());
        bioInput.setText(this.profile.getBio());
        ytInput.setText(this.profile.getYtLink());
        instaInput.setText(this.profile.getInstaLink());
        scInput.setText(this.profile.getScLink());

        updateButton.setOnClickListener(v -> submitProfile(profile,v));
    }

    /**
     * Reads the inputs as typed; only the name is required, so any other empty field is still sent
     * as an empty text part.
     */
    private void submitProfile(UserProfile profile, View view) {
        String name, bio, ytLink, instaLink, scLink;
        name = nameInput.getText().toString();
        bio = bioInput.getText().toString();
        ytLink = ytInput.getText().toString();
        instaLink = instaInput.getText().toString();
        scLink = scInput.getText().toString();

        // An empty name shows the error on that input and returns before anything is sent, so
        // updating stays false.
        if (TextUtils.isEmpty(name)) {
            nameInput.requestFocus();
            nameInput.setError(getContext().getString(R.string.name_message));
            return;
        } else {
            nameInput.setError(null);
        }

        // Set before the request so a back press during it shows a toast instead of closing.
        updating = true;
        showLoading();

        Map<String, RequestBody> data = new HashMap<>();
        data.put("name", toTextBody(name));
        data.put("bio", toTextBody(bio));
        data.put("yt_link", toTextBody(ytLink));
        data.put("insta_link", toTextBody(instaLink));
        data.put("sc_link", toTextBody(scLink));

        // Only an image picked while this dialog is open is sent; the constructor clears any
        // earlier one.
        if (selectedImageUri != null) {
            // The compressed temporary copy, not the picked file itself, becomes the image part.
            File imgFile = AppUtils.compressImageToTemp(activity, selectedImageUri);
            // the part key carries the file name of the multipart form field
            data.put("image\"; filename=\"abcd.jpg\"", RequestBody.create(MultipartBody.FORM, imgFile));
        }

        // The numeric user id is turned into a string for the call; Retrofit runs these callbacks
        // on the Android main thread, so the views are touched directly.
        ApiClient.getPrimaryApi().updateUser(profile.getUserId() + "", data)
                .enqueue(new Callback<UserProfile>() {
                    @Override
                    public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                        hideLoading();
                        if (response.isSuccessful()) {
                            updating = false;
                            // The returned profile is saved before the dialog closes.
                            AppPreferences.getInstance().saveUser(response.body());
                            Toast.makeText(activity, "Profile Update Successfully", Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else {
                            // A non-success reply reuses onFailure with a null throwable, giving
                            // the same reset and toast as a network error.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserProfile> call, Throwable t) {
                        // The dialog stays open with the fields as typed, so the user can retry.
                        updating = false;
                        hideLoading();
                        Toast.makeText(activity, "Update failed due to some problem.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private RequestBody toTextBody(String data) {
        return RequestBody.create(MediaType.parse("text/plain"), data);
    }

    private void bindViews() {
        parentLayout = findViewById(R.id.parent);
        userProfileLayout = findViewById(R.id.user_profile);
        closeButton = findViewById(R.id.iv_profile_close);
        profileImageView = findViewById(R.id.iv_profile_icon);
        nameInput = findViewById(R.id.et_profile_name);
        bioInput = findViewById(R.id.et_profile_bio);
        ytInput = findViewById(R.id.et_profile_yc);
        instaInput = findViewById(R.id.et_profile_ic);
        scInput = findViewById(R.id.et_profile_sc);
        loaderContainer = findViewById(R.id.valid_loader_container);
        loadingIndicator = findViewById(R.id.valid_loading);
        updateButton = findViewById(R.id.btn_update_profile);
    }

    private void showLoading() {
        loadingIndicator.show();
        loaderContainer.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);
        // Disables every descendant of the parent layout so nothing can be edited mid-request;
        // hideLoading re-enables the same tree.
        setViewTreeEnabled(false, parentLayout);
    }

    private void hideLoading() {
        loadingIndicator.hide();
        loaderContainer.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
        setViewTreeEnabled(true, parentLayout);

    }

    /**
     * Walks the tree depth first; the root itself is left unchanged, only its descendants are
     * toggled.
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
     * The back key shows a toast while updating and otherwise closes; returning true for every key
     * keeps all key events from default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (updating) {
                Toast.makeText(activity, "Updating in progress", Toast.LENGTH_SHORT).show();
            } else {
                dismiss();
            }
        }
        return true;
    }
}
