/*
 * Provides background hooks for single, first, last, section-header, child and expand list views.
 * Every method has an empty body, so a call leaves the view or image view exactly as it was.
 * Callers can invoke any of them with no effect on appearance.
 */
package com.dalbevio.watch.utilities;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class ListItemBgSelectorUtil {

    public static void setSingleItemBgSelector(Context context, View view) {
        // No background
    }

    public static void setFirstItemBgSelector(Context context, View view) {
        // No background
    }

    public static void setLastItemBgSelector(Context context, View view) {
        // No background
    }

    public static void sectionHeaderBgSelector(Context context, View view) {
        // No background
    }

    public static void setFirstChildItemBgSelector(Context context, View view) {
        // No background
    }

    public static void setLastChildItemBgSelector(Context context, View view) {
        // No background
    }

    public static void setExpandBgSelector(Context context, ImageView imageView) {
        // No background
    }
}
