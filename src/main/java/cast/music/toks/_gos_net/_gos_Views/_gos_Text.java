/*
 * An AppCompatTextView adding only the constructor that layout inflation calls with XML
 * attributes.
 */
package cast.music.toks._gos_net._gos_Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class _gos_Text extends AppCompatTextView {

    public _gos_Text(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
