/*
 * Binds the relay list view once the fragment's view exists and then calls afterViews. It inflates
 * fragment_openrelay when the superclass supplies no view.
 */
package at.calnoren.ekey.gui.screens.maintabactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import at.calnoren.ekey.R;

public final class OpenRelayFragment_
  extends OpenRelayFragment
{

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  private void afterSetContentView_() {
    // Must come before afterViews, which calls setAdapter on mRelayList and would throw if the
    // field were still null.
    mRelayList = ((ListView) findViewById(R.id.fragment_openrelay_list));
    afterViews();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_openrelay, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    afterSetContentView_();
  }

  public View findViewById(int id) {
    // Before onCreateView has run there is nothing to search, so every lookup gives null.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
  }

}
