/*
 * Edits one relay handed over as an intent extra. afterViews fills the name field and the type
 * spinner, then builds a read-only list of the relay's access rights and loads it. The loaded list
 * is refreshed whenever a new access right has been created. Spinner changes and the trimmed name
 * are written into the same mRelay object, which onSaveClick sends to HWServiceManager. Only after
 * the device confirms does the screen finish with RESULT_OK. Bluetooth errors go to handleBtError
 * first, and anything it does not handle goes to handleUnknownError.
 */
package at.calnoren.ekey.gui.screens;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.gui.base.BaseActivity;
import at.calnoren.ekey.gui.common.CommonListCell;
import at.calnoren.ekey.gui.common.SecurityGuard;
import at.calnoren.ekey.hwservice.handler.ResultListAccessHandler;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;
import at.calnoren.ekey.hwservice.service.HWService;
import at.calnoren.ekey.hwservice.service.HWServiceManager;
import at.calnoren.ekey.util.Util;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * A relay's name and type, and the access rights on it. Saving returns RESULT_OK so the relay
 * list is reloaded.
 */
@EActivity(R.layout.activity_relay_detail)
public class RelayDetailActivity extends BaseActivity {

    // New Access Request
    private final int NEW_ACCESS = 1;

    /**
     * Set by RelayDetailActivity_ from the extra before onCreate runs; all the code below assumes
     * it is not null.
     */
    @Extra("at.calnoren.ekey.relaydetail_relay")
    Relay mRelay;

    @ViewById(R.id.activity_relay_detail_txt_name)
    EditText mTxtName;

    @ViewById(R.id.activity_relay_detail_type)
    Spinner mSpinnerType;

    @ViewById(R.id.activity_relay_detail_accesslist)
    ListView mAccessList;

    /**
     * Created in afterViews; each load replaces its whole content.
     */
    private ArrayAdapter<Access> mAccessListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.EKeyWithoutDividerTheme);

        useActionBarLogoAndString(getString(R.string.title_relaydetail), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SecurityGuard.onResume(getBaseContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        SecurityGuard.onStop(getBaseContext());
    }

    @AfterViews
    protected void afterViews() {
        // The relay's current name is the starting text; nothing is saved until onSaveClick.
        mTxtName.setText(mRelay.getName());

        // The spinner's positions are the type ids
        mSpinnerType.setAdapter(new ImageSpinner(this, 0, new ArrayList<Drawable>()));
        // The selection is set before the listener is added, so a callback for the initial
        // position writes the same id back. For example, a relay type with id 2 selects row 2.
        mSpinnerType.setSelection(mRelay.getRelayType().getRelayTypeId());
        mSpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the in-memory relay changes here; the device learns of it on save.
                mRelay.setRelayTypeById(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // One row per access right: the user and the finger
        mAccessListAdapter = new ArrayAdapter<Access>(this, 0) {
            // getView is overridden and builds a new cell for every row, so the resource id 0
            // given to the constructor is never used and convertView is not reused.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Access a = getItem(position);
                CommonListCell cell = new CommonListCell(RelayDetailActivity.this, R.drawable.img_user, a.getUser().getName(), a.getFingername(), true);
                cell.inflate();
                // Horizontal padding of Util.DPI2PX(15) on both sides, none on top or bottom.
                cell.setPadding(Util.DPI2PX(15), 0, Util.DPI2PX(15), 0);
                return cell;
            }

            @Override
            public boolean isEnabled(int position) {
                // Every row is disabled, so the list only shows rights and ignores taps.
                return false;
            }
        };
        mAccessList.setAdapter(mAccessListAdapter);

        // Loaded only after the adapter exists, because the handlers fill it.
        updateAccessList();
    }

    private void updateAccessList() {
        // With mode Both the handler may be called through onDbResult and through onResult; each
        // call replaces the whole list, so whichever comes last is shown.
        HWServiceManager.getInstance().getAccessRightsByRelay(mRelay.getId(), new ResultListAccessHandler() {
            @Override
            protected void onError(Exception ex) {
                super.onError(ex);
                // Errors that handleBtError does not take are shown as unknown errors; the list
                // keeps its previous content.
                if (!handleBtError(ex)) {
                    handleUnknownError(ex);
                }
            }

            @Override
            protected void onDbResult(List<Access> result) {
                super.onDbResult(result);
                updateAccessRights(result);
            }

            @Override
            protected void onResult(List<Access> result) {
                super.onResult(result);
                updateAccessRights(result);
            }
        }, HWService.ServiceRqMode.Both);
    }

    private void updateAccessRights(List<Access> accessRights) {
        // clear, add and notifyDataSetChanged keep the adapter's rows equal to the given list; an
        // empty list empties the view.
        mAccessListAdapter.clear();
        for (Access a : accessRights) {
            mAccessListAdapter.add(a);
        }
        mAccessListAdapter.notifyDataSetChanged();
    }

    /**
     * New access right for this relay
     */
    @Click(R.id.activity_relay_detail_btn_newaccess)
    void onNewAccessClick() {
        // The result comes back in onActivityResult under NEW_ACCESS.
        AccessRightDetailActivity_.intent(this).mRelay(mRelay).startForResult(NEW_ACCESS);
    }

    @Click(R.id.activity_relay_detail_btn_save)
    void onSaveClick() {
        // The name is written into mRelay before the request, so the object already holds it even
        // if the save fails.
        mRelay.setName(mTxtName.getText().toString().trim());

        mProgressHelper.startInProgress();
        // The spinner has already written the type into mRelay, so name and type are sent
        // together.
        HWServiceManager.getInstance().updateRelay(mRelay, new ResultVoidHandler() {
            @Override
            protected void onError(Exception ex) {
                super.onError(ex);
                mProgressHelper.stopInProgress();
                if (!handleBtError(ex)) {
                    handleUnknownError(ex);
                }
            }

            @Override
            protected void onResult(Void result) {
                super.onResult(result);
                mProgressHelper.stopInProgress();
                // RESULT_OK is set only after the device confirmed the update, so the caller
                // reloads only on success.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed new-access screen leaves the list unchanged.
        if (requestCode == NEW_ACCESS && resultCode == RESULT_OK) {
            updateAccessList();
        }
    }
}
