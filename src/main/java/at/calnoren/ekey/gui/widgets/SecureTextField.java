/*
 * Six-box PIN entry widget: a LinearLayout that inflates six EditTexts, five separator views and a
 * focus button, and moves focus between boxes itself rather than letting touches pick a box. One
 * shared PinEditKeyListener moves focus forward after each text change and steps back on delete.
 * It also reports to an OnEnoughCodenumbersListener whether the filled prefix reaches mMinLength.
 * A box is made focusable in touch mode only while focus is moved to it, then that is revoked.
 * setMinLength must run before input, because it sets mRecommendedLength, the number of boxes the
 * focus logic walks; until then that number is 0 and focus never moves.
 */
package at.calnoren.ekey.gui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import at.calnoren.ekey.R;

import java.util.ArrayList;
import java.util.List;

public class SecureTextField extends LinearLayout {

    /**
     * Boxes in left-to-right order; index i is code position i, and both the focus logic and
     * getSecureCode rely on this order.
     */
    private List<EditText> mEdittexts;
    /**
     * Five separators; setLength shows length-1 of them together with the first length boxes.
     */
    private List<View> mShortLines;
    /**
     * Box count shown by setLength; only visibility depends on it, while the focus logic uses
     * mRecommendedLength instead.
     */
    private int mLength;
    private int mMinLength;
    /**
     * Number of boxes the focus and delete logic walks, 6 or 2 as chosen by setMinLength; 0 until
     * that is called.
     */
    private int mRecommendedLength;
    /**
     * Written only in onTextChanged and only when a listener is set, so without a listener it
     * stays false.
     */
    private boolean mEnoughCode;

    /**
     * While null, onTextChanged fires no callback and leaves mEnoughCode unchanged.
     */
    OnEnoughCodenumbersListener mOnEnoughCodenumbersListener = null;

    public boolean isEnoughCode() {
        return mEnoughCode;
    }

    public SecureTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.widget_securetextfield, this);
        mEdittexts = new ArrayList<EditText>();
        mShortLines = new ArrayList<View>();
        mLength = 6;
        mMinLength = 6;

        final PinEditKeyListener pinEditKeyListener = new PinEditKeyListener();

        Button btnFocus = (Button) view.findViewById(R.id.widget_securetextfield_focusbutton);
        btnFocus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getFocusOnEmptyEditText();
            }
        });

        EditText editPin1 = (EditText) view.findViewById(R.id.widget_securetextfield_editPin1);
        EditText editPin2 = (EditText) view.findViewById(R.id.widget_securetextfield_editPin2);
        EditText editPin3 = (EditText) view.findViewById(R.id.widget_securetextfield_editPin3);
        EditText editPin4 = (EditText) view.findViewById(R.id.widget_securetextfield_editPin4);
        EditText editPin5 = (EditText) view.findViewById(R.id.widget_securetextfield_editPin5);
        EditText editPin6 = (EditText) view.findViewById(R.id.widget_securetextfield_editPin6);

        View lineShort1 = view.findViewById(R.id.widget_securetextfield_lineShort1);
        View lineShort2 = view.findViewById(R.id.widget_securetextfield_lineShort2);
        View lineShort3 = view.findViewById(R.id.widget_securetextfield_lineShort3);
        View lineShort4 = view.findViewById(R.id.widget_securetextfield_lineShort4);
        View lineShort5 = view.findViewById(R.id.widget_securetextfield_lineShort5);

        mEdittexts.add(editPin1);
        mEdittexts.add(editPin2);
        mEdittexts.add(editPin3);
        mEdittexts.add(editPin4);
        mEdittexts.add(editPin5);
        mEdittexts.add(editPin6);

        mShortLines.add(lineShort1);
        mShortLines.add(lineShort2);
        mShortLines.add(lineShort3);
        mShortLines.add(lineShort4);
        mShortLines.add(lineShort5);

        // Each box uses the same object as key listener and text watcher, so the flag set in onKey
        // for a delete is seen by the onTextChanged that its setText causes.
        for (EditText edit : mEdittexts) {
            edit.setOnKeyListener(pinEditKeyListener);
            edit.addTextChangedListener(pinEditKeyListener);
        }

    }

    /**
     * One shared instance serves every box. mIsDeleteKeyDetected carries state from onKey to the
     * onTextChanged that the same delete key causes.
     */
    private class PinEditKeyListener implements OnKeyListener, TextWatcher {

        boolean mIsDeleteKeyDetected = false;

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // A text change caused by a delete key must not move focus forward. Otherwise
            // clearing a box would jump straight back to the next one.
            if (!mIsDeleteKeyDetected) {
                // If box i, not the last, has focus, focus passes to i+1 and box i loses touch
                // focusability. The last-index check comes first, so the last box is reached only
                // when no earlier box had focus. Example with mRecommendedLength 6: a digit typed
                // into box 2 moves focus to box 3.
                for (int i = 0; i < mRecommendedLength; i++) {
                    if (i == (mRecommendedLength - 1)) {
                        mEdittexts.get(i).setFocusableInTouchMode(true);
                        break;
                    } else if (mEdittexts.get(i).isFocused()) {
                        mEdittexts.get(i + 1).setFocusableInTouchMode(true);
                        mEdittexts.get(i + 1).requestFocus();
                        mEdittexts.get(i).setFocusableInTouchMode(false);
                        break;
                    }

                }
            }
            // Reset on every change, so one delete key suppresses only one forward move.
            mIsDeleteKeyDetected = false;
            // Example: with mMinLength 4 and boxes 0 to 2 filled the count is 3, so
            // onNotEnoughCode fires; a fourth digit fires onEnoughCodeChecked. A callback fires on
            // every change, not only when the threshold is crossed.
            if (getAmountOfCodeNumbers() >= mMinLength) {
                if (mOnEnoughCodenumbersListener != null) {
                    mOnEnoughCodenumbersListener.onEnoughCodeChecked();
                    mEnoughCode = true;
                }
            } else {
                if (mOnEnoughCodenumbersListener != null) {
                    mOnEnoughCodenumbersListener.onNotEnoughCode();
                    mEnoughCode = false;
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int action = event.getAction();
            // Only key-down is handled; returning false in every branch leaves the key unconsumed
            // for the EditText's own handling.
            if (action == KeyEvent.ACTION_UP) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back changes no text, so the next typed digit still moves focus on
                mIsDeleteKeyDetected = false;
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Set before any setText below, so the onTextChanged those calls trigger does not
                // push focus forward again.
                mIsDeleteKeyDetected = true;
                // Find which edittext is focused
                for (int i = 0; i < mRecommendedLength; i++) {
                    if (mEdittexts.get(i).isFocused()) {
                        // The last box keeps focus after its digit, so a first delete clears it in
                        // place; a delete on the then empty last box steps back to the previous
                        // box and clears that.
                        if (i == (mRecommendedLength - 1)) {
                            // on last item we don't have to focus next
                            // textview again
                            if (mEdittexts.get(i).getText().toString()
                                    .equals("")) {
                                // if is empty then focus previous
                                mEdittexts.get(i - 1)
                                        .setFocusableInTouchMode(true);
                                mEdittexts.get(i - 1).requestFocus();
                                mEdittexts.get(i - 1).setText("");
                            } else {
                                // if is not empty
                                mEdittexts.get(i).setText("");
                                mIsDeleteKeyDetected = false;
                            }
                        } else {
                            // A focused box other than the last is normally empty, since typing
                            // moves focus on, so delete steps back and clears the previous box.
                            // Example: boxes 0 and 1 filled, box 2 focused: delete clears box 1
                            // and focuses it.
                            if (i != 0) {
                                // if is not the first one
                                mEdittexts.get(i - 1).setFocusableInTouchMode(
                                        true);
                                mEdittexts.get(i - 1).requestFocus();
                                mEdittexts.get(i - 1).setText("");
                            } else {
                                // if is first one
                                mEdittexts.get(i).setText("");
                                // Clearing box 0 moves no focus, so the flag is dropped here and
                                // the next digit advances as usual.
                                mIsDeleteKeyDetected = false;
                            }
                        }

                        // The box that had focus loses touch focusability, so later touches cannot
                        // select it; focus returns to boxes only through this listener or the
                        // focus button.
                        mEdittexts.get(i).setFocusableInTouchMode(false);
                        return false;
                    }
                }
            }
            return false;
        }
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        mLength = length;
        if (mLength < 7 && mLength > 0) {
            for (int i = 0; i < mEdittexts.size(); i++) {
                if (i < length) {
                    mEdittexts.get(i).setVisibility(LinearLayout.VISIBLE);
                } else {
                    mEdittexts.get(i).setVisibility(LinearLayout.INVISIBLE);
                }
            }
            for (int i = 0; i < mShortLines.size(); i++) {
                if (i < (length - 1)) {
                    mShortLines.get(i).setVisibility(LinearLayout.VISIBLE);
                } else {
                    mShortLines.get(i).setVisibility(LinearLayout.INVISIBLE);
                }
            }
        }
    }

    /**
     * Called from the focus button; while mRecommendedLength is 0 it does nothing.
     */
    public void getFocusOnEmptyEditText() {
        if (mRecommendedLength > 0) {
            // if the last edittext is filled, focus it; otherwise focus the first empty one
            if (mEdittexts.get(mRecommendedLength - 1).getText().length() != 0) {
                mEdittexts.get(mRecommendedLength - 1)
                          .setFocusableInTouchMode(true);
                mEdittexts.get(mRecommendedLength - 1).requestFocus();
                // showSoftInput asks for the keyboard on that box; touch focusability is granted
                // only around requestFocus and revoked afterwards, while the box keeps focus.
                InputMethodManager lManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEdittexts.get(mRecommendedLength - 1),
                        InputMethodManager.SHOW_IMPLICIT);
                mEdittexts.get(mRecommendedLength - 1)
                          .setFocusableInTouchMode(false);
            } else {
                for (int i = 0; i < mRecommendedLength; i++) {
                    if (mEdittexts.get(i).getText().length() == 0) {
                        // focus first empty edittext
                        mEdittexts.get(i).setFocusableInTouchMode(true);
                        mEdittexts.get(i).requestFocus();
                        InputMethodManager lManager = (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mEdittexts.get(i),
                                InputMethodManager.SHOW_IMPLICIT);
                        mEdittexts.get(i).setFocusableInTouchMode(false);
                        break;
                    }
                }
            }
        }

    }

    public int getMinLength() {
        return mMinLength;
    }

    public void setMinLength(int minlength) {
        // Example: setMinLength(4) makes the focus logic walk 6 boxes, setMinLength(2) only 2.
        // mMinLength itself is the threshold used by onTextChanged and checkCode.
        mMinLength = minlength;
        if (mMinLength > 2) {
            mRecommendedLength = 6;
        } else {
            mRecommendedLength = 2;
        }
    }

    public boolean checkCode() {
        // Same test as in onTextChanged, but it neither notifies the listener nor updates
        // mEnoughCode.
        return getAmountOfCodeNumbers() >= getMinLength();
    }

    public void setOnEnoughCodeListener(
            OnEnoughCodenumbersListener onEnoughCodenumbers) {
        mOnEnoughCodenumbersListener = onEnoughCodenumbers;
    }

    public String getSecureCode() {
        // Concatenates box texts from box 0 up to the first empty box, across all six boxes
        // regardless of visibility. Example: texts "1", "2", "" and "4" give "12", so a gap cuts
        // off later digits.
        StringBuffer codes = new StringBuffer();
        for (int i = 0; i < mEdittexts.size(); i++) {
            if (mEdittexts.get(i).getText().toString().equals("")) {
                break;
            } else {
                codes.append(mEdittexts.get(i).getText().toString());
            }
        }
        return codes.toString();
    }

    public void clear() {
        // Empties every box, then puts focus on box 0 with the same grant, request and revoke
        // steps used elsewhere.
        for (EditText edit : mEdittexts) {
            edit.getText().clear();
        }
        // Set focus to first position
        mEdittexts.get(0).setFocusableInTouchMode(true);
        mEdittexts.get(0).requestFocus();
        mEdittexts.get(0).setFocusableInTouchMode(false);
    }

    public int getAmountOfCodeNumbers() {
        // Character count of the prefix returned by getSecureCode, not a count of all filled
        // boxes.
        return getSecureCode().length();
    }

    /**
     * Receives one of the two callbacks from onTextChanged after every text change, depending on
     * whether the prefix reaches mMinLength.
     */
    public interface OnEnoughCodenumbersListener {
        public void onEnoughCodeChecked();

        public void onNotEnoughCode();
    }

}
