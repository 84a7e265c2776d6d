/*
 * Builds the congratulation pager's pages. Positions below the app count inflate an app page with
 * title, subtitle and an icon loaded by Glide, and the next position inflates the social page with
 * three buttons. Every click goes to the listener from setListener, so it must be set before any
 * page is tapped. Each page view is added to the container when created and removed when
 * destroyed, and the view itself serves as the pager's key for its page.
 */
package com.melrotec.common.ui.workout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.melrotec.common.model.CrossSellApp;
import com.melrotec.fitness.R;

import java.util.ArrayList;
import java.util.List;

/** Pages of the congratulation screen: one per promoted app, then one with the social links. */
public class CrossSellAdapter extends PagerAdapter {

    public interface CrossSellListener {
        void onAppClick(CrossSellApp app);

        void onTwitterClick();

        void onFacebookClick();

        void onInstagramClick();
    }

    /**
     * Starts empty, so before setItems the pager has one page, the social one.
     */
    private List<CrossSellApp> apps = new ArrayList<>();
    private CrossSellListener listener;

    /**
     * Replaces the list and makes the pager query getCount again; with 3 apps it then has 4 pages.
     */
    public void setItems(List<CrossSellApp> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void setListener(CrossSellListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // the social page comes after the apps
        return apps.size() + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View page;
        // With 2 apps, positions 0 and 1 are app pages and position 2 is the social page.
        if (position < apps.size()) {
            CrossSellApp app = apps.get(position);
            page = inflater.inflate(R.layout.item_cross_sell_app, container, false);
            ImageView icon = page.findViewById(R.id.congrats_app_icon);
            ((TextView) page.findViewById(R.id.congrats_app_title)).setText(app.title);
            ((TextView) page.findViewById(R.id.congrats_app_subtitle)).setText(app.subtitle);
            // The placeholder shows until the icon loads, or stays if loading fails.
            Glide.with(container.getContext())
                    .load(app.icon)
                    .placeholder(R.drawable.congrats_app_icon)
                    .into(icon);
            // Each lambda captures its own page's app, so a click reports the app shown on that
            // page.
            page.setOnClickListener(view -> listener.onAppClick(app));
        } else {
            page = inflater.inflate(R.layout.item_cross_sell_social, container, false);
            page.findViewById(R.id.congrats_twitter).setOnClickListener(view -> listener.onTwitterClick());
            page.findViewById(R.id.congrats_facebook).setOnClickListener(view -> listener.onFacebookClick());
            page.findViewById(R.id.congrats_instagram).setOnClickListener(view -> listener.onInstagramClick());
        }
        // The pager keeps only the returned object, so the page must be attached here; destroyItem
        // removes this same view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity check matches a view to its
        // page.
        return view == object;
    }
}
