/*
 * Subclass of UserDetailsActivity that fills the parent's fields around the layout being set.
 * onCreate first reads the user extra from the launching Intent and gets the progress helper, then
 * runs the parent's onCreate and sets the layout. Each of the three setContentView overrides then
 * looks up the widgets, lets the progress helper bind its own views and calls afterViews.
 * showToast and onBluetoothError are reposted to a Handler made with the activity, so the parent
 * code runs on that handler's looper. IntentBuilder_ builds the Intent that carries the user extra
 * this class reads back.
 */
package at.calnoren.ekey.gui.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.gui.common.ProgressHelper_;

import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class UserDetailsActivity_
  extends UserDetailsActivity
{

  /**
   * Created when the activity is constructed, so it posts to the looper of the constructing
   * thread; showToast and onBluetoothError run the parent code there.
   */
  private Handler handler_ = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Extras and the progress helper are set before super.onCreate, so the parent's onCreate can
    // already use mUser and mProgressHelper.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Dispatches to the override below, which binds the views and then calls afterViews.
    setContentView(R.layout.activity_user_details);
  }

  private void init_(Bundle savedInstanceState) {
    injectExtras_();
    mProgressHelper = ProgressHelper_.getInstance_(this);
  }

  private void afterSetContentView_() {
    // Each cast assumes the layout declares that widget type under the id; a different type throws
    // ClassCastException here.
    mUserImage = ((Spinner) findViewById(R.id.activity_user_details_img));
    mTxtName = ((EditText) findViewById(R.id.activity_user_details_txt_name));
    mAccessList = ((ListView) findViewById(R.id.activity_user_details_accesslist));
    mTxtUnderline = ((ImageView) findViewById(R.id.activity_user_details_underline));
    mBtnDeleteUser = ((Button) findViewById(R.id.activity_user_details_btn_deleteuser));
    mBtnNewAccess = ((Button) findViewById(R.id.activity_user_details_btn_newaccess));
    mBtnNewAdminAccess = ((Button) findViewById(R.id.activity_user_details_btn_newaccessadmin));
    mCompatSwitch = ((SwitchCompat) findViewById(R.id.activity_user_details_state_switch));
    ((ProgressHelper_)mProgressHelper).afterSetContentView_();
    // Runs last, after every view field above has been assigned.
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
    // onBackPressed is called by hand only below SDK level 5 and only for the first, non-repeated
    // Back press; super still receives the event in every case.
    if ((SdkVersionHelper.getSdkInt() < 5) &&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Entry point for callers, for example intent(ctx).mUser(user).start() launches this activity
   * with the user extra.
   */
  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  private void injectExtras_() {
    // With no extras, or with extras lacking the key, mUser keeps its current value.
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("at.calnoren.ekey.userdetails_user")) {
        try {
          mUser = ((User) cast_(extras_.get("at.calnoren.ekey.userdetails_user")));
        } catch (ClassCastException e) {
          Log.e("UserDetailsActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
        }
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Extras are read again after the Intent is replaced, so mUser follows the newest Intent.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void showToast(final String message) {
    // Returns at once; the message is shown when the handler runs the runnable, and a
    // RuntimeException there is logged, not thrown to the caller.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        try {
          UserDetailsActivity_.super.showToast(message);
        } catch (final RuntimeException e) {
          Log.e("UserDetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  @Override
  public void onBluetoothError(final Exception ex) {
    // Same deferral as showToast, applied to errors reported from Bluetooth code.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        try {
          UserDetailsActivity_.super.onBluetoothError(ex);
        } catch (final RuntimeException e) {
          Log.e("UserDetailsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }

    }
    );
  }

  /**
   * Unchecked cast; the actual type check happens at the (User) cast in injectExtras_, which is
   * what the catch there handles.
   */
  private<T >T cast_(Object object) {
    return ((T) object);
  }

  /**
   * Wraps an Intent aimed at this activity; the setters return the builder for chaining, and start
   * or startForResult send it.
   */
  public static class IntentBuilder_ {

    private Context context_;
    private final Intent intent_;

    public IntentBuilder_(Context context) {
      context_ = context;
      intent_ = new Intent(context, UserDetailsActivity_.class);
    }

    public Intent get() {
      return intent_;
    }

    public IntentBuilder_ flags(int flags) {
      intent_.setFlags(flags);
      return this;
    }

    public void start() {
      context_.startActivity(intent_);
    }

    /**
     * startActivityForResult exists only on Activity, so any other Context starts the screen
     * without expecting a result.
     */
    public void startForResult(int requestCode) {
      if (context_ instanceof Activity) {
        ((Activity) context_).startActivityForResult(intent_, requestCode);
      } else {
        context_.startActivity(intent_);
      }
    }

    /**
     * Stores the user under the same key that injectExtras_ reads.
     */
    public IntentBuilder_ mUser(User mUser) {
      intent_.putExtra("at.calnoren.ekey.userdetails_user", mUser);
      return this;
    }

  }

}
