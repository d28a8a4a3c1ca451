/*
 * Starts RelayDetailActivity through this subclass. Before the superclass onCreate, it copies the
 * relay extra into mRelay and creates the progress helper. Setting the content then looks up the
 * name field, spinner and list and attaches both button listeners. It completes the progress
 * helper and runs afterViews, which depends on mRelay already being set. IntentBuilder_ puts the
 * relay into the intent under the same key that injectExtras_ reads.
 */
package at.calnoren.ekey.gui.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.gui.common.ProgressHelper_;

import com.googlecode.androidannotations.api.SdkVersionHelper;

/**
 * Subclass of RelayDetailActivity that binds the relay extra, views, clicks and the progress helper,
 * and routes some callbacks onto the main thread.
 */
public final class RelayDetailActivity_
  extends RelayDetailActivity
{

  /**
   * Bound to the looper of the thread that constructs the activity; showToast and onBluetoothError
   * post through it.
   */
  private Handler handler_ = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Extras and helper are in place before super.onCreate and before the layout triggers
    // afterViews.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Runs the overridden setContentView, which ends in afterViews.
    setContentView(R.layout.activity_relay_detail);
  }

  private void init_(Bundle savedInstanceState) {
    // Must come before setContentView, since afterViews reads mRelay at once.
    injectExtras_();
    mProgressHelper = ProgressHelper_.getInstance_(this);
  }

  private void afterSetContentView_() {
    mTxtName = ((EditText) findViewById(R.id.activity_relay_detail_txt_name));
    mSpinnerType = ((Spinner) findViewById(R.id.activity_relay_detail_type));
    mAccessList = ((ListView) findViewById(R.id.activity_relay_detail_accesslist));
    {
      View view = findViewById(R.id.activity_relay_detail_btn_newaccess);
      // A missing button id leaves that action without a listener instead of failing.
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            RelayDetailActivity_.this.onNewAccessClick();
          }

        }
        );
      }
    }
    {
      View view = findViewById(R.id.activity_relay_detail_btn_save);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            RelayDetailActivity_.this.onSaveClick();
          }

        }
        );
      }
    }
    ((ProgressHelper_)mProgressHelper).afterSetContentView_();
    // Last step, once every view field and the progress helper are ready.
    afterViews();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload rebinds; setting content again also runs afterViews again.
    afterSetContentView_();
  }

  @Override
  public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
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
    // Below platform level 5 the framework does not call onBackPressed, so the first back press is
    // forwarded; super still receives the key.
    if ((SdkVersionHelper.getSdkInt() < 5) &&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  private void injectExtras_() {
    // A missing extras bundle or missing key leaves mRelay at its current value.
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("at.calnoren.ekey.relaydetail_relay")) {
        try {
          // cast_ is unchecked, so the cast to Relay on assignment is what can throw
          // ClassCastException.
          mRelay = ((Relay) cast_(extras_.get("at.calnoren.ekey.relaydetail_relay")));
        } catch (ClassCastException e) {
          // On a wrong type mRelay stays as it was, which is null on first creation.
          Log.e("RelayDetailActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
        }
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // A new intent re-reads the extra, so mRelay is replaced by the relay it carries.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void showToast(final String message) {
    // Deferred to the handler's thread; the toast shows after this call returns.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        try {
          RelayDetailActivity_.super.showToast(message);
        } catch (final RuntimeException e) {
          // Runtime errors in the posted call are only logged.
          Log.e("RelayDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void onBluetoothError(final Exception ex) {
    // The superclass's Bluetooth error handling is deferred the same way.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        try {
          RelayDetailActivity_.super.onBluetoothError(ex);
        } catch (final RuntimeException e) {
          Log.e("RelayDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  /**
   * Unchecked generic cast: it never throws by itself, and the type check happens where the result
   * is assigned.
   */
  private<T >T cast_(Object object) {
    return ((T) object);
  }

  public static class IntentBuilder_ {

    private Context context_;
    private final Intent intent_;

    public IntentBuilder_(Context context) {
      context_ = context;
      // Targets the subclass so extras are injected when the screen starts.
      intent_ = new Intent(context, RelayDetailActivity_.class);
    }

    public Intent get() {
      return intent_;
    }

    public IntentBuilder_ flags(int flags) {
      // Replaces all earlier flags.
      intent_.setFlags(flags);
      return this;
    }

    public void start() {
      context_.startActivity(intent_);
    }

    public void startForResult(int requestCode) {
      // Only an Activity receives the result; any other context just starts the screen without it.
      if (context_ instanceof Activity) {
        ((Activity) context_).startActivityForResult(intent_, requestCode);
      } else {
        context_.startActivity(intent_);
      }
    }

    public IntentBuilder_ mRelay(Relay mRelay) {
      // Same key that injectExtras_ reads; a different key would leave mRelay null in the started
      // screen.
      intent_.putExtra("at.calnoren.ekey.relaydetail_relay", mRelay);
      return this;
    }

  }

}
