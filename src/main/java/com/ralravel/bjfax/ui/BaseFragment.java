/*
 * Base fragment that fixes view setup order and shares service wiring with its host BaseActivity.
 * Views are inflated in onCreateView, then findView, initVars, setData and setListener run in
 * onViewCreated. On resume the fragment registers itself with the host as back-press and
 * activity-result listener, and with LibConfig as current activity and service listener. onPause
 * undoes the LibConfig part. mBaseHandler mirrors the activity's message handling and passes
 * unknown codes to addHandlerMsg.
 */
package com.ralravel.bjfax.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

public abstract class BaseFragment extends Fragment implements OnServiceResponse, OnBackPressedListener, OnActivityResultListener {

  /**
   * Set in the constructor from the application context, so it is usable before the fragment is
   * attached.
   */
  protected Context mBaseContext;
  private Toast         mBaseToast;

  private LayoutInflater mLayoutInflater = null;

  protected abstract int getLayoutResourceId();

  /* Implement with different layout resource id in the different fragment. */
  protected abstract void findView(View v);

  /**
   * Runs between findView and setData, so it can rely on views and prepare state the data step
   * needs.
   */
  protected abstract void initVars();

  protected abstract boolean addHandlerMsg(Message msg);

  protected abstract void removeHandlerMsg(Handler currentHandler);

  protected abstract void setListener();

  protected abstract void setData();

  /**
   * A title each concrete fragment supplies for its host.
   */
  public abstract String getFragmentTitle();

  /**
   * Bound to the looper of the thread that constructs the fragment; the text fields live on the
   * handler and strMsg is reassigned on every toast or dialog message.
   */
  protected Handler mBaseHandler = new Handler() {
    String strMsg   = "";
    String strTitle = "";

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case UiDefine.DEF_MSG_SHOW_TOAST:
          try {
            strMsg = (String) msg.obj;
            if (strMsg == null) {
              strMsg = msg.getData().getString(UiDefine.DEF_MSG_TOAST_MSG, "");
            }
          } catch (Exception e) {
            AppLog.e("[BaseFragment][mBaseHandler] Toast message error");
            break;
          }

          if (strMsg != null && strMsg.length() > 0) {
            showBaseToast(strMsg);
          }

          break;

        // Unlike BaseActivity, this path has no notify hook, and the dialog below is shown with an
        // empty title.
        case UiDefine.DEF_MSG_SHOW_ALERT_DIALOG:

          try {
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
            SMyAlertDialog.AlertDialog(LibConfig.get().getActivity(), "",
                                       strMsg, BaseFragment.this.getResources().getString(R.string.string_dialog_confirm_btn), "", null).show();
          }

          break;

        case UiDefine.DEF_MSG_RESTART_APP_SHOW_DIALOG: {
          SMyAlertDialog.AlertDialog(LibConfig.get().getActivity(), AppInfo.DEF_APP_NAME,
                                     BaseFragment.this.getResources().getString(R.string.general_msg_auth_fail),
                                     BaseFragment.this.getResources().getString(R.string.string_dialog_confirm_btn), "", new SMyAlertDialog.OnSMyAlertDialogListener() {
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

    // Depends on getActivity(), so the fragment must still be attached when a restart message is
    // handled.
    private void restart() {
      Intent mStartActivity = getActivity().getApplicationContext().getPackageManager().
            getLaunchIntentForPackage(getActivity().getApplicationContext().getPackageName());
      mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(mStartActivity);
      getActivity().finish();
    }
  };

  public BaseFragment() {
    mBaseContext = BJFaxApplication.getAppContext();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the view to the container itself.
    mLayoutInflater = inflater;
    return inflater.inflate(getLayoutResourceId(), container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Views are looked up first, then variables, data and listeners follow in that order.
    findView(view);
    initVars();
    setData();
    setListener();

  }

  @Override
  public void onResume() {

    // The host is cast to BaseActivity, so these fragments only work inside one; the casts throw
    // ClassCastException otherwise. Registering makes this fragment the host's back-press listener
    // and adds it to the host's result listener list.
    super.onResume();

    ((BaseActivity) getActivity()).setOnBackPressedListener(this);
    ((BaseActivity) getActivity()).setOnActivityResultListener(this);

    LibConfig.get().setActivity(getActivity());
    LibConfig.get().registerServiceListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Pending messages are removed before LibConfig is cleared, so no queued dialog reaches a null
    // activity.
    removeHandlerMsg(mBaseHandler);

    LibConfig.get().setActivity(null);
    LibConfig.get().uiUnRegisterWebServiceListener(this);
    System.gc();
  }

  protected void showBaseToast(String message) {
    if (mBaseToast == null) {
      // Created once with the host's application context; later calls only replace the text.
      mBaseToast = Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT);
    }

    mBaseToast.setText(message);
    mBaseToast.show();
  }

  /**
   * The simple class name, usable as a per-type tag.
   */
  public String getFlag() {
    return getClass().getSimpleName();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results arrive before onResume, so this restores the LibConfig registration that onPause
    // cleared.
    LibConfig.get().setActivity(getActivity());
    LibConfig.get().registerServiceListener(this);
  }



  @Override
  public void uiOnActivityResult(int requestCode, int resultCode, Intent intent) {
    // The host calls this for each registered listener, which routes the result into this
    // fragment's onActivityResult.
    onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void OnNetworkAvailableResponse(String ResponseType, String message) {
    // Same Bundle packaging as BaseActivity, so the dialog is raised on the handler's thread.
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
public void OnModifyPassword(String ResultCode, String Reason) {
	
}

@Override
public boolean onBackPressed() {
	// Returning false lets BaseActivity run its own back handling; a subclass returns true to
	// consume the press.
	return false;
}
}
