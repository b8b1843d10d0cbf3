/*
 * Hosts the main screen: a toolbar, a frame holding a SlidingTabsBasicFragment, and an options
 * menu for the version label, the auto-delete interval and password change. A password change
 * flows through three steps. The menu opens ModifyPasswordDialog with request code 999, and its
 * result reaches onActivityResult, which either shows a progress dialog and asks LibConfig to
 * change the password or reopens the dialog with the user's entries. The outcome comes back
 * through OnModifyPassword, which closes the progress dialog and posts an alert through
 * mBaseHandler, offering a restart on success.
 */
package com.ralravel.bjfax.ui.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.ralravel.bjfax.R;
import com.ralravel.bjfax.object.AppInfo;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.service.define.LibDefine;
import com.ralravel.bjfax.ui.BaseActivity;
import com.ralravel.bjfax.ui.define.UiDefine;
import com.ralravel.bjfax.ui.fragment.main.SlidingTabsBasicFragment;
import com.ralravel.bjfax.ui.listener.OnActivityResultListener;
import com.ralravel.bjfax.ui.listener.OnMainActivityToolBarListener;
import com.ralravel.bjfax.view.ModifyPasswordDialog;

public class MainActivity extends BaseActivity implements OnActivityResultListener {

	private Toolbar mToolbar = null;
	private FrameLayout mFlContent = null;

	private SlidingTabsBasicFragment m_fragment = null;

	/**
	 * Shown by onActivityResult while the change runs; it cannot be cancelled by the user and is
	 * closed only in OnModifyPassword.
	 */
	private ProgressDialog mProgressDlg;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_main;
	}

	@Override
	protected void findView() {
		mToolbar = (Toolbar) findViewById(R.id.tool_bar);

		mFlContent = (FrameLayout) findViewById(R.id.fl_content);
	}

	@Override
	protected void setData() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSupportActionBar(mToolbar);
		// Registers the toolbar with the shared listener instance so code outside this activity
		// can reach it.
		OnMainActivityToolBarListener.getInstance().setToolbar(mToolbar);
		changeView();
	}

	@Override
	protected boolean addHandlerMsg(Message msg) {
		return false;
	}

	@Override
	protected void removeHandlerMsg(Handler m_baseHandler) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Replace, not add, leaves this fragment as the only one in the frame; its getFlag value is
	 * the tag it can be found by.
	 */
	private void changeView() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		m_fragment = new SlidingTabsBasicFragment();
		fragmentTransaction.replace(mFlContent.getId(), m_fragment, m_fragment.getFlag());

		fragmentTransaction.commit();
		mToolbar.setTitle(AppInfo.DEF_APP_NAME);
		setSupportActionBar(mToolbar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		try {
			// Reads this app's own versionName for the menu label; if the lookup fails, the error
			// is only logged and the menu still shows.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			menu.findItem(R.id.action_version).setTitle("版本" + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// 999 matches the request code given to ModifyPasswordDialog.newInstance below; results
		// for other codes are ignored.
		if (requestCode == 999) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					final String oldPwd = data.getStringExtra(ModifyPasswordDialog.ARG_OLD_PWS);
					final String newPwd = data.getStringExtra(ModifyPasswordDialog.ARG_NEW_PWS);
					mProgressDlg = ProgressDialog.show(this, "請稍候", "資料資料處理中...", true, false, null);
					LibConfig.get().modifyPassword(mBaseContext, oldPwd, newPwd);
				}
			} else if (resultCode == RESULT_CANCELED) {

			} else if (resultCode == RESULT_FIRST_USER) {// 第二組檢查有錯誤時

				if (data != null) {// 再把之前使用者填的資料給回去。
					final String oldPwd = data.getStringExtra(ModifyPasswordDialog.ARG_OLD_PWS);
					final String newPwd = data.getStringExtra(ModifyPasswordDialog.ARG_NEW_PWS);
					final String newPwd2 = data.getStringExtra(ModifyPasswordDialog.ARG_NEW_PWS2);
					showModifyPasswordDialog(oldPwd, newPwd, newPwd2);
				}
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_auto_delete:
			// Maps the stored interval to a radio index: 600000 ms to 0, 604800000 ms to 1 and
			// 1209600000 ms to 2, while 0 or any other value maps to 3, "no deletion". The largest
			// product still fits in an int.
			long delMillis = LibConfig.get().getUserAutoDeleteTime();
			int choice = 3;
			if (delMillis == 0)
				choice = 3;
			else if (delMillis == (1000 * 60 * 10))
				choice = 0;
			else if (delMillis == (1000 * 60 * 60 * 24 * 7))
				choice = 1;
			else if (delMillis == (1000 * 60 * 60 * 24 * 14))
				choice = 2;
			final String items[] = { "十分鐘", "一週", "兩週", "不刪除" };
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(R.string.menu_auto_delete).setSingleChoiceItems(items, choice, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The inverse of the mapping above, so the index order must match the items
					// array. The dialog closes after any choice.
					switch (which) {
					case 0:
						LibConfig.get().setUserAutoDeleteTime(1000 * 60 * 10);
						break;
					case 1:
						LibConfig.get().setUserAutoDeleteTime(1000 * 60 * 60 * 24 * 7);
						break;
					case 2:
						LibConfig.get().setUserAutoDeleteTime(1000 * 60 * 60 * 24 * 14);
						break;
					case 3:
						LibConfig.get().setUserAutoDeleteTime(0);
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
			});
			ab.show();
			break;
		case R.id.action_modify_password:
			showModifyPasswordDialog();
			break;
		}
		return true;
	}

	@Override
	public void OnModifyPassword(String strResultType, String strMessage) {
		// The guard covers a progress dialog that was never created or has already been closed.
		if (mProgressDlg != null && mProgressDlg.isShowing())
			mProgressDlg.dismiss();
		if (strResultType.equals(LibDefine.DEF_RESULT_TYPE_SUCCESS)) {
			// Both outcomes show their alert through mBaseHandler rather than directly in this
			// callback.
			mBaseHandler.post(new Runnable() {
				@Override
				public void run() {
					String msg = "密碼修改成功";
					new AlertDialog.Builder(MainActivity.this).setTitle(AppInfo.DEF_APP_NAME).setMessage(msg)
							.setPositiveButton("重新登入", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// Asks the base handler to act on DEF_MSG_RESTART_APP once the
									// user confirms the success alert.
									Message msg = mBaseHandler.obtainMessage();
									msg.what = UiDefine.DEF_MSG_RESTART_APP;
									mBaseHandler.sendMessage(msg);
								}
							}).show();
				}
			});
		} else {
			mBaseHandler.post(new Runnable() {
				@Override
				public void run() {
					String msg = "密碼修改失敗";
					new AlertDialog.Builder(MainActivity.this).setTitle(AppInfo.DEF_APP_NAME).setMessage(msg)
							.setPositiveButton(getString(R.string.general_confirm), null).show();
				}
			});
		}
	}

	private void showModifyPasswordDialog() {
		// Empty strings open the dialog with blank fields; the other overload refills it after a
		// failed check.
		this.showModifyPasswordDialog("", "", "");
	}

	private void showModifyPasswordDialog(final String oldPW, final String newPW, final String newPW2) {
		// The request code 999 must stay equal to the value checked in onActivityResult, or the
		// dialog's result is dropped.
		ModifyPasswordDialog dialog = ModifyPasswordDialog.newInstance("修改密碼", "Confirm", "Cancel", 999, true, oldPW, newPW,
				newPW2);
		dialog.show(getSupportFragmentManager(), ModifyPasswordDialog.class.getSimpleName());
	}

}
