// Stands in for Google Maps' model class: a marker image, a bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The image, or null when the resource is no bitmap. */
    public Bitmap load(Context context) {
        return bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), resourceId);
    }
}
