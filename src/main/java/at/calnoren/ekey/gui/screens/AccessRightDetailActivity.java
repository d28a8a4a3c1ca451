/*
 * Screen for creating or replacing one finger access right. The user picks a user, a relay and a
 * finger, and a hand graphic marks which fingers that user already has rights on; the scan button
 * then starts a finger scan through HWServiceManager. afterViews loads relays, or builds a single
 * local admin relay, and loads users, or takes the single new user passed in. Selecting a user
 * fetches that user's access rights, and updateAccessRights rebuilds the free and used finger
 * lists, the graphic and the finger spinner from them. mIsFingerSpinnerReady keeps the finger
 * spinner listener idle until that rebuild has run. The scan path creates a new user first when
 * needed, shows a cancellable video dialog and creates the access right; on success it returns the
 * user in the result intent and finishes after an OK dialog.
 */
package at.calnoren.ekey.gui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.data.enums.FingerEnum;
import at.calnoren.ekey.data.enums.HWExceptionEnum;
import at.calnoren.ekey.gui.base.BaseActivity;
import at.calnoren.ekey.gui.common.SecurityGuard;
import at.calnoren.ekey.gui.widgets.Dialogs;
import at.calnoren.ekey.hwservice.handler.HWException;
import at.calnoren.ekey.hwservice.handler.ResultListAccessHandler;
import at.calnoren.ekey.hwservice.handler.ResultListRelayHandler;
import at.calnoren.ekey.hwservice.handler.ResultListUserHandler;
import at.calnoren.ekey.hwservice.handler.ResultUserHandler;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;
import at.calnoren.ekey.hwservice.service.HWService;
import at.calnoren.ekey.hwservice.service.HWServiceManager;
import at.calnoren.ekey.util.ImageMap;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@EActivity(R.layout.activity_accessright_detail)
public class AccessRightDetailActivity extends BaseActivity {

    /**
     * Extras
     */
    @Extra("at.calnoren.ekey.accessdetails_access")
    Access mAccess = null;

    /**
     * User passed in by the caller; when set, the user spinner is disabled. It is also overwritten
     * by each user spinner selection, and getAccessRightsByUser reads it.
     */
    @Extra("at.calnoren.ekey.accessdetails_user")
    User mUser = null;

    /**
     * Relay passed in by the caller; afterViews replaces it with the relay of mAccess when an
     * access is given.
     */
    @Extra("at.calnoren.ekey.accessdetails_relay")
    Relay mRelay = null;

    /**
     * When true, the relay list holds only a locally built relay with id 14 and is not fetched;
     * afterViews also sets it when the passed access uses relay 14.
     */
    @Extra("at.calnoren.ekey.accessdetails_adminright")
    boolean mIsAdminRight = false;

    /**
     * Marks a user that does not exist on the device yet: the user list holds only mUser, no
     * access rights are fetched, and the scan creates the user before the access right.
     */
    @Extra("at.calnoren.ekey.accessdetails_isnewuser")
    boolean mIsNewUser = false;

    /**
     * User the new Access is built for; for a new user it is replaced by the user that createUser
     * returns.
     */
    @Extra("at.calnoren.ekey.accessdetails_chosenuser")
    protected User mChosenUser;

    /**
     * Relay the new Access is built for, set by the relay spinner listener and at the end of
     * updateSpinnerRelay.
     */
    private Relay mChosenRelay;

    /**
     * Backs the user spinner by position: mUserStrings is built in the same order, so spinner
     * position i is mUserList.get(i).
     */
    private List<User> mUserList;

    /**
     * Backs the relay spinner by position, built in the same order as mRelayStrings.
     */
    private List<Relay> mRelayList;

    /**
     * Set once the video dialog is cancelled; it then silences createAccessRight errors and makes
     * onOptionsItemSelected ignore menu items.
     */
    private boolean mIsVideoCanceled;

    /**
     * Return data
     */
    public static final String RETURN_ACCESS = "RETURN_ACCESS";

    @ViewById(R.id.activity_accessright_spinner_user)
    Spinner mSpinnerUser;

    @ViewById(R.id.activity_accessright_spinner_relay)
    Spinner mSpinnerRelay;

    @ViewById(R.id.activity_accessright_spinner_finger)
    Spinner mSpinnerFinger;

    @ViewById(R.id.activity_accessright_btn_scanfinger)
    Button mBtnScanfinger;

    @ViewById(R.id.activity_accessright_handmap)
    ImageMap mImageMap;

    /**
     * Finger Image of left hand
     */
    @ViewById(R.id.activity_accessright_left_finger1)
    ImageView mLeftFinger1;
    @ViewById(R.id.activity_accessright_left_finger2)
    ImageView mLeftFinger2;
    @ViewById(R.id.activity_accessright_left_finger3)
    ImageView mLeftFinger3;
    @ViewById(R.id.activity_accessright_left_finger4)
    ImageView mLeftFinger4;
    @ViewById(R.id.activity_accessright_left_finger5)
    ImageView mLeftFinger5;

    /**
     * Finger Image of right hand
     */
    @ViewById(R.id.activity_accessright_right_finger1)
    ImageView mRightFinger1;
    @ViewById(R.id.activity_accessright_right_finger2)
    ImageView mRightFinger2;
    @ViewById(R.id.activity_accessright_right_finger3)
    ImageView mRightFinger3;
    @ViewById(R.id.activity_accessright_right_finger4)
    ImageView mRightFinger4;
    @ViewById(R.id.activity_accessright_right_finger5)
    ImageView mRightFinger5;

    /**
     * All fingers sorted by getSortOrder; the finger spinner adapter holds this list, so spinner
     * positions follow sort order.
     */
    private List<FingerEnum> mFingerList;

    /**
     * Fingers the current user has no access right on: all enum values in declaration order, minus
     * each finger in mUsedAccessList.
     */
    private List<FingerEnum> mFreeFingerList;

    /**
     * Complement of mFreeFingerList, rebuilt by updateUsedFinger; these fingers are drawn with the
     * active image.
     */
    private List<FingerEnum> mUsedFingerList;

    /**
     * Latest access rights of the current user from the service; the fingers in it are removed
     * from the free list.
     */
    private ArrayList<Access> mUsedAccessList;

    private ArrayList<String> mUserStrings;

    private ArrayList<String> mRelayStrings;

    private ArrayAdapter<String> mUserListAdapter;

    private ArrayAdapter<FingerEnum> mFingerListAdapter;

    private ArrayAdapter<String> mRelayListAdapter;

    /**
     * Finger to scan. It stays null until a finger is preset or loaded, and getDialogMessage
     * switches on it.
     */
    private FingerEnum mChosenFinger;

    /**
     * Finger of the passed-in access, stored when the user spinner is filled.
     */
    private FingerEnum mAccessFinger;

    /**
     * While false, the finger spinner listener skips its work; updateAccessRights sets it true
     * after building the finger state, and a user selection sets it false again.
     */
    private boolean mIsFingerSpinnerReady;

    /**
     * True when the chosen finger already has an access right, which makes getDialogMessage use
     * the overwrite text.
     */
    private boolean mIsFingerOverwritten;

    /**
     * Standard methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.EKeyWithoutDividerTheme);

        useActionBarLogoAndString(getString(R.string.title_accesrightdetail), true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // After the scan is cancelled the activity is already finishing, so menu items are not
        // passed to the base class and false reports them as unhandled.
        if ( !mIsVideoCanceled )
            return super.onOptionsItemSelected(item);

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @AfterInject
    protected void afterInject() {

        // Runs after extras are injected and before afterViews, so both flags start false before
        // any listener or service callback can read them.
        mIsFingerSpinnerReady = false;
        mIsVideoCanceled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SecurityGuard is notified on each resume here and on each stop below, as paired calls.
        SecurityGuard.onResume(getBaseContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        SecurityGuard.onStop(getBaseContext());
    }

    @AfterViews
    protected void afterViews() {

        // User data passed in as extra
        boolean hasUser = mUser != null;

        // A passed-in user can't be changed; the relay is only selectable when a user is known
        mSpinnerUser.setEnabled( !hasUser );
        mSpinnerRelay.setEnabled( hasUser );

        // These lists are created before any spinner is filled because the update methods clear
        // and refill them in place.
        mRelayStrings = new ArrayList<String>();
        mUserStrings = new ArrayList<String>();
        mUsedFingerList = new ArrayList<FingerEnum>();

        TextView headerTxt = (TextView) findViewById(R.id.layout_header_txt);
        headerTxt.setText(getString(R.string.activity_accessright_layoutheader));

        /**
         * initialize FingerList
         */

        if (mFreeFingerList == null) {
            // The finger lists must be filled before any service result arrives: the new-user
            // branch reads mFreeFingerList.get(0), and the finger adapter wraps mFingerList.
            resetFreeFingerList();
        }


        if (mFingerList == null) {
            resetFingerList();
        }

        //Creates a new ImageMap Listener for clicking on fingers
        mImageMap.addOnImageMapClickedHandler(new ImageMap.OnImageMapClickedHandler() {
            // Selecting through the spinner sends a tap on the hand through the finger spinner
            // listener, so taps and spinner picks share one path. Example: area name "0" gives
            // FingerEnum.values()[0], and its sort order is used as the spinner position.
            @Override
    	       public void onImageMapClicked(int id) {
                // Area names hold the finger ordinal; the spinner is ordered by sort order
                mSpinnerFinger.setSelection(FingerEnum.values()[Integer.valueOf(mImageMap.getAreaName(id))].getSortOrder(), true);
            }
            // Bubble clicks on the hand map are ignored.
            @Override
            public void onBubbleClicked(int id) {

            }
        });


        // When editing an existing access, its relay replaces any relay passed in, and relay id 14
        // also switches to the admin branch below.
        if ( mAccess != null ) {
            mRelay = mAccess.getRelay();

            if ( mRelay.getId() == 14 ) {
                mIsAdminRight = true;
            }
        }

        if ( !mIsAdminRight ) {
            // Each callback, whether from the database or from the device, strips relay 14 and
            // rebuilds the relay spinner from the list it receives, so the spinner may be rebuilt
            // more than once.
            HWServiceManager.getInstance().getRelays(new ResultListRelayHandler() {
                @Override
                protected void onError(Exception e) {
                    super.onError(e);
                    // handleBtError reports whether it handled the error; only when it did not
                    // does the generic handler run.
                    if (!handleBtError(e))
                        handleUnknownError(e);
                }

                @Override
                protected void onDbResult(List<Relay> relays) {
                    updateRelayList(relays);
                    updateSpinnerRelay();
                }

                @Override
                protected void onResult(List<Relay> result) {
                    updateRelayList(result);
                    updateSpinnerRelay();
                }
            }, HWService.ServiceRqMode.Both);
        }
        else {
            // Admin right: a single relay built locally with id 14 and the admin title is the only
            // choice, so the spinner is filled but disabled, overriding the hasUser setting above.
            mRelayList = new ArrayList<>();
            Relay relay = new Relay();
            relay.setId(14);
            relay.setName(getString(R.string.dialog_textonly_title_admin));

            mRelayList.add(relay);

            updateSpinnerRelay();
            mSpinnerRelay.setEnabled( false );
        }

        // New user: the user list is just the passed-in user, and since no rights exist yet, the
        // free finger list stays full.
        if (mIsNewUser) {

            // Create a user list with the new only element and attach to spinner
            List<User> users = new ArrayList<>();
            users.add(mUser);
            updateUserList(users);
            updateSpinnerUser();

            // Updated unused fingers
            updateUsedFinger();
            // Nothing has removed entries from mFreeFingerList on this path, so this is the first
            // declared FingerEnum value.
            mChosenFinger = mFreeFingerList.get(0);

            // And show finger in activity
            showChosenFinger(mChosenFinger);

            // Select the first free finger in spinner
            for (int i = 0; i < mFingerList.size(); i++) {
                if (mFingerList.get(i) == mChosenFinger) {
                    mSpinnerFinger.setSelection(i);
                    break;
                }
            }
        }
        else {
            // User selected from used list
            HWServiceManager.getInstance().getUser(new ResultListUserHandler() {
                @Override
                protected void onError(Exception e) {
                    super.onError(e);
                    if (!handleBtError(e))
                        handleUnknownError(e);
                }

                @Override
                protected void onResult(List<User> result)
                {
                    updateUserList(result);
                    updateSpinnerUser();
                }

                @Override
                protected void onDbResult(List<User> dbResult)
                {
                    updateUserList(dbResult);
                    updateSpinnerUser();
                }

            }, HWService.ServiceRqMode.Both);
        }
    }

    /**
     * listener methods
     */


    /**
     * Scan Finger
     */
    @Click(R.id.activity_accessright_btn_scanfinger)
    void onButtonClick() {
        // No finger is chosen until the user's access rights have loaded, so there is nothing to scan
        if (mChosenFinger == null)
            return;
        // Confirmation dialog showing which finger of which hand will be scanned; only its start
        // button begins the process.
        Dialogs.showTextOnlyDialog(this, getString(R.string.dialog_textonly_title_scanfinger),
                getDialogMessage(),
                getString(R.string.cancel), null,
                getString(R.string.start), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Create new user in registry first
                        if ( mIsNewUser ) {
                            // The user is created first so that the access right refers to the
                            // user the device returned; the scan starts only in onResult.
                            HWServiceManager.getInstance().createUser( mChosenUser, new ResultUserHandler() {
                                @Override
                                protected void onError(Exception e) {
                                    super.onError(e);
                                    if (!handleBtError(e)) {
                                        // MaxReached from createUser means the user limit is
                                        // reached, and it gets its own message instead of the
                                        // generic error.
                                        if ((e instanceof HWException) && ((HWException) e).getErrorType() == HWExceptionEnum.MaxReached) {
                                            Dialogs.showTextOnlyDialog(AccessRightDetailActivity.this, getString(R.string.error),
                                                    getString(R.string.dialog_textonly_message_maxuserreached),
                                                    null, null,
                                                    getString(R.string.ok), null);
                                        }
                                        else
                                            handleUnknownError(e);
                                    }
                                }

                                @Override
                                protected void onResult(User chosenUser) {
                                    super.onResult(chosenUser);

                                    // Overwrite chosen user with the one returned by create
                                    mChosenUser = chosenUser;

                                    // The video dialog is shown before the request so its cancel
                                    // button can abort the running scan.
                                    showVideoDialog();
                                    createAccessRight();
                                }

                            });
                        }
                        else {
                            showVideoDialog();
                            createAccessRight();
                        }
                    }
                });

    }

    /**
     * Builds an Access from the chosen user, finger and relay and asks the device to create it. On
     * success, the chosen user goes into the result intent and a success dialog finishes the
     * activity on OK.
     */
    private void createAccessRight() {

    	HWServiceManager.getInstance().createAccessRight(new Access(mChosenUser, mChosenFinger, mChosenRelay), new ResultVoidHandler(0L) {
            @Override
            protected void onError(Exception e) {
                // After a cancel the activity is already finishing, so errors arriving then show
                // nothing and leave the dialogs alone.
                if ( !mIsVideoCanceled ) {
                    super.onError(e);
                    // The wait dialog closes on every error. A connection error is shown by
                    // handleBtError; Timeout and MaxReached get their own messages, and all other
                    // errors get the generic scan failure.
                    Dialogs.closeVideoDialog();
                    if (!handleBtError(e)) {
                        if (e instanceof HWException) {
                            if (((HWException) e).getErrorType() == HWExceptionEnum.ScanTimeout) {
                                showTimeoutError();
                                return;
                            }
                            if (((HWException) e).getErrorType() == HWExceptionEnum.MaxReached) {
                                showMaxReachedError();
                                return;
                            }
                        }
                        showScanFailureError();
                    }
                }
            }
            @Override
            protected void onResult(Void result) {
                super.onResult(result);
                // The launching intent is reused as the result, carrying the chosen user under the
                // key "user".
                Intent i = getIntent();
                i.putExtra("user", mChosenUser);
                setResult(RESULT_OK, i);
                returnWithFingerScanSuccess();
            }
        });
    }

    /**
     * Generic scan failure: a text-only dialog with just an OK button and no listener, so the
     * activity stays open for another try.
     */
    private void showScanFailureError() {
        Dialogs.showTextOnlyDialog(AccessRightDetailActivity.this,
                getString(R.string.dialog_textonly_title_scanfinger),
                getString(R.string.dialog_textonly_message_scanfingerfailure),
                null, null,
                getString(R.string.ok), null);
    }

    /**
     * Shown for ScanTimeout; like the other error dialogs, it only offers OK and leaves the screen
     * open.
     */
    private void showTimeoutError() {
        Dialogs.showTextOnlyDialog(AccessRightDetailActivity.this,
                getString(R.string.dialog_textonly_title_scanfinger),
                getString(R.string.dialog_textonly_message_scanfingertimeout),
                null, null,
                getString(R.string.ok), null);
    }

    /**
     * Shown for MaxReached during access creation, with the rights-limit text rather than the
     * user-limit text used after createUser.
     */
    private void showMaxReachedError() {
        Dialogs.showTextOnlyDialog(AccessRightDetailActivity.this,
                getString(R.string.dialog_textonly_title_scanfinger),
                getString(R.string.dialog_textonly_message_maxrightsreached),
                null, null,
                getString(R.string.ok), null);
    }

    /**
     * RESULT_OK is already set before this dialog, and the activity finishes only when OK is
     * pressed.
     */
    private void returnWithFingerScanSuccess() {
        Dialogs.showTextOnlyDialog(AccessRightDetailActivity.this,
                getString(R.string.dialog_textonly_title_scanfinger),
                getString(R.string.dialog_textonly_message_scanfingersuccess),
                null, null,
                getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Done - close activity
                        finish();
                    }
                });
    }


    /**
     * helper methods
     */

    /**
     * fill spinner with version-correct elements
     */

    private void updateSpinnerUser() {

        // Names are added in mUserList order, so a spinner position is also an index into
        // mUserList.
        mUserStrings.clear();
        for (int i = 0; i < mUserList.size(); i++) {
            mUserStrings.add(mUserList.get(i).getName());
        }

        mUserListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mUserStrings);
        mUserListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerUser.setAdapter(mUserListAdapter);

        // The finger adapter is created here with mFingerList itself, which resetFingerList later
        // refills in place with the same sorted values.
        mFingerListAdapter = new ArrayAdapter<FingerEnum>(this, android.R.layout.simple_spinner_item, mFingerList);
        mFingerListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerFinger.setAdapter(mFingerListAdapter);

        mSpinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // mUser is set as well because getAccessRightsByUser fetches the rights for mUser.
                mChosenUser = mUserList.get(position);
                mUser = mChosenUser;

                // Ignore finger spinner selections until the access rights of this user are loaded
                mIsFingerSpinnerReady = false;


                // Let the finger be chosen anew from the user's free fingers
                if ( mAccess == null && !mIsNewUser ) {
                    mChosenFinger = null;
                }

                // The result of this request goes through updateAccessRights, which picks a finger
                // again and sets mIsFingerSpinnerReady to true.
                getAccessRightsByUser();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Runs for taps on the hand map too, through setSelection in the image map handler.
        mSpinnerFinger.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Skip while the finger spinner is being initialized, see mSpinnerUser's OnItemSelectedListener
                if ( mIsFingerSpinnerReady ) {

                    // The graphic is rebuilt from scratch: every finger is hidden, then the used
                    // fingers and the chosen one are drawn again.
                    resetAllFinger();

                    // For an existing user, the free list is rebuilt from mUsedAccessList; for a
                    // new user it stays full, so no finger counts as used.
                    if (!mIsNewUser) {
                        resetFreeFingerList();
                        updateFreeFingerList();
                    }

                    // Draws every used finger with its active image before the chosen finger is
                    // drawn.
                    updateUsedFinger();

                    for (FingerEnum fingerEnum : mFingerList) {
                        if (mSpinnerFinger.getSelectedItem().equals(fingerEnum)) {
                            mChosenFinger = fingerEnum;
                            break;
                        }
                    }

                    // Drawn after the used fingers, so a chosen finger that is already used ends
                    // up with the plain image instead of the active one.
                    showChosenFinger(mChosenFinger);


                    // The flag ends true only when the chosen finger is in the used list. Example:
                    // used [A, B] with B chosen sets false on A, then true on B and stops.
                    for (FingerEnum finger : mUsedFingerList) {
                        if (mChosenFinger == finger) {
                            mIsFingerOverwritten = true;
                            break;
                        }
                        else
                            mIsFingerOverwritten = false;
                    }
                }

                // Make sure changes to finger spinner are handled (see comment for mSpinnerUser in its OnItemSelectedListener)
                if ( mIsNewUser)
                    mIsFingerSpinnerReady = true;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // AccessRight Scenario
        if (mAccess != null) {
            // Access scenario: the user and finger come from the access, so a non-null
            // mChosenFinger survives the user listener and updateAccessRights.
            mUser = mAccess.getUser();
            mChosenFinger = mAccess.getFingerId();
            mAccessFinger = mAccess.getFingerId();

            // show previously selected user
            for (int i = 0; i < mUserList.size(); i++) {
                if (mUserList.get(i).getId() == mAccess.getUser().getId()) {
                    mSpinnerUser.setSelection(i, true);
                    break;
                }
            }

        } else {
            // A user passed as an extra is selected by id, which also runs the user listener.
            if (mUser != null) {
                for (int i = 0; i < mUserList.size(); i++) {
                    if (mUserList.get(i).getId() == mUser.getId()) {
                        mSpinnerUser.setSelection(i, true);
                        break;
                    }
                }

            } else if (mUserList.size() > 0) {
                // With no preset user, the first user is taken without an explicit setSelection
                // call.
                mUser = mUserList.get(0);
            }
        }

        // Every refill starts with no overwrite, and mChosenUser follows the user just resolved.
        mIsFingerOverwritten = false;
        mChosenUser = mUser;
    }

    /**
     * Fills the relay spinner from mRelayList and selects the relay of the access or the one
     * passed in, comparing by name rather than id.
     */
    private void updateSpinnerRelay() {

        mRelayStrings.clear();
        for (int i = 0; i < mRelayList.size(); i++) {
            mRelayStrings.add(mRelayList.get(i).getName());
        }

        mRelayListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mRelayStrings);
        mRelayListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerRelay.setAdapter(mRelayListAdapter);

        mSpinnerRelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes mRelayList because mRelayStrings was built in the same
                // order.
                mChosenRelay = mRelayList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // AccessRight Scenario
        if (mAccess != null) {
            // Access scenario: the relay and finger of the access are restored; the relay is then
            // found by name in the spinner.
            mRelay = mAccess.getRelay();
            mChosenFinger = mAccess.getFingerId();

            for (int i = 0; i < mRelayStrings.size(); i++) {
                if (mRelayStrings.get(i).equals(mAccess.getRelay().getName())) {
                    mSpinnerRelay.setSelection(i, true);
                    break;
                }
            }
        } else {
            // Select the relay passed in as extra

            if (mRelay != null) {
                for (int i = 0; i < mRelayStrings.size(); i++) {
                    if (mRelayStrings.get(i).equals(mRelay.getName())) {
                        mSpinnerRelay.setSelection(i, true);
                        break;
                    }
                }
                // call getAccessRightsByUser(), to mark selected fingers on the finger graphic
                getAccessRightsByUser();
            }
            else if (mRelayList.size()>0)
            {
                // With no preset relay, the first relay becomes the default without an explicit
                // setSelection call.
                mRelay = mRelayList.get(0);
            }

        }

        // Keeps the chosen relay in step with the resolved relay in case no selection event sets
        // it.
        mChosenRelay = mRelay;
    }

    /**
     * Requests the rights of mUser, from the database and from the device; each result replaces
     * mUsedAccessList and rebuilds the finger state. New users are skipped because they have no
     * stored rights.
     */
    private void getAccessRightsByUser() {
        if (mUser == null || mIsNewUser)
            return;
        HWServiceManager.getInstance().getAccessRightsByUser(mUser.getId(), new ResultListAccessHandler() {
            @Override
            protected void onError(Exception e) {
                super.onError(e);
                if (!handleBtError(e))
                    handleUnknownError(e);

            }

            @Override
            protected void onDbResult(List<Access> accessRightsByUser) {
                // The result list is cast to ArrayList, so the handler has to deliver an ArrayList
                // or a ClassCastException is thrown.
                mUsedAccessList = (ArrayList<Access>) accessRightsByUser;
                updateAccessRights();
            }

            protected void onResult(List<Access> result) {
                mUsedAccessList = (ArrayList<Access>) result;
                updateAccessRights();
            }
        }, HWService.ServiceRqMode.Both);
    }

    /**
     * Shows the scan video dialog with a cancel action. Cancelling sets mIsVideoCanceled, asks the
     * device to stop the creation and finishes the activity at once, without waiting for the
     * cancel result.
     */
    private void showVideoDialog() {
        Dialogs.showVideoDialog(this,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        mIsVideoCanceled = true;
                        HWServiceManager.getInstance().cancelAccessRightCreation(new ResultVoidHandler() {

                            @Override
                            protected void onError(Exception e) {
                                super.onError(e);
                                if (!handleBtError(e))
                                    handleUnknownError(e);
                                // The progress indicator is stopped on both error and success of
                                // the cancel request.
                                mProgressHelper.stopInProgress();
                            }

                            @Override
                            protected void onResult(Void result) {
                                mProgressHelper.stopInProgress();
                            }

                        });
                        AccessRightDetailActivity.this.finish();
                    }
                });
        // Reset after showing the dialog so each new scan starts uncancelled.
        mIsVideoCanceled = false;
    }


    /**
     * Maps mChosenFinger to localised finger and hand names and formats them with the user's name
     * into the normal or overwrite text. It is reached only after onButtonClick's null check,
     * since a switch on a null enum throws.
     */
    private String getDialogMessage() {

        String finger = "";
        String hand = "";

        switch (mChosenFinger) {
            case FingerLeftMiddle:
                finger = getString(R.string.finger_middle);
                hand = getString(R.string.hand_left);
                break;
            case FingerLeftPointer:
                finger = getString(R.string.finger_pointer);
                hand = getString(R.string.hand_left);
                break;
            case FingerLeftRing:
                finger = getString(R.string.finger_ring);
                hand = getString(R.string.hand_left);
                break;
            case FingerLeftSmall:
                finger = getString(R.string.finger_small);
                hand = getString(R.string.hand_left);
                break;
            case FingerLeftThumb:
                finger = getString(R.string.finger_thumb);
                hand = getString(R.string.hand_left);
                break;
            case FingerRightMiddle:
                finger = getString(R.string.finger_middle);
                hand = getString(R.string.hand_right);
                break;
            case FingerRightPointer:
                finger = getString(R.string.finger_pointer);
                hand = getString(R.string.hand_right);
                break;
            case FingerRightRing:
                finger = getString(R.string.finger_ring);
                hand = getString(R.string.hand_right);
                break;
            case FingerRightSmall:
                finger = getString(R.string.finger_small);
                hand = getString(R.string.hand_right);
                break;
            case FingerRightThumb:
                finger = getString(R.string.finger_thumb);
                hand = getString(R.string.hand_right);
                break;
            default:
                break;
        }
        // Example: left middle finger with mIsFingerOverwritten true formats the overwrite text
        // with the user's name, the middle finger string and the left hand string.
        return (mIsFingerOverwritten) ?
				(String.format(getString(R.string.dialog_textonly_message_scanfinger_overwrite), mChosenUser.getName(), finger, hand)) :
				(String.format(getString(R.string.dialog_textonly_message_scanfinger), mChosenUser.getName(), finger, hand));
    }

    /**
     * A chosen finger is drawn with its plain image, while used fingers get the active image.
     */
    private void showChosenFinger(FingerEnum fingerEnum) {
        showFingerPic(fingerEnum, true);
    }

    /**
     * isChosenFinger=true draws the plain drawable and false (a finger that already has an access
     * right) draws the "_active" one.
     */
    private void showFingerPic(FingerEnum fingerEnum, boolean isChosenFinger) {
        // Each hand maps thumb to view 1, pointer to 2, middle to 3, ring to 4 and small to 5, and
        // every case also makes its view visible.
        switch(fingerEnum) {
            case FingerLeftMiddle:
                if (isChosenFinger)
                    mLeftFinger3.setImageResource(R.drawable.finger_l3);
                else
                    mLeftFinger3.setImageResource(R.drawable.finger_l3_active);
                mLeftFinger3.setVisibility(View.VISIBLE);
                break;
            case FingerLeftPointer:
                if (isChosenFinger)
                    mLeftFinger2.setImageResource(R.drawable.finger_l2);
                else
                    mLeftFinger2.setImageResource(R.drawable.finger_l2_active);
                mLeftFinger2.setVisibility(View.VISIBLE);
                break;
            case FingerLeftRing:
                if (isChosenFinger)
                    mLeftFinger4.setImageResource(R.drawable.finger_l4);
                else
                    mLeftFinger4.setImageResource(R.drawable.finger_l4_active);
                mLeftFinger4.setVisibility(View.VISIBLE);
                break;
            case FingerLeftSmall:
                if (isChosenFinger)
                    mLeftFinger5.setImageResource(R.drawable.finger_l5);
                else
                    mLeftFinger5.setImageResource(R.drawable.finger_l5_active);
                mLeftFinger5.setVisibility(View.VISIBLE);
                break;
            case FingerLeftThumb:
                if (isChosenFinger)
                    mLeftFinger1.setImageResource(R.drawable.finger_l1);
                else
                    mLeftFinger1.setImageResource(R.drawable.finger_l1_active);
                mLeftFinger1.setVisibility(View.VISIBLE);
                break;
            case FingerRightMiddle:
                if (isChosenFinger)
                    mRightFinger3.setImageResource(R.drawable.finger_r3);
                else
                    mRightFinger3.setImageResource(R.drawable.finger_r3_active);
                mRightFinger3.setVisibility(View.VISIBLE);
                break;
            case FingerRightPointer:
                if (isChosenFinger)
                    mRightFinger2.setImageResource(R.drawable.finger_r2);
                else
                    mRightFinger2.setImageResource(R.drawable.finger_r2_active);
                mRightFinger2.setVisibility(View.VISIBLE);
                break;
            case FingerRightRing:
                if (isChosenFinger)
                    mRightFinger4.setImageResource(R.drawable.finger_r4);
                else
                    mRightFinger4.setImageResource(R.drawable.finger_r4_active);
                mRightFinger4.setVisibility(View.VISIBLE);
                break;
            case FingerRightSmall:
                if (isChosenFinger)
                    mRightFinger5.setImageResource(R.drawable.finger_r5);
                else
                    mRightFinger5.setImageResource(R.drawable.finger_r5_active);
                mRightFinger5.setVisibility(View.VISIBLE);
                break;
            case FingerRightThumb:
                if (isChosenFinger)
                    mRightFinger1.setImageResource(R.drawable.finger_r1);
                else
                    mRightFinger1.setImageResource(R.drawable.finger_r1_active);
                mRightFinger1.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Hides all ten finger views so that only fingers drawn afterwards by showFingerPic appear.
     */
    private void resetAllFinger() {

        mLeftFinger1.setVisibility(View.GONE);
        mLeftFinger2.setVisibility(View.GONE);
        mLeftFinger3.setVisibility(View.GONE);
        mLeftFinger4.setVisibility(View.GONE);
        mLeftFinger5.setVisibility(View.GONE);

        mRightFinger1.setVisibility(View.GONE);
        mRightFinger2.setVisibility(View.GONE);
        mRightFinger3.setVisibility(View.GONE);
        mRightFinger4.setVisibility(View.GONE);
        mRightFinger5.setVisibility(View.GONE);
    }


    /**
     * Keeps the received list and removes relay 14 from it, since that relay only appears as the
     * admin right. The break right after remove stops the for-each before it can hit a
     * ConcurrentModificationException.
     */
    private void updateRelayList(List<Relay> relays) {

        mRelayList = relays;

        for (Relay r : mRelayList) {
            if (r.getId() == 14) {
                mRelayList.remove(r);
                break;
            }
        }
    }

    private void updateUserList(List<User> users) {
        mUserList = users;
    }

    /**
     * Refills the free list with every FingerEnum value in declaration order, reusing the same
     * list object when it exists.
     */
    private void resetFreeFingerList() {

        if (mFreeFingerList == null) {
            mFreeFingerList = new ArrayList<FingerEnum>();
        }
        else
            mFreeFingerList.clear();


        for (int i = 0; i < FingerEnum.values().length; i++) {
            mFreeFingerList.add(FingerEnum.values()[i]);
        }
    }

    /**
     * Refills mFingerList in place and sorts it ascending by getSortOrder; the image map handler
     * uses getSortOrder as the spinner position. Example: sort orders 2 and 0 compare as 2 - 0 =
     * 2, so the first goes after the second.
     */
    private void resetFingerList() {

        if (mFingerList == null)
            mFingerList = new ArrayList<FingerEnum>();
        else
            mFingerList.clear();

        for (int i = 0; i < FingerEnum.values().length; i++) {
            mFingerList.add(FingerEnum.values()[i]);
            Collections.sort(mFingerList, new Comparator<FingerEnum>() {
                @Override
                public int compare(FingerEnum lhs, FingerEnum rhs) {
                    return lhs.getSortOrder() - rhs.getSortOrder();
                }
            });
        }
    }

    /**
     * Rebuilds all finger state from mUsedAccessList, then picks the finger, draws it and selects
     * it in the spinner. The ready flag is set last, so the listener acts only once this state is
     * in place.
     */
    private void updateAccessRights() {

        resetAllFinger();

        resetFingerList();

        resetFreeFingerList();

        updateFreeFingerList();

        updateUsedFinger();

        // Editing an access with no preset finger takes the first free one; this assumes at least
        // one free finger, or get(0) throws.
        if (mAccess != null && mChosenFinger == null)
            mChosenFinger = mFreeFingerList.get(0);

        if (mAccess == null) {
            // Without an access, the first free finger is chosen, and FingerRightSmall is the
            // fallback when every finger is used.
            if (mFreeFingerList.isEmpty())
                mChosenFinger = FingerEnum.FingerRightSmall;
            else
                mChosenFinger = mFreeFingerList.get(0);
        }

        showChosenFinger(mChosenFinger);

        for (int i = 0; i < mFingerList.size(); i++) {
            if (mFingerList.get(i) == mChosenFinger) {
                mSpinnerFinger.setSelection(i);
                break;
            }
        }

        mIsFingerSpinnerReady = true;
    }

    /**
     * List.remove(Object) removes the first match, and removing a finger that is already absent
     * does nothing.
     */
    private void updateFreeFingerList() {

        for (Access access : mUsedAccessList) {
            mFreeFingerList.remove(access.getFingerId());
        }
    }

    /**
     * Builds the used list as all fingers minus the free ones, then draws each with its active
     * image.
     */
    private void updateUsedFinger() {
        mUsedFingerList.clear();

        // clone full finger list
        for (int i = 0 ; i < FingerEnum.values().length; i++) {
            mUsedFingerList.add(FingerEnum.values()[i]);
        }


        // remove free finger
        for (int i = 0; i < mFreeFingerList.size(); i++) {
            for (int j = 0; j < mUsedFingerList.size(); j++) {
                if (mUsedFingerList.get(j) == mFreeFingerList.get(i)) {
                    mUsedFingerList.remove(j);
                }
            }
        }

        for (FingerEnum finger : mUsedFingerList) {
            showFingerPic(finger, false);
        }
    }


}
