// The start command (see README): starts the local API server, points the app at it, lets
// Robolectric create the app from its manifest and launch MainActivity, waits for the launch flow
// to reach the server, prints what the home screen shows, and stops.
package appstart;

import apiserver.ApiServerRunner;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(ApiServerRunner.class)
public class AppStart {
    @Test
    public void start() {
        // setup() takes MainActivity through create, start, resume and visible, so its launch flow
        // begins here; whatever that flow posts to the main looper still needs waitFor to run.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView apps = home.findViewById(R.id.rv_app_ads);
        // Waiting ends once the apps grid has an adapter with at least one item, or after
        // waitFor's 10-second limit; after a timeout the lines below still print the state
        // reached, such as "0 apps".
        waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getItemCount() > 0);
        // Read after the wait, so a sheet shown during the launch flow counts; with no dialog
        // shown it is null.
        Dialog sheet = ShadowDialog.getLatestDialog();
        System.out.println("Home screen of " + home.getString(R.string.app_name) + ":");
        print(home.getWindow().getDecorView(), "  ");
        System.out.println("Verify sheet showing: " + (sheet != null && sheet.isShowing()));
        System.out.println("Daily card showing: " + (home.findViewById(R.id.rl_daily_video).getVisibility() == View.VISIBLE));
        System.out.println("Apps grid showing: " + (home.findViewById(R.id.ll_apps_ads).getVisibility() == View.VISIBLE)
                + ", " + (apps.getAdapter() == null ? 0 : apps.getAdapter().getItemCount()) + " apps");
    }

    /**
     * A view that is not VISIBLE ends the walk for its whole subtree. The indent is passed down
     * unchanged, so the output is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Polls up to 10 seconds of wall time and returns without error on timeout. Each round runs 50
     * ms of main-looper time, then sleeps 20 ms so other threads can progress.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs whatever is already due, even when the loop ended on timeout.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
