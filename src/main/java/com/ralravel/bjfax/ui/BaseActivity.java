/*
 * Base screen that fixes the setup order and the service wiring for every activity. onCreate sets
 * the layout, then calls findView, setData and setListener in that order. onResume makes this
 * activity LibConfig's current activity and service listener. onPause lets the subclass purge
 * handler messages, then undoes that registration. mBaseHandler turns posted messages into toasts,
 * alert dialogs or an app restart and passes unknown codes to addHandlerMsg. Back presses and
 * activity results are relayed to listeners, typically BaseFragment instances, before the default
 * behaviour runs.
 */
package com.ralravel.bjfax.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ralravel.bjfax.BJFaxApplication;
import com.ralravel.bjfax.R;
import com.ralravel.bjfax.object.AppInfo;
import com.ralravel.bjfax.service.define.FriendItem;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.service.listener.OnServiceResponse;
import com.ralravel.bjfax.tools.AppLog;
import com.ralravel.bjfax.ui.define.UiDefine;
import com.ralravel.bjfax.ui.listener.OnActivityResultListener;
import com.ralravel.bjfax.ui.listener.OnBackPressedListener;
import com.ralravel.bjfax.ui.view.SMyAlertDialog;
import com.ralravel.bjfax.utils.Scan.ScanResponseItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements OnServiceResponse,
      OnActivityResultListener {

  /**
   * Taken from the runtime subclass, so lifecycle logs name the concrete screen rather than
   * BaseActivity.
   */
  protected final String TAG = getClass().getSimpleName();

  /**
   * The application context, assigned in onCreate; it is null before then.
   */
  protected Context       mBaseContext    = null;
  /**
   * One toast is reused, so a new message replaces the text of the one on screen instead of
   * queuing behind it.
   */
  protected Toast         mBaseToast      = null;
  /**
   * Consulted first in onBackPressed; each setOnBackPressedListener call replaces the previous
   * listener.
   */
  private OnBackPressedListener  mOnBackPressedListener  = null;
  /**
   * The listener passed most recently to setOnActivityResultListener; it is also appended to
   * mOnActivityResultListeners.
   */
  private OnActivityResultListener  mOnActivityResultListener  = null;
  private List<OnBackPressedListener>  mOnBackPressedListeners  = null;
  /**
   * Created lazily and never shrunk; every entry receives each onActivityResult in the order it
   * was added.
   */
  private List<OnActivityResultListener>  mOnActivityResultListeners  = null;

  /* Implement with different layout resource id in the different activity. */
  protected abstract void findView();
  protected abstract int getLayoutResourceId();
  protected abstract void setData();
  protected abstract void setListener();

  /**
   * Called for message codes the base handler does not recognize; return true when handled, or
   * false to fall through to Handler's default handling.
   */
  protected abstract boolean addHandlerMsg(Message msg);
  /**
   * Called from onPause with mBaseHandler so the subclass can drop pending messages before the
   * screen leaves the foreground.
   */
  protected abstract void removeHandlerMsg(Handler currentHandler);

  protected BaseActivity() {
    super();
  }

  /**
   * Created with no Looper argument, so it binds to the thread that constructs the activity and
   * runs service callbacks' posted work there.
   */
  protected Handler mBaseHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      String strMsg;
      String strTitle = "";

      switch (msg.what) {
        // Text comes from msg.obj when it is a String, otherwise from the DEF_MSG_TOAST_MSG Bundle
        // entry; a non-String obj fails the cast and the message is dropped.
        case UiDefine.DEF_MSG_SHOW_TOAST:
          try {
            strMsg = (String) msg.obj;
            if (strMsg == null) {
              strMsg = msg.getData().getString(UiDefine.DEF_MSG_TOAST_MSG, "");
            }
          } catch (Exception e) {
            AppLog.e("[BaseActivity][mBaseHandler] Toast message error");
            break;
          }

          // Empty or missing text shows no toast.
          if (strMsg != null && strMsg.length() > 0) {
            BaseActivity.this.showBaseToast(strMsg);
          }

          break;

        case UiDefine.DEF_MSG_SHOW_ALERT_DIALOG:
          // The subclass hook runs for every alert message, even one that ends up showing no
          // dialog.
          showAlertDialogNotify();

          try {
            // A title is read only on the Bundle path; when obj carries the text, the dialog title
            // stays empty.
            strMsg = (String) msg.obj;
            if (strMsg == null) {
              strMsg = msg.getData().getString(UiDefine.DEF_MSG_ALERT_DLG_MSG, "");
              strTitle = msg.getData().getString(UiDefine.DEF_MSG_ALERT_DLG_TITLE, "");
            }
          } catch (Exception e) {
            AppLog.e("[BaseFragment][mBaseHandler] AlertDialog message error");
            break;
          }

          if (strMsg != null && strMsg.length() > 0) {
            // Shown on LibConfig's current activity, which onResume sets to this and onPause
            // clears; the null listener means confirm only closes the dialog.
            SMyAlertDialog.AlertDialog(LibConfig.get().getActivity(), strTitle,
                                       strMsg, BaseActivity.this.getResources().getString(R.string.string_dialog_confirm_btn), "", null).show();
          }

          break;

        // Authentication-failure notice; pressing confirm restarts the app, and cancel does
        // nothing.
        case UiDefine.DEF_MSG_RESTART_APP_SHOW_DIALOG: {
        SMyAlertDialog.AlertDialog(LibConfig.get().getActivity(), AppInfo.DEF_APP_NAME,
                                   BaseActivity.this.getResources().getString(R.string.general_msg_auth_fail),
                                   BaseActivity.this.getResources().getString(R.string.string_dialog_confirm_btn), "", new SMyAlertDialog.OnSMyAlertDialogListener() {
          @Override
          public void onConfirm() {
            restart();
          }

          @Override
          public void onCancel() {

          }
        }).show();
      }

      break;

        case UiDefine.DEF_MSG_RESTART_APP: {
          restart();
          break;
        }

        default:
          // Unknown codes go to the subclass first; only when it returns false does the base
          // Handler see them.
          if (true == addHandlerMsg(msg)) {
            break;
          }

          super.handleMessage(msg);
          break;
      }
    }

    // Launches the package's own launch intent with NEW_TASK and CLEAR_TASK, which wipes the
    // existing task stack, then finishes this activity.
    private void restart() {
      Intent mStartActivity = getBaseContext().getPackageManager().
            getLaunchIntentForPackage(getBaseContext().getPackageName());
      mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(mStartActivity);
      finish();
    }
  };

  /**
   * Empty hook that subclasses may override; it runs each time DEF_MSG_SHOW_ALERT_DIALOG is
   * handled.
   */
  protected void showAlertDialogNotify() {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppLog.dev(TAG + " base onCreate()");

    // The layout must be set before findView looks up views, and data is loaded before listeners
    // are attached so they do not fire on half-filled views.
    setContentView(getLayoutResourceId());
    mBaseContext = BJFaxApplication.getAppContext();
    findView();
    setData();
    setListener();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    AppLog.dev(TAG + " base onPostCreate()");
  }

  @Override
  protected void onStart() {
    super.onStart();
    AppLog.dev(TAG + " base onStart()");
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppLog.dev(TAG + " base onResume()");

    // Registering on resume routes service callbacks and LibConfig's dialogs to whichever screen
    // is currently visible.
    LibConfig.get().setActivity(this);
    LibConfig.get().registerServiceListener(this);
    AppInfo.getInstance().hideKeyboard();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    AppLog.dev(TAG + " base onPostResume()");
  }

  @Override
  protected void onPause() {
    super.onPause();
    AppLog.dev(TAG + " base onPause()");

    // Pending messages are removed before deregistering, so a queued dialog message does not reach
    // LibConfig after its activity is cleared.
    removeHandlerMsg(mBaseHandler);
    LibConfig.get().setActivity(null);
    LibConfig.get().uiUnRegisterWebServiceListener(this);
    System.gc();
  }

  @Override
  protected void onStop() {
    super.onStop();
    AppLog.dev(TAG + " base onStop()");
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    AppLog.dev(TAG + " base onRestart()");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    AppLog.dev(TAG + " base onDestroy()");
  }

  /**
   * The first call creates the toast with the application context; later calls only swap its text.
   */
  protected void showBaseToast(String msg) {
    if (mBaseToast == null) {
      mBaseToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    mBaseToast.setText(msg);
    mBaseToast.show();
  }

  protected void showBaseAlertDialog(String strTitle, String strMsg,
                                     SMyAlertDialog.OnSMyAlertDialogListener listener) {

    // Uses "確定" as the confirm label with no cancel button; a null listener is replaced by a no-op
    // one so the dialog always has a listener.
    SMyAlertDialog alertDialog = SMyAlertDialog.AlertDialog(this, strTitle,
                                                            strMsg, "確定", "",
                                                            listener == null ? new SMyAlertDialog.OnSMyAlertDialogListener() {
                                                              @Override
                                                              public void onConfirm() {

                                                              }

                                                              @Override
                                                              public void onCancel() {

                                                              }
                                                            }: listener);
    alertDialog.show();
  }

  /**
   * The previous listener is not removed from the list; repeated calls with the same object are
   * absorbed by the contains check in addOnActivityResultListener.
   */
  public void setOnActivityResultListener(OnActivityResultListener onActivityResultListener) {

    AppLog.e("[BaseActivity] setOnActivityResultListener()");
    mOnActivityResultListener = onActivityResultListener;
    addOnActivityResultListener(mOnActivityResultListener);
  }

  public void addOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
    if (mOnActivityResultListeners == null) {
      mOnActivityResultListeners = new ArrayList<>();
    }

    // contains uses equals, so the same listener is never added twice.
    if (!mOnActivityResultListeners.contains(onActivityResultListener)) {
      mOnActivityResultListeners.add(onActivityResultListener);
      AppLog.e("mOnActivityResultListeners.size():" + mOnActivityResultListeners.size());
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    AppLog.dev(TAG + " base onActivityResult()");

    if (mOnActivityResultListeners != null) {
      for (OnActivityResultListener uiOnActivityResultListener : mOnActivityResultListeners) {
        if (uiOnActivityResultListener != null) {
          uiOnActivityResultListener.uiOnActivityResult(requestCode, resultCode, data);
          AppLog.e("[BaseActivity] onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        }
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  public void setOnBackPressedListener(OnBackPressedListener onPressedListener) {
    mOnBackPressedListener = onPressedListener;
  }

  @Override
  public void onBackPressed() {
    AppLog.dev(TAG + " base onBackPressed()");

    // A listener returning true consumes the press. Otherwise, at the task root the user must
    // confirm leaving the app, and anywhere else the default back navigation runs.
    if (mOnBackPressedListener == null || !mOnBackPressedListener.onBackPressed()) {
      if (true == isTaskRoot()) {
        SMyAlertDialog.AlertDialog(this, null,
                                   "確定要離開 " + AppInfo.DEF_APP_NAME + " ?" ,
                                   "確定","取消",new SMyAlertDialog.OnSMyAlertDialogListener() {
                                     @Override
                                     public void onConfirm() {
                                       finish();
                                       System.gc();
                                     }

                                     @Override
                                     public void onCancel() {

                                     }
                                   }).show();
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  public void OnNetworkAvailableResponse(String ResponseType, String message) {
    Message msg = new Message();
    msg.what = UiDefine.DEF_MSG_SHOW_ALERT_DIALOG;
    Bundle bundle = new Bundle();
    bundle.putString(UiDefine.DEF_MSG_ALERT_DLG_MSG, message);
    bundle.putString(UiDefine.DEF_MSG_ALERT_DLG_TITLE, ResponseType);
    msg.setData(bundle);
    mBaseHandler.sendMessage(msg);
  }

  /**
   * No-op defaults; subclasses override only the service callbacks they need.
   */
  @Override
  public void OnLoginResponse(int ReturnStatus, String ResultCode, String Reason) {

  }

  @Override
  public void OnScanResponse(ScanResponseItem scanResponseItem, String ResultCode, String Reason) {

  }

  @Override
  public void OnGetFriendListResponse(int ReturnStatus, List<FriendItem> List, String ResultCode,
                                      String Reason) {

  }

  @Override
  public void OnGetPointsResponse(int ReturnStatus, String dateTime, String ResultCode, String Reason) {

  }

  @Override
  public void uiOnActivityResult(int requestCode, int resultCode, Intent Data) {
    // Re-enters onActivityResult, which fans the result out to the listener list.
    onActivityResult(requestCode, resultCode, Data);
  }

  @Override
  public void OnModifyPassword(String ResultCode, String Reason) {

  }

}
