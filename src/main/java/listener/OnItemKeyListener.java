package listener;

import android.view.KeyEvent;
import android.view.View;

/** A key pressed on a list row. */
public interface OnItemKeyListener {
    void onItemKey(View view, int position, KeyEvent event, int keyCode);
}
