/*
 * Gives the list fragments a shared shell. onCreateView inflates the layout that each subclass
 * names through getLayoutId, then bindViews looks up the refresh, loader, error and no-results
 * views by id. showLoading and hideLoading switch between the spinner and nothing; subclasses make
 * the error panel visible themselves. Subclasses that override bindViews call super first, so
 * these fields are set before their own lookups.
 */
package com.teltelin.lyricalsadvideostatus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.wang.avi.AVLoadingIndicatorView;

public abstract class BaseLoaderFragment extends androidx.fragment.app.Fragment {

    public SwipeRefreshLayout refreshLayout;
    RelativeLayout loaderContainer;
    AVLoadingIndicatorView loader;
    public LinearLayout errorContainer;
    public LinearLayout noFoundContainer;
    public TextView noFoundText;
    AppPreferences settings;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Passing false for attachToRoot leaves attaching the view to the fragment machinery.
        View view = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        settings = AppPreferences.getInstance();
        bindViews(view);
        return view;
    }

    public void bindViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe2refresh);
        loaderContainer = (RelativeLayout) view.findViewById(R.id.rl_loader_container);
        loader = (AVLoadingIndicatorView) view.findViewById(R.id.loader);
        errorContainer = (LinearLayout) view.findViewById(R.id.ll_error_container);
        // findViewById returns null when a layout lacks an id. hideLoading tolerates that only for
        // noFoundContainer; the other views are used without a check.
        noFoundContainer = (LinearLayout) view.findViewById(R.id.ll_noFound);
        noFoundText = (TextView) view.findViewById(R.id.tv_noFound);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = AppPreferences.getInstance();
    }

    public void showLoading(){
        loader.show();
        loaderContainer.setVisibility(View.VISIBLE);
        // Showing the spinner also hides the error panel, so a retry from that panel replaces it
        // with the spinner.
        errorContainer.setVisibility(View.GONE);
    }

    public void hideLoading(){
        loader.hide();
        loaderContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        if (noFoundContainer!=null)
            noFoundContainer.setVisibility(View.GONE);
    }

    /**
     * The returned layout must contain every id that bindViews looks up and that showLoading uses
     * unchecked.
     */
    public abstract int getLayoutId();

}
