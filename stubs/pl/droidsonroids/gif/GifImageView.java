package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for android-gif-drawable's GifImageView, whose GIF decoder is native device code that
 * cannot run under Robolectric. It is a plain ImageView: the image shows, without animation.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
