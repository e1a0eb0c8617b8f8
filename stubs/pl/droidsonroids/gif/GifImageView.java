/*
 * Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif): the served one needs an
 * Android-only native library. An ImageView that starts an animated drawable when it is shown.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Only the layout-inflation constructor exists here, unlike the library's class, which can also be
 * built from a Context alone.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
