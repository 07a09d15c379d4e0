/*
 * Shows a list of videos in a RecyclerView, inflating one row_daily_video layout for each. A tap
 * on a row opens the video screen, a tap on its category label opens that category's list, and a
 * tap on its icon opens an options dialog. The constructor keeps the list it is given, so rows are
 * read from it at bind time and getItemCount follows its current size. Each bind loads the
 * thumbnail through Glide, fills the texts and attaches new click listeners that capture that
 * row's video and category.
 */
package com.teltelin.lyricalsadvideostatus.videolist;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.activity.VideoListActivity;
import com.teltelin.lyricalsadvideostatus.activity.VideoScreen;
import com.teltelin.lyricalsadvideostatus.model.Category;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Held by reference, so changes made elsewhere show up at the next bind, once the RecyclerView
     * has been told about them.
     */
    private List<Video> videos;

    public VideoListAdapter(Activity activity, List<Video> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_daily_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Video video = videos.get(position);

        // The placeholder color shows while the image loads and also stays when the load fails, so
        // a missing or broken thumbnail URL leaves the color in place.
        Glide.with(activity).load(video.getThumbUrl()).apply(RequestOptions.placeholderOf(R.color.placeholder)).apply(RequestOptions.errorOf(R.color.placeholder)).into(holder.thumbnail);

        holder.title.setText(video.getTitle());

        // Views and likes are passed as Long to AppUtils.formatCount, and the formatted text is
        // placed before the word Views or Likes.
        holder.views.setText(String.format("%s Views", AppUtils.formatCount(Long.valueOf(video.getViews()))));
        holder.likes.setText(String.format("%s Likes", AppUtils.formatCount(Long.valueOf(video.getLikes()))));

        // Set again on every bind, because holders are reused for other rows.
        holder.category.setVisibility(View.VISIBLE);
        final Category category = video.getCategory();
        holder.category.setText(category.getCategoryName());

        // The listeners are replaced on every bind, so a reused holder opens the video and
        // category it shows now, not the ones from its earlier position.
        holder.itemView.setOnClickListener(v -> openVideo(video, v));

        holder.category.setOnClickListener(v -> openCategory(category, v));

        holder.userIcon.setOnClickListener(v -> showVideoDialog(video, v));
    }

    private void openVideo(Video video, View v) {
        Intent intent = new Intent(activity, VideoScreen.class);
        // The whole Video object goes under the extra "data", with "database" set to false.
        intent.putExtra("data", video);
        intent.putExtra("database", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void openCategory(Category category, View v) {
        Intent intent = new Intent(activity, VideoListActivity.class);
        // The category screen gets the category's id and name as two string extras, "category" and
        // "name", not the Category object.
        intent.putExtra("category", category.getCategoryId());
        intent.putExtra("name", category.getCategoryName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void showVideoDialog(Video video, View v) {
        com.teltelin.lyricalsadvideostatus.video.VideoOptionsDialog dialog = new com.teltelin.lyricalsadvideostatus.video.VideoOptionsDialog(activity);
        // The dialog gets only the video's post.
        dialog.setPost(video.getPost());
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Looks up each child view once, when the row is inflated, so that binds reuse the same
     * references.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView views;
        TextView likes;
        TextView category;
        ImageView userIcon;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumb_video);
            title = (TextView) itemView.findViewById(R.id.tv_title_video);
            views = (TextView) itemView.findViewById(R.id.tv_views_video);
            category = (TextView) itemView.findViewById(R.id.tv_category_video);
            likes = (TextView) itemView.findViewById(R.id.tv_likes_video);
            userIcon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
        }
    }
}
