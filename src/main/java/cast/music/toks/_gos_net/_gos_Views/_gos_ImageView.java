/*
 * An AppCompatImageView adding only the constructor that layout inflation calls with XML
 * attributes.
 */
package cast.music.toks._gos_net._gos_Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class _gos_ImageView extends AppCompatImageView {

    public _gos_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
