/*
 * Subclass of FingerscanFragment that inflates fragment_fingerscan when the parent supplies no
 * view, then in onViewCreated binds mList and calls afterViews. findViewById searches only the
 * stored content view and returns null before onCreateView has run. builder() returns a new
 * fragment carrying an empty arguments Bundle.
 */
package at.calnoren.ekey.gui.screens.homeviewpager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import at.calnoren.ekey.R;

public final class FingerscanFragment_
  extends FingerscanFragment
{

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  private void afterSetContentView_() {
    mList = ((ListView) findViewById(R.id.fragment_fscanner_list));
    afterViews();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The parent's view is used if it has one; the layout is inflated without attaching, since the
    // container adds the returned view.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_fingerscan, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are bound here because the content view exists by now.
    afterSetContentView_();
  }

  public View findViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  private void init_(Bundle savedInstanceState) {
  }

  public static class FragmentBuilder_ {

    private Bundle args_;

    private FragmentBuilder_() {
      args_ = new Bundle();
    }

    public FingerscanFragment build() {
      FingerscanFragment_ fragment_ = new FingerscanFragment_();
      fragment_.setArguments(args_);
      return fragment_;
    }

  }

}
