package listener;

import android.view.View;

/** A list row gaining or losing focus. */
public interface OnItemFocusChangeListener {
    void onItemFocusChange(View view, int position, boolean hasFocus);
}
