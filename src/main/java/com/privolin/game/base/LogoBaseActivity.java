/*
 * Holds back the start of a game until Android runtime permissions are granted. A subclass hands
 * in its list through setPermission and overrides gameStart. On each onResume the game starts at
 * once when the API level is below 23 or the list is empty. Otherwise the list is checked, every
 * permission not yet granted is requested in one call, and gameStart runs only when all of them
 * come back granted. A denial shows a dialog naming the first refused permission, and its OK
 * button finishes the activity.
 */
package com.privolin.game.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.weldavel.dynastywarus.Logo;

public class LogoBaseActivity extends Activity {
	/**
	 * Empty by default, so without a call to setPermission onResume goes straight to gameStart.
	 */
	private ArrayList<Logo.PermissionInfo> mPermissions = new ArrayList<Logo.PermissionInfo>();
	/**
	 * Tags the request so onRequestPermissionsResult can recognise its own answer; only the match
	 * between the two uses matters.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 163;

	@Override
	protected void onResume() {
		super.onResume();
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				&& (mPermissions.size() != 0))
			startAppWrapper();
		else
			gameStart();
	}

	/**
	 * Replaces the list rather than merging it; the new list is used at the next onResume.
	 */
	public void setPermission(ArrayList<Logo.PermissionInfo> _permissions) {
		mPermissions = _permissions;
		Log.i("--- base", "--- permission size:" + mPermissions.size());
	}

	/**
	 * Empty hook for subclasses, reached from onResume, from startAppWrapper when nothing is
	 * missing, or after every requested permission is granted.
	 */
	public void gameStart() {

	}

	/**
	 * permissionsList collects every permission not yet granted, and listPermissionsNeeded
	 * collects those among them for which no rationale is due. Both inner branches request the
	 * same missing set in one call and return, leaving the game to wait for the result; gameStart
	 * runs here only when nothing is missing.
	 */
	private void startAppWrapper() {
		List<Logo.PermissionInfo> listPermissionsNeeded = new ArrayList<Logo.PermissionInfo>();
		List<Logo.PermissionInfo> permissionsList = new ArrayList<Logo.PermissionInfo>();
		for (int i = 0; i < mPermissions.size(); i++) {
			if (!addPermission(permissionsList, mPermissions.get(i)))
				listPermissionsNeeded.add(mPermissions.get(i));
		}
		if (permissionsList.size() > 0) {
			if (listPermissionsNeeded.size() > 0) {
				String[] permissions = new String[permissionsList.size()];
				for (int i = 0; i < permissionsList.size(); i++)
					permissions[i] = permissionsList.get(i).mPerStr;
				ActivityCompat
						.requestPermissions(
								LogoBaseActivity.this,
								permissions,
								REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
				return;
			}
			// Need Permission
			String[] permissions = new String[permissionsList.size()];
			for (int i = 0; i < permissionsList.size(); i++)
				permissions[i] = permissionsList.get(i).mPerStr;
			ActivityCompat
					.requestPermissions(
							LogoBaseActivity.this,
							permissions,
							REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		} else
			gameStart();
	}

	/**
	 * Returns false only for a missing permission with no rationale due. A granted permission
	 * returns true, and so does a missing one for which the system says a rationale should be
	 * shown. Any missing permission is added to permissionsList, whichever value is returned.
	 */
	private boolean addPermission(List<Logo.PermissionInfo> permissionsList,
			Logo.PermissionInfo permission) {
		if (ContextCompat.checkSelfPermission(LogoBaseActivity.this,
				permission.mPerStr) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!ActivityCompat.shouldShowRequestPermissionRationale(
					LogoBaseActivity.this, permission.mPerStr))
				return false;
		}
		return true;
	}

	/**
	 * With isCancel set, a Cancel button with no listener is added, which only closes the dialog.
	 */
	private void showMessage(String message,
			DialogInterface.OnClickListener okListener, boolean isCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				LogoBaseActivity.this);
		if (isCancel)
			builder.setNegativeButton("Cancel", null);
		builder.setMessage(message).setPositiveButton("OK", okListener)
				.create().show();
	}

	private void showMessageOKCancel(String message,
			DialogInterface.OnClickListener okListener) {
		showMessage(message, okListener, true);
	}

	private void showMessageOK(String message,
			DialogInterface.OnClickListener okListener) {
		showMessage(message, okListener, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
			for (int i = 0; i < grantResults.length; i++)
				Log.e("--- asd", "--- asd: permission:" + permissions[i]
						+ ", result:" + grantResults[i]);

			// Fill with actual results from user
			boolean isAllAllow = true;
			String notGranted = "";
			// Stops at the first denied entry, so the message names one permission even when
			// several were refused.
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					isAllAllow = false;
					notGranted = permissions[i];
					break;
				}
			}
			if (isAllAllow) {
				Log.i("--- base", "--- permission isAllAllow true");
				gameStart();
			} else {
				// Permission Denied
				showMessageOK(
						"Grant the permissions for the game please.\n"
								+ notGranted,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
			}
		}
			break;
		default:
			break;
		}
	}
}
