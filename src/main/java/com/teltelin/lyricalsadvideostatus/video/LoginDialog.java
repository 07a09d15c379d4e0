/*
 * Dialog that signs a user in or up, by email and password, Google or Facebook. The constructor
 * inflates the layout, binds the views, wires each button to a handler and registers the Facebook
 * callback. The login and register panels swap in place through toggleAuthPanels. Email login and
 * registration check their fields in order, show the loader, call the primary API asynchronously,
 * and on success save the returned profile through AppPreferences and dismiss. Facebook goes
 * through AdBaseActivity.loginUser, and Google only starts the sign-in screen. A picked profile
 * image arrives through the static setProfileImage and is sent with registration; static fields
 * tie that entry point to the most recently built dialog.
 */
package com.teltelin.lyricalsadvideostatus.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.activity.AdBaseActivity;
import com.teltelin.lyricalsadvideostatus.activity.CommonWebView;
import com.teltelin.lyricalsadvideostatus.api.ActionListener;
import com.teltelin.lyricalsadvideostatus.model2.ApiMessage;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;
import com.teltelin.lyricalsadvideostatus.utility.ApiClient;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog {

    /**
     * Set by each constructor. setProfileImage loads into it with Glide, and registration
     * compresses the picked image with it.
     */
    public static Activity activity;
    ImageView closeButton, loginIcon;
    /**
     * Static so that setProfileImage can reach the icon of the latest dialog; it is rebound each
     * time bindViews runs.
     */
    static ImageView registerIcon;
    LoginButton facebookLoginButton;
    LinearLayout loginContainer, registerContainer;
    EditText loginEmail, loginPassword, registerName, registerEmail, registerPassword, registerConfirmPassword, youtubeLink, instagramLink, snapchatLink;
    CheckBox optionCheckBox;
    Button loginButton, registerButton, googleLoginButton, facebookProxyButton;
    TextView registerText, tocText;
    CardView optionalContainer;
    TextView forgotPasswordText;
    private GoogleApiClient googleApiClient;

    RelativeLayout loaderContainer;
    AVLoadingIndicatorView loader;
    /**
     * The image picked for registration, shared by all instances and cleared whenever a dialog is
     * built.
     */
    private static Uri selectedImageUri;

    @SuppressWarnings("ConstantConditions")
    public LoginDialog(@NonNull Activity context) {
        super(context);
        activity = context;
        // Each dialog starts without a picked image.
        selectedImageUri = null;
        // The content must be set before bindViews, whose lookups search this layout. The window
        // then spans the full width and wraps its height.
        setContentView(com.teltelin.lyricalsadvideostatus.R.layout.auth_screen);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bindViews();

        // The Google client requests the user's email and is used only to build the sign-in intent
        // in onGoogleSignInClick.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().
                build();

        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        closeButton.setOnClickListener(this::onCloseClick);
        registerText.setOnClickListener(this::onRegisterTextClick);
        loginButton.setOnClickListener(this::onLoginClick);
        registerButton.setOnClickListener(this::onRegisterClick);
        optionCheckBox.setOnCheckedChangeListener(this::onOptionCheckedChanged);
        // Google sign-in and image picking start activities on the host activity, so their results
        // return there.
        googleLoginButton.setOnClickListener(view -> onGoogleSignInClick(context, view));
        facebookProxyButton.setOnClickListener(this::onFacebookProxyClick);
        registerIcon.setOnClickListener(view -> AppUtils.pickImage(context));


        // The span offsets depend on this exact sentence: 32 to 45 covers "Terms of Use" plus the
        // space after it, and 49 to 63 covers "Privacy Policy" to the end. Changing the wording
        // means recomputing them.
        SpannableString string = new SpannableString("By Registering you agree to the Terms of Use and Privacy Policy");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Opens the web view with content "toc"; the second span passes "pap".
                Intent intent = new Intent(context, CommonWebView.class);
                intent.putExtra("content", "toc");
                context.startActivity(intent);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(context, CommonWebView.class);
                intent.putExtra("content", "pap");
                context.startActivity(intent);
            }
        };
        string.setSpan(clickableSpan1, 32, 45, 0);
        string.setSpan(clickableSpan2, 49, 63, 0);
        string.setSpan(new ForegroundColorSpan(Color.BLUE), 32, 45, 0);
        string.setSpan(new ForegroundColorSpan(Color.BLUE), 49, 63, 0);

        string.setSpan(new UnderlineSpan(), 32, 45, 0);
        string.setSpan(new UnderlineSpan(), 49, 63, 0);

        // The link movement method is what lets the clickable spans receive taps.
        tocText.setMovementMethod(LinkMovementMethod.getInstance());
        tocText.setText(string, TextView.BufferType.SPANNABLE);
        tocText.setSelected(true);

        // The Facebook callback is registered last, after facebookLoginButton has been bound.
        setupFacebookLogin();
    }

    /**
     * Close behaves like back in onKeyDown: from the register panel it returns to login, otherwise
     * it dismisses.
     */
    private void onCloseClick(View view) {
        if (registerContainer.getVisibility() == View.VISIBLE) {
            toggleAuthPanels();
        } else {
            dismiss();
        }
    }

    private void onRegisterTextClick(View view) {
        toggleAuthPanels();
    }

    private void onLoginClick(View view) {
        attemptLogin();
    }

    private void onRegisterClick(View view) {
        attemptRegister();
    }

    /**
     * The optional links card is shown only while the box is checked, but attemptRegister still
     * sends whatever the hidden fields hold.
     */
    private void onOptionCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            optionalContainer.setVisibility(View.VISIBLE);
        } else {
            optionalContainer.setVisibility(View.GONE);
        }
    }

    private void onGoogleSignInClick(Activity activity, View view) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result goes to the host activity's onActivityResult with request code 4242; nothing
        // in this dialog reads it.
        activity.startActivityForResult(signInIntent, 4242);
    }

    private void onFacebookProxyClick(View view) {
        // The visible button forwards the click to the Facebook LoginButton, whose outcome arrives
        // in the callback set up in setupFacebookLogin.
        facebookLoginButton.performClick();
    }

    /**
     * Entry point for a picked image. It is ignored until some dialog has bound registerIcon;
     * otherwise it shows the image and keeps the URI for registration.
     */
    public static void setProfileImage(Uri uri) {
        if (registerIcon != null) {
            Glide.with(activity).load(uri).into(registerIcon);
            selectedImageUri = uri;
        }
    }

    /**
     * Looks up every view in the auth_screen layout. registerIcon is static, so this also points
     * setProfileImage at this dialog.
     */
    private void bindViews() {
        closeButton = (ImageView) findViewById(com.teltelin.lyricalsadvideostatus.R.id.iv_close_login);
        loginIcon = (ImageView) findViewById(com.teltelin.lyricalsadvideostatus.R.id.iv_login_icon);
        loginContainer = (LinearLayout) findViewById(com.teltelin.lyricalsadvideostatus.R.id.ll_login_container);
        loginEmail = (EditText) findViewById(com.teltelin.lyricalsadvideostatus.R.id.et_login_email);
        loginPassword = (EditText) findViewById(com.teltelin.lyricalsadvideostatus.R.id.et_login_password);
        loginButton = (Button) findViewById(com.teltelin.lyricalsadvideostatus.R.id.btn_login);
        googleLoginButton = (Button) findViewById(com.teltelin.lyricalsadvideostatus.R.id.btn_google_login);
        facebookProxyButton = (Button) findViewById(com.teltelin.lyricalsadvideostatus.R.id.btn_google_facebook);
        forgotPasswordText = (TextView) findViewById(com.teltelin.lyricalsadvideostatus.R.id.tv_forgot);

        registerText = (TextView) findViewById(com.teltelin.lyricalsadvideostatus.R.id.tv_register);
        registerIcon = (ImageView) findViewById(com.teltelin.lyricalsadvideostatus.R.id.iv_register_icon);
        registerContainer = (LinearLayout) findViewById(com.teltelin.lyricalsadvideostatus.R.id.ll_register_container);
        registerName = (EditText) findViewById(com.teltelin.lyricalsadvideostatus.R.id.et_register_name);
        registerEmail = (EditText) findViewById(com.teltelin.lyricalsadvideostatus.R.id.et_register_email);
        registerPassword = (EditText) findViewById(com.teltelin.lyricalsadvideostatus.R.id.et_register_password);
        registerConfirmPassword = (EditText) findViewById(com.teltelin.lyricalsadvideostatus.R.id.et_register_confirm_password);
        youtubeLink = (EditText) findViewById(com.teltelin.lyricalsadvideostatus.R.id.et_register_yc);
        instagramLink = (EditText) findViewById(com.teltelin.lyricalsadvideostatus.R.id.et_register_ic);
        snapchatLink = (EditText) findViewById(com.teltelin.lyricalsadvideostatus.R.id.et_register_sc);
        optionCheckBox = (CheckBox) findViewById(com.teltelin.lyricalsadvideostatus.R.id.cb_option);
        registerButton = (Button) findViewById(com.teltelin.lyricalsadvideostatus.R.id.btn_register);
        tocText = (TextView) findViewById(com.teltelin.lyricalsadvideostatus.R.id.tv_toc);
        optionalContainer = (CardView) findViewById(com.teltelin.lyricalsadvideostatus.R.id.optional_container);

        loaderContainer = (RelativeLayout) findViewById(com.teltelin.lyricalsadvideostatus.R.id.rl_loader_container);
        loader = (AVLoadingIndicatorView) findViewById(com.teltelin.lyricalsadvideostatus.R.id.loader);
        facebookLoginButton = (LoginButton) findViewById(com.teltelin.lyricalsadvideostatus.R.id.fb_login);
    }

    /**
     * The login panel's visibility decides which way to switch; the terms text shows only
     * alongside the login panel.
     */
    private void toggleAuthPanels() {
        if (loginContainer.getVisibility() == View.VISIBLE) {
            tocText.setVisibility(View.GONE);
            loginContainer.setVisibility(View.GONE);
            registerContainer.setVisibility(View.VISIBLE);
        } else {
            tocText.setVisibility(View.VISIBLE);
            loginContainer.setVisibility(View.VISIBLE);
            registerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back mirrors the close button. Every key is reported as handled here, so the dialog's
        // own default back handling never runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (registerContainer.getVisibility() == View.VISIBLE) {
                    toggleAuthPanels();
                } else {
                    dismiss();
                }
                return true;

            default:
                return true;
        }
    }

    /**
     * Checks run in order and stop at the first failure: email empty or not matching the email
     * pattern, then password empty, then password shorter than 4 characters. For example, a valid
     * email with password "abc" gets the length error.
     */
    private void attemptLogin() {
        String email = loginEmail.getText().toString();
        String password = loginPassword.getText().toString();

        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            loginEmail.requestFocus();
            loginEmail.setError(getContext().getString(com.teltelin.lyricalsadvideostatus.R.string.email_message));
        } else {
            loginEmail.setError(null);
            if (TextUtils.isEmpty(password)) {
                loginPassword.requestFocus();
                loginPassword.setError(getContext().getString(com.teltelin.lyricalsadvideostatus.R.string.password_message));
            } else if (password.length() < 4) {
                loginPassword.requestFocus();
                loginPassword.setError(getContext().getString(com.teltelin.lyricalsadvideostatus.R.string.password_valid_message));
            } else {
                //All Validations aspects passes
                loginPassword.setError(null);
                showLoader();
                // Runs asynchronously; every callback path hides the loader.
                ApiClient.getPrimaryApi().loginUser(email, password).enqueue(new Callback<UserProfile>() {
                    @Override
                    public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                        // A successful body is saved as the current user and the dialog closes. An
                        // error body is parsed as ApiMessage and its message is shown in a toast.
                        if (response.isSuccessful()) {
                            hideLoader();
                            UserProfile userProfile = response.body();
                            AppPreferences.getInstance().saveUser(userProfile);
                            dismiss();
                        } else {
                            try {
                                hideLoader();
                                ApiMessage message = new com.google.gson.GsonBuilder().create().fromJson(response.errorBody().string(), ApiMessage.class);
                                Toast.makeText(getContext(), message.getMessage(), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                // A failed read of the error body falls back to onFailure, which
                                // here only hides the loader, so no toast appears.
                                onFailure(call, (Throwable) null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserProfile> call, Throwable throwable) {
                        hideLoader();
                    }
                });

            }
        }

    }

    /**
     * Validates the registration inputs and submits them.
     */
    private void attemptRegister() {
        // The optional link fields are read even when their card is hidden, and they may be empty.
        String name = registerName.getText().toString();
        String email = registerEmail.getText().toString();
        String password = registerPassword.getText().toString();
        String repassword = registerConfirmPassword.getText().toString();
        String yt = youtubeLink.getText().toString();
        String ic = instagramLink.getText().toString();
        String sc = snapchatLink.getText().toString();

        // Order: name, email, password present and at least 4 characters long, then a confirmation
        // equal to the password. Each failure focuses its field and returns. For example, password
        // "abcd" with confirmation "abce" stops at the confirmation field.
        if (TextUtils.isEmpty(name)) {
            registerName.requestFocus();
            registerName.setError(getContext().getString(R.string.name_message));
            return;
        }
        registerName.setError(null);

        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            registerEmail.requestFocus();
            registerEmail.setError(getContext().getString(R.string.email_message));
            return;
        }
        registerEmail.setError(null);

        if (TextUtils.isEmpty(password)) {
            registerPassword.requestFocus();
            registerPassword.setError(getContext().getString(R.string.password_message));
            return;
        } else if (password.length() < 4) {
            registerPassword.requestFocus();
            registerPassword.setError(getContext().getString(R.string.password_valid_message));
            return;
        }
        registerPassword.setError(null);

        if (TextUtils.isEmpty(repassword) || !password.equals(repassword)) {
            registerConfirmPassword.requestFocus();
            registerConfirmPassword.setError(getContext().getString(R.string.repassword_message));
            return;
        }
        registerConfirmPassword.setError(null);

        //All Validations aspects passes
        showLoader();

        // Each value is sent as a text/plain part. The type "default" sets email accounts apart
        // from the "facebook" type used in the Facebook path.
        HashMap<String, RequestBody> bodyHashMap = new HashMap<>();
        bodyHashMap.put("name", textBody(name));
        bodyHashMap.put("username", textBody(email));
        bodyHashMap.put("password", textBody(password));
        bodyHashMap.put("type", textBody("default"));
        bodyHashMap.put("yt_link", textBody(yt));
        bodyHashMap.put("insta_link", textBody(ic));
        bodyHashMap.put("sc_link", textBody(sc));
        // The picked image is compressed to a temporary file and sent as one more part. Its map
        // key embeds a filename attribute, so a part header written as name="key" reads
        // name="image"; filename="abcd.jpg".
        if (selectedImageUri != null) {
            File file = AppUtils.compressImageToTemp(activity, selectedImageUri);
            bodyHashMap.put("image\"; filename=\"abcd.jpg\"", RequestBody.create(MultipartBody.FORM, file));
        }

        ApiClient.getPrimaryApi().registerUserMultipart(bodyHashMap)
                .enqueue(new Callback<UserProfile>() {
                    @Override
                    public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                        // Success clears the inputs, saves the user, confirms with a toast and
                        // closes. Error bodies are shown in a toast, as in login.
                        if (response.isSuccessful()) {
                            hideLoader();
                            clearFields();
                            UserProfile userProfile = response.body();
                            AppPreferences.getInstance().saveUser(userProfile);
                            Toast.makeText(getContext(), "Login Successfully", Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else {
                            try {
                                hideLoader();
                                ApiMessage message = new com.google.gson.GsonBuilder().create().fromJson(response.errorBody().string(), ApiMessage.class);
                                Toast.makeText(getContext(), message.getMessage(), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                // A failed read of the error body reaches onFailure, which here
                                // also shows "Authentication Failed!".
                                onFailure(call, (Throwable) null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserProfile> call, Throwable throwable) {
                        hideLoader();
                        Toast.makeText(getContext(), "Authentication Failed!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Wraps a form value as a text/plain request body.
     */
    private RequestBody textBody(String string) {
        return RequestBody.create(MediaType.parse("text/plain"), string);
    }

    /**
     * Shown before each request and hidden on each callback path.
     */
    public void showLoader() {
        loader.show();
        loaderContainer.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        loader.hide();
        loaderContainer.setVisibility(View.GONE);
    }


    public void setupFacebookLogin() {
        // Only public_profile is requested. The callback is registered on
        // AdBaseActivity.callbackManager, so Facebook results reach it only through that manager.
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile"));
        facebookLoginButton.registerCallback(AdBaseActivity.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                    handleProfile(object, response);
                });
                Bundle parameters = new Bundle();
                // Fields requested from the Graph "me" call; handleProfile reads name, id and the
                // picture URL.
                parameters.putString("fields", "id,name,link,email,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            private void handleProfile(final JSONObject object, GraphResponse response) {
                showLoader();
                try {
                    // Builds a "facebook"-type profile from the name, id and large picture URL,
                    // with empty strings for the other fields. A missing key throws JSONException,
                    // which only hides the loader.
                    UserProfile userProfile = new UserProfile(object.getString("name"),
                            object.getString("id"),
                            "",
                            "facebook",
                            object.getJSONObject("picture").getJSONObject("data").getString("url"),
                            "",
                            "",
                            "");
                    // In this listener, onStart is the success path that closes the dialog, and
                    // onFinish is the failure path with a toast.
                    AdBaseActivity.loginUser(userProfile, new ActionListener() {
                        @Override
                        public void onStart() {
                            hideLoader();
                            clearFields();
                            Toast.makeText(getContext(), "Login Successfully", Toast.LENGTH_SHORT).show();
                            dismiss();
                        }

                        @Override
                        public void onFinish() {
                            hideLoader();
                            Toast.makeText(getContext(), "Authentication Failed!", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    hideLoader();
                    e.printStackTrace();
                }
            }


            @Override
            public void onCancel() {
                // Cancel and error show the same message.
                Toast.makeText(getContext(), "Operation has been cancelled ! ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getContext(), "Operation has been cancelled ! ", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Clears every text input; the picked image stays until a new dialog is built.
     */
    public void clearFields(){
        loginEmail.setText("");
        loginPassword.setText("");
        registerName.setText("");
        registerEmail.setText("");
        registerPassword.setText("");
        registerConfirmPassword.setText("");
        youtubeLink.setText("");
        instagramLink.setText("");
        snapchatLink.setText("");
    }
}
