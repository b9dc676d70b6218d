/*
 * Shows community clips in a list that can be filtered by category and sorted by recent or liked.
 * Category tiles are built at runtime from AccountManager.instance.emptyExtras. The selected
 * category and sort order are static, so a new instance of the screen restores them. Every change
 * (pull-to-refresh, sort switch, category tap, and onCreate) starts a LoadClipsTask. That task
 * calls loadCommunityClips in the background, then queries clipCache by category key and sort
 * order and posts a ListRefreshTask to update the list. Pull-to-refresh clears the cache's
 * itemsByKey first, and cacheClearPending can trigger a second clear later, when a category is
 * deselected.
 */
package com.pelvilor.manythingviewer.Activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.clip.ClipChartAdapter;
import app.core2.AccountManager;
import app.core2.ClipItem;
import app.core2.ImageLoaderHelper;
import app.core2.ItemIndex;
import app.header.HeaderBar;
import app.pelvilor.util.ListRefreshTask;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity intended to be used to display chart view for all clips
 */

public class ActivityClipChart extends ActivityPelvilorActivity {

    public Typeface categoryTypeface;
    /**
     * This is initialised when the class loads, from PelvilorApplication.appContext, so that
     * context must be set before the class is first used.
     */
    public static final int selectedColor = PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey);
    /**
     * -1 means no category is selected. Other values are the zero-based tile indexes stored in
     * each tile's tag.
     */
    public static int selectedCategoryId = -1;
    /**
     * Holds "time" or "likes", as set by the sort radio buttons.
     */
    public static String sortOrder = "time";
    public View selectedCategoryView;

    public ArrayList<ClipItem> clips;
    public ClipChartAdapter clipAdapter;

    public ListView listView;
    public SegmentedGroup filterGroup;
    public SwipeRefreshLayout refreshLayout;

    public final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull-to-refresh made while a category is selected sets cacheClearPending.
            // Deselecting that category later then clears the cache once more.
            if (selectedCategoryId != -1) {
                cacheClearPending = true;//if user manually clear category then clear the whole cache again
            }

            ItemIndex index = AccountManager.instance.clipCache;

            if (index.itemsByKey != null) {
                index.itemsByKey.clear();
            }

            new LoadClipsTask(sortOrder, selectedCategoryId).execute();
        }
    };

    /**
     * Set only by a refresh made while a category is selected. Reset when that category is
     * deselected in categoryClickListener.
     */
    public boolean cacheClearPending = false;

    public final RadioGroup.OnCheckedChangeListener categoryCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A checked id other than the two buttons leaves sortOrder as it was, but the list
            // still reloads.
            switch (checkedId) {
                case R.id.recentButton:
                    sortOrder = "time";
                    break;
                case R.id.likedButton:
                    sortOrder = "likes";
                    break;
            }

            new LoadClipsTask(sortOrder, selectedCategoryId).execute();
        }
    };

    public final View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = PelvilorUtils.toInt(v.getTag());

            // The previous tag counts as -1 when no tile was tapped yet. Tile tags start at 0, so
            // the first tap always takes this branch. For example, with tile 2 selected, tapping
            // tile 3 clears tile 2's highlight and sets the id to 3.
            if ((selectedCategoryView != null ? PelvilorUtils.toInt(selectedCategoryView.getTag()) : -1) != tag) {
                if (selectedCategoryView != null) {
                    selectedCategoryView.setBackgroundColor(Color.TRANSPARENT);
                }

                selectedCategoryId = PelvilorUtils.toInt(v.getTag());
                v.setBackgroundColor(selectedColor);
            } else {
                // This is a repeat tap on the same tile, which toggles it. If the id is already -1
                // (deselected earlier), the tile is selected again. Otherwise it is deselected, so
                // tapping tile 2 twice leaves the id at -1.
                if (selectedCategoryId == -1) {
                    selectedCategoryId = PelvilorUtils.toInt(v.getTag());
                    v.setBackgroundColor(selectedColor);
                } else {
                    selectedCategoryId = -1;
                    v.setBackgroundColor(Color.TRANSPARENT);

                    if (cacheClearPending) {
                        cacheClearPending = false;
                        ItemIndex index = AccountManager.instance.clipCache;

                        if (index.itemsByKey != null) {
                            index.itemsByKey.clear();
                        }
                    }
                }
            }

            // The tile is remembered even after it is deselected, so the next tap on it reaches
            // the toggle branch above.
            selectedCategoryView = v;
            new LoadClipsTask(sortOrder, selectedCategoryId).execute();
        }
    };


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clip_chart);
        RelativeLayout header = findViewById(R.id.header);
        if (header != null) {
            HeaderBar headerBar = new HeaderBar(header, this);
            headerBar.setCenterTextVisibility(View.VISIBLE);
            headerBar.centerText.setText(R.string.clip_chart);
        }

        categoryTypeface = PelvilorUtils.getTypefaceByIndex(1);

        HorizontalScrollView categoryScrollView = findViewById(R.id.categoryScrollView);

        listView = findViewById(R.id.listView);
        filterGroup = findViewById(R.id.segmentedGroup);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);

        filterGroup.setTintColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));

        // Restores the radio state from the static sortOrder. Any value other than "time" checks
        // the liked button. This runs before the checked-change listener is attached, so the
        // restore does not start an extra load.
        if (sortOrder.equals("time")) {
            ((RadioButton) findViewById(R.id.recentButton)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.likedButton)).setChecked(true);
        }

        refreshLayout.setOnRefreshListener(refreshListener);

        clips = new ArrayList<>();
        filterGroup.setOnCheckedChangeListener(categoryCheckedListener);

        LinearLayout container = findViewById(R.id.categoryContainer);
        // Each entry is expected to have "name" and "icon" strings.
        JSONArray categories = AccountManager.instance.emptyExtras;
        for (int i = 0; i < categories.length(); i++) {
            RelativeLayout categoryLayout = new RelativeLayout(this);
            // The tile and the icon both get id i + 1. The label's BELOW rule refers to the icon
            // id inside this tile.
            categoryLayout.setId(i + 1);
            // Tiles are at least 80dp square, converted to pixels for this display. The same
            // variable is reused below for the 65dp icon size.
            int values = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0F, getResources().getDisplayMetrics());
            categoryLayout.setMinimumWidth(values);
            categoryLayout.setMinimumHeight(values);

            ImageView categoryIcon = new ImageView(getApplicationContext());
            categoryIcon.setPadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics()), 0);
            categoryIcon.setId(i + 1);
            values = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.0F, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(values, values);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            categoryIcon.setLayoutParams(iconParams);

            TextView categoryName = new TextView(getApplicationContext());
            categoryName.setTextColor(Color.BLACK);
            categoryName.setPadding(0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics()), 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, getResources().getDisplayMetrics()));
            categoryName.setTypeface(categoryTypeface);
            categoryName.setTextSize(16);
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelParams.addRule(RelativeLayout.BELOW, categoryIcon.getId());
            labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // If the JSON is bad, the tile keeps an empty label and no icon, but it is still added
            // and can still be tapped.
            try {
                categoryName.setText(categories.getJSONObject(i).getString("name"));

                ImageLoaderHelper.getImageLoader().displayImage(categories.getJSONObject(i).getString("icon"),
                        categoryIcon
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            categoryLayout.addView(categoryIcon);
            categoryLayout.addView(categoryName, labelParams);
            // The tag holds the tile's zero-based index, which the click listener reads back with
            // toInt.
            categoryLayout.setTag(i);
            categoryLayout.setOnClickListener(categoryClickListener);
            container.addView(categoryLayout);
            // When the screen is recreated, this re-highlights the tile matching the static
            // selection and tracks it as selectedCategoryView.
            if (i == selectedCategoryId) {
                categoryLayout.setBackgroundColor(selectedColor);
                selectedCategoryView = categoryLayout;
            }
        }

        new LoadClipsTask(sortOrder, selectedCategoryId).execute();
    }

    public final class LoadClipsTask extends AsyncTask {

        public final String sortOrder;
        public final int categoryId;
        /**
         * Only the two-argument constructor exists, and it sets silent to false. Every load
         * therefore shows the spinner and builds a new adapter.
         */
        public final boolean silent;

        public LoadClipsTask(String sortOrder, int categoryId) {
            this.sortOrder = sortOrder;
            this.categoryId = categoryId;
            silent = false;
        }

        @Override
        public final void onPreExecute() {
            if (refreshLayout != null && !silent) {
                refreshLayout.setRefreshing(true);
            }
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            try {
                // A JSONException from the load is ignored. onPostExecute still queries whatever
                // is in the cache.
                AccountManager.instance.loadCommunityClips(sortOrder, categoryId, silent);
            } catch (JSONException ignored) {
            }

            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            ArrayList<ClipItem> items = null;
            String categoryKey = null;

            if (categoryId != -1) {
                // categoryKey stays null when no category is selected. Otherwise the tile index is
                // mapped to a key through ItemIndex.getIdAt.
                categoryKey = ItemIndex.getIdAt(categoryId);
            }

            items = AccountManager.instance.clipCache.query(categoryKey, sortOrder);
            // When not silent, a new ClipChartAdapter over the shared clips list is attached
            // first. ListRefreshTask is then given that list, the new query results, the adapter
            // and the ListView.
            boolean loadingBar = !silent;
            // A null query result leaves the list as it is, but the spinner below is still
            // stopped.
            if (items != null) {
                if (loadingBar) {
                    clipAdapter = new ClipChartAdapter(ActivityClipChart.this, clips);
                    if (listView != null) {
                        listView.setAdapter(clipAdapter);
                    }
                }
                // onPostExecute already runs on the UI thread, so runOnUiThread runs the task
                // immediately.
                runOnUiThread(new ListRefreshTask(clips, items, clipAdapter, listView));
            }

            if (refreshLayout != null && !silent) {
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
