/*
 * The ten fingers, each with a localized display name and a separate sort order. Declaration order
 * and sort order differ: ordinal() starts at FingerRightSmall, while the sort order runs from
 * FingerLeftSmall at 0 through FingerRightRing at 8 and ends with FingerRightSmall at 9.
 */
package at.calnoren.ekey.data.enums;

import at.calnoren.ekey.R;
import at.calnoren.ekey.application.EkeyApplication;

public enum FingerEnum {
    FingerRightSmall(9)   {
        @Override
        public String toString() {
            // Each toString reads a string resource through the application instance when it is
            // called, so the application must exist and the text follows the current resources; it
            // is not a stable key for storage.
            return EkeyApplication.getApp().getString(R.string.finger_right_small);
        }
    },
    FingerLeftSmall(0)   {
        @Override
        public String toString() {
            return EkeyApplication.getApp().getString(R.string.finger_left_small);
        }
    },
    FingerLeftRing(1)   {
        @Override
        public String toString() {
            return EkeyApplication.getApp().getString(R.string.finger_left_ring);
        }
    },
    FingerLeftMiddle(2)   {
        @Override
        public String toString() {
            return EkeyApplication.getApp().getString(R.string.finger_left_middle);
        }
    },
    FingerLeftPointer(3)   {
        @Override
        public String toString() {
            return EkeyApplication.getApp().getString(R.string.finger_left_pointer);
        }
    },
    FingerLeftThumb(4)   {
        @Override
        public String toString() {
            return EkeyApplication.getApp().getString(R.string.finger_left_thumb);
        }
    },
    FingerRightThumb(5)   {
        @Override
        public String toString() {
            return EkeyApplication.getApp().getString(R.string.finger_right_thumb);
        }
    },
    FingerRightPointer(6)   {
        @Override
        public String toString() {
            return EkeyApplication.getApp().getString(R.string.finger_right_pointer);
        }
    },
    FingerRightMiddle(7)   {
        @Override
        public String toString() {
            return EkeyApplication.getApp().getString(R.string.finger_right_middle);
        }
    },
    FingerRightRing(8)   {
        @Override
        public String toString() {
            return EkeyApplication.getApp().getString(R.string.finger_right_ring);
        }
    };

    /** sort order */
    private int mSortOrder;

    private FingerEnum(int sortOrder) {
        mSortOrder = sortOrder;
    }

    /**
     * Sort by this value, not by ordinal(), to list fingers from FingerLeftSmall through
     * FingerRightSmall.
     */
    public int getSortOrder() {
        return mSortOrder;
    }
}
