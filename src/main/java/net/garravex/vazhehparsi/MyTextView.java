/*
 * Text view for grid cells; its performClick override only calls the parent's version.
 */
package net.garravex.vazhehparsi;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
