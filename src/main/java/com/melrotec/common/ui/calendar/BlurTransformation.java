/*
 * Glide bitmap transformation that blurs each image with RenderScript's intrinsic blur on one
 * shared static context and returns a blurred copy. All instances are equal and share one cache
 * key, so Glide can reuse cached results across rows.
 */
package com.melrotec.common.ui.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private static final byte[] BLUR_ID_BYTES = "BlurTransformation".getBytes(Key.CHARSET);

    // One RenderScript context serves every instance, since the adapter makes one per bound row.
    private static RenderScript renderScript;

    public BlurTransformation(Context context) {
        if (renderScript == null) {
            // The static field holds the application context, so it does not keep the first
            // caller's Activity alive.
            renderScript = RenderScript.create(context.getApplicationContext());
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                               int outWidth, int outHeight) {
        // A mutable ARGB_8888 copy matches the blur script's U8_4 element, four bytes per pixel,
        // and is the bitmap the result is written back into.
        Bitmap copy = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        Allocation input = Allocation.createFromBitmap(renderScript, copy,
                Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blur.setInput(input);
        // 20 pixels lies within the intrinsic's allowed radius, above 0 and up to 25.
        blur.setRadius(20);
        blur.forEach(output);
        output.copyTo(copy);
        input.destroy();
        output.destroy();
        blur.destroy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return "BlurTransformation".hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(BLUR_ID_BYTES);
    }
}
