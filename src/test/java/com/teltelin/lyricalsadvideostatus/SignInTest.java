/*
 * Drives LoginDialog from a favourites list: openDialog launches FeatureVideo and calls
 * showVideoOptions, and the dialog that appears is the one the tests fill in. Field checks are
 * read as EditText errors against string resources, and server answers as the latest toast.
 * Success shows as the dialog closing with the user stored in AppPreferences. The image picker,
 * Google and Facebook flows are finished by answer(), which passes a result back to the host for
 * the activity it last started for a result.
 */
package com.teltelin.lyricalsadvideostatus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.teltelin.lyricalsadvideostatus.activity.CommonWebView;
import com.teltelin.lyricalsadvideostatus.activity.FeatureVideo;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.video.LoginDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

    /**
     * Set by openDialog and used by every helper, so each test calls openDialog first.
     */
    private FeatureVideo host;
    private LoginDialog dialog;

    private void openDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureVideo.class);
        intent.putExtra("title", "Favorites");
        intent.putExtra("event", "favorite");
        host = launch(FeatureVideo.class, intent);
        host.showVideoOptions();
        dialog = (LoginDialog) ShadowDialog.getLatestDialog();
    }

    private EditText field(int id) {
        return dialog.findViewById(id);
    }

    private String error(int id) {
        // Returns null when the field has no error, so a cleared error can be checked with
        // assertNull.
        return field(id).getError() == null ? null : field(id).getError().toString();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Takes the last activity the host started for a result and delivers resultCode and data back
     * to it, standing in for the picker or sign-in screen.
     */
    private void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = Shadows.shadowOf(host).getNextStartedActivityForResult();
        Shadows.shadowOf(host).receiveResult(started.intent, resultCode, data);
    }

    /**
     * Builds result extras with an id, a name and a photo URL derived from the id.
     */
    private static Intent account(String id, String name) {
        return new Intent().putExtra("id", id).putExtra("name", name).putExtra("photo", "https://example.com/" + id + ".png");
    }

    @Test
    public void emailLoginChecksItsFieldsAndShowsTheServersMessage() {
        openDialog();
        // The email is checked first. Once it is valid, a 3-character password gets the
        // password_valid_message error and the email error is cleared.
        field(R.id.et_login_email).setText("not-an-email");
        dialog.findViewById(R.id.btn_login).performClick();
        assertEquals(string(R.string.email_message), error(R.id.et_login_email));

        field(R.id.et_login_email).setText("aman@example.com");
        field(R.id.et_login_password).setText("abc");
        dialog.findViewById(R.id.btn_login).performClick();
        assertNull(error(R.id.et_login_email));
        assertEquals(string(R.string.password_valid_message), error(R.id.et_login_password));

        // A well-formed but wrong password reaches the server, whose message is shown as a toast,
        // and the dialog stays open.
        field(R.id.et_login_password).setText("wrong-password");
        dialog.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Correct credentials close the dialog and store the user with id 1.
        field(R.id.et_login_password).setText("aman1234");
        dialog.findViewById(R.id.btn_login).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(1, AppPreferences.getInstance().getUserId());
        assertEquals("Aman Singh", AppPreferences.getInstance().getUser().getName());
    }

    @Test
    public void registerChecksEachFieldAndRefusesATakenUsername() {
        openDialog();
        dialog.findViewById(R.id.tv_register).performClick();
        assertTrue(shown(dialog.findViewById(R.id.ll_register_container)));
        // Each click reports only the first failing field, in this order: name, email, empty
        // password, short password, mismatched confirmation.
        dialog.findViewById(R.id.btn_register).performClick();
        assertEquals(string(R.string.name_message), error(R.id.et_register_name));
        field(R.id.et_register_name).setText("Ravi");
        dialog.findViewById(R.id.btn_register).performClick();
        assertEquals(string(R.string.email_message), error(R.id.et_register_email));
        field(R.id.et_register_email).setText("aman@example.com");
        dialog.findViewById(R.id.btn_register).performClick();
        assertEquals(string(R.string.password_message), error(R.id.et_register_password));
        field(R.id.et_register_password).setText("abc");
        dialog.findViewById(R.id.btn_register).performClick();
        assertEquals(string(R.string.password_valid_message), error(R.id.et_register_password));
        field(R.id.et_register_password).setText("ravi1234");
        field(R.id.et_register_confirm_password).setText("ravi12345");
        dialog.findViewById(R.id.btn_register).performClick();
        assertEquals(string(R.string.repassword_message), error(R.id.et_register_confirm_password));

        // With every field valid, the request reaches the server, which refuses an email already
        // registered, and no user is stored.
        field(R.id.et_register_confirm_password).setText("ravi1234");
        dialog.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "This username is already taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("This username is already taken.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppPreferences.getInstance().getUserId());
    }

    @Test
    public void registerWithoutAndWithAPickedImage() throws Exception {
        openDialog();
        dialog.findViewById(R.id.tv_register).performClick();
        field(R.id.et_register_name).setText("Ravi");
        // nanoTime makes the email unique, so the fake server accepts it on every run.
        field(R.id.et_register_email).setText("ravi" + System.nanoTime() + "@example.com");
        field(R.id.et_register_password).setText("ravi1234");
        field(R.id.et_register_confirm_password).setText("ravi1234");
        dialog.findViewById(R.id.btn_register).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi", AppPreferences.getInstance().getUser().getName());

        // Clearing the user allows a second dialog to be opened for a fresh registration.
        AppPreferences.getInstance().clearUser();
        openDialog();
        dialog.findViewById(R.id.tv_register).performClick();
        // The icon starts an image picker for a result; answer() returns the cached file's URI as
        // the picked image.
        dialog.findViewById(R.id.iv_register_icon).performClick();
        File image = new File(host.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(apiserver.ApiServer.png(0xFF336699));
        }
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        String username = "neha" + System.nanoTime() + "@example.com";
        field(R.id.et_register_name).setText("Neha");
        field(R.id.et_register_email).setText(username);
        field(R.id.et_register_password).setText("neha1234");
        field(R.id.et_register_confirm_password).setText("neha1234");
        dialog.findViewById(R.id.btn_register).performClick();
        waitFor(() -> !dialog.isShowing());
        String profile = server().user(username).get("profile").getAsString();
        // The server stored the upload under its media/user- path, and the saved user holds the
        // same URL.
        assertTrue(profile, profile.startsWith(server().base() + "media/user-"));
        assertEquals(profile, AppPreferences.getInstance().getUser().getProfile());
    }

    @Test
    public void googleSignInThroughTheActivityResult() {
        openDialog();
        dialog.findViewById(R.id.btn_google_login).performClick();
        // An OK result without account extras gives the Authentication Failed! toast.
        answer(Activity.RESULT_OK, null);
        assertEquals("Authentication Failed!", ShadowToast.getTextOfLatestToast());

        // While registration fails on the server, the loader shows during the request and hides
        // after the error, and the dialog stays open.
        server().failing = "/api/user/register";
        dialog.findViewById(R.id.btn_google_login).performClick();
        answer(Activity.RESULT_OK, account("g-4242", "Gita Rao"));
        assertTrue(shown(dialog.findViewById(R.id.rl_loader_container)));
        waitFor(() -> !shown(dialog.findViewById(R.id.rl_loader_container)));
        assertFalse(shown(dialog.findViewById(R.id.rl_loader_container)));
        assertTrue(dialog.isShowing());
        // Cleared so that the retry succeeds.
        server().failing = null;

        dialog.findViewById(R.id.btn_google_login).performClick();
        answer(Activity.RESULT_OK, account("g-4242", "Gita Rao"));
        waitFor(() -> !dialog.isShowing());
        assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Gita Rao", AppPreferences.getInstance().getUser().getName());
        // The server records the account type as google.
        assertEquals("google", server().user("g-4242").get("type").getAsString());
    }

    @Test
    public void facebookSignInThroughTheCallbackManager() {
        openDialog();
        dialog.findViewById(R.id.btn_google_facebook).performClick();
        // A cancelled result gives the cancellation toast and signs nobody in.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("Operation has been cancelled ! ", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.btn_google_facebook).performClick();
        answer(Activity.RESULT_OK, account("fb-77", "Farid Khan"));
        waitFor(() -> !dialog.isShowing());
        assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Farid Khan", AppPreferences.getInstance().getUser().getName());
        // The photo URL from the result is stored on the server as the profile picture.
        assertEquals("https://example.com/fb-77.png", server().user("fb-77").get("profile").getAsString());
    }

    @Test
    public void termsAndPrivacyLinks() {
        openDialog();
        TextView toc = dialog.findViewById(R.id.tv_toc);
        // The terms text carries two clickable spans: the first opens CommonWebView with content
        // toc, the second with pap.
        ClickableSpan[] links = ((Spanned) toc.getText()).getSpans(0, toc.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(toc);
        Intent terms = nextStarted(host);
        assertEquals(CommonWebView.class.getName(), terms.getComponent().getClassName());
        assertEquals("toc", terms.getStringExtra("content"));
        links[1].onClick(toc);
        assertEquals("pap", nextStarted(host).getStringExtra("content"));
        // Launching the page from the terms intent shows its title in the action bar, and the
        // activity stays open.
        CommonWebView page = launch(CommonWebView.class, terms);
        assertEquals("Terms of Use Agreement", page.getSupportActionBar().getTitle().toString());
        assertFalse(page.isFinishing());
    }
}
