/*
 * Sizes and fills the favorite grid view, adds fade-in and rotating loading-icon effects, builds
 * the adapter for the license choice list, and appends configuration details to a string on
 * non-production servers. GridViewLayoutHandler keeps its layout values in static fields.
 * initLayoutParamForGridViewItem must run first to measure padding, display width, text line
 * heights and the cover background. setGridViewItemLayout then applies those values to a grid;
 * before the first measuring call they are still 0 or -1. buildUpGridViewForMyFavoriteListItem
 * supplies only the grid's data, apart from collapsing an empty grid.
 */
package com.dalbevio.watch.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.htc.widget.HtcGridView;
import com.htc.widget.HtcListItem2LineText;
import com.htc.widget.HtcListItemSeparator;
import com.htc.widget.HtcRadioButton;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.sdjcore.Config;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.watch.R;
import com.dalbevio.watch.adapters.BaseGridViewAdapter;
import com.dalbevio.watch.model.MediaStoreFgmHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Layout helpers for grid views, list items and loading indicators.
 */
public class LayoutUtil {
    private static String TAG = LayoutUtil.class.getSimpleName();

    /**
     * Caches the two child views of one license row so a recycled row can be refilled without
     * looking them up again; getLicenseSelectorAdapter keeps it in the row view's tag.
     */
    private static class LicenseSelectorHolder {
        public HtcListItem2LineText info;
        public HtcRadioButton radioBtn;
    }

    /**
     * Fill the favorite grid view with the given items, creating or resetting its adapter.
     */

    public static void buildUpGridViewForMyFavoriteListItem(Context context,
                                                            final HtcGridView gridview,
                                                            ArrayList<HashMap<String, Object>> lstImageItem,
                                                            ViewGroup parent,
                                                            int ori) {
        // instanceof is false for null, so a null grid makes this method do nothing.
        if (gridview instanceof HtcGridView) {
            lstImageItem.size();

            // Collapse the grid when there are no items
            if (lstImageItem.size() <= 0) {
                // Only the empty case writes the height; a non-empty list leaves whatever height
                // the layout params already hold.
                gridview.getLayoutParams().height = 0;
            }

            // The first call for a grid creates its adapter around the list, and later calls hand
            // the new list to the existing adapter. Any adapter already on the grid must be a
            // BaseGridViewAdapter, or the casts below throw ClassCastException.
            if (gridview != null && gridview.getAdapter() == null) {
                BaseGridViewAdapter adapter = new BaseGridViewAdapter(context, R.layout.myfavorite_gridview_item, lstImageItem);
                gridview.setAdapter(adapter);

            } else if (gridview != null && gridview.getAdapter() != null) {
                ((BaseGridViewAdapter)gridview.getAdapter()).resetListMap(lstImageItem);
            }

            ((BaseGridViewAdapter)gridview.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * get background image's height for gridview item
     */
    public static int getBkgHeight(Context context, int resId) {
        // The drawable behind resId must be a BitmapDrawable or the cast throws; the result is the
        // height of its bitmap in pixels.
        BitmapDrawable bd = ((BitmapDrawable)context.getResources().getDrawable(resId));
        return bd.getBitmap().getHeight();
    }

    /**
     * Get the line height of text drawn with the given style
     */
    public static int getTextLineHeight(Context context, int style) {
        TextView textView;
        // Builds a throwaway TextView with style as its default style attribute only to read the
        // line height that style produces; initLayoutParamForGridViewItem uses it to size the
        // title and timer lines.
        textView = new TextView(context, null, style);
        if(textView == null) {
            Log.e(TAG, "getTitleTextHeight, textView == null");
        }
        else {
            Log.d(TAG, "getTitleTextHeight, textView getLineHeight: " + textView.getLineHeight());
        }
        return (textView != null ? textView.getLineHeight() : 0);
    }

    /**
     * perform intro alpha animation for widget
     */
    public static void performIntroAlphaAnimation(View view) {
        // Fades from fully transparent (0.0) to fully opaque (1.0) over 200 ms; a null view is
        // ignored.
        AlphaAnimation alphaAni = new AlphaAnimation(0.0F, 1.0F);
        if (view != null && alphaAni != null) {
            alphaAni.setDuration((long)200);
            view.startAnimation(alphaAni);
        }
    }

    /**
     *
     * Static nested class to store layout arguments and their update and configuration logic.
     *
     */
    public static final class GridViewLayoutHandler {

        // Gridview Height
        private static int mGridviewHeight = 0;

        // Item background width
        private static int mITEM_BACKGROUND_WIDTH = 0;

        // Item # per row
        private static int mITETMS_PER_ROW = 0;

        // Item Horizontal spacing
        private static int mITEM_HORIZONTAL_SPACEING = 0;

        // Bottom padding
        private static int bottomPadding = -1;

        // Top padding
        private static int topPadding = -1;


        /**
         * Measures every value setGridViewItemLayout needs and stores it in the static fields, so
         * it must run before that method and again whenever the display width or orientation
         * changes. Worked example for portrait on a 1080-pixel-wide display with a 300-pixel
         * background width: 3 items use 900 pixels and leave 180, which is split into 4 gaps of 45
         * pixels.
         */
        public static void initLayoutParamForGridViewItem(Context context, Activity activity, int ori) {

            // Parent's width
            int PARENT_LAYOUTOUT_WIDTH = 0;

            // GridViewItem title text height
            int TITLE_HEIGHT = 0;
            // GridViewItem timer text height
            int TIMER_HEIGHT = 0;
            // GridViewItem background image's height
            int ITEM_BACKGROUND_HEIGHT = 0;


            // Framework margin dimensions
            bottomPadding = (int) (context.getResources().getDimension(33882113));
            topPadding = (int) (context.getResources().getDimension(33882114));
            // The full display width, not the grid's own width, is the space shared out among
            // columns and gaps.
            PARENT_LAYOUTOUT_WIDTH = activity.getWindowManager().getDefaultDisplay().getWidth();

            // Framework text styles for title and timer
            TITLE_HEIGHT = LayoutUtil.getTextLineHeight(context, 33751068);
            TIMER_HEIGHT = LayoutUtil.getTextLineHeight(context, 33751074);

            // Row height includes the cover background's bitmap height, so a taller image makes a
            // taller row.
            ITEM_BACKGROUND_HEIGHT = LayoutUtil.getBkgHeight(context, R.drawable.watch_cover_bg);

            int ITEM_BACKGROUND_WIDTH = ((int)context.getResources().getDimension(R.dimen.base_gridview_item_background_width));

            mITEM_BACKGROUND_WIDTH = ITEM_BACKGROUND_WIDTH;



            // Landscape fits 5 columns and portrait 3. With n columns there are n + 1 equal gaps:
            // one at each outer edge and one between each pair. Any other orientation value keeps
            // the column count and spacing from an earlier call, or 0 if there was none.
            if (ori == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                mITETMS_PER_ROW = 5;
                // For example, a 1920-pixel width with 300-pixel items gives (1920 - 1500) / 6 =
                // 70 pixels; integer division drops any remainder.
                mITEM_HORIZONTAL_SPACEING =
                        (PARENT_LAYOUTOUT_WIDTH - mITETMS_PER_ROW * ITEM_BACKGROUND_WIDTH) / (mITETMS_PER_ROW + 1);

            } else if (ori == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                mITETMS_PER_ROW = 3;
                mITEM_HORIZONTAL_SPACEING =
                        (PARENT_LAYOUTOUT_WIDTH - mITETMS_PER_ROW * ITEM_BACKGROUND_WIDTH) / (mITETMS_PER_ROW + 1);
            }

            // One grid row in pixels: top padding, background image, title line, timer line and
            // bottom padding.
            mGridviewHeight = topPadding + ITEM_BACKGROUND_HEIGHT + TITLE_HEIGHT + TIMER_HEIGHT + bottomPadding;
        }

        /**
         * Applies the stored values to a grid sized for exactly one row; a null grid is ignored.
         */
        public static void setGridViewItemLayout(Context context, HtcGridView gridview, int startingRows, int ori) {
            if (gridview != null) {
                gridview.getLayoutParams().height = GridViewLayoutHandler.mGridviewHeight;

                // With startingRows of 0 or less, the grid gets top padding and grows taller by
                // the same amount, so the row keeps its full height below the padding. Otherwise
                // the row starts at the very top.
                if (startingRows >= 1) {
                    // Using the spacing as left and right padding creates the two outer gaps
                    // counted in initLayoutParamForGridViewItem.
                    gridview.setPadding(GridViewLayoutHandler.mITEM_HORIZONTAL_SPACEING, 0, GridViewLayoutHandler.mITEM_HORIZONTAL_SPACEING, 0);
                } else {
                    gridview.getLayoutParams().height += GridViewLayoutHandler.topPadding;
                    gridview.setPadding(GridViewLayoutHandler.mITEM_HORIZONTAL_SPACEING, GridViewLayoutHandler.topPadding, GridViewLayoutHandler.mITEM_HORIZONTAL_SPACEING, 0);
                }

                // Column width equals the background width, so the columns, inner spacing and side
                // padding together add up to roughly the display width.
                gridview.setColumnWidth(GridViewLayoutHandler.mITEM_BACKGROUND_WIDTH);
                gridview.setNumColumns(GridViewLayoutHandler.mITETMS_PER_ROW);
                gridview.setHorizontalSpacing(GridViewLayoutHandler.mITEM_HORIZONTAL_SPACEING);

            }
        }
    }

    /**
     * Puts the framework refresh drawable into icon slot 1 of the separator, and hideLoadingIcon
     * clears that same slot; a null context or separator only logs.
     */
    public static void showLoadingIcon(Context context, HtcListItemSeparator separator) {
        if(context != null && separator != null) {
            ProgressBar progressbar = new ProgressBar(context,null,android.R.attr.progressBarStyleSmall);
            progressbar.getIndeterminateDrawable();
            // Framework rotating refresh drawable in the right icon slot
            separator.setIcon(1, context.getResources().getDrawable(34078778));
            // The rotation is attached to the icon that setIcon has just placed, so setIcon must
            // come first.
            separator.getIcon(1).setAnimation(AnimationUtils.loadAnimation(context, R.anim.clockwise_rotation));
        }
        else {
            Log.d(TAG, "showLoadingIcon, the parameter should not be null.");
        }
    }

    public static void hideLoadingIcon(Context context, HtcListItemSeparator separator) {
        if(context != null && separator != null) {
            // Setting slot 1 to null removes the icon that showLoadingIcon put there.
            separator.setIcon(1, null);
        }
        else {
            Log.d(TAG, "hideLoadingIcon, the parameter should not be null.");
        }
    }

    /**
     * Returns null when the list is null, so callers must check the result. Otherwise each row
     * shows buy or rent as its first line, the formatted price as its second, and a radio button
     * checked from isSelected().
     */
    public static ArrayAdapter<MediaStoreFgmHelper.LicenseSelectionObj>getLicenseSelectorAdapter(final Context context, List<MediaStoreFgmHelper.LicenseSelectionObj> lstLicenseObj) {
        ArrayAdapter<MediaStoreFgmHelper.LicenseSelectionObj> adapter;

        if(lstLicenseObj == null) {
            Log.w(context, "getLicenseSelectorAdapter invalid param");
            adapter = null;
        }
        else {
            adapter = new ArrayAdapter<MediaStoreFgmHelper.LicenseSelectionObj>(context, R.layout.license_selector_item,
                    lstLicenseObj){
                private LayoutInflater mInflater;
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    LicenseSelectorHolder holder;
                    // A null convertView means a new row: inflate it and look up its children
                    // once. A recycled row instead reuses the holder from its tag.
                    if(convertView == null) {
                        mInflater = LayoutInflater.from(context);
                        convertView = mInflater.inflate(R.layout.license_selector_item, null);

                        holder = new LicenseSelectorHolder();
                        holder.info = (HtcListItem2LineText)convertView.findViewById(R.id.license_info);
                        holder.radioBtn = (HtcRadioButton)convertView.findViewById(R.id.radiobtn);

                    }else {
                        holder = (LicenseSelectorHolder) convertView.getTag();
                    }
                    MediaStoreFgmHelper.LicenseSelectionObj  licenseObj = getItem(position);

                    // A null item leaves whatever a recycled row showed before.
                    if(licenseObj != null) {
                        // Only own and rent set the first line; any other type logs a warning and
                        // keeps the text the recycled row had before.
                        if(licenseObj.getLicenseType() == ILicense.type.own) {
                            holder.info.setPrimaryText(R.string.detail_bt_buy);
                        }
                        else if(licenseObj.getLicenseType() == ILicense.type.rent) {
                            holder.info.setPrimaryText(R.string.detail_bt_rent);
                        }
                        else {
                            Log.w(context, "invalid license type");
                        }

                        holder.radioBtn.setChecked(licenseObj.isSelected());
                        ILicense license = licenseObj.getLicense();
                        // getCurrency() is the format pattern and getPrice() its only argument, so
                        // the currency string decides where and how the price appears.
                        StringBuilder sb = new StringBuilder(String.format(license.getCurrency(), license.getPrice()));
                        holder.info.setSecondaryText(sb.toString());
                    }
                    // The tag is set on every call, new rows included, so the next time this view
                    // is recycled it finds its holder.
                    convertView.setTag(holder);

                    return convertView;
                }
            };
        }


        return adapter;
    }

    /**
     * Returns the string unchanged when there is no configuration or when the server setting
     * starts with prod. For any other server setting, null or empty included, it appends the
     * server, user agent, override settings file and runtime configuration as HTML, then turns the
     * whole text into plain text. For example, SERVER_URL set to prod-eu returns the input as is,
     * while test adds the debug block.
     */
    public static String addDebugInfo(Context context, String oryginalString) {
        String newString = oryginalString;
        IConfiguration c = Configuration.getConfiguration(context);

        if(c != null) {
            String ser = c.getSettingValue("SERVER_URL");
            String confFilePath = c.getSettingValue("FORCE_SETTINGS_FILE");

            // Testing ser == null first means startsWith is never called on null.
            if(ser == null || (ser != null && ser.isEmpty()) || !ser.startsWith("prod")) {
                // Reserves room for 10 * 1024 = 10240 characters; the builder grows if more text
                // is appended.
                StringBuilder sb = new StringBuilder(10 * 1024);
                sb.append(oryginalString);

                sb.append("<br><br><b>============ server =============</b><br>");
                sb.append(ser);

                sb.append("<br><br><b>========== UserAgent ============</b><br>");
                sb.append(c.getSettingValue("HTTP_USER_AGENT") + "<br><br>");

                sb.append("<b>====== override_config.ini ======</b><br>");
                // With no FORCE_SETTINGS_FILE setting, the section heading stands with nothing
                // under it. A path whose file is absent is reported, and an existing file is read
                // through MiscUtils.readPlainTextFile with <br> as the separator argument.
                if(confFilePath != null) {
                    File cFile = new File(confFilePath);

                    if(!cFile.exists()) {
                        sb.append("config file not present in:<br>" + confFilePath);
                    }
                    else {
                        sb.append(MiscUtils.readPlainTextFile(cFile, "<br>"));
                    }
                }

                sb.append("<br><br><b>======== runtime config =========</b><br>");
                // The configuration object must be a Config for this cast. Its newlines become
                // <br> so they survive the HTML step.
                sb.append(((Config)c).toLineSeparatedString().replace("\n", "<br>"));

                // Html.fromHtml parses the original string along with the added text, so markup in
                // the original is interpreted too; <br> becomes a line break and the bold markup
                // is dropped by toString().
                newString = Html.fromHtml(sb.toString()).toString();
            }
        }

        return newString;
    }
}
