/*
 * Subclass that does the view wiring for UserFragment. onCreateView keeps the root view in
 * contentView_ and inflates fragment_user when super returns none. onViewCreated then looks up the
 * search field, the list and the new-user button in that root, links the button to onNewUserClick
 * and calls afterViews. The static builder returns instances that carry an empty argument bundle.
 */
package at.calnoren.ekey.gui.screens.homeviewpager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import at.calnoren.ekey.R;

/**
 * Subclass of UserFragment that inflates the layout, binds the views and the new-user click after
 * the view is created.
 */
public final class UserFragment_
  extends UserFragment
{

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // init_ runs before super.onCreate, where the list adapter is built.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  private void afterSetContentView_() {
    // Both fields are set before afterViews, which uses them.
    mSearch = ((EditText) findViewById(R.id.fragment_user_search));
    mUserList = ((ListView) findViewById(R.id.fragment_user_list));
    {
      View view = findViewById(R.id.fragment_user_btn_newuser);
      // If the layout lacks the button, no click handler is attached.
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            UserFragment_.this.onNewUserClick();
          }

        }
        );
      }
    }
    // afterViews runs after the views exist, and it starts the user load.
    afterViews();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_user, container, false);
    }
    return contentView_;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    afterSetContentView_();
  }

  public View findViewById(int id) {
    // Until onCreateView has stored the root, every lookup returns null.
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

    public UserFragment build() {
      UserFragment_ fragment_ = new UserFragment_();
      fragment_.setArguments(args_);
      return fragment_;
    }

  }

}
