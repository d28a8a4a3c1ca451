package at.calnoren.ekey.gui.widgets;

import android.graphics.Bitmap;

/**
 * A contact's name and photo, as the contact image chooser lists them.
 */
public class ContactInfo {

    private String mName;
    private Bitmap mImg;

    /**
     * Both values are stored as given; a null name or image is accepted.
     */
    public ContactInfo(String name, Bitmap img) {
        mName = name;
        mImg = img;
    }

    public String getName() {
        return mName;
    }

    public Bitmap getImg() {
        return mImg;
    }
}
