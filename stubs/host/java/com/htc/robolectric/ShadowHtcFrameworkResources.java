// Robolectric shadow standing in for the resources of HTC's framework package (package id 0x02),
// which the app names by number (strings 0x0204xxxx, dimens 0x0205xxxx, drawables 0x0208xxxx) and
// which a stock Android has not. Written for this project (no vendor code or values): an id of
// package 0x02 gets plain text (the id in hex, also its name), a dimension of 0, a transparent
// ColorDrawable or an empty raw stream (BitmapFactory then makes a blank bitmap); every other id
// goes to the real Resources. Extends Robolectric's own ShadowResources, which it
// replaces for android.content.res.Resources.
package com.htc.robolectric;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

@Implements(Resources.class)
public class ShadowHtcFrameworkResources extends ShadowResources {

    @RealObject
    private Resources realResources;

    private static boolean isFrameworkId(int id) {
        return id >>> 24 == 0x02;
    }

    @Implementation
    protected CharSequence getText(int id) {
        return isFrameworkId(id) ? String.format("0x%08x", id) : reflector(ResourcesReflector.class, realResources).getText(id);
    }

    @Implementation
    protected float getDimension(int id) {
        return isFrameworkId(id) ? 0f : reflector(ResourcesReflector.class, realResources).getDimension(id);
    }

    @Implementation
    protected Drawable getDrawable(int id, Resources.Theme theme) {
        return isFrameworkId(id) ? new ColorDrawable(Color.TRANSPARENT)
                : reflector(ResourcesReflector.class, realResources).getDrawable(id, theme);
    }

    @Implementation
    protected InputStream openRawResource(int id, TypedValue value) {
        return isFrameworkId(id) ? new ByteArrayInputStream(new byte[0])
                : reflector(ResourcesReflector.class, realResources).openRawResource(id, value);
    }

    @Implementation
    protected String getResourceName(int id) {
        return isFrameworkId(id) ? String.format("0x%08x", id) : reflector(ResourcesReflector.class, realResources).getResourceName(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        CharSequence getText(int id);

        @Direct
        float getDimension(int id);

        @Direct
        Drawable getDrawable(int id, Resources.Theme theme);

        @Direct
        InputStream openRawResource(int id, TypedValue value);

        @Direct
        String getResourceName(int id);
    }
}
