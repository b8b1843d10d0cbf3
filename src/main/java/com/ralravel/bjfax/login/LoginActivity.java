/*
 * Login screen. The base activity's hooks find the views, attach listeners and build the video
 * links, and onResume prefills the saved account, starts OpenCV and shows a one-time notice.
 * Sign-in either blocks a switch to a different stored account, skips the network in developer
 * mode, or calls doLoginWithAccountFromWS. OnLoginResponse then either saves the account and
 * queues DEF_MSG_REGISTER_WAIMOBILE to request points, or shows a toast. The points reply
 * dismisses the single shared progress dialog and, one second later, opens MainActivity and
 * finishes this screen.
 */
package com.ralravel.bjfax.login;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.bjfax.BuildConfig;
import com.ralravel.bjfax.R;
import com.ralravel.bjfax.object.AppInfo;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.service.define.LibDefine;
import com.ralravel.bjfax.tools.AppLog;
import com.ralravel.bjfax.ui.BaseActivity;
import com.ralravel.bjfax.ui.activity.main.MainActivity;
import com.ralravel.bjfax.ui.define.UiDefine;
import com.ralravel.bjfax.ui.view.SAlertDialogFragment;
import com.ralravel.bjfax.ui.view.SMyAlertDialog;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.OpenCVLoader;

public class LoginActivity extends BaseActivity implements View.OnClickListener{


	/**
	 * Handler message that moves from a successful login to the points request. removeHandlerMsg
	 * cancels any pending one.
	 */
	private static final int DEF_MSG_REGISTER_WAIMOBILE = 1001;

	/** An OpenCV BaseLoaderCallback */
	private BaseLoaderCallback m_loaderOpenCVCallback = new BaseLoaderCallback(this) {
		// The callback only logs the outcome. Neither branch changes any state, so login goes
		// ahead whether or not OpenCV connected.
		@Override
		public void onManagerConnected(int status) {
			switch (status)
			{
				// onResume passes SUCCESS directly when OpenCV is bundled in the package.
				case BaseLoaderCallback.SUCCESS: {
					AppLog.d("Connect to OpenCV Manager");
					break;
				}
				default: {
					AppLog.d("Can't connect to OpenCV Manager");
					break;
				}
			}
		}
	};

	private LinearLayout mLlYoutube = null;
	private ScrollView mScrollView = null;
	private Toolbar mToolbar = null;
	private EditText mEtAccount = null;
	private EditText mEtPassword = null;
	private Button mBtnSignIn = null;
	private Button mBtnYoutube0 = null;
	private Button mBtnYoutube1 = null;
	private Button mBtnCalculator = null;
	private Button mBtnWebSite = null;
	private RelativeLayout mRlAddLine = null;
	private LinearLayout mLlItemGroup = null;

	//Data
	private ProgressDialog mProgressDialog = null;

	private String mStrAccount = null;
	private String mStrPassword = null;
	private String[] DEF_VIDEO_URL;
	private String[] DEF_VIDEO_ID;

	/**
	 * True only when the build is not global. showDialogFragment clears it after the first
	 * onResume, so the notice appears at most once per activity instance.
	 */
	private boolean m_bIsShowMsg = !AppInfo.mBIsGlobal;

	/********Listener********/
	TextView.OnEditorActionListener m_etListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Login runs only when the editor action id equals this resource id. Any other action
			// returns false, so the default editor handling still applies.
			if (actionId == R.id.et_password_login) {
				doLogin();
				handled = true;
			}
			return handled;
		}
	};


	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled, including clicks that leave the
		// screen.
		AppInfo.getInstance().hideKeyboard();
		switch (v.getId()) {
			case R.id.btnYoutube0: {
				openYoutube(0);
				break;
			}
			case R.id.btnYoutube1: {
				openYoutube(1);
				break;
			}
			case R.id.btnCalculator: {
				try
				{
					// The market: scheme opens an installed store app. If none is installed, the
					// ActivityNotFoundException branch opens the same listing as an https page
					// instead.
					Uri marketUri = Uri.parse("market://details?id=com.circlecct.marksix");
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					startActivity(marketIntent);
				}
				catch (ActivityNotFoundException e)
				{
					Log.e(TAG, "ActivityNotFoundException market://details?id=com.circlecct.marksix");
					e.printStackTrace();
					Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.circlecct.marksix");
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					startActivity(marketIntent);
				}
				break;
			}
			case R.id.btnWebSite: {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.string_official_website_url)));
				startActivity(intent);
				break;
			}
			case R.id.btnSignIn: {
				doLogin();
				break;
			}
			case R.id.rlAddLine: {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.string_official_add_line_url)));
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Tries the YouTube app through the vnd.youtube scheme with the stored video id. If
	 * startActivity throws any exception, it retries with the web URL for the same index. The
	 * index must be 0 or 1 to match the two arrays built in setData.
	 */
	private void openYoutube(int index) {
		Toast.makeText(getApplicationContext(), "前往Youtube觀看", Toast.LENGTH_SHORT).show();
		//產生 intent
		Intent intent = new Intent(Intent.ACTION_VIEW);
		//在新任務中開啟
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			//開啟Youtube APP
			intent.setData(Uri.parse("vnd.youtube:"+DEF_VIDEO_ID[index]));
			startActivity(intent);
		}
		catch (Exception e)
		{
			//找不到Youtube APP 改以瀏覽器開啟連結
			intent.setData(Uri.parse(DEF_VIDEO_URL[index]));
			startActivity(intent);
		}
	}


	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_login;
	}

	@Override
	protected void findView() {
		mToolbar = (Toolbar)findViewById(R.id.tool_bar);
		mLlItemGroup = (LinearLayout)findViewById(R.id.llItemGroup);
		mLlYoutube = (LinearLayout)findViewById(R.id.llYoutube);
		mScrollView = (ScrollView)findViewById(R.id.scroll_view_login_form);
		mBtnYoutube0 = (Button)findViewById(R.id.btnYoutube0);
		mBtnYoutube1 = (Button)findViewById(R.id.btnYoutube1);
		mBtnCalculator = (Button)findViewById(R.id.btnCalculator);
		mBtnWebSite = (Button)findViewById(R.id.btnWebSite);
		mRlAddLine = (RelativeLayout)findViewById(R.id.rlAddLine);
		mEtAccount = (EditText)findViewById(R.id.etAccount);
		mEtPassword = (EditText)findViewById(R.id.etPassword);
		mBtnSignIn = (Button)findViewById(R.id.btnSignIn);

		final View activityRootView = findViewById(R.id.llRootView);

		// 鍵盤彈出時隱藏下方項目
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The gap between the root view and this layout approximates the keyboard height.
				// The threshold is 500 px on screens taller than 1920 px and 300 px otherwise. For
				// example, a root of 2400 and a layout of 1500 give a gap of 900, which exceeds
				// 500. The video row and the add-line item then hide, and the weight sum drops
				// from 7 to 3.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				int threshold = activityRootView.getRootView().getHeight() > 1920 ? 500 : 300;
				if (heightDiff > threshold) {
					mLlItemGroup.setWeightSum(3);
					mLlYoutube.setVisibility(View.GONE);
					mRlAddLine.setVisibility(View.GONE);
					// The scroll reset waits 100 ms so it runs after the changed layout is
					// applied, which keeps the top of the form in view.
					mBaseHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mScrollView.scrollTo(0, 0);
						}
					}, 100);
				} else {
					mLlItemGroup.setWeightSum(7);
					mLlYoutube.setVisibility(View.VISIBLE);
					mRlAddLine.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		mEtPassword.setOnEditorActionListener(m_etListener);
		mBtnSignIn.setOnClickListener(this);
		mBtnYoutube0.setOnClickListener(this);
		mBtnYoutube1.setOnClickListener(this);
		mBtnCalculator.setOnClickListener(this);
		mBtnWebSite.setOnClickListener(this);
		mRlAddLine.setOnClickListener(this);
	}

	@Override
	protected void setData() {
		setSupportActionBar(mToolbar);
		//log BuildConfig
		AppLog.e("BuildConfig.APPLICATION_ID="+BuildConfig.APPLICATION_ID);
		AppLog.e("BuildConfig.BUILD_TYPE="+BuildConfig.BUILD_TYPE);
		AppLog.e("BuildConfig.FLAVOR="+BuildConfig.FLAVOR);
		AppLog.e("BuildConfig.VERSION_NAME="+BuildConfig.VERSION_NAME);
		AppLog.e("BuildConfig.VERSION_CODE="+BuildConfig.VERSION_CODE);
		AppLog.e("BuildConfig.DEBUG="+BuildConfig.DEBUG);
		// Index 0 holds the com id and index 1 the app id, matching the two video buttons. Both
		// arrays are built from string resources here, before any click can read them.
		DEF_VIDEO_URL = new String[]{
				"http://youtu.be"+getString(R.string.string_official_youtube_id_com),
				"http://youtu.be"+getString(R.string.string_official_youtube_id_app)
		};
		DEF_VIDEO_ID = new String[]{
				getString(R.string.string_official_youtube_id_com),
				getString(R.string.string_official_youtube_id_app)
		};
	}

	@Override
	protected boolean addHandlerMsg(Message msg) {
		boolean result = false;
		switch (msg.what) {
			// Shows progress, then requests points for the stored user id. The answer arrives in
			// OnGetPointsResponse.
			case DEF_MSG_REGISTER_WAIMOBILE: {
				showProgressDlg(getResources().getString(R.string.string_activity_login_progress_msg_check_version));
				LibConfig.get().getPointsFromWS(mBaseContext, LibConfig.get().getUserId());
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	protected void removeHandlerMsg(Handler m_baseHandler) {
		m_baseHandler.removeMessages(DEF_MSG_REGISTER_WAIMOBILE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		showDialogFragment();

		String strAccount = LibConfig.get().getUserAccount();
		if (strAccount != null && strAccount.length() > 0)
		{
			mEtAccount.setText(strAccount);
		}

		// initDebug succeeds when OpenCV is bundled in the package, and the callback is then
		// called directly with SUCCESS. Otherwise initAsync asks the manager, and the callback
		// fires later.
		if (!OpenCVLoader.initDebug())
		{
			AppLog.d("Internal OpenCV library not found. Using OpenCV Manager for initialization");
			OpenCVLoader.initAsync("3.0.0", this, m_loaderOpenCVCallback);
		}
		else
		{
			AppLog.d("OpenCV library found inside package. Using it!");
			m_loaderOpenCVCallback.onManagerConnected(BaseLoaderCallback.SUCCESS);
		}
	}

	@Override
	protected void onPause() {
		dismissProgressDlg();
		super.onPause();
	}

	@Override
	public void OnNetworkAvailableResponse(String ResponseType, String message) {
		// The progress dialog is dismissed through the handler, and the response is then passed to
		// the base class.
		this.mBaseHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissProgressDlg();
			}
		});
		super.OnNetworkAvailableResponse(ResponseType, message);
	}

	@Override
	public void OnGetPointsResponse(int iPoint, String strUpdateTime, String strResultType, String strMessage) {
		// The delay and the move to MainActivity happen whatever the result type, so a failed
		// points request still leaves this screen.
		this.mBaseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissProgressDlg();
				gotoMainActivity();
			}
		}, 1000); // 1 second
	}

	@Override
	public void OnLoginResponse(int iUserId, String strResultType, String strMessage) {
		AppLog.d("[LoginActivity][OnLoginResponse] 接收到回傳的登入訊息 iUserId=" + iUserId + " strResultType=" + strResultType + " strMessage=" + strMessage);
		// On success the typed account is saved before the points request is queued. The next
		// onResume prefills it, and doLogin compares later input against it.
		if (true == strResultType.equals(LibDefine.DEF_RESULT_TYPE_SUCCESS)) {
			LibConfig.get().setUserAccount(mStrAccount);
			Message msg = new Message();
			msg.what = DEF_MSG_REGISTER_WAIMOBILE;
			mBaseHandler.sendMessage(msg);
		} else {
			dismissProgressDlg();
			Message msg = new Message();
			msg.what = UiDefine.DEF_MSG_SHOW_TOAST;
			// A message of "0" or "1" is replaced. An error result type shows a fixed prompt to
			// enter the account and password, and any other result type shows the result type
			// string itself. Every other message is shown unchanged.
			if (strMessage.equals("0") || strMessage.equals("1") )
			{
				if (strResultType.equals(LibDefine.DEF_RESULT_TYPE_ERROR))
				{
					msg.obj = "請輸入帳號密碼後登入";
				}
				else
				{
					msg.obj = strResultType;
				}
			}
			else
			{
				msg.obj = strMessage;
			}
			mBaseHandler.sendMessage(msg);
		}
	}

	private void doLogin() {
		// A stored non-empty account that differs from the typed one blocks login with a warning
		// dialog. Otherwise, if both developer flags are true and the password is empty, the
		// network is skipped and MainActivity opens directly. In all other cases the credentials
		// are sent for verification.
		if( LibConfig.get().getUserAccount().length() > 0  && !LibConfig.get().getUserAccount().equals(mEtAccount.getText().toString()) )
		{
			// 更換賬號
			mBaseHandler.post(new Runnable() {
				@Override
				public void run() {
					dismissProgressDlg();
					SMyAlertDialog.AlertDialog(LoginActivity.this, "警告", "變更其它帳號請先移除APP重新安裝，歷史紀錄將全部清除。", "確定", "", null).show();
				}
			});
		}
		else if (true == AppInfo.DEF_DEVELOPER_MODE && true == AppInfo.DEF_IGNORE_LOGIN && mEtPassword.getText().toString().length() == 0)
		{
			// 開發模式 客戶端模擬登入成功
			gotoMainActivity();
		}
		else
		{
			// 開始連接網路，驗證帳號密碼。
			mStrAccount = mEtAccount.getText().toString();
			// The credentials are kept in fields so OnLoginResponse can save mStrAccount when the
			// result is success.
			mStrPassword = mEtPassword.getText().toString();

			showProgressDlg("登入中..");
			LibConfig.get().doLoginWithAccountFromWS(mBaseContext, mStrAccount, mStrPassword);
		}
	}

	/**
	 * The dialog is created once against LibConfig's current activity. Later calls reuse it and
	 * only change the message.
	 */
	private void showProgressDlg(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(LibConfig.get().getActivity(), "", msg);
		} else {
			mProgressDialog.setMessage(msg);
			mProgressDialog.show();
		}
	}

	private void dismissProgressDlg() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void gotoMainActivity() {
		Intent intent = new Intent(mBaseContext, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back first closes a visible progress dialog and stays on this screen. The screen is left
		// only when no dialog is showing.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	private void showDialogFragment()
	{
		if (m_bIsShowMsg)
		{

			// The fragment is looked up by its class-name tag, so an instance restored after
			// rotation is reused rather than duplicated.
			SAlertDialogFragment alertDialogFragment = (SAlertDialogFragment) getFragmentManager().findFragmentByTag(SAlertDialogFragment.class.getSimpleName());
			if (alertDialogFragment == null)
			{
				alertDialogFragment = SAlertDialogFragment.getInstance();
			}
			// A fragment restored after rotation is already added and shows itself.
			if (!alertDialogFragment.isAdded())
			{
				alertDialogFragment.show(getFragmentManager(), SAlertDialogFragment.class.getSimpleName());
			}
		}

		// The flag is cleared whether or not a dialog was shown, so later resumes never show the
		// notice again.
		m_bIsShowMsg = false;
	}
}
