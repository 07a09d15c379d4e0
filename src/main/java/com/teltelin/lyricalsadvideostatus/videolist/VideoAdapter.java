/*
 * Feeds a RecyclerView with a mixed list of rows: video cards, categories, banner headers, native
 * ad slots, and loading, error and end markers. Each ListItem reports its own view type, 0 to 9.
 * onCreateViewHolder inflates a layout for that type, and onBindViewHolder fills it from the item
 * at the same position. Taps on videos, categories and banners run through AdManager's
 * interstitial before an activity starts. Taps on related videos and on the error row go to the
 * OnVideoClickListener instead. A banner header holds its own nested VideoAdapter over a
 * horizontal list that the header fills on every bind.
 */
package com.teltelin.lyricalsadvideostatus.videolist;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.activity.VideoListActivity;
import com.teltelin.lyricalsadvideostatus.activity.VideoScreen;
import com.teltelin.lyricalsadvideostatus.model.BannerItem;
import com.teltelin.lyricalsadvideostatus.model.Category;
import com.teltelin.lyricalsadvideostatus.model.ListItem;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;
import com.teltelin.lyricalsadvideostatus.utility.AdManager;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.video.VideoOptionsDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so changes the caller makes to this list appear only after the caller
     * notifies the adapter.
     */
    private List<ListItem> items;
    private Activity activity;
    private AppPreferences preferences;
    /**
     * Stays null when built with the two-argument constructor, as the nested header adapters are;
     * the related-video and error rows call it without a check.
     */
    private OnVideoClickListener listener;
    /**
     * Scratch field for the full-span steps in onBindViewHolder; each of those cases overwrites it
     * before reading it back through the same-named local.
     */
    private ViewGroup.LayoutParams layoutParams;

    public VideoAdapter(Activity activity, List<ListItem> items) {
        this.activity = activity;
        this.items = items;
        preferences = AppPreferences.getInstance();
    }

    /**
     * Use this constructor wherever related-video (type 1) or error (type 5) rows can appear,
     * since their taps reach the listener.
     */
    public VideoAdapter(Activity activity, List<ListItem> items, OnVideoClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        preferences = AppPreferences.getInstance();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;

        switch (viewType) {

            case 0: {
                v = LayoutInflater.from(activity).inflate(R.layout.row_daily_video, viewGroup, false);
                return new DailyVideoViewHolder(v);
            }

            case 1: {
                v = LayoutInflater.from(activity).inflate(R.layout.row_video_related, viewGroup, false);
                return new RelatedVideoViewHolder(v);
            }

            case 2: {
                v = LayoutInflater.from(activity).inflate(R.layout.row_category, viewGroup, false);
                return new CategoryViewHolder(v);
            }

            case 3: {
                v = LayoutInflater.from(activity).inflate(R.layout.row_loading, viewGroup, false);
                return new LoadingViewHolder(v);
            }

            case 4: {
                v = LayoutInflater.from(activity).inflate(R.layout.row_loading_data, viewGroup, false);
                return new LoadingDataViewHolder(v);
            }

            case 5: {
                v = LayoutInflater.from(activity).inflate(R.layout.row_error, viewGroup, false);
                return new ErrorViewHolder(v);
            }

            case 6: {
                v = LayoutInflater.from(activity).inflate(R.layout.row_end, viewGroup, false);
                return new EndViewHolder(v);
            }

            case 7:
            case 8: {
                v = LayoutInflater.from(activity).inflate(R.layout.row_native_ads, viewGroup, false);
                return new NativeAdViewHolder(v);
            }
            case 9: {
                v = LayoutInflater.from(activity).inflate(R.layout.row_header_list, viewGroup, false);
                return new HeaderViewHolder(v);
            }

            default:
                throw new IllegalStateException("unsupported item type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        switch (getItemViewType(pos)) {

            case 0: {
                Video video = (Video) items.get(pos);
                Category category = video.getCategory();
                DailyVideoViewHolder holder = (DailyVideoViewHolder) viewHolder;

                // Sizing depends on whether the category name, in any letter case, is "portrait",
                // and then on the selected flag. Selected cards, which the banner header marks,
                // get a fixed 160 by 230 dp card with one 12 sp title line. Unselected ones take
                // half the display width minus 10 pixels: on a 1080 px wide display that is 530
                // px, at 250 dp tall. Any other category fills the parent width at 250 dp.
                if (category.getCategoryName().toLowerCase().equals("portrait")) {
                    if (video.isSelected()) {
                        holder.cardView.setLayoutParams(new ViewGroup.LayoutParams(AppUtils
                                .dpIntToPx(activity, 160), AppUtils.dpIntToPx(activity, 230)));
                        holder.titleText.setTextSize(12);
                        holder.titleText.setLines(1);
                    } else {
                        holder.cardView.setLayoutParams(new ViewGroup.LayoutParams(
                                activity.getWindowManager().getDefaultDisplay().getWidth() / 2 - 10, AppUtils
                                .dpIntToPx(activity, 250)));
                    }
                    // Portrait rows hide this container; other rows show it again, since a recycled
                    // holder may come from a portrait row.
                    holder.viewContainer.setVisibility(View.GONE);
                } else {
                    holder.cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, AppUtils.dpIntToPx(activity, 250)));
                    holder.viewContainer.setVisibility(View.VISIBLE);
                }

                Glide.with(activity)
                        .load(video.getThumbUrl())
                        .apply(RequestOptions.placeholderOf(R.color.placeholder))
                        .apply(RequestOptions.errorOf(R.color.placeholder))
                        .into(holder.thumbImage);

                holder.titleText.setText(video.getTitle());
                holder.viewsText.setText(String.format("%s Views", AppUtils.formatCount(video.getViews())));
                holder.likesText.setText(String.valueOf(video.getLikes()));
                // The click shows the interstitial first and opens the video only from its
                // callback.
                holder.itemView.setOnClickListener(view -> openVideoAfterAd(video, view));

                // The avatar is hidden when the video has no poster; the click listener below is
                // still attached and passes that null user on to the dialog.
                UserProfile user = video.getPost();
                if (user != null) {
                    Glide.with(activity)
                            .load(user.getProfile())
                            .apply(RequestOptions.placeholderOf(R.drawable.ic_user))
                            .apply(RequestOptions.errorOf(R.drawable.ic_user))
                            .into(holder.userIcon);

                    holder.userIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.userIcon.setVisibility(View.GONE);
                }

                holder.userIcon.setOnClickListener(view -> showUserOptions(user, view));
                break;
            }

            // Related rows notify the listener rather than opening the video here, and the avatar
            // tap opens the poster's options dialog.
            case 1: {
                Video video = (Video) items.get(pos);
                RelatedVideoViewHolder holder = (RelatedVideoViewHolder) viewHolder;

                Glide.with(activity)
                        .load(video.getThumbUrl())
                        .apply(RequestOptions.placeholderOf(R.color.placeholder))
                        .apply(RequestOptions.errorOf(R.color.placeholder))
                        .into(holder.thumbImage);

                holder.titleText.setText(video.getTitle());
                holder.viewsText.setText(String.format("%s Views", AppUtils.formatCount(video.getViews())));
                holder.likesText.setText(String.valueOf(video.getLikes()));

                Glide.with(activity)
                        .load(video.getPost().getProfile())
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_user))
                        .apply(RequestOptions.errorOf(R.drawable.ic_user))
                        .into(holder.userImage);

                Category category = video.getCategory();
                holder.categoryText.setText(category.getCategoryName());
                holder.itemView.setOnClickListener(view -> notifyVideoClick(video, view));
                holder.userImage.setOnClickListener(view -> showVideoOptions(video, view));
                break;
            }

            case 2: {
                Category category = (Category) items.get(pos);
                CategoryViewHolder holder = (CategoryViewHolder) viewHolder;

                // Category images load with no placeholder or error drawable, unlike the video
                // thumbnails.
                Glide.with(activity)
                        .load(category.getCategoryImage())
                        .into(holder.backgroundImage);

                holder.nameText.setText(category.getCategoryName());
                holder.itemView.setOnClickListener(view -> openCategoryAfterAd(category, view));
                break;
            }

            case 5: {
                // Inside a StaggeredGridLayoutManager this makes the row span every column. The
                // instanceof check leaves rows in other layout managers untouched. Types 4, 6, 7
                // and 8 repeat the same step.
                layoutParams = viewHolder.itemView.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) this.layoutParams;
                    layoutParams.setFullSpan(true);
                    viewHolder.itemView.setLayoutParams(layoutParams);
                }

                ErrorViewHolder holder = (ErrorViewHolder) viewHolder;
                SpannableStringBuilder builder = new SpannableStringBuilder("No Internet connection. Make sure that ");

                // The "WI-Fi" and "mobile data" parts open the matching system settings
                String Wifi = "WI-Fi";
                // The span range is computed right after each append, so it covers only the word
                // just added. The prefix is 39 characters, so after "WI-Fi" the length is 44 and
                // the span runs from 39 to 44.
                builder.append(Wifi);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }, builder.length() - Wifi.length(), builder.length(), 0);

                // " or " is plain text with no span, so only the two setting names react to taps.
                builder.append(" or ");

                String mobileData = "mobile data";
                builder.append(mobileData);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        // This targets a specific activity inside com.android.settings. A device
                        // without that component gets the wireless and network settings instead.
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    }
                }, builder.length() - mobileData.length(), builder.length(), 0);

                builder.append(" is turned on, then try again.");

                // Without LinkMovementMethod the TextView would not deliver taps to the
                // ClickableSpans.
                holder.errorText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.errorText.setText(builder, TextView.BufferType.SPANNABLE);
                // A tap anywhere else on the error row sends null to the listener, which stands
                // for a retry rather than a video.
                holder.itemView.setOnClickListener(this::notifyRetryClick);
                break;
            }

            case 7:
            case 8: {
                layoutParams = viewHolder.itemView.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) this.layoutParams;
                    layoutParams.setFullSpan(true);
                    viewHolder.itemView.setLayoutParams(layoutParams);
                }

                NativeAdViewHolder holder = (NativeAdViewHolder) viewHolder;
                // Both ad types share one layout, so the tag records on the container whether this
                // slot is type 7 or type 8.
                holder.nativeContainer.setTag(getItemViewType(pos));

                break;
            }

            // End and loading-data rows carry no data; they only need the full-span treatment.
            case 6: {
                layoutParams = viewHolder.itemView.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) this.layoutParams;
                    layoutParams.setFullSpan(true);
                    viewHolder.itemView.setLayoutParams(layoutParams);
                }
                break;
            }

            case 4: {
                layoutParams = viewHolder.itemView.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) this.layoutParams;
                    layoutParams.setFullSpan(true);
                    viewHolder.itemView.setLayoutParams(layoutParams);
                }
                break;
            }

            // The header reuses its holder's own list and nested adapter. It clears the old
            // videos, copies in this banner's videos, and marks each one selected so the nested
            // adapter draws them as compact portrait cards. setSelected changes the shared Video
            // objects themselves, not copies. notifyDataSetChanged is required because the nested
            // list was changed in place.
            case 9: {
                HeaderViewHolder singleItem = (HeaderViewHolder) viewHolder;
                BannerItem bannerItem = (BannerItem) items.get(pos);

                singleItem.sectionItems.clear();
                singleItem.titleText.setText(bannerItem.getTitle());

                for (Video video : bannerItem.getVideos()) {
                    video.setSelected(true);
                    singleItem.sectionItems.add(video);
                }

                singleItem.innerAdapter.notifyDataSetChanged();
                // Only the header container opens the banner's category; taps on the nested videos
                // go through the nested adapter's own handlers.
                singleItem.headerContainer.setOnClickListener(view -> openBannerAfterAd(bannerItem, view));
                break;
            }
        }
    }


    /**
     * The view argument is not read; it is there so the method fits the click-listener lambda.
     */
    private void openVideoAfterAd(Video video, View view) {
        AdManager.getInstance().showInterstitial(true, false, () -> openVideo(video));
    }

    /**
     * The Video travels under the "data" key, so it has to be Parcelable or Serializable for
     * putExtra to accept it.
     */
    private void openVideo(Video video) {
        Intent intent;
        intent = new Intent(activity, VideoScreen.class);
        intent.putExtra("data", video);
        activity.startActivity(intent);
    }

    /**
     * The dialog gets whatever user was captured at bind time, which may be null when the poster
     * was missing.
     */
    private void showUserOptions(UserProfile user, View view) {
        VideoOptionsDialog dialog = new VideoOptionsDialog(activity);
        dialog.setUser(user);
        dialog.show();
    }

    private void openBannerAfterAd(BannerItem bannerItem, View view) {
        AdManager.getInstance().showInterstitial(true, false, () -> openBannerCategory(bannerItem));
    }

    /**
     * Logs the view to Answers before starting the list screen. The banner id is sent as a String
     * under "category", the same key openCategory fills from the category id.
     */
    private void openBannerCategory(BannerItem bannerItem) {
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(bannerItem.getTitle()).putContentType("category"));

        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra("category", String.valueOf(bannerItem.getId()));
        intent.putExtra("name", bannerItem.getTitle());
        activity.startActivity(intent);
    }

    private void openCategoryAfterAd(Category category, View view) {
        AdManager.getInstance().showInterstitial(true, false, () -> openCategory(category));
    }

    /**
     * Shares the "category" and "name" extras with openBannerCategory, so VideoListActivity
     * receives both kinds of tap the same way.
     */
    private void openCategory(Category category) {
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(category.getCategoryName()).putContentType("category"));

        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra("category", category.getCategoryId());
        intent.putExtra("name", category.getCategoryName());
        activity.startActivity(intent);
    }

    private void notifyVideoClick(Video video, View view) {
        listener.onClick(video);
    }

    /**
     * Unlike showUserOptions, this reads the poster from the video when tapped.
     */
    private void showVideoOptions(Video video, View view) {
        VideoOptionsDialog dialog = new VideoOptionsDialog(activity);
        dialog.setUser(video.getPost());
        dialog.show();
    }

    private void notifyRetryClick(View view) {
        listener.onClick(null);
    }

    /**
     * The same callback serves both a video tap and a retry; a null argument marks the retry.
     */
    public interface OnVideoClickListener {

        void onClick(Video video);
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof NativeAdViewHolder) {
            NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;
            AdManager.getInstance().clearLayout(adViewHolder.nativeContainer);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows a single loading row
        if (items.isEmpty()) {
            // Counted as one row, of type 4 in getItemViewType; the caller's own list stays empty.
            return 1;
        }

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position is only used to index when the list is non-empty, which keeps the single
        // placeholder row from reading past an empty list.
        return items.isEmpty() ? 4 : items.get(position).getViewType();
    }


    /**
     * Holds the views of a daily video card. cardView is the one whose layout params are replaced
     * on every bind, and viewContainer is the part hidden for portrait cards.
     */
    class DailyVideoViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        LinearLayout viewContainer;
        ImageView thumbImage;
        TextView titleText, viewsText, likesText, categoryText;
        ImageView userIcon, likesIcon;

        DailyVideoViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.container);
            viewContainer = v.findViewById(R.id.view_container);
            thumbImage = v.findViewById(R.id.iv_thumb_video);
            titleText = v.findViewById(R.id.tv_title_video);
            viewsText = v.findViewById(R.id.tv_views_video);
            likesIcon = v.findViewById(R.id.iv_likes_video);
            likesText = v.findViewById(R.id.tv_likes_video);
            categoryText = v.findViewById(R.id.tv_category_video);
            userIcon = v.findViewById(R.id.iv_user_icon);
        }
    }

    /**
     * Holds the related-video row: thumbnail, title, view and like counts, category name, and the
     * poster avatar that opens the options dialog.
     */
    class RelatedVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView titleText, viewsText, likesText, categoryText;
        ImageView userImage;

        RelatedVideoViewHolder(View v) {
            super(v);
            thumbImage = v.findViewById(R.id.iv_thumb_video);
            titleText = v.findViewById(R.id.tv_title_video);
            viewsText = v.findViewById(R.id.tv_views_video);
            likesText = v.findViewById(R.id.tv_likes_video);
            categoryText = v.findViewById(R.id.tv_category_video);
            userImage = v.findViewById(R.id.iv_user_profile);
        }
    }

    /**
     * Only the image and name are bound; the whole row is the click target.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundImage;
        TextView nameText;

        CategoryViewHolder(View v) {
            super(v);
            backgroundImage = v.findViewById(R.id.iv_background_category);
            nameText = v.findViewById(R.id.tv_name_category);
        }
    }

    /**
     * Has no bind case, so this row shows its inflated layout as is.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Built for type 4, the type getItemViewType gives the single row of an empty list.
     */
    class LoadingDataViewHolder extends RecyclerView.ViewHolder {

        LoadingDataViewHolder(View v) {
            super(v);
        }
    }

    /**
     * errorText receives the spannable message with the two settings links.
     */
    class ErrorViewHolder extends RecyclerView.ViewHolder {
        TextView errorText;

        ErrorViewHolder(View v) {
            super(v);
            errorText = v.findViewById(R.id.tv_error);
        }
    }

    class EndViewHolder extends RecyclerView.ViewHolder {

        EndViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Public, and its container is public, so code outside this adapter can reach the slot by
     * holder type.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout nativeContainer;

        public NativeAdViewHolder(View v) {
            super(v);
            nativeContainer = v.findViewById(R.id.native_container);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout headerContainer;
        TextView titleText;
        RecyclerView recyclerView;

        /**
         * Owned by this holder and shared by reference with innerAdapter, so refilling it in
         * onBindViewHolder changes what the nested list shows.
         */
        List<ListItem> sectionItems = new ArrayList<>();
        VideoAdapter innerAdapter;

        HeaderViewHolder(View v) {
            super(v);
            headerContainer = v.findViewById(R.id.ll_headerContainer);
            titleText = v.findViewById(R.id.tv_header_title);
            recyclerView = v.findViewById(R.id.recyclerView);
            // Allowed because the nested list's size comes from its layout, not from its contents.
            recyclerView.setHasFixedSize(true);

            int orientation = LinearLayoutManager.HORIZONTAL;
            boolean reverseLayout = false;
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, orientation, reverseLayout);
            recyclerView.setLayoutManager(layoutManager);

            // Built with the two-argument constructor, so the nested adapter has no listener. Its
            // banner videos open through openVideoAfterAd rather than the listener.
            innerAdapter = new VideoAdapter(activity, sectionItems);
            recyclerView.setAdapter(innerAdapter);
        }
    }


}
