/*
 * Empty FrameLayout that fills its parent but stays invisible; INVISIBLE, unlike GONE, keeps its
 * layout space while drawing nothing.
 */
package flutter.platformview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class PlaceholderView extends FrameLayout {
    public PlaceholderView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        setVisibility(View.INVISIBLE);
    }
}
