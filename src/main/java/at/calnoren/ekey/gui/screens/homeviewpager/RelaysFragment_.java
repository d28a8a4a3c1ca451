/*
 * Subclass of RelaysFragment that inflates fragment_relays when the parent supplies no view, then
 * in onViewCreated binds the list and divider and calls afterViews, which also starts loading
 * relays. findViewById searches only the stored content view and returns null before onCreateView
 * has run. builder() returns a new fragment carrying an empty arguments Bundle.
 */
package at.calnoren.ekey.gui.screens.homeviewpager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import at.calnoren.ekey.R;

public final class RelaysFragment_
  extends RelaysFragment
{

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  private void afterSetContentView_() {
    mRelayList = ((ListView) findViewById(R.id.fragment_relays_list));
    // mDivider stays null when the fragment layout has no view with that id.
    mDivider = ((RelativeLayout) findViewById(R.id.cell_common_divider));
    afterViews();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Inflated without attaching, since the container adds the returned view itself.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_relays, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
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

    public RelaysFragment build() {
      RelaysFragment_ fragment_ = new RelaysFragment_();
      fragment_.setArguments(args_);
      return fragment_;
    }

  }

}
