/*
 * Builds and shows the app's modal dialogs: secure code entry, plain message, video prompt,
 * firmware progress bar, loading spinner and contact photo chooser. Each one is inflated from a
 * layout into a CustomDialog and stored in a static field for its kind, so later calls can close
 * it, enable its buttons or check whether it is showing. The shared handleButtons helper wires the
 * layout's own OK and cancel buttons after show(), once the dialog's content exists. Loading
 * dialogs are reference-counted across callers and are skipped while another dialog of the same
 * context is showing. CustomDialog tints every view under its content with a color from its theme,
 * and its Builder hands out a dialog it creates up front.
 */
package at.calnoren.ekey.gui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import at.calnoren.ekey.R;
import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.hwservice.handler.ResultBitmapHandler;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;
import at.calnoren.ekey.hwservice.service.HWServiceManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each static CustomDialog field holds only the most recently created dialog of its kind, so a
 * newer call replaces the reference and the close and query methods act on that latest dialog
 * only.
 */
public class Dialogs {

	private static CustomDialog mProgressDialog;
	private static CustomDialog mLoadingDialog;
	/**
	 * Counts showLoadingDialog calls that were not suppressed, all sharing one dialog. With two
	 * shows the count is 2: the first close leaves the dialog open and drops the count to 1, and
	 * the second close cancels it and drops the count to 0.
	 */
	private static int nrOfLoadingDialogs = 0;
	private static CustomDialog mVideoDialog;
	private static CustomDialog mSecureDialog;
	private static CustomDialog mTextOnlyDialog;
	private static CustomDialog mImgChooserDialog;

	/**
	 * The three flags hide whole rows (label, clock icon, field). The app code is stored locally,
	 * the device codes go to the hardware service, and nothing is saved until the confirm button
	 * is pressed.
	 */
	public static void showSecurecodeDialog(final Context context, boolean showHWCode, boolean showSecCode, boolean showAppCode,
			final ResultVoidHandler resultHandler) {

		final CustomDialog.Builder builder = new CustomDialog.Builder(context, R.style.BlackAlertDialogTheme);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dialog_securecode, null);

		TextView title = (TextView) view.findViewById(R.id.dialog_securecode_title);
		final TextView tvMessage1 = (TextView) view.findViewById(R.id.widget_securedialog_tvMessage);
		final TextView tvMessage2 = (TextView) view.findViewById(R.id.widget_securedialog_tvMessage2);
		final TextView tvMessage3 = (TextView) view.findViewById(R.id.widget_securedialog_tvMessage3);
		title.setText(R.string.dialog_secure_title);
		tvMessage1.setText(R.string.dialog_secure_appcode);
		tvMessage2.setText(R.string.dialog_secure_hwcode);
		tvMessage3.setText(R.string.dialog_secure_seccode);

		View iconClock1 = view.findViewById(R.id.widget_securedialog_iclock);
		View iconClock2 = view.findViewById(R.id.widget_securedialog_iclock2);
		View iconClock3 = view.findViewById(R.id.widget_securedialog_iclock3);
		final SecureTextField appCodeTextfield = (SecureTextField) view.findViewById(R.id.widget_securedialog_securetv1);
		final SecureTextField hwCodeTextfield = (SecureTextField) view.findViewById(R.id.widget_securedialog_securetv2);
		final SecureTextField secCodeTextfield = (SecureTextField) view.findViewById(R.id.widget_securedialog_securetv3);

		tvMessage1.setVisibility(showAppCode ? View.VISIBLE : View.GONE);
		iconClock1.setVisibility(showAppCode ? View.VISIBLE : View.GONE);
		appCodeTextfield.setVisibility(showAppCode ? View.VISIBLE : View.GONE);

		tvMessage2.setVisibility(showHWCode ? View.VISIBLE : View.GONE);
		iconClock2.setVisibility(showHWCode ? View.VISIBLE : View.GONE);
		hwCodeTextfield.setVisibility(showHWCode ? View.VISIBLE : View.GONE);

		tvMessage3.setVisibility(showSecCode ? View.VISIBLE : View.GONE);
		iconClock3.setVisibility(showSecCode ? View.VISIBLE : View.GONE);
		secCodeTextfield.setVisibility(showSecCode ? View.VISIBLE : View.GONE);

		// Minimum digit counts that checkCodes compares against: 4 for the app code, 2 for the
		// hardware code and 6 for the security code.
		appCodeTextfield.setMinLength(4);
		hwCodeTextfield.setMinLength(2);
		secCodeTextfield.setMinLength(6);

		// only 2 digits for the hardware code
		hwCodeTextfield.setLength(2);

		SecureTextField.OnEnoughCodenumbersListener codeListener = new SecureTextField.OnEnoughCodenumbersListener() {
			// An empty field passes, but a started one must reach its minimum. For example, 3
			// app-code digits against a minimum of 4 disable the button, while 0 or 4 digits do
			// not. It reads the static mSecureDialog, so it always targets the latest secure
			// dialog.
			private void checkCodes() {
				// a partially entered code that is still too short disables the confirm button
				if ((appCodeTextfield.getAmountOfCodeNumbers() != 0 && appCodeTextfield.getAmountOfCodeNumbers() < appCodeTextfield.getMinLength())
						|| (hwCodeTextfield.getAmountOfCodeNumbers() != 0 && hwCodeTextfield.getAmountOfCodeNumbers() < hwCodeTextfield.getMinLength())
						|| (secCodeTextfield.getAmountOfCodeNumbers() != 0 && secCodeTextfield.getAmountOfCodeNumbers() < secCodeTextfield.getMinLength())) {
					getPositiveButton(mSecureDialog).setEnabled(false);
				} else {
					getPositiveButton(mSecureDialog).setEnabled(true);
				}
			}

			@Override
			public void onEnoughCodeChecked() {
				checkCodes();
			}

			@Override
			public void onNotEnoughCode() {
				checkCodes();
			}
		};

		// One listener is shared so that any field change re-checks all three fields together.
		hwCodeTextfield.setOnEnoughCodeListener(codeListener);
		appCodeTextfield.setOnEnoughCodeListener(codeListener);
		secCodeTextfield.setOnEnoughCodeListener(codeListener);

		builder.setView(view);
		mSecureDialog = builder.create();
		mSecureDialog.show();
		// handleButtons dismisses the dialog right after this click handler returns, so the
		// hardware result arrives after the dialog is gone. The callbacks still read the entered
		// codes from the field views they captured.
		handleButtons(mSecureDialog, context.getString(R.string.change), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The device change is requested when either the security code or the hardware
				// code is non-empty, and both values are then passed together even if one of them
				// is empty.
				final boolean bChangeDeviceCode = !(TextUtils.isEmpty(secCodeTextfield.getSecureCode()) && TextUtils.isEmpty(hwCodeTextfield.getSecureCode()));
				boolean bChangeAppCode = !TextUtils.isEmpty(appCodeTextfield.getSecureCode());

				if (bChangeAppCode) {
					BundleSettings.setSecureAppCode(appCodeTextfield.getSecureCode());
					// When device codes are also being changed, resultHandler is called only from
					// the hardware callback, so one confirm produces a single result call.
					if (!bChangeDeviceCode && resultHandler != null) {
						resultHandler.onServiceResult(null);
					}
				}

				if (bChangeDeviceCode) {

					HWServiceManager manager = HWServiceManager.getInstance();

					manager.changeAppAndHWCode(secCodeTextfield.getSecureCode(), hwCodeTextfield.getSecureCode(), new ResultVoidHandler() {

						@Override
						protected void onResult(Void result) {
							// The device code is stored only after the hardware reports success,
							// and only when a security code was actually entered.
							if (!TextUtils.isEmpty(secCodeTextfield.getSecureCode()))
								BundleSettings.setSecureDeviceCode(secCodeTextfield.getSecureCode());

							if (resultHandler != null)
								resultHandler.onServiceResult(null);

							Toast.makeText(context, R.string.dialog_secure_toast_appcode_success, Toast.LENGTH_SHORT).show();
						}

						@Override
						protected void onError(Exception exception) {
							// On failure only an OK-only error dialog appears. resultHandler is
							// not called.
							showTextOnlyDialog(context, context.getString(R.string.error), context.getString(R.string.dialog_secure_message_appcode_failure), null, null,
									context.getString(R.string.ok), null);
						}
					});
				}
			}
		}, context.getString(R.string.cancel), null);

		// The button starts disabled and stays so until a field listener runs checkCodes.
		getPositiveButton(mSecureDialog).setEnabled(false);
	}

	/**
	 * Passing null for cancelText leaves the cancel button untouched and hides its separator. The
	 * dialog is not cancelable, so only its buttons close it.
	 */
	public static void showTextOnlyDialog(Context context, String title, String message, String cancelText, View.OnClickListener btnCancelListener,
			String okText, View.OnClickListener btnOKListener) {

		final CustomDialog.Builder builder = new CustomDialog.Builder(context, R.style.BlackAlertDialogTheme);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		final View view = inflater.inflate(R.layout.dialog_textonly, null);

		TextView titleTextView = (TextView) view.findViewById(R.id.dialog_textonly_title);
		TextView messageTextView = (TextView) view.findViewById(R.id.dialog_textonly_tvMessage);
		titleTextView.setText(title);
		messageTextView.setText(message);

		builder.setView(view);
		mTextOnlyDialog = builder.create();
		mTextOnlyDialog.show();
		mTextOnlyDialog.setCancelable(false);
		Dialogs.handleButtons(mTextOnlyDialog, okText, btnOKListener, cancelText, btnCancelListener);
	}

	public static void showVideoDialog(Context context, View.OnClickListener btnCancelListener) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(context, R.style.BlackAlertDialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_video, null);
		((TextView) view.findViewById(R.id.dialog_video_title)).setText(R.string.dialog_video_scanfinger);
		builder.setView(view);
		mVideoDialog = builder.create();
		mVideoDialog.show();
		mVideoDialog.setCancelable(false);
		// The cancel label is put on the OK slot and the cancel slot is passed null, so the dialog
		// has a single button that runs btnCancelListener and then dismisses.
		Dialogs.handleButtons(mVideoDialog, EkeyApplication.getApp().getString(R.string.cancel), btnCancelListener, null, null);
	}

	/**
	 * Does nothing if no progress dialog was ever created.
	 */
	public static void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	/**
	 * The dialog is cancelled only when the count is below 2, meaning this is the last outstanding
	 * caller. The count never drops below 0, so extra closes just cancel a dialog that is still
	 * showing.
	 */
	public static void closeLoadingDialog() {
		if (mLoadingDialog != null && nrOfLoadingDialogs < 2 && mLoadingDialog.isShowing()) {
			mLoadingDialog.cancel();
		}

		if (nrOfLoadingDialogs > 0) {
			--nrOfLoadingDialogs;
		}
	}

	public static void closeVideoDialog() {
		if (mVideoDialog != null) {
			mVideoDialog.cancel();
		}
	}

	public static boolean isLoadingDialogShowing() {
		return mLoadingDialog != null && mLoadingDialog.isShowing();
	}

	public static boolean isOtherDialogShowing(Context context) {
		// Only dialogs attached to the given context count, so a dialog left open in another
		// activity does not suppress the loading dialog here. A dialog's own context is a theme
		// wrapper around the one it was built with. The loading dialog itself is not checked.
		return (mProgressDialog != null && mProgressDialog.isShowing() && ((ContextWrapper) mProgressDialog.getContext()).getBaseContext() == context) || (mVideoDialog != null && mVideoDialog.isShowing() && ((ContextWrapper) mVideoDialog.getContext()).getBaseContext() == context)
				|| (mTextOnlyDialog != null && mTextOnlyDialog.isShowing() && ((ContextWrapper) mTextOnlyDialog.getContext()).getBaseContext() == context)
				|| (mSecureDialog != null && mSecureDialog.isShowing() && ((ContextWrapper) mSecureDialog.getContext()).getBaseContext() == context)
				|| (mImgChooserDialog != null && mImgChooserDialog.isShowing() && ((ContextWrapper) mImgChooserDialog.getContext()).getBaseContext() == context);
	}

	/**
	 * Returns the seek bar so the caller can drive the download progress. The bar is disabled so
	 * the user cannot drag it, and the update button unlocks only at full progress.
	 */
	public static SeekBar showSeekBarDialog(Context context, String newFirmwareVersion, View.OnClickListener cancelButtonListener) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(context, R.style.BlackAlertDialogTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_seekbar, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.dialog_seekbar_tvMessage);
		TextView title = (TextView) view.findViewById(R.id.dialog_seekbar_title);
		final TextView tvPercent = (TextView) view.findViewById(R.id.dialog_seekbar_tvPercent);
		SeekBar seekbar = (SeekBar) view.findViewById(R.id.dialog_seekbar_seek);
		seekbar.setEnabled(false);
		title.setText(R.string.dialog_seek_updatefirmware);
		tvMessage.setText(context.getString(R.string.dialog_seek_downloadFirmware) + " " + newFirmwareVersion);

		// The label starts from whatever progress the layout defines.
		tvPercent.setText(seekbar.getProgress() + "%");

		builder.setView(view);
		mProgressDialog = builder.create();
		mProgressDialog.show();
		mProgressDialog.setCancelable(false);
		Dialogs.handleButtons(mProgressDialog, context.getString(R.string.dialog_seek_updateDevice), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// no extra action, the dialog is only dismissed
			}
		}, context.getString(R.string.cancel), cancelButtonListener);

		// At 99 the label reads "99%" and the update button stays disabled; at 100 it becomes
		// enabled.
		if (seekbar.getProgress() < 100) {
			getPositiveButton(mProgressDialog).setEnabled(false);
		}
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvPercent.setText(progress + "%");
				// Null-checked because the listener reads the static mProgressDialog, which by
				// then may be a different, newer dialog.
				if (getPositiveButton(mProgressDialog) != null) {
					if (progress < 100) {
						getPositiveButton(mProgressDialog).setEnabled(false);
					} else {
						getPositiveButton(mProgressDialog).setEnabled(true);
					}
				}
			}
		});
		return seekbar;
	}

	/**
	 * Only the first outstanding call builds and shows a dialog, and later calls only raise the
	 * count. Suppressed calls do not count at all.
	 */
	public static void showLoadingDialog(Context context) {

		// Don't show a loading dialog if another dialog is shown!
		if (!Dialogs.isOtherDialogShowing(context)) {
			if (nrOfLoadingDialogs == 0) {
				final CustomDialog.Builder builder = new CustomDialog.Builder(context, R.style.BlackAlertDialogTheme);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				final View view = inflater.inflate(R.layout.widget_progressdialog, null);
				builder.setView(view);

				mLoadingDialog = builder.create();

				// If show throws, the error is only printed, the count is still incremented, and
				// mLoadingDialog keeps the unshown dialog.
				try {
					mLoadingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mLoadingDialog.setCancelable(false);
			}
			nrOfLoadingDialogs++;
		}
	}

	/**
	 * Scans every contact. For each contact with a photo id, it looks up the data row with that
	 * id, decodes the photo blob to a bitmap, and lists it with its display name. Tapping an entry
	 * passes that bitmap to resultHandler.
	 */
	public static void showContactImgChooser(final Activity context, final ResultBitmapHandler resultHandler) {

		Cursor cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		ArrayList<ContactInfo> infos = new ArrayList<ContactInfo>();

		while (cur.moveToNext()) {
			String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
			if (id != null) {
				// managedQuery leaves the cursor's lifecycle to the activity, which is why only
				// the outer cursor is closed explicitly below.
				Cursor imageCursor = context.managedQuery(ContactsContract.Data.CONTENT_URI, new String[] {
						ContactsContract.CommonDataKinds.Photo.PHOTO, ContactsContract.PhoneLookup.DISPLAY_NAME }, ContactsContract.Data._ID + "=?", new String[] { id }, null);

				if (imageCursor.moveToFirst()) {
					byte[] data = imageCursor.getBlob(imageCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
					String name = imageCursor.getString(imageCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
					infos.add(new ContactInfo(name, BitmapFactory.decodeByteArray(data, 0, data.length)));
				}
			}
		}
		cur.close();

		// When no contact has a photo, an error dialog is shown instead of the list.
		if (!infos.isEmpty()) {

			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			ListView list = new ListView(context);
			list.setBackgroundColor(context.getResources().getColor(R.color.white));
			list.setCacheColorHint(context.getResources().getColor(R.color.white));

			// The resource id 0 is never used because getView inflates its own cell layout, and a
			// recycled convertView is reused rather than inflated again.
			final ArrayAdapter<ContactInfo> adapter = new ArrayAdapter<ContactInfo>(context, 0, infos) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ContactInfo info = getItem(position);
					if (convertView == null) {
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.cell_list_contacts, null);
					}
					((ImageView) convertView.findViewById(R.id.cell_list_contacts_img)).setImageBitmap(info.getImg());
					((TextView) convertView.findViewById(R.id.cell_list_contacts_name)).setText(info.getName());
					return convertView;
				}
			};

			builder.setView(list);
			mImgChooserDialog = builder.create();
			mImgChooserDialog.show();

			// The chosen bitmap is delivered before the dialog is dismissed.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					resultHandler.onServiceResult(adapter.getItem(position).getImg());
					mImgChooserDialog.dismiss();
				}

			});

			list.setAdapter(adapter);
		} else {
			showTextOnlyDialog(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.dialog_textonly_message_nocontactphotos), null, null, "OK", null);
		}
	}

	/**
	 * Looks up the OK and cancel buttons and separator in the dialog's own layout, so it must run
	 * after show(). A null okString leaves the OK button as the layout defines it. Each button
	 * runs its optional listener first and then dismisses the dialog.
	 */
	private static void handleButtons(final CustomDialog dialog, String okString, final View.OnClickListener btnOkListener, String cancelString, final View.OnClickListener btnCancelListener) {
		Button buttonOK = (Button) dialog.findViewById(R.id.layout_dialogbuttons_ok);
		Button buttonCancel = (Button) dialog.findViewById(R.id.layout_dialogbuttons_cancel);
		View sep2 = dialog.findViewById(R.id.layout_dialogbuttons_sep2);

		if (okString != null) {
			buttonOK.setVisibility(View.VISIBLE);
			buttonOK.setText(okString);

			buttonOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (btnOkListener != null) {
						btnOkListener.onClick(v);
					}
					dialog.dismiss();
				}
			});
		}
		if (cancelString != null) {
			sep2.setVisibility(View.VISIBLE);
			buttonCancel.setVisibility(View.VISIBLE);
			buttonCancel.setText(cancelString);
			buttonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (btnCancelListener != null) {
						btnCancelListener.onClick(v);
					}
					dialog.dismiss();
				}
			});
		} else {
			sep2.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the custom layout's OK button, not the AlertDialog positive button, so it can be
	 * null when the dialog has no content yet.
	 */
	private static Button getPositiveButton(AlertDialog dialog) {
		return (Button) dialog.findViewById(R.id.layout_dialogbuttons_ok);
	}

	private static Button getNegativeButton(AlertDialog dialog) {
		return (Button) dialog.findViewById(R.id.layout_dialogbuttons_cancel);
	}

	/**
	 * An AlertDialog that reads a tint color from its theme and applies it after show(). The value
	 * -1 means no tint; since opaque white also equals -1, white cannot be used as a tint. The
	 * three-argument constructor skips init, so such a dialog stays untinted unless setTint is
	 * called.
	 */
	public static class CustomDialog extends AlertDialog {

		public CustomDialog(Context context) {
			super(context);
			init();
		}

		public CustomDialog(Context context, int theme) {
			super(context, theme);
			init();
		}

		public CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		private int mTint = -1;

		/**
		 * Reads the tint attribute from the dialog's theme and falls back to -1 when the theme
		 * does not set it.
		 */
		private void init() {
			final TypedArray attributes = getContext().getTheme().obtainStyledAttributes(new int[] { android.R.attr.tint });
			mTint = attributes.getColor(0, -1);
			attributes.recycle();
		}

		@Override
		public void show() {
			// The tint is applied after super.show() because the content views under
			// android.R.id.content exist only then.
			super.show();

			setTint(mTint);
		}

		/**
		 * The color is stored even when it is -1. Any other value is applied to every descendant
		 * of the content view, not just the direct children.
		 */
		public void setTint(int color) {
			this.mTint = color;
			if (color != -1) {
				for (Iterator<View> iterator = iterator(android.R.id.content); iterator.hasNext();) {
					View v = iterator.next();
					tintView(v, color);
				}
			}
		}

		/**
		 * Tint the view depending on what kind of view it is
		 */
		private static void tintView(View view, int color) {
			if (view != null) {
				PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
				if (view instanceof ImageView) {
					Drawable d = ((ImageView) view).getDrawable();
					if (d != null)
						d.mutate().setColorFilter(color, mode);
				} else {
					Drawable d = view.getBackground();
					if (d != null)
						d.mutate().setColorFilter(color, mode);
				}
			}
		}

		/**
		 * Returns an iterator over all views below a ViewGroup
		 */
		public Iterator<View> iterator(int groupId) {
			ViewGroup viewGroup = (ViewGroup) findViewById(groupId);
			return new ChildrenIterator<View>(viewGroup);
		}

		/**
		 * Takes a depth-first, parent-before-children snapshot of all descendants when it is
		 * built. For a content view holding A (which contains B) and then C, it yields A, B, C.
		 * Later changes to the view tree are not reflected.
		 */
		public static class ChildrenIterator<V extends View> implements Iterator<V> {

			public ChildrenIterator(ViewGroup viewGroup) {
				if (viewGroup == null)
					throw new RuntimeException("ChildrenIterator needs a Viewgroup != null to find its children");
				init();
				findChildrenAndAddToList(viewGroup, mList);
			}

			ArrayList<V> mList;
			private int index;

			private void init() {
				mList = new ArrayList<V>();
				index = 0;
			}

			@Override
			public boolean hasNext() {
				return index < mList.size();
			}

			@Override
			public V next() {
				return mList.get(index++);
			}

			@Override
			public void remove() {
				mList.remove(index);
			}

			@SuppressWarnings("unchecked")
			private void findChildrenAndAddToList(ViewGroup viewGroup, ArrayList<V> list) {
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					View child = viewGroup.getChildAt(i);
					list.add((V) child);
					if (child instanceof ViewGroup) {
						findChildrenAndAddToList((ViewGroup) child, list);
					}
				}
			}

		}

		/**
		 * Holds one CustomDialog made in its constructor, and create returns that same instance
		 * every time. Only the overridden setters reach that dialog; inherited AlertDialog.Builder
		 * setters that are not overridden configure state that create never uses.
		 */
		public static class Builder extends AlertDialog.Builder {

			public Builder(Context context) {
				super(context);
				mDialog = new CustomDialog(context);
			}

			/**
			 * The theme goes only to the dialog, while the base builder gets the plain context.
			 */
			public Builder(Context context, int themeResId) {
				super(context);
				mDialog = new CustomDialog(context, themeResId);
			}

			private CustomDialog mDialog;

			@Override
			public CustomDialog create() {
				return mDialog;
			}

			@Override
			public CustomDialog.Builder setMessage(CharSequence message) {
				mDialog.setMessage(message);
				return this;
			}

			@Override
			public CustomDialog.Builder setTitle(CharSequence title) {
				mDialog.setTitle(title);
				return this;
			}

			@Override
			public CustomDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
				mDialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
				return this;
			}

			@Override
			public CustomDialog.Builder setView(View view) {
				mDialog.setView(view);
				return this;
			}
		}
	}
}
