/*
 * Edits one user given as an intent extra and saves each change at once through HWServiceManager.
 * afterViews connects every control: the photo spinner, the name field, the active switch, the
 * access-rights list and the three buttons. Photos from camera, gallery or contacts all end in
 * setUserImg, which stores a PNG named by user id and shows it. onActivityResult dispatches
 * returning screens by request code. Every network call starts the progress indicator and stops it
 * in both handlers. Bluetooth errors go to handleBtError first and the rest to handleUnknownError.
 * Any successful change sets RESULT_OK, so the calling screen knows to reload.
 */
package at.calnoren.ekey.gui.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.data.enums.UserStateEnum;
import at.calnoren.ekey.gui.base.BaseActivity;
import at.calnoren.ekey.gui.common.CommonListCell;
import at.calnoren.ekey.gui.common.SecurityGuard;
import at.calnoren.ekey.gui.widgets.Dialogs;
import at.calnoren.ekey.hwservice.handler.ResultBitmapHandler;
import at.calnoren.ekey.hwservice.handler.ResultListAccessHandler;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;
import at.calnoren.ekey.hwservice.service.HWService;
import at.calnoren.ekey.hwservice.service.HWServiceManager;
import at.calnoren.ekey.util.Util;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One user: photo, name, active state and access rights. Changes are saved right away and the
 * screen returns RESULT_OK once something changed.
 */
@EActivity(R.layout.activity_user_details)
public class UserDetailsActivity extends BaseActivity {

    /**
     * Tag for the log entry written when the image cannot be stored.
     */
    private static final String LOG_TAG = "UserDetailsActivity";

    // Requests
    private static final int PHOTO_CAMERA = 1;
    /**
     * Request codes, matched in onActivityResult; they share their numbers with the spinner rows
     * but are a separate set of values.
     */
    private static final int PHOTO_GALLERY = 2;
    private static final int ACCESS_DETAIL = 3;

    // Rows of the image spinner
    private static final int IMG_CAMERA = 1;
    /**
     * Spinner positions passed to choosePhoto; position 0 is the image itself and starts nothing.
     */
    private static final int IMG_GALLERY = 2;
    private static final int IMG_CONTACTS = 3;

    /**
     * Set from the extra before afterViews; all handlers below read and change this one object.
     */
    @Extra("at.calnoren.ekey.userdetails_user")
    User mUser;

    @ViewById(R.id.activity_user_details_img)
    Spinner mUserImage;

    @ViewById(R.id.activity_user_details_txt_name)
    EditText mTxtName;

    @ViewById(R.id.activity_user_details_accesslist)
    ListView mAccessList;

    @ViewById(R.id.activity_user_details_underline)
    ImageView mTxtUnderline;

    @ViewById(R.id.activity_user_details_btn_deleteuser)
    Button mBtnDeleteUser;

    @ViewById(R.id.activity_user_details_btn_newaccess)
    Button mBtnNewAccess;

    @ViewById(R.id.activity_user_details_btn_newaccessadmin)
    Button mBtnNewAdminAccess;

    @ViewById(R.id.activity_user_details_state_switch)
    SwitchCompat mCompatSwitch;

    /**
     * Holds the shown image; setUserImg updates it after each new photo.
     */
    private UserImgAdapter mUserImgAdapter;

    /**
     * Its rows map positions to Access objects for both tap and long tap.
     */
    private ArrayAdapter<Access> mAccessListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.EKeyWithoutDividerTheme);

        useActionBarLogoAndString(getString(R.string.title_userdetails), true);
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

    /**
     * UserDetailsActivity_ binds views and extras but wires no clicks, so the listeners are set here.
     */
    @AfterViews
    protected void afterViews() {

        // Photo: row 0 shows the image, the other rows choose where a new one comes from
        mUserImgAdapter = new UserImgAdapter(this, 0);
        // May pass null when no image file exists yet.
        mUserImgAdapter.setUserImg(loadUserImg());
        mUserImage.setAdapter(mUserImgAdapter);
        mUserImage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the image, so selecting it starts nothing.
                if (position == 0)
                    return;
                // Back to the image, so the same row can be chosen again
                mUserImage.setSelection(0);
                // Example: picking row 2 resets the spinner to row 0, then choosePhoto(2) opens
                // the gallery, whose result comes back as PHOTO_GALLERY.
                choosePhoto(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Name: saved when editing is done
        mTxtName.setText(mUser.getName());
        mTxtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor's default handling of the action continue after
                // saving.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    saveName();
                return false;
            }
        });
        mTxtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // After Done and then losing focus, saveName runs twice, but the second call sees
                // the name unchanged and sends nothing.
                if (!hasFocus)
                    saveName();
            }
        });

        // State: rows from before database version 2 have none and count as active
        mCompatSwitch.setChecked(mUser.getState() != UserStateEnum.INACTIVE);
        // Added after setChecked, so showing the initial state does not trigger a save.
        mCompatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // mUser changes before the request, so it holds the new state even if the save
                // fails.
                mUser.setState(isChecked ? UserStateEnum.ACTIVE : UserStateEnum.INACTIVE);
                saveUser();
            }
        });

        // Access rights: a tap edits one, a long tap deletes it
        mAccessListAdapter = new ArrayAdapter<Access>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Access access = getItem(position);
                // Each row shows the relay's image, the finger name and the relay name; a new cell
                // is built every time and convertView is not reused.
                CommonListCell cell = new CommonListCell(UserDetailsActivity.this, access.getRelay().getImgResId(),
                        access.getFingername(), access.getRelay().getName(), true);
                cell.inflate();
                cell.setPadding(Util.DPI2PX(15), 0, Util.DPI2PX(15), 0);
                return cell;
            }
        };
        mAccessList.setAdapter(mAccessListAdapter);
        mAccessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes both the user and the tapped right, so the detail screen edits that right
                // rather than creating a new one.
                AccessRightDetailActivity_.intent(UserDetailsActivity.this).mUser(mUser)
                        .mAccess(mAccessListAdapter.getItem(position)).startForResult(ACCESS_DETAIL);
            }
        });
        mAccessList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Deletes at once, without confirmation.
                deleteAccess(mAccessListAdapter.getItem(position));
                // Returning true consumes the long tap, so the tap listener does not also open the
                // detail screen.
                return true;
            }
        });

        mBtnNewAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an Access, the detail screen creates a new right; its result arrives
                // under ACCESS_DETAIL.
                AccessRightDetailActivity_.intent(UserDetailsActivity.this).mUser(mUser).startForResult(ACCESS_DETAIL);
            }
        });
        mBtnNewAdminAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as a new right, but mIsAdminRight(true) is also set; both share the
                // ACCESS_DETAIL request code.
                AccessRightDetailActivity_.intent(UserDetailsActivity.this).mUser(mUser).mIsAdminRight(true)
                        .startForResult(ACCESS_DETAIL);
            }
        });
        mBtnDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the delete button of the dialog calls deleteUser; cancel has no listener.
                Dialogs.showTextOnlyDialog(UserDetailsActivity.this, getString(R.string.dialog_textonly_title_deleteuser),
                        getString(R.string.dialog_textonly_message_deleteuser, mUser.getName()),
                        getString(R.string.cancel), null,
                        getString(R.string.delete), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteUser();
                            }
                        });
            }
        });

        // The initial load runs only after the adapter and listeners exist, since its handler
        // fills the adapter.
        updateAccessList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed screen is ignored, whatever the request code.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case PHOTO_CAMERA:
                // Without an output file the camera hands back a small bitmap
                setUserImg((Bitmap) data.getExtras().get("data"));
                break;
            case PHOTO_GALLERY:
                try {
                    // A gallery result carries a content URI in data; opening it can throw
                    // FileNotFoundException, an IOException.
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    // decodeStream returns null for data it cannot decode, and setUserImg then
                    // ignores it.
                    setUserImg(BitmapFactory.decodeStream(in));
                    in.close();
                } catch (IOException e) {
                    handleUnknownError(e);
                }
                break;
            case ACCESS_DETAIL:
                // The access detail screen changed something, so the caller is told to reload as
                // well.
                setResult(RESULT_OK);
                updateAccessList();
                break;
        }
    }

    /**
     * Maps a spinner row to an image source; any row other than 1, 2 or 3 does nothing.
     */
    private void choosePhoto(int row) {
        switch (row) {
            case IMG_CAMERA:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_CAMERA);
                break;
            case IMG_GALLERY:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PHOTO_GALLERY);
                break;
            case IMG_CONTACTS:
                // Contact images come back through the handler and not through onActivityResult.
                Dialogs.showContactImgChooser(this, new ResultBitmapHandler() {
                    @Override
                    protected void onResult(Bitmap result) {
                        super.onResult(result);
                        setUserImg(result);
                    }
                });
                break;
        }
    }

    /**
     * The user's image is kept as a PNG in the app's files, named by the user id.
     */
    private File getUserImgFile() {
        // Example: a user with id 7 uses user_7.png in the app's files directory.
        return new File(getFilesDir(), "user_" + mUser.getId() + ".png");
    }

    private Bitmap loadUserImg() {
        try {
            // A missing file throws FileNotFoundException, which the catch below turns into null.
            FileInputStream in = new FileInputStream(getUserImgFile());
            Bitmap img = BitmapFactory.decodeStream(in);
            in.close();
            return img;
        } catch (IOException e) {
            // none kept yet
            return null;
        }
    }

    private void setUserImg(Bitmap img) {
        // A null bitmap changes neither the file nor the display nor the result.
        if (img == null)
            return;
        try {
            FileOutputStream out = new FileOutputStream(getUserImgFile());
            // PNG is lossless, so the quality value 100 has no effect on the output.
            img.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // A failed write is only logged; the image is still shown and RESULT_OK still set.
            Log.e(LOG_TAG, "Could not store the user image", e);
        }
        mUserImgAdapter.setUserImg(img);
        setResult(RESULT_OK);
    }

    private void saveName() {
        String name = mTxtName.getText().toString().trim();
        // An empty name is never sent, and an unchanged one is not sent again.
        if (name.length() == 0 || name.equals(mUser.getName()))
            return;
        mUser.setName(name);
        // mUser is changed before the request, so a failed save leaves the new name in the object.
        saveUser();
    }

    /**
     * Shared by the name field and the state switch; it always sends the whole mUser object.
     */
    private void saveUser() {
        mProgressHelper.startInProgress();
        HWServiceManager.getInstance().updateUser(mUser, new ResultVoidHandler() {
            @Override
            protected void onResult(Void result) {
                super.onResult(result);
                mProgressHelper.stopInProgress();
                // RESULT_OK only after the device accepted the change.
                setResult(RESULT_OK);
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                mProgressHelper.stopInProgress();
                if (!handleBtError(e))
                    handleUnknownError(e);
            }
        });
    }

    /**
     * Runs at start, after an access detail screen returns OK, and after each deletion.
     */
    private void updateAccessList() {
        mProgressHelper.startInProgress();
        // With mode Both, only onResult is handled here, unlike the relay screen, which also uses
        // onDbResult.
        HWServiceManager.getInstance().getAccessRightsByUser(mUser.getId(), new ResultListAccessHandler() {
            @Override
            protected void onResult(List<Access> result) {
                super.onResult(result);
                mProgressHelper.stopInProgress();
                // Each result replaces the whole list; an empty result empties it.
                mAccessListAdapter.clear();
                for (Access access : result)
                    mAccessListAdapter.add(access);
                mAccessListAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                mProgressHelper.stopInProgress();
                if (!handleBtError(e))
                    handleUnknownError(e);
            }
        }, HWService.ServiceRqMode.Both);
    }

    private void deleteAccess(Access access) {
        mProgressHelper.startInProgress();
        // On success the list is reloaded instead of just removing the row, so it matches what the
        // service returns.
        HWServiceManager.getInstance().deleteAccessRight(access, new ResultVoidHandler() {
            @Override
            protected void onResult(Void result) {
                super.onResult(result);
                mProgressHelper.stopInProgress();
                setResult(RESULT_OK);
                updateAccessList();
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                mProgressHelper.stopInProgress();
                if (!handleBtError(e))
                    handleUnknownError(e);
            }
        });
    }

    private void deleteUser() {
        mProgressHelper.startInProgress();
        // The user is deleted by id; this screen closes only on success.
        HWServiceManager.getInstance().deleteUser(mUser.getId(), new ResultVoidHandler() {
            @Override
            protected void onResult(Void result) {
                super.onResult(result);
                mProgressHelper.stopInProgress();
                // A new user may get this id again
                getUserImgFile().delete();
                // RESULT_OK lets the caller drop the deleted user from its list.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                mProgressHelper.stopInProgress();
                // On failure the screen stays open and the image file is kept.
                if (!handleBtError(e))
                    handleUnknownError(e);
            }
        });
    }
}
