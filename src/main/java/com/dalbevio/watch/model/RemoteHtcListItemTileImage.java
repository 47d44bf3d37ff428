/*
 * A list item's tile image, such as the cover beside a person's name and role, loaded remotely by
 * the RemoteImageView it extends.
 */
package com.dalbevio.watch.model;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A remote image shown as the tile of a list item (the cover next to a person's name and role).
 */
public class RemoteHtcListItemTileImage extends RemoteImageView {

    public RemoteHtcListItemTileImage(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout, where attrs carries the XML attributes.
     */
    public RemoteHtcListItemTileImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
