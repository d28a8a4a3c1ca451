package at.calnoren.ekey.gui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.calnoren.ekey.R;

/**
 * A list row with an image, a title and a text, and a divider below. inflate builds the row anew
 * from the current values, so a reused row shows what was set last.
 */
public class CommonListCell extends LinearLayout {

    private int mResId;
    private String mTitle;
    private String mText;
    private boolean mDividerVisible;

    /**
     * The image stays 0, title and text stay null, and the divider stays hidden until the setters
     * run.
     */
    public CommonListCell(Context context) {
        super(context);
    }

    public CommonListCell(Context context, int resId, String title, String text, boolean divider) {
        super(context);
        mResId = resId;
        mTitle = title;
        mText = text;
        mDividerVisible = divider;
    }

    /**
     * A blank row, e.g. the space above a list's first entry.
     */
    public void inflateEmptyCell() {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.cell_common_empty, this, true);
    }

    public void inflate() {
        // Without this, each call would add another row inside the old one.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.cell_common, this, true);

        ((ImageView) findViewById(R.id.cell_common_img)).setImageResource(mResId);
        ((TextView) findViewById(R.id.cell_common_title)).setText(mTitle);
        ((TextView) findViewById(R.id.cell_common_text)).setText(mText);
        // GONE also frees the divider's space, unlike INVISIBLE.
        findViewById(R.id.cell_common_divider).setVisibility(mDividerVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The setters only store the value; the row shows it after the next inflate.
     */
    public void setText(String text) {
        mText = text;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setResId(int resId) {
        mResId = resId;
    }

    public void setCustomDividerVisible(boolean visible) {
        mDividerVisible = visible;
    }
}
