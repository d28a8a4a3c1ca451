/*
 * Wires DisclaimerActivity up at runtime. It creates the progress helper before the superclass
 * onCreate, and it sets the disclaimer layout. After each setContentView it attaches the accept
 * button's listener and completes the progress helper; no afterViews step follows here. showToast
 * and onBluetoothError are posted through the activity's Handler. IntentBuilder_ starts this
 * subclass.
 */
package at.calnoren.ekey.gui.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import at.calnoren.ekey.R;
import at.calnoren.ekey.gui.common.ProgressHelper_;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class DisclaimerActivity_ extends DisclaimerActivity {

    /**
     * Bound to the looper of the thread that constructs the activity; the posted toasts and errors
     * run there.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so mProgressHelper exists during the superclass onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView, which attaches the click listener.
        setContentView(R.layout.activity_disclaimer);
    }

    private void init_(Bundle savedInstanceState) {
        mProgressHelper = ProgressHelper_.getInstance_(this);
    }

    private void afterSetContentView_() {
        {
            View view = findViewById(R.id.activity_disclaimer_btn_accept);
            // Without the accept button in the layout, no listener is set and nothing fails.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DisclaimerActivity_.this.onAcceptClick();
                    }
                });
            }
        }
        ((ProgressHelper_) mProgressHelper).afterSetContentView_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload reattaches the listener after the content changes.
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Below platform level 5 onBackPressed is not called by the framework, so the first back
        // press is forwarded; the key is still passed to super.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void showToast(final String message) {
        // Deferred through the handler, so the call returns before the toast is shown.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DisclaimerActivity_.super.showToast(message);
                } catch (RuntimeException _e) {
                    // A runtime failure inside the posted call only reaches the log.
                    android.util.Log.e("DisclaimerActivity_", "A runtime exception was thrown while executing code in a runnable", _e);
                }
            }
        });
    }

    @Override
    public void onBluetoothError(final Exception ex) {
        // Same deferral as showToast for the superclass's Bluetooth error handling.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    DisclaimerActivity_.super.onBluetoothError(ex);
                } catch (RuntimeException _e) {
                    android.util.Log.e("DisclaimerActivity_", "A runtime exception was thrown while executing code in a runnable", _e);
                }
            }
        });
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // Aims at the subclass, so the started screen gets the listener wiring.
            intent_ = new Intent(context, DisclaimerActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // Replaces all flags set before.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // From a non-Activity context the screen still starts, but no result is delivered and
            // requestCode is ignored.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }
}
