/*
 * Builds the category picker on the public clip creation screen: one tile for each entry of the
 * account's category array, plus one trailing "add" tile, each appended to the activity's
 * categoryContainer. Each tile is a RelativeLayout with an icon ImageView and a name TextView
 * placed below it. Each tile also gets a CategorySelectListener that holds the same array, so a
 * click can map the tile's id back to its category. Tile ids run from 1 to length + 1, and
 * selectedCategoryIndex is set before the loop so the listener can recognise the add tile. It
 * creates and attaches views, so it has to run on the UI thread.
 */
package app.ui.handlers;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.AccountManager;
import app.core2.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;
import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fills the category list of ActivityPublicClipCreation with one tile per category plus a
 * final "add" tile.
 */
public final class CategoryListPopulator implements Runnable {

    /**
     * Gives the views their context and display metrics, supplies the container the tiles go into,
     * and receives selectedCategoryIndex.
     */
    public final ActivityPublicClipCreation activity;

    public CategoryListPopulator(ActivityPublicClipCreation activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Category list defined dynamically in runnable
        final JSONArray categories = AccountManager.instance.emptyExtras;
        // The add tile is always the last one, with id length + 1. For example, 3 categories give
        // tiles with ids 1 to 4 and selectedCategoryIndex 4, and the listener compares a tile's id
        // against this value.
        activity.selectedCategoryIndex = categories.length() + 1;
        // The loop runs one step past the end of the array, and that extra step builds the add
        // tile. An empty array yields only the add tile, with id 1.
        for (int category = 0; category < categories.length() + 1; category++) {
            RelativeLayout categoryLayout = new RelativeLayout(activity.getApplicationContext());
            // Ids are 1-based because the listener looks up the category at index id - 1.
            categoryLayout.setId(category + 1);
            final float minimumDimension = 70;
            // Converts 70dp to pixels with the current display metrics, so tiles keep the same
            // physical minimum size on any screen density.
            categoryLayout.setMinimumWidth((int) TypedValue.
                    applyDimension(TypedValue.COMPLEX_UNIT_DIP, minimumDimension,
                            activity.getResources().getDisplayMetrics()));
            categoryLayout.setMinimumHeight((int) TypedValue.
                    applyDimension(TypedValue.COMPLEX_UNIT_DIP, minimumDimension,
                            activity.getResources().getDisplayMetrics()));

            categoryLayout.setOnClickListener(new CategorySelectListener(
                    activity, categoryLayout, categories));

            // CREATING THE CATEGORY LIST

            /*
             * ---------------------------------------- Category Layout Specifications
             * ----------------------------------------
             */
            // Top layout will be Relative -> Image on top, text below
            ImageView categoryImage = new ImageView(activity.getApplicationContext());
            // Padding is 5dp on the left and right, 10dp on top and none on the bottom.
            categoryImage.setPadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                            activity.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                            activity.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                            activity.getResources().getDisplayMetrics()), 0);
            final float imageDimension = 65;
            // The image shares its tile's id, and the text's BELOW rule refers to this id among
            // the tile's children.
            categoryImage.setId(category + 1);
            RelativeLayout.LayoutParams imageRelativeParams = new RelativeLayout.LayoutParams(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageDimension,
                            activity.getResources().getDisplayMetrics()), (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageDimension, activity
                                    .getResources().getDisplayMetrics()));
            imageRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            categoryImage.setLayoutParams(imageRelativeParams);

            TextView nameLayout = new TextView(activity.getApplicationContext());
            nameLayout.setTextColor(Color.BLACK);
            nameLayout.setPadding(
                    0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                            activity.getResources().getDisplayMetrics()),
                    0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                            activity.getResources().getDisplayMetrics()));
            nameLayout.setTypeface(null);
            nameLayout.setTextSize(16);
            RelativeLayout.LayoutParams textRelativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textRelativeParams.addRule(RelativeLayout.BELOW, categoryImage.getId());
            textRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // Label Layout -> Main layout
            // Category Icon
            // nameLayout (text below)
            try {
                // This is the extra pass that builds the add tile, so its label and icon come from
                // resources instead of JSON.
                if (category == categories.length()) {
                    // Add icon
                    String addCategoryString = PelvilorUtils.getTranslatedString(activity, R.string.add);
                    nameLayout.setText(addCategoryString);
                    categoryImage.setImageResource(R.drawable.icon_add_category);
                } else {
                    // A real category needs "name" and "icon" keys. If one is missing,
                    // JSONException is printed and the tile is still added, without its text or
                    // without its image.
                    nameLayout.setText(categories.getJSONObject(category).getString("name"));

                    ImageLoader mImageLoader = ImageLoaderHelper
                            .getImageLoader();
                    String iconUrl = categories.getJSONObject(category).getString("icon");
                    DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                    // The icon request carries the auth headers through the downloader extra,
                    // starts without delay, and is cached both in memory and on disk.
                    optionsBuilder.extraForDownloader(ImageLoaderHelper.authHeaders());
                    optionsBuilder.delayBeforeLoading(0);
                    optionsBuilder.cacheInMemory(true);
                    optionsBuilder.cacheOnDisk(true);
                    mImageLoader.displayImage(iconUrl, categoryImage, optionsBuilder.build());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The image uses the layout params set on it earlier, while the text gets its params
            // here.
            categoryLayout.addView(categoryImage);
            categoryLayout.addView(nameLayout, textRelativeParams);
            // Tiles are appended in loop order, so each tile's position in the container equals
            // its id - 1.
            activity.categoryContainer.addView(categoryLayout);
        }
    }
}
