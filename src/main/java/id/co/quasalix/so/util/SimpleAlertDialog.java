/*
 * Shows alert, list and progress dialogs on an Activity, and holds the last alert and the last
 * tracked progress dialog in static fields that every caller shares. Each show and showList
 * overload follows the same sequence. It dismisses the previous alert through closeDialog, then
 * checks isValidContext, then builds the dialog with AlertDialog.Builder, stores it in dialog,
 * lets an outside touch cancel it, and shows it. The progress overloads only build the dialog, so
 * the caller must show it. Those that take cancelFlag first dismiss the tracked one and record the
 * new one, so removeLoadingDialog can close it later.
 */
package id.co.quasalix.so.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import id.co.quasalix.so.R;

/**
 * 화면 메시지 표시 
 * @name SimpleAlertDialog
 */
public class SimpleAlertDialog {

	/**
	 * Last alert built by a show or showList overload. closeDialog dismisses it before the next
	 * overload replaces it, and because it is static, a dialog opened on one activity is closed by
	 * a call made from another.
	 */
	private static Dialog dialog;

	/**
	 * Progress dialog recorded by the overloads that take cancelFlag. removeLoadingDialog acts on
	 * this dialog only.
	 */
	private static ProgressDialog pDialog;

	/**
	 * Builds an indeterminate, cancelable progress dialog without showing it. Unlike the other
	 * overloads it neither dismisses nor records anything, so removeLoadingDialog cannot close the
	 * dialog it returns.
	 */
	public static ProgressDialog getLoadingDialog(Context context, String msg) {

		// This local name shadows the static alert field, which stays untouched here.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Dismisses any tracked progress dialog, then builds and records a new one. With cancelFlag
	 * false, neither the back key nor an outside touch can cancel it, so the caller must remove it
	 * in code.
	 */
	public static ProgressDialog getLoadingDialog(Context context, String msg,
			boolean cancelFlag) {
		removeLoadingDialog();
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(msg);
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(cancelFlag);
		return pDialog;
	}

	public static ProgressDialog getLoadingDialog(Context context, String msg,
			boolean cancelFlag, DialogInterface.OnCancelListener l) {
		removeLoadingDialog();
		// Construction and recording are delegated to the three-argument overload, and the
		// listener is attached afterwards. The listener fires only on a user cancel, so with
		// cancelFlag false it never runs.
		pDialog = getLoadingDialog(context, msg, cancelFlag);
		pDialog.setOnCancelListener(l);
		return pDialog;
	}

	/**
	 * Dismisses only when the dialog is on screen. The reference is kept, so repeated calls are
	 * harmless no-ops.
	 */
	public static void removeLoadingDialog() {
		if (pDialog != null) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

	public static void closeDialog() {
		// dismiss can throw IllegalArgumentException when the window the dialog was attached to is
		// already gone. The error is printed and the stale reference stays in place for the next
		// call.
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public static void show(Context context, String title, String message) {
		// closeDialog runs before the context check, so a call with a finishing or non-Activity
		// context still closes the previous alert and then shows nothing.
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(title);
		alertDlg.setMessage(message);
		// The OK label sits in the negative-button slot, and its listener only dismisses the
		// dialog.
		alertDlg.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog = alertDlg.create();
		// An outside touch cancels rather than clicks, so it fires any cancel listener and not the
		// button listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Same single-OK alert as the String overload, but the title and message come from resource
	 * ids.
	 */
	public static void show(Context context, int titleID, int messageID) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageID);
		alertDlg.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public static void show(Context context, int titleID, int messageID,
			DialogInterface.OnClickListener clickListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageID);
		// The caller's listener receives the OK click, with which set to
		// DialogInterface.BUTTON_NEGATIVE because of the slot used.
		alertDlg.setNegativeButton(R.string.ok, clickListener);
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * cancelListener runs when the back key or an outside touch cancels the dialog, but not when
	 * OK is pressed.
	 */
	public static void show(Context context, int titleID, int messageID,
			DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageID);
		alertDlg.setNegativeButton(R.string.ok, clickListener);
		alertDlg.setOnCancelListener(cancelListener);
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public static void showNotUsekey(Context context, int titleID,
			int messageID, DialogInterface.OnClickListener clickListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageID);
		alertDlg.setNegativeButton(R.string.ok, clickListener);
		// The key listener returns true for every key event and so consumes the back key; the
		// dialog can then close only through OK or an outside touch.
		alertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}

		});
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Same as the previous overload, but the message is passed as a String instead of a resource
	 * id.
	 */
	public static void showNotUsekey(Context context, int titleID,
			String messageID, DialogInterface.OnClickListener clickListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageID);
		alertDlg.setNegativeButton(R.string.ok, clickListener);
		alertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}

		});
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Two-button alert with the caller's labels and listeners, and no key or cancel listener, so
	 * back and outside touch both simply cancel it.
	 */
	public static void show(Context context, int titleID, String messageID,
			int positiveButtonResID,
			DialogInterface.OnClickListener positiveClickListener,
			int negativeButtonResID,
			DialogInterface.OnClickListener negativeClickListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageID);
		alertDlg.setPositiveButton(positiveButtonResID, positiveClickListener);
		alertDlg.setNegativeButton(negativeButtonResID, negativeClickListener);
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The caller's key listener sees every key first. If it returns true for the back key, that
	 * key no longer cancels the dialog.
	 */
	public static void show(Context context, int titleID, String messageID,
			int positiveButtonResID,
			DialogInterface.OnClickListener positiveClickListener,
			int negativeButtonResID,
			DialogInterface.OnClickListener negativeClickListener,
			DialogInterface.OnKeyListener listener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageID);
		alertDlg.setPositiveButton(positiveButtonResID, positiveClickListener);
		alertDlg.setNegativeButton(negativeButtonResID, negativeClickListener);
		alertDlg.setOnKeyListener(listener);
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * With finish true, pressing back finishes the Activity and every key is consumed. With finish
	 * false, no key listener is set and back just cancels the dialog.
	 */
	public static void show(final Context context, int titleID,
			String messageID, int positiveButtonResID,
			DialogInterface.OnClickListener positiveClickListener,
			int negativeButtonResID,
			DialogInterface.OnClickListener negativeClickListener,
			boolean finish) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageID);
		alertDlg.setPositiveButton(positiveButtonResID, positiveClickListener);
		alertDlg.setNegativeButton(negativeButtonResID, negativeClickListener);
		if (finish) {
			alertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// The cast cannot fail, because isValidContext has already confirmed that
					// context is an Activity.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						((Activity) context).finish();
					}
					// Returning true for all keys, not only back, keeps the dialog from canceling
					// itself, so finishing the Activity is the back key's only effect.
					return true;
				}
			});
		}
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Same as the previous overload, but the message comes from a resource id.
	 */
	public static void show(final Context context, int titleID, int messageID,
			int positiveButtonResID,
			DialogInterface.OnClickListener positiveClickListener,
			int negativeButtonResID,
			DialogInterface.OnClickListener negativeClickListener,
			boolean finish) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageID);
		alertDlg.setPositiveButton(positiveButtonResID, positiveClickListener);
		alertDlg.setNegativeButton(negativeButtonResID, negativeClickListener);
		if (finish) {
			alertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						((Activity) context).finish();
					}
					return true;
				}
			});
		}
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Two-button alert taking resource ids for both the title and the message.
	 */
	public static void show(Context context, int titleID, int messageID,
			int positiveButtonResID,
			DialogInterface.OnClickListener positiveClickListener,
			int negativeButtonResID,
			DialogInterface.OnClickListener negativeClickListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageID);
		alertDlg.setPositiveButton(positiveButtonResID, positiveClickListener);
		alertDlg.setNegativeButton(negativeButtonResID, negativeClickListener);
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Adds a cancel listener for back or outside touch; button clicks do not trigger it.
	 */
	public static void show(Context context, int titleID, int messageID,
			int positiveButtonResID,
			DialogInterface.OnClickListener positiveClickListener,
			int negativeButtonResID,
			DialogInterface.OnClickListener negativeClickListener,
			DialogInterface.OnCancelListener cancelListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageID);
		alertDlg.setPositiveButton(positiveButtonResID, positiveClickListener);
		alertDlg.setNegativeButton(negativeButtonResID, negativeClickListener);
		alertDlg.setOnCancelListener(cancelListener);
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Taking a CharSequence lets the message carry styled text.
	 */
	public static void show(Context context, int titleID,
			CharSequence messageStr, int positiveButtonResID,
			DialogInterface.OnClickListener positiveClickListener,
			int negativeButtonResID,
			DialogInterface.OnClickListener negativeClickListener,
			DialogInterface.OnCancelListener cancelListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(messageStr);
		alertDlg.setPositiveButton(positiveButtonResID, positiveClickListener);
		alertDlg.setNegativeButton(negativeButtonResID, negativeClickListener);
		alertDlg.setOnCancelListener(cancelListener);
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * A single button is placed in the positive slot with caller-chosen text, unlike the OK
	 * overloads, which use the negative slot.
	 */
	public static void show(Context context, int titleID, String message,
			int buttonResID, DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setMessage(message);
		alertDlg.setPositiveButton(buttonResID, clickListener);
		alertDlg.setOnCancelListener(cancelListener);
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * checkedItem is the index shown as preselected, and -1 preselects nothing. A tap passes the
	 * item index as which but leaves the dialog open, so the listener must dismiss it.
	 */
	public static void showList(Context context, int titleID, String[] list,
			int checkedItem, DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setSingleChoiceItems(list, checkedItem, clickListener);
		alertDlg.setOnCancelListener(cancelListener);
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * A tap passes the item index as which and dismisses the dialog. For example, tapping the
	 * third entry calls clickListener with which equal to 2.
	 */
	public static void showList(Context context, int titleID, String[] list,
			DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setItems(list, clickListener);
		alertDlg.setOnCancelListener(cancelListener);
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The extra button uses the positive slot and reports through cancelBtnListener.
	 * cancelListener is separate and fires only on back or outside touch.
	 */
	public static void showList(Context context, int titleID, String[] list,
			int buttonResID, DialogInterface.OnClickListener clickListener,
			DialogInterface.OnClickListener cancelBtnListener,
			DialogInterface.OnCancelListener cancelListener) {
		closeDialog();
		if (!isValidContext(context)) {
			return;
		}
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle(titleID);
		alertDlg.setItems(list, clickListener);
		alertDlg.setPositiveButton(buttonResID, cancelBtnListener);
		alertDlg.setOnCancelListener(cancelListener);
		dialog = alertDlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Returns true only for an Activity that is not finishing. An application context, a service
	 * or null fails the instanceof test, and every show overload then returns silently.
	 */
	public static boolean isValidContext(Context ctx) {
		if (ctx instanceof Activity
				&& !((Activity) ctx).isFinishing()) {
			return true;
		} else {
			return false;
		}
	}
}
