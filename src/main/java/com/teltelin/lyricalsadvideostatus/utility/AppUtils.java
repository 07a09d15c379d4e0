/*
 * Gathers stateless helpers that the app's screens call directly: density-based size conversion,
 * connectivity and installed-package checks, intents for the store, sharing, mail, social profiles
 * and content pickers, text and count formatting, and file locations and image writing. The size
 * helpers route through dpToPx. Every targeted share goes through shareToApp, which checks the
 * package before shareFile builds a content URI. The only persistent state is the
 * "rateDialogHidden" preference, which setRateDialogHidden writes and isRateDialogHidden reads.
 */
package com.teltelin.lyricalsadvideostatus.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.teltelin.lyricalsadvideostatus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers: sizes, connectivity, packages, the store and sharing, files and pickers.
 */
public class AppUtils {

    /**
     * Delay before a page request, so a loading row added just before it shows first.
     */
    public static final long clickDelayMillis = 1000;

    /**
     * Index i is the number of divisions by 1000 in formatCount, so index 0 adds nothing. Because
     * "B" is last, the loop stops there and larger counts keep growing in front of it, e.g.
     * 5000000000000 becomes "5000B".
     */
    private static final String[] COUNT_SUFFIXES = {"", "K", "M", "B"};

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from any Context, not only an activity. If no app can
     * handle the URL, startActivity throws ActivityNotFoundException to the caller.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Scales by the display density and rounds to the nearest pixel: 50dp at density 2.75 is
     * 137.5, which Math.round makes 138.
     */
    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Same result as dpToPx, with the arguments in the opposite order.
     */
    public static int dpIntToPx(Context context, int dp) {
        return dpToPx(dp, context);
    }

    /**
     * Also just dpToPx, so the value is treated as dp.
     */
    public static int scaleByDensity(float value, Context context) {
        return dpToPx(value, context);
    }

    /**
     * Height of a banner that fits the screen: 32dp up to 400dp of height, 50dp up to 720dp, 90dp
     * above.
     */
    public static int getBannerHeightPx(Activity activity) {
        // The screen height is turned back into dp so the thresholds hold on any density: 1920px
        // at density 3 is 640dp, which picks 50dp, returned as 150px.
        float density = activity.getResources().getDisplayMetrics().density;
        float heightDp = activity.getResources().getDisplayMetrics().heightPixels / density;
        return dpToPx(heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90, activity);
    }

    /**
     * The Facebook banner size: the tall one on screens 600dp wide or more.
     */
    public static com.facebook.ads.AdSize getAdSize(Context context) {
        // smallestScreenWidthDp is the shorter screen side, so rotation does not change the chosen
        // size.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50;
    }

    public static boolean isOnline(Context context) {
        // Without a ConnectivityManager or an active network the answer is false, not an
        // exception.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra details; all that matters is whether the lookup throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static int getVersionCode(Context context) {
        try {
            // 0 comes back if the app's own package can't be looked up.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        // The market: scheme opens a store app. When none is installed, the web page for the same
        // id opens through openUrl instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void shareApp(Activity activity) {
        // Plain-text share of the app name and its store link, offered through a chooser titled
        // "Share via".
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void sendReportEmail(Activity activity, String subject) {
        // ACTION_SENDTO with a bare "mailto:" limits the choice to mail apps and leaves the
        // recipient empty. The subject joins the given text and the app name with " - ".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject + " - " + activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, "Send feedback"));
    }

    public static boolean isRateDialogHidden(Context context) {
        // Defaults to false, so the rate dialog counts as not hidden until setRateDialogHidden
        // stores true under the same key.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rateDialogHidden", false);
    }

    public static void setRateDialogHidden(Context context, boolean hidden) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("rateDialogHidden", hidden).apply();
    }

    public static void logEvent(CustomEvent event) {
        Answers.getInstance().logCustom(event);
    }

    /**
     * Repairs text whose UTF-8 bytes were read as Latin-1, such as "Ã©" for "é"; any other text
     * is returned as it is.
     */
    public static String fixEncoding(String text) {
        // null passes through unchanged.
        if (text == null) {
            return null;
        }
        // A character above 0xFF can't have come from a single Latin-1 byte, so such text is
        // already decoded and is returned as it is.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0xFF) {
                return text;
            }
        }
        try {
            // Each character becomes one byte, and the bytes are decoded as strict UTF-8; a fresh
            // decoder reports malformed input instead of replacing it. "Ã©" gives bytes C3 A9,
            // which decode to "é". A lone "é" gives byte E9, which is not valid UTF-8, so the
            // catch returns the text unchanged.
            CharBuffer fixed = StandardCharsets.UTF_8.newDecoder()
                    .decode(ByteBuffer.wrap(text.getBytes(StandardCharsets.ISO_8859_1)));
            return fixed.toString();
        } catch (CharacterCodingException e) {
            return text;
        }
    }

    /**
     * Shortens a count with K, M or B and at most one decimal: 999 stays "999", 1500 is "1.5K",
     * 2000000 is "2M".
     */
    public static String formatCount(long count) {
        int suffix = 0;
        double value = count;
        // Math.abs lets negative counts shrink too, and the suffix bound stops at "B". 1234
        // becomes 1.234 with suffix 1; -1500 becomes -1.5 with suffix 1.
        while (Math.abs(value) >= 1000 && suffix < COUNT_SUFFIXES.length - 1) {
            value /= 1000;
            suffix++;
        }
        // Rounded to tenths: 1.234 gives 12, so "1.2K"; -1.5 gives -15, so "-1.5K". A whole number
        // of tenths, such as 2.0 giving 20, prints as "2" with no ".0".
        long tenths = Math.round(value * 10);
        String number = tenths % 10 == 0 ? String.valueOf(tenths / 10) : String.valueOf(tenths / 10.0);
        return number + COUNT_SUFFIXES[suffix];
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens a profile link in its app ("youtube", "insta" or "snap") when that app is installed,
     * else in the browser.
     */
    public static void openInSocialApp(Context context, String link, View view, String kind) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only "youtube" and "insta" are matched; any other kind, null included, picks the third
        // package.
        String packageName = "youtube".equals(kind) ? "com.google.android.youtube"
                : "insta".equals(kind) ? "com.instagram.android" : "com.snapchat.android";
        // The package is pinned only when it is installed; otherwise any handler of the link can
        // take the intent.
        if (isAppInstalled(context, packageName)) {
            intent.setPackage(packageName);
        }
        // If nothing can handle the link, a toast is shown in place of the exception.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open this link.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToFacebook(Activity activity, String path, View view, String mimeType) {
        // Each of these wrappers fixes the target package and the app name used in the "not
        // installed" toast.
        shareToApp(activity, path, "com.facebook.katana", "Facebook", mimeType);
    }

    public static void shareToInstagram(Activity activity, String path, View view, String mimeType) {
        shareToApp(activity, path, "com.instagram.android", "Instagram", mimeType);
    }

    public static void shareToWhatsApp(Activity activity, String path, View view, String mimeType) {
        shareToApp(activity, path, "com.whatsapp", "WhatsApp", mimeType);
    }

    private static void shareToApp(Activity activity, String path, String packageName, String appName, String mimeType) {
        // Checking first turns a missing app into a toast instead of an ActivityNotFoundException
        // from shareFile.
        if (isAppInstalled(activity, packageName)) {
            shareFile(activity, path, packageName, mimeType);
        } else {
            Toast.makeText(activity, appName + " is not installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the file to the given app, or through the chooser when packageName is null.
     */
    public static void shareFile(Activity activity, String path, String packageName, String mimeType) {
        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared by the app. getUriForFile throws IllegalArgumentException for a file outside
        // that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            intent.setPackage(packageName);
            // With a package set, the intent goes straight to that app, so
            // ActivityNotFoundException reaches the caller if that app can't take this type.
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    public static void scanMediaFile(Context context, String path) {
        // Null MIME types let the scanner infer the type from the extension, and the null callback
        // means completion is not reported.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * The file a video of this title is downloaded to, in the app's folder of the public Movies
     * folder; characters that a file name can't hold become "_".
     */
    public static File getDownloadFile(String title) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "LyricalSadVideoStatus");
        // mkdirs also creates the Movies folder if needed and does nothing when the folder exists.
        folder.mkdirs();
        // String.valueOf turns a null title into "null". Each of \ / : * ? " < > | becomes "_", so
        // "Sad: 1/2" gives "Sad_ 1_2.mp4".
        return new File(folder, String.valueOf(title).replaceAll("[\\\\/:*?\"<>|]", "_") + ".mp4");
    }

    public static File getAppDirectory(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used in that case.
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        folder.mkdirs();
        return folder;
    }

    public static String saveBitmap(Bitmap bitmap, String path) throws IOException {
        // try-with-resources closes the stream even if compress fails. PNG is lossless, so the
        // quality 100 is ignored.
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the same path it was given, for chaining.
        return path;
    }

    /**
     * Writes the picked image, scaled to at most 720px wide, as a JPEG in the cache folder.
     */
    public static File compressImageToTemp(Activity activity, Uri uri) {
        // The name is fixed, so every call overwrites the previous upload image.
        File file = new File(activity.getCacheDir(), "profile_upload.jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap.getWidth() > 720) {
                // The height keeps the aspect ratio in integer math: 1080x1920 becomes 720x1280.
                bitmap = Bitmap.createScaledBitmap(bitmap, 720, bitmap.getHeight() * 720 / bitmap.getWidth(), true);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            // On an IOException the message is logged and the same File is still returned,
            // possibly empty or partly written.
            Logger.log(e.getMessage());
        }
        return file;
    }

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 1001 is what onActivityResult sees for an image pick. pickVideo uses 1002,
        // so the two results can be told apart.
        activity.startActivityForResult(intent, 1001);
    }

    public static void pickVideo(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, 1002);
    }
}
