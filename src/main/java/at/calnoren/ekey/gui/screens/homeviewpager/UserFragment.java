/*
 * Shows the users fetched through HWServiceManager in a list that the search field filters by
 * name, and starts the detail and new-user screens. The adapter is built in onCreate, so it exists
 * before afterViews binds it, wires the search field and calls updateList. Each user list the
 * handler delivers replaces mUsers and is filtered again into the adapter. While the search field
 * has focus the static delegate is told so, and Done takes the focus away again. A RESULT_OK from
 * either started screen reloads the list.
 */
package at.calnoren.ekey.gui.screens.homeviewpager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.gui.base.BaseFragment;
import at.calnoren.ekey.gui.common.CommonListCell;
import at.calnoren.ekey.gui.screens.AccessRightDetailActivity_;
import at.calnoren.ekey.gui.screens.UserDetailsActivity_;
import at.calnoren.ekey.gui.widgets.Dialogs;
import at.calnoren.ekey.hwservice.handler.ResultListUserHandler;
import at.calnoren.ekey.hwservice.service.HWService;
import at.calnoren.ekey.hwservice.service.HWServiceManager;
import at.calnoren.ekey.interfaces.delegate.IsInEditSearchMode;
import at.calnoren.ekey.util.Util;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users, filtered by the search field. A tap on a row opens the user's details, "new
 * user" asks a name and goes on to the first finger scan.
 */
@EFragment(R.layout.fragment_user)
public class UserFragment extends BaseFragment {

    // Request codes
    private final int USER_DETAIL = 1;
    /**
     * onActivityResult checks both codes to decide whether to reload.
     */
    private final int NEW_USER = 2;

    // Told while the search field is edited, so the pages are not swiped meanwhile
    private static IsInEditSearchMode mDelegate;

    @ViewById(R.id.fragment_user_search)
    EditText mSearch;

    @ViewById(R.id.fragment_user_list)
    ListView mUserList;

    /**
     * Full list from the last load; the adapter holds only the filtered part of it.
     */
    private List<User> mUsers = new ArrayList<User>();

    private ArrayAdapter<User> mUserListAdapter;

    /**
     * The field is static, so the delegate set here is shared by every instance of this fragment.
     */
    public static void setDelegate(IsInEditSearchMode delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout resource 0 is never used, because getView builds each row itself.
        mUserListAdapter = new ArrayAdapter<User>(getActivity(), 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                User u = getItem(position);
                CommonListCell cell;

                // A recycled view is reused only when it is a CommonListCell; otherwise a fresh
                // cell is built.
                if (convertView == null || !(convertView instanceof CommonListCell))
                    cell = new CommonListCell(getActivity(), R.drawable.img_user, "", u.getName(), true);
                else {
                    // A reused cell still shows the previous user's data, so every field is reset
                    // before inflate.
                    cell = (CommonListCell) convertView;
                    cell.setText(u.getName());
                    cell.setTitle("");
                    cell.setResId(R.drawable.img_user);
                    cell.setCustomDividerVisible(true);
                }
                // inflate runs for new and reused cells alike, after their fields are set.
                cell.inflate();
                cell.setPadding(Util.DPI2PX(15), 0, Util.DPI2PX(15), 0);
                return cell;
            }
        };
    }

    @AfterViews
    protected void afterViews() {
        mUserList.setAdapter(mUserListAdapter);
        mUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter is indexed rather than mUsers, because the rows show only the
                // filtered part.
                openDetails(mUserListAdapter.getItem(position));
            }
        });

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the loaded list again without loading anything new.
                filterUsers();
            }
        });

        // Paging is off while the search field has the focus
        mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    mDelegate.isInEditSearchMode();
                else
                    mDelegate.isNotInEditSearchMode();
            }
        });

        // "Done" ends the editing
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // clearFocus below fires the focus listener with hasFocus false, so the delegate
                // learns that editing has ended. Returning false for any other action leaves it to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();
                    return true;
                }
                return false;
            }
        });

        updateList();
    }

    private void updateList() {
        // With Both, the handler may receive onDbResult as well as onResult; each replaces the
        // whole list, so the one that arrives last is shown.
        HWServiceManager.getInstance().getUser(new ResultListUserHandler() {
            @Override
            protected void onError(Exception ex) {
                super.onError(ex);

                // handleUnknownError is used only when handleBtError returns false.
                if (!handleBtError(ex)) {
                    handleUnknownError(ex);
                }
            }

            @Override
            protected void onDbResult(List<User> result) {
                super.onDbResult(result);
                updateUsers(result);
            }

            @Override
            protected void onResult(List<User> result) {
                super.onResult(result);
                updateUsers(result);
            }
        }, HWService.ServiceRqMode.Both);
    }

    private void updateUsers(List<User> users) {
        mUsers = users;
        filterUsers();
    }

    /**
     * Lists the users whose name holds the search text, case ignored.
     */
    private void filterUsers() {
        // For example, "  Ann " becomes "ann", which matches "Johanna". An empty search matches
        // every name because contains("") is true. Users with a null name never show.
        String search = mSearch.getText().toString().trim().toLowerCase();

        // Clearing and adding again rebuilds the adapter from mUsers on every call.
        mUserListAdapter.clear();
        for (User u : mUsers) {
            if (u.getName() != null && u.getName().toLowerCase().contains(search))
                mUserListAdapter.add(u);
        }
        mUserListAdapter.notifyDataSetChanged();
    }

    private void openDetails(User user) {
        startActivityForResult(UserDetailsActivity_.intent(getActivity()).mUser(user).get(), USER_DETAIL);
    }

    /**
     * Asks the new user's name, then the first finger scan creates the user.
     */
    @Click(R.id.fragment_user_btn_newuser)
    void onNewUserClick() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog takes the view through setView.
        View view = inflater.inflate(R.layout.dialog_username, null);
        final EditText txtName = (EditText) view.findViewById(R.id.dialog_username_name);

        final AlertDialog dialog = new Dialogs.CustomDialog.Builder(getActivity(), R.style.BlackAlertDialogTheme).setView(view).create();
        // The buttons are looked up after show, when the dialog's content has been set up.
        dialog.show();

        // The shared buttons show only when labelled
        Button btnOk = (Button) dialog.findViewById(R.id.layout_dialogbuttons_ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.layout_dialogbuttons_cancel);
        btnOk.setText(R.string.ok);
        btnOk.setVisibility(View.VISIBLE);
        btnCancel.setText(R.string.cancel);
        btnCancel.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.layout_dialogbuttons_sep2).setVisibility(View.VISIBLE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                User user = new User();
                // The user is not saved here. The object goes to the access-right screen marked as
                // new, and that screen's result comes back under NEW_USER.
                user.setName(txtName.getText().toString().trim());

                startActivityForResult(AccessRightDetailActivity_.intent(getActivity()).mUser(user).mIsNewUser(true).get(), NEW_USER);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Users may have been changed, deleted or added
        if ((requestCode == USER_DETAIL || requestCode == NEW_USER) && resultCode == Activity.RESULT_OK) {
            // Any other result code, such as a cancelled screen, leaves the list as it is.
            updateList();
        }
    }
}
