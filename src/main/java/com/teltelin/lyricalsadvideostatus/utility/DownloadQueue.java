/*
 * Runs video downloads, each as a DownloadSession that shows a progress notification, copies the
 * file from its URL in an AsyncTask, and reports progress and the outcome to an optional
 * ItemListener. startDownload begins a download at once and records the session under the video id
 * until it ends. enqueue only adds to a waiting list, which loses one video each time a download
 * finishes, whether or not it succeeded, and that video starts with the finished session's
 * Activity. The video id is parsed as the notification id, so it must be a decimal number that
 * fits in an int.
 */
package com.teltelin.lyricalsadvideostatus.utility;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.api.ItemListener;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.receiver.IdLogReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DownloadQueue {

    /**
     * Videos waiting to start. In this class only a finished download takes one off the list.
     */
    private List<Video> pendingQueue;
    /**
     * Sessions keyed by video id, held from startDownload until the task ends or is cancelled.
     * getSessions hands out this same map, so changes made through it change the queue.
     */
    private HashMap<String, DownloadSession> activeDownloads;

    public DownloadQueue() {
        this.pendingQueue = new ArrayList<>();
        this.activeDownloads = new HashMap<>();
    }

    public void enqueue(Video video) {
        pendingQueue.add(video);
    }

    public DownloadSession getSession(String id) {
        return activeDownloads.get(id);
    }

    public boolean isDownloading(String id) {
        return activeDownloads.containsKey(id);
    }

    public HashMap<String, DownloadSession> getSessions(){
        return activeDownloads;
    }

    /**
     * The session is stored after start(), but start() only posts the task to the main loop, so on
     * the main thread the task cannot end and remove its entry before it is added. A second call
     * for the same id replaces the entry.
     */
    public void startDownload(Activity activity, Video video) {
        DownloadSession session = new DownloadSession(activity, video);
        session.start();
        activeDownloads.put(video.getVideoId(), session);
    }

    public class DownloadSession {

        Activity activity;
        Video videoModel;
        DownloadQueue.DownloadSession.FileDownloadTask downloadTask;
        public NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        /**
         * Read from the background thread on every buffer, so a listener set partway through
         * receives calls from that point on.
         */
        public ItemListener listener;


        DownloadSession(Activity activity, Video video) {
            this.activity = activity;
            this.videoModel = video;
        }

        public void setListener(ItemListener itemListener) {
            this.listener = itemListener;
        }

        void start() {
            // Init NotificationManager and NotificationBuilder
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            createChannel(notificationManager);

            // Channel "0" must exist on API 26+ before this notification is shown. Ongoing and
            // alert-once keep the progress notification pinned and silent while it updates.
            notificationBuilder = new NotificationCompat.Builder(activity, "0")
                    .setContentTitle(videoModel.getTitle())
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo))
                    .setPriority(0)
                    .setProgress(100, 0, false)
                    .setOngoing(true)
                    .setSound((Uri) null)
                    .setOnlyAlertOnce(true);
            // A non-numeric video id throws here, before any download starts.
            notificationManager.notify(Integer.parseInt(videoModel.getVideoId()), notificationBuilder.build());

            downloadTask = new DownloadQueue.DownloadSession.FileDownloadTask();
            // Started on the next turn of the main loop, so the screen that asked for the download
            // has attached its listener before the first progress report.
            new Handler(Looper.getMainLooper()).post(() -> downloadTask.execute(videoModel.getVideoUrl()));
        }

        private void createChannel(NotificationManager notificationManager) {
            // Create Notification Channel for API 26+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = activity.getString(R.string.channel_name);
                String description = activity.getString(R.string.channel_description);
                // Creating a channel that already exists only refreshes its name and description,
                // so this runs on every download without resetting the user's settings for it.
                NotificationChannel channel = new NotificationChannel("0", name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
        }


        /**
         * AsyncTask.execute runs tasks one at a time on a shared serial executor, so two sessions
         * download one after the other, not together.
         */
        private class FileDownloadTask extends AsyncTask<String, String, String> {

            long lastUpdateTime;
            /**
             * Milliseconds since the last notification update. Because lastUpdateTime starts at 0,
             * the first measurement is huge, so the second progress value already reaches the
             * notification.
             */
            long timeSinceUpdate = 0;
            File outputFile;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before doInBackground, so the target file is chosen from
                // the title before any bytes arrive.
                outputFile = AppUtils.getDownloadFile(videoModel.getTitle());
            }

            @Override
            protected String doInBackground(String... params) {
                return downloadFile(params);
            }

            @Override
            protected void onPostExecute(String s) {
                showResult(s);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                updateProgress(values);
            }

            @Override
            protected void onCancelled() {
                // Clears the session and its notification like showResult does, but starts no
                // waiting video and posts no result notification.
                super.onCancelled();
                activeDownloads.remove(videoModel.getVideoId());
                notificationManager.cancel(Integer.parseInt(videoModel.getVideoId()));
            }

            protected String downloadFile(String... strings) {

                try {
                    URL url = new URL(strings[0]);
                    URLConnection connection = url.openConnection();
                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    // Asks for an uncompressed body, so getContentLength matches the bytes read
                    // and the percentage can reach 100.
                    httpConnection.setRequestProperty("Accept-Encoding", "identity");

                    int fileLength = httpConnection.getContentLength();
                    InputStream inputStream = httpConnection.getInputStream();
                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                    BufferedInputStream inputStreamReader = new BufferedInputStream(inputStream);
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    int read;
                    int progress;
                    int lastProgress = -1;
                    while ((read = inputStreamReader.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                        total += read;
                        // Example: 51200 of 204800 bytes gives 25. total is a long, so total * 100
                        // does not overflow int for large files. A reply without a length (-1)
                        // reports 0 until it ends.
                        progress = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;

                        // Called on the background thread for every buffer read, not only when the
                        // percentage changes, so the listener must move any UI work to the main
                        // thread itself.
                        if (listener != null) {
                            listener.onItemSelectAt(videoModel, progress);
                        }

                        // Only a changed percentage is published, so the main thread sees each
                        // value once.
                        if (lastProgress != progress) {
                            publishProgress("" + progress);
                            lastProgress = progress;
                        }
                    }

                    outputStream.close();
                    inputStreamReader.close();
                    inputStream.close();

                    // The success callback gets the saved file's path; on failure the catch below
                    // calls onItemSelect instead. Either returned string becomes the text of the
                    // result notification.
                    if (listener != null) {
                        listener.onItemSelectWith(videoModel, outputFile.getPath());
                    }

                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Success")
                            .putContentType("download"));
                    return "Downloaded Successfully";

                } catch (Exception e) {
                    // Any exception from opening, reading or writing lands here, and the download
                    // counts as failed.
                    Logger.log(e.getMessage());
                    if (listener != null) {
                        listener.onItemSelect(videoModel);
                    }
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Failed")
                            .putContentType("download"));
                    return "Failed to downloading";
                }
            }

            protected void updateProgress(String... progress) {
                final int message = Integer.parseInt(progress[0]);
                // Only a value that arrives more than 500 ms after the last update is shown.
                // Values inside that window only refresh the elapsed time and are dropped.
                if (timeSinceUpdate > 500) { // avoid too much UI updates

                    // Already on the main thread (onProgressUpdate), so every progress update is
                    // posted before onPostExecute's result notification.
                    notifyProgress(message);
                } else {
                    // calculate the time since last update
                    timeSinceUpdate = (new Date()).getTime() - lastUpdateTime;
                }
            }

            private void notifyProgress(int progress) {
                notificationBuilder.setProgress(100, progress, false);
                notificationManager.notify(Integer.parseInt(videoModel.getVideoId()), notificationBuilder.build());
                lastUpdateTime = System.currentTimeMillis();
                timeSinceUpdate = 0;
            }


            protected void showResult(String s) {

                // The next waiting video starts before this session's entry is removed, reusing
                // this session's Activity.
                if (!pendingQueue.isEmpty()) {
                    startDownload(activity, pendingQueue.remove(0));
                }

                activeDownloads.remove(videoModel.getVideoId());
                notificationManager.cancel(Integer.parseInt(videoModel.getVideoId()));

                // Tapping the result opens IdLogReceiver with the video id and model as extras.
                // Using the current time as the request code gives each download its own
                // PendingIntent.
                Intent i = new Intent(activity, IdLogReceiver.class);
                i.putExtra("id", videoModel.getVideoId());
                i.putExtra("video_model", videoModel);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_UPDATE_CURRENT);

                createChannel(notificationManager);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "0");

                builder.setContentTitle(videoModel.getTitle())
                        .setContentText(s)
                        .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo))
                        .setSmallIcon(R.drawable.logo);

                builder.setContentIntent(pendingIntent);
                builder.setOngoing(false);
                builder.setSound((Uri) null);
                builder.setDefaults(0);
                builder.setOnlyAlertOnce(false);

                // Uses the same id as the progress notification cancelled above, so the result
                // takes its place. It is not ongoing, so the user can dismiss it.
                notificationManager.notify(Integer.parseInt(videoModel.getVideoId()), builder.build());
            }
        }
    }
}
