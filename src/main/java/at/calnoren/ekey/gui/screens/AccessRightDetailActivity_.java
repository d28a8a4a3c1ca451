/*
 * Starts and prepares the access right detail screen. Callers build the intent with
 * IntentBuilder_, whose setters store each value under the key that injectExtras_ later reads back
 * into the base class fields. On creation the extras and the progress helper are set and
 * afterInject runs, then the base onCreate, then the layout is set. Setting the layout binds the
 * views, wires the scan button to onButtonClick and ends with afterViews.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.gui.common.ProgressHelper_;
import at.calnoren.ekey.util.ImageMap;

import com.googlecode.androidannotations.api.SdkVersionHelper;

/**
 * Subclass of AccessRightDetailActivity that binds extras, views, the scan button and the progress
 * helper before the base class code runs, and routes some callbacks onto the main thread.
 */
public final class AccessRightDetailActivity_
  extends AccessRightDetailActivity
{

  /**
   * Created while the activity is constructed, on the main thread, so its posted runnables run on
   * that thread's looper.
   */
  private Handler handler_ = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate, so the extras and mProgressHelper are already set when
    // afterInject and the base onCreate run.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // This goes through the setContentView override below, so view binding and afterViews follow
    // at once.
    setContentView(R.layout.activity_accessright_detail);
  }

  private void init_(Bundle savedInstanceState) {
    injectExtras_();
    mProgressHelper = ProgressHelper_.getInstance_(this);
    afterInject();
  }

  /**
   * Each of the three setContentView overloads leads here, so a second layout call binds the views
   * again and runs afterViews again.
   */
  private void afterSetContentView_() {
    mSpinnerUser = ((Spinner) findViewById(R.id.activity_accessright_spinner_user));
    mSpinnerRelay = ((Spinner) findViewById(R.id.activity_accessright_spinner_relay));
    mSpinnerFinger = ((Spinner) findViewById(R.id.activity_accessright_spinner_finger));
    mBtnScanfinger = ((Button) findViewById(R.id.activity_accessright_btn_scanfinger));
    mImageMap = ((ImageMap) findViewById(R.id.activity_accessright_handmap));
    mLeftFinger1 = ((ImageView) findViewById(R.id.activity_accessright_left_finger1));
    mLeftFinger2 = ((ImageView) findViewById(R.id.activity_accessright_left_finger2));
    mLeftFinger3 = ((ImageView) findViewById(R.id.activity_accessright_left_finger3));
    mLeftFinger4 = ((ImageView) findViewById(R.id.activity_accessright_left_finger4));
    mLeftFinger5 = ((ImageView) findViewById(R.id.activity_accessright_left_finger5));
    mRightFinger1 = ((ImageView) findViewById(R.id.activity_accessright_right_finger1));
    mRightFinger2 = ((ImageView) findViewById(R.id.activity_accessright_right_finger2));
    mRightFinger3 = ((ImageView) findViewById(R.id.activity_accessright_right_finger3));
    mRightFinger4 = ((ImageView) findViewById(R.id.activity_accessright_right_finger4));
    mRightFinger5 = ((ImageView) findViewById(R.id.activity_accessright_right_finger5));
    {
      View view = findViewById(R.id.activity_accessright_btn_scanfinger);
      // A layout without the scan button simply gets no click listener.
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            AccessRightDetailActivity_.this.onButtonClick();
          }

        }
        );
      }
    }
    ((ProgressHelper_)mProgressHelper).afterSetContentView_();
    // Runs last, so afterViews sees every bound view and the button listener.
    afterViews();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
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
    // The platform calls onBackPressed by itself only from SDK level 5, so older levels get it
    // here, once per press, because key repeats are skipped.
    if ((SdkVersionHelper.getSdkInt() < 5) &&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  private void injectExtras_() {
    Bundle extras_ = this.getIntent().getExtras();
    // Without extras every field keeps its default; with extras, each key is read on its own, and
    // a value of the wrong type is only logged.
    if (extras_!= null) {
      if (extras_.containsKey("at.calnoren.ekey.accessdetails_access")) {
        try {
          // cast_ does no check itself, so a wrong type throws at this (Access) cast, inside the
          // try.
          mAccess = ((Access) cast_(extras_.get("at.calnoren.ekey.accessdetails_access")));
        } catch (ClassCastException e) {
          Log.e("AccessRightDetailActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
        }
      }
      if (extras_.containsKey("at.calnoren.ekey.accessdetails_user")) {
        try {
          mUser = ((User) cast_(extras_.get("at.calnoren.ekey.accessdetails_user")));
        } catch (ClassCastException e) {
          Log.e("AccessRightDetailActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
        }
      }
      if (extras_.containsKey("at.calnoren.ekey.accessdetails_relay")) {
        try {
          mRelay = ((Relay) cast_(extras_.get("at.calnoren.ekey.accessdetails_relay")));
        } catch (ClassCastException e) {
          Log.e("AccessRightDetailActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
        }
      }
      if (extras_.containsKey("at.calnoren.ekey.accessdetails_adminright")) {
        try {
          mIsAdminRight = ((Boolean) extras_.get("at.calnoren.ekey.accessdetails_adminright"));
        } catch (ClassCastException e) {
          Log.e("AccessRightDetailActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
        }
      }
      if (extras_.containsKey("at.calnoren.ekey.accessdetails_isnewuser")) {
        try {
          mIsNewUser = ((Boolean) extras_.get("at.calnoren.ekey.accessdetails_isnewuser"));
        } catch (ClassCastException e) {
          Log.e("AccessRightDetailActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
        }
      }
      if (extras_.containsKey("at.calnoren.ekey.accessdetails_chosenuser")) {
        try {
          mChosenUser = ((User) cast_(extras_.get("at.calnoren.ekey.accessdetails_chosenuser")));
        } catch (ClassCastException e) {
          Log.e("AccessRightDetailActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
        }
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A new intent reads its extras again and overwrites only the fields whose keys it contains.
    injectExtras_();
  }

  @Override
  public void showToast(final String message) {
    // The toast is shown later on the main thread, so worker threads may call this; a runtime
    // exception while showing it is logged, not thrown.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        try {
          AccessRightDetailActivity_.super.showToast(message);
        } catch (final RuntimeException e) {
          Log.e("AccessRightDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void onBluetoothError(final Exception ex) {
    // The connection error dialog is likewise posted to the main thread, and its runtime
    // exceptions are logged.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        try {
          AccessRightDetailActivity_.super.onBluetoothError(ex);
        } catch (final RuntimeException e) {
          Log.e("AccessRightDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  /**
   * An unchecked generic cast that lets the caller's target type decide; the real type check
   * happens where the result is assigned.
   */
  private<T >T cast_(Object object) {
    return ((T) object);
  }

  public static class IntentBuilder_ {

    private Context context_;
    private final Intent intent_;

    public IntentBuilder_(Context context) {
      context_ = context;
      // An explicit intent for this subclass, so the injection above runs for the started screen.
      intent_ = new Intent(context, AccessRightDetailActivity_.class);
    }

    public Intent get() {
      return intent_;
    }

    public IntentBuilder_ flags(int flags) {
      // setFlags replaces any flags set before instead of adding to them.
      intent_.setFlags(flags);
      return this;
    }

    public void start() {
      context_.startActivity(intent_);
    }

    public void startForResult(int requestCode) {
      // From a context that is not an activity, the intent is started without a result, and
      // requestCode is ignored.
      if (context_ instanceof Activity) {
        ((Activity) context_).startActivityForResult(intent_, requestCode);
      } else {
        context_.startActivity(intent_);
      }
    }

    public IntentBuilder_ mAccess(Access mAccess) {
      // Each setter uses the same key that injectExtras_ reads, so a key changed in one place must
      // be changed in the other.
      intent_.putExtra("at.calnoren.ekey.accessdetails_access", mAccess);
      return this;
    }

    public IntentBuilder_ mUser(User mUser) {
      intent_.putExtra("at.calnoren.ekey.accessdetails_user", mUser);
      return this;
    }

    public IntentBuilder_ mRelay(Relay mRelay) {
      intent_.putExtra("at.calnoren.ekey.accessdetails_relay", mRelay);
      return this;
    }

    public IntentBuilder_ mIsAdminRight(boolean mIsAdminRight) {
      // Stored as a boolean extra; if it is never set, the screen keeps the field's default.
      intent_.putExtra("at.calnoren.ekey.accessdetails_adminright", mIsAdminRight);
      return this;
    }

    public IntentBuilder_ mIsNewUser(boolean mIsNewUser) {
      intent_.putExtra("at.calnoren.ekey.accessdetails_isnewuser", mIsNewUser);
      return this;
    }

    public IntentBuilder_ mChosenUser(User mChosenUser) {
      intent_.putExtra("at.calnoren.ekey.accessdetails_chosenuser", mChosenUser);
      return this;
    }

  }

}
