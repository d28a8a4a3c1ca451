package at.calnoren.ekey.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import at.calnoren.ekey.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * An image with named areas. The areas come from the XML resource given as the view's "map"
 * attribute: a map element with the width and height of its coordinate space, which is spread
 * over the whole view, and area elements with id, name and rectangle coords "left,top,right,bottom".
 * A tap on an area tells the handlers its id.
 */
public class ImageMap extends ImageView {

    private static final String TAG = "ImageMap";

    private final List<Area> mAreas = new ArrayList<Area>();
    private final List<OnImageMapClickedHandler> mHandlers = new ArrayList<OnImageMapClickedHandler>();
    private float mMapWidth;
    private float mMapHeight;

    public ImageMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageMap);
        // 0 means the attribute is missing. No areas are loaded then, and no tap hits anything.
        int mapResId = a.getResourceId(R.styleable.ImageMap_map, 0);
        // Recycled before loading, since only the resource id is needed from it.
        a.recycle();
        if (mapResId != 0)
            loadMap(mapResId);
    }

    private void loadMap(int mapResId) {
        XmlResourceParser parser = getResources().getXml(mapResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                if ("map".equals(parser.getName())) {
                    // A missing width or height is 0, which maps every tap to 0 on that axis.
                    mMapWidth = parser.getAttributeIntValue(null, "width", 0);
                    mMapHeight = parser.getAttributeIntValue(null, "height", 0);
                } else if ("area".equals(parser.getName())) {
                    // A missing coords attribute, or fewer than four numbers, throws here. The
                    // catch then ends loading and keeps the areas read so far.
                    String[] coords = parser.getAttributeValue(null, "coords").split(",");
                    // An area without an id gets id 0.
                    mAreas.add(new Area(parser.getAttributeResourceValue(null, "id", 0), parser.getAttributeValue(null, "name"),
                            new RectF(Float.parseFloat(coords[0]), Float.parseFloat(coords[1]), Float.parseFloat(coords[2]), Float.parseFloat(coords[3]))));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the image map", e);
        } finally {
            parser.close();
        }
    }

    public void addOnImageMapClickedHandler(OnImageMapClickedHandler handler) {
        mHandlers.add(handler);
    }

    /**
     * The name of the area with this id, null if there is none.
     */
    public String getAreaName(int id) {
        // When ids repeat, the first area's name is returned.
        for (Area area : mAreas) {
            if (area.id == id)
                return area.name;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift counts as a tap. A view of zero size is skipped to avoid dividing
        // by 0.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            // Example: a map 200 wide on a view 400 px wide turns a tap at x 100 into map x 50.
            float x = event.getX() * mMapWidth / getWidth();
            float y = event.getY() * mMapHeight / getHeight();
            for (Area area : mAreas) {
                // Left and top edges are inside, right and bottom edges outside. The first area in
                // file order wins where areas overlap.
                if (area.rect.contains(x, y)) {
                    for (OnImageMapClickedHandler handler : mHandlers)
                        handler.onImageMapClicked(area.id);
                    break;
                }
            }
        }
        // Always true, so the view keeps the gesture and receives its ACTION_UP.
        return true;
    }

    private static class Area {
        final int id;
        final String name;
        final RectF rect;

        Area(int id, String name, RectF rect) {
            this.id = id;
            this.name = name;
            this.rect = rect;
        }
    }

    public interface OnImageMapClickedHandler {
        /**
         * An area was tapped.
         */
        void onImageMapClicked(int id);

        /**
         * A bubble over an area was tapped; this map shows no bubbles, so it is not called.
         */
        void onBubbleClicked(int id);
    }
}
