/*
 * Spinner adapter whose closed view shows the user's picture and whose drop-down offers photo
 * sources. getCount is fixed at 4: position 0 is a blank drop-down row, and positions 1 to 3 map
 * to the create, gallery and contacts strings in getItem. setUserImg stores a bitmap and
 * refreshes, so the closed view switches from the default drawable to that image.
 */
package at.calnoren.ekey.gui.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import at.calnoren.ekey.R;

class UserImgAdapter extends ArrayAdapter<String> {

    Context mContext;

    Bitmap mUserImg = null;

    public UserImgAdapter(Context context, int resource) {
        super(context, resource);
        this.mContext = context;
    }

    public void setUserImg(Bitmap userImg) {
        // A null bitmap is ignored, so this method can't clear an image once one is set.
        if (userImg == null)
            return;
        this.mUserImg = userImg;
        notifyDataSetChanged();
    }

    public Bitmap getUserImg() {
        return this.mUserImg;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        // Row 0 gets a bare View with no content; rows 1 to 3 show their getItem text with 20
        // pixels of padding.
        if (position == 0) {
            return new View(mContext);
        } else {
            CheckedTextView text = new CheckedTextView(mContext);
            text.setPadding(20, 20, 20, 20);
            text.setText(getItem(position));
            return text;
        }
    }

    @Override
    public String getItem(int position) {
        // Positions outside 1 to 3, including 0, yield this empty string.
        String result = "";

        switch (position) {
            case 1:
                result = mContext.getString(R.string.user_details_photo_create);
                break;
            case 2:
                result = mContext.getString(R.string.user_details_photo_gallery);
                break;
            case 3:
                result = mContext.getString(R.string.user_details_photo_contacts);
                break;
        }

        return result;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The closed view ignores position and convertView and builds a new ImageView on every
        // call.
        ImageView img = new ImageView(mContext);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_user));
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The stored bitmap, when present, replaces the default drawable set above.
        if (mUserImg != null)
            img.setImageBitmap(mUserImg);

        return img;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
