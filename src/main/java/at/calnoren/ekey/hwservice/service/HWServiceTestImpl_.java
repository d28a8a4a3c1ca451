/*
 * Subclass of HWServiceTestImpl that, for each method the parent marks @Background, queues the
 * parent's implementation on the AndroidAnnotations BackgroundExecutor and returns to the caller
 * at once. Inside each queued task a RuntimeException is caught and logged under the tag
 * HWServiceTestImpl_ instead of escaping to the executor. Checked errors still reach the handler
 * through the parent's own catch blocks. Instances come only from getInstance_, which builds a new
 * object per call, and hold a Context that rebind can swap; methods not overridden here run on the
 * caller's thread as in the parent.
 */
package at.calnoren.ekey.hwservice.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import at.calnoren.ekey.data.Access;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.hwservice.handler.ResultDeviceHandler;
import at.calnoren.ekey.hwservice.handler.ResultListAccessHandler;
import at.calnoren.ekey.hwservice.handler.ResultListRelayHandler;
import at.calnoren.ekey.hwservice.handler.ResultListUserHandler;
import at.calnoren.ekey.hwservice.handler.ResultUserHandler;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class HWServiceTestImpl_
    extends HWServiceTestImpl
{

    /**
     * Read by findViewById, which casts it to Activity; rebind replaces it.
     */
    private Context context_;

    /**
     * Private, so instances come only through getInstance_; init_ runs after the context is set.
     */
    private HWServiceTestImpl_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // A non-Activity context returns early, and an Activity context reaches the end with
        // nothing further done.
        if (!(context_ instanceof Activity)) {
            return ;
        }
    }

    @SuppressWarnings({
        "unchecked"
    })
    public View findViewById(int id) {
        // The cast is unconditional, so a context that is not an Activity throws
        // ClassCastException here.
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
    }

    public static HWServiceTestImpl_ getInstance_(Context context) {
        // Each call returns a new instance, so the only state shared between instances is the
        // parent's static cancel flag.
        return new HWServiceTestImpl_(context);
    }

    public void rebind(Context context) {
        // Swaps the context and runs init_ again on the same object.
        context_ = context;
        init_();
    }

    public void deleteAccessRight(final Access accessToDel, final ResultVoidHandler handler) {
        // The runnable captures the final parameters; the parent's deleteAccessRight then runs on
        // the executor's thread and calls the handler from there.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.deleteAccessRight(accessToDel, handler);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void createUser(final User user, final ResultUserHandler handler) {
        // The caller returns before any id is chosen; the handler receives the User once the
        // parent has stored it.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.createUser(user, handler);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void updateUser(final User newUser, final ResultVoidHandler handler) {
        // The parent reports a SQLException from updateUser to the handler; only an unchecked
        // exception ends up in this log.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.updateUser(newUser, handler);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void changeAppAndHWCode(final String oldAppCode, final String newAppCode, final ResultVoidHandler handler) {
        // Wrapped like the others although the parent only reports success, so this callback also
        // comes from the executor's thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.changeAppAndHWCode(oldAppCode, newAppCode, handler);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void resetScanSystem(final String appCode, final ResultVoidHandler handler) {
        // The settings wipe and database reset both happen inside the task, after this method has
        // returned.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.resetScanSystem(appCode, handler);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void getUser(final ResultListUserHandler handler, final ServiceRqMode mode) {
        // mode is passed through unchanged, though the parent does not read it.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.getUser(handler, mode);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void deleteUser(final int userId, final ResultVoidHandler handler) {
        // The parent's result or error callback for the deletion runs inside the task, not on the
        // caller's thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.deleteUser(userId, handler);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void getAccessRightsByUser(final int userId, final ResultListAccessHandler handler, final ServiceRqMode mode) {
        // Same pattern as the relay lookup below: the parent receives userId, handler and mode as
        // given.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.getAccessRightsByUser(userId, handler, mode);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void createAccessRight(final Access newAccess, final ResultVoidHandler handler) {
        // The parent's three second sleep runs on the executor's thread, so the caller is free
        // while cancelAccessRightCreation, which is not wrapped, sets the flag from its own
        // thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.createAccessRight(newAccess, handler);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void getRelays(final ResultListRelayHandler handler, final ServiceRqMode mode) {
        // The handler and mode go straight to the parent, which hands the handler to
        // DatabaseManager.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.getRelays(handler, mode);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void login(final String detectedID, final ResultDeviceHandler handler) {
        // The prefix check, device creation and database write all happen inside the task; the
        // caller only queues it.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.login(detectedID, handler);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void getAccessRightsByRelay(final int relayId, final ResultListAccessHandler handler, final ServiceRqMode mode) {
        // relayId, handler and mode reach the parent unchanged within the task.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.getAccessRightsByRelay(relayId, handler, mode);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void updateRelay(final Relay relay, final ResultVoidHandler handler) {
        // The parent's stack trace print and error callback for a SQLException both run in the
        // task; the catch below sees only unchecked exceptions.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HWServiceTestImpl_.super.updateRelay(relay, handler);
                } catch (RuntimeException e) {
                    Log.e("HWServiceTestImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

}
