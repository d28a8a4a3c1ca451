/*
 * Spinner adapter that shows one of four fixed images (door, gate, alarm, unused) instead of text.
 * getItem maps each position to a drawable and getCount fixes the size at four. The two view
 * methods wrap the chosen drawable in an ImageView, padded in the drop-down list and filling the
 * parent in the closed spinner.
 */
package at.calnoren.ekey.gui.screens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import at.calnoren.ekey.R;
import at.calnoren.ekey.util.Util;

import java.util.ArrayList;

class ImageSpinner extends ArrayAdapter<Drawable> {

	/**
	 * Context used to create the image views and to load drawables from resources.
	 */
	Context mContext;

	public ImageSpinner(Context context, int textViewResourceId, ArrayList<Drawable> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is an ImageView. A new one gets Util.DPI2PX(10) of
		// padding above and below.
		ImageView img = null;
		if (convertView == null) {
			img = new ImageView(mContext);
			img.setPadding(0, Util.DPI2PX(10), 0, Util.DPI2PX(10));

		} else if (convertView instanceof ImageView) {
			img = (ImageView) convertView;
		}
		if (img != null) {
			img.setImageDrawable(getItem(position));
		}
		return img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner creates a fresh ImageView on every call, sized to match its parent
		// and scaled to fit, without reusing convertView.
		ImageView img = new ImageView(mContext);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		img.setImageDrawable(getItem(position));
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return img;
	}

	@Override
	public Drawable getItem(int position) {
		// Does not use the list given to the constructor. Each call loads the drawable from
		// resources again, and positions outside 0 to 3 fall back to the door image.
		Drawable ret = null;
		switch(position) {
			case 0:
				ret = mContext.getResources().getDrawable(R.drawable.img_door);
				break;
			case 1:
				ret = mContext.getResources().getDrawable(R.drawable.img_gate);
				break;
			case 2:
				ret = mContext.getResources().getDrawable(R.drawable.img_alarm);
				break;
			case 3:
				ret = mContext.getResources().getDrawable(R.drawable.img_unused);
				break;
			default:
				ret = mContext.getResources().getDrawable(R.drawable.img_door);
		}

		return ret;
    }

	@Override
	public int getCount() {
		// Fixed at four to match the cases in getItem, whatever the size of the constructor's
		// list.
		return 4;
	}
}
