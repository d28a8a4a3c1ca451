/*
 * Sets up the administration screen on top of AdministrationFragment. It inflates
 * fragment_administration unless the superclass already supplied a view, then binds the app code
 * switch and sends taps on five buttons to the superclass's handlers. Binding waits for
 * onViewCreated, because findViewById searches only the stored content view and gives null before
 * onCreateView has run.
 */
package at.calnoren.ekey.gui.screens.maintabactivity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import at.calnoren.ekey.R;

public final class AdministrationFragment_
  extends AdministrationFragment
{

  /**
   * Root view stored by onCreateView; it stays null until then, and every lookup goes through it.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // init_ is empty, so calling it before super.onCreate has no effect, but anything added there
    // would run before the superclass sees the bundle.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  private void afterSetContentView_() {
    mAppCodeSwitch = ((SwitchCompat) findViewById(R.id.fragment_administration_switch_appcode));
    {
      View view = findViewById(R.id.fragment_administration_btn_users);
      // A layout without this button is skipped instead of failing with a NullPointerException;
      // the same check guards each button below.
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            AdministrationFragment_.this.onUsersClick();
          }
        });
      }
    }
    {
      View view = findViewById(R.id.fragment_administration_btn_access);
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            AdministrationFragment_.this.onAccessClick();
          }
        });
      }
    }
    {
      View view = findViewById(R.id.fragment_administration_btn_fingerscanner);
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            AdministrationFragment_.this.onFingerscannerClick();
          }
        });
      }
    }
    {
      View view = findViewById(R.id.fragment_administration_btn_codes);
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            AdministrationFragment_.this.onCodesClick();
          }
        });
      }
    }
    {
      View view = findViewById(R.id.fragment_administration_btn_reset);
      if (view!= null) {
        view.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            AdministrationFragment_.this.onResetClick();
          }
        });
      }
    }
    // Runs last so the superclass's afterViews can rely on the switch and every listener being
    // set.
    afterViews();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // attachToRoot is false because the fragment framework adds the returned view to the
      // container itself.
      contentView_ = inflater.inflate(R.layout.fragment_administration, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Bindings happen only here, after onCreateView has stored contentView_.
    afterSetContentView_();
  }

  public View findViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
  }

}
