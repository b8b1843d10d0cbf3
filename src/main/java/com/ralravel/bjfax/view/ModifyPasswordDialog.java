/*
 * Shows a non-cancelable dialog with old, new and confirm password fields, and hands the typed
 * texts back to its caller. A newInstance overload packs the message, button texts, request code,
 * activity-callback flag and optional pre-filled passwords into the argument Bundle; onCreate and
 * onCreateDialog read them back, inflate the layout and build an AlertDialog. Either button goes
 * through onBtnClick, which hides the keyboard, validates on confirm and then calls callbackToView
 * to send an Intent with the three texts to the target fragment, the host activity, or both.
 * Arguments must be set before the fragment is created, since every lifecycle read calls
 * getArguments() directly.
 */
package com.ralravel.bjfax.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.bjfax.R;
import com.ralravel.bjfax.object.AppInfo;
import com.ralravel.bjfax.ui.define.UiDefine;
import com.ralravel.bjfax.ui.listener.OnActivityResultListener;

/**
 * 修改密碼對話框
 */
public class ModifyPasswordDialog extends DialogFragment {

    /**
     * Input fields bound in onCreateDialog; every later read of them assumes that method has
     * already run.
     */
    private EditText mEtOldPwd = null;
    private EditText mEtNewPwd = null;
    private EditText mEtNewPwdCheck = null;

    /* 標題 */
    public static final String ARG_TITLE_TEXT = "ARG_TITLE_TEXT";
    /* 對話框訊息 */
    public static final String ARG_MESSAGE = "ARG_MESSAGE";
    /* 左邊按鈕的文字(取消) */
    public static final String ARG_CANCEL_TEXT = "ARG_CANCEL_TEXT";
    /* 右邊按鈕的文字(確定) */
    public static final String ARG_CONFIRM_TEXT = "ARG_CONFIRM_TEXT";
    /* 是否顯示標題 */
    public static final String ARG_SHOW_TITLE = "ARG_SHOW_TITLE";
    /* 對話框點擊按鈕後回傳回來呼叫此對話框的Fragment */
    public static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";
    /* 是否把值回傳到Activity */
    public static final String ARG_ACTIVITY_CALLBACK = "ARG_ACTIVITY_CALLBACK";
    /* 字串對齊 */
    public static final String ARG_MSG_GRAVITY = "ARG_MSG_GRAVITY";

    /**
     * Keys under which the three password texts travel both ways: as pre-fill arguments and as
     * extras in the result Intent.
     */
    public static final String ARG_OLD_PWS = "ARG_OLD_PWS";

    public static final String ARG_NEW_PWS = "ARG_NEW_PWS";

    public static final String ARG_NEW_PWS2 = "ARG_NEW_PWS2";

    /* 預設標題 = 應用程式名稱 */
    private static final String DEF_TITLE = AppInfo.DEF_APP_NAME;

    /* 預設為確定 */
    private static final String DEF_CONFIRM = "確定";

    /* 預設取消按鈕文字 = 取消 */
    private static final String DEF_CANCEL = "取消";

    private String mStrCancelText = null;
    private String mStrConfirmText = null;
    private String mStrTitleText = null;
    private String mStrMessage = null;
    private boolean mBIsShowTitle = true;
    private boolean mBIsCallBackActivity = false;
    /**
     * Resolved in onCreateDialog; while it equals REQUEST_CODE_NOT_EXIST, callbackToView delivers
     * nothing.
     */
    private int mIRequestCode = UiDefine.REQUEST_CODE_NOT_EXIST;
    private TextView mTvMessage = null;
    private int mIGravity = Gravity.LEFT;

    public ModifyPasswordDialog() {
    }

    /**
     * Shorter overloads fill in what is omitted with DEF_CONFIRM, a null cancel text,
     * REQUEST_CODE_NOT_EXIST and no activity callback, and all end in the five-argument version.
     */
    public static ModifyPasswordDialog newInstance(String msg) {
        return newInstance(msg, DEF_CONFIRM, null,
                UiDefine.REQUEST_CODE_NOT_EXIST, false);
    }

    public static ModifyPasswordDialog newInstance(String msg,
                                                   String confirmText, String cancelText) {
        return newInstance(msg, confirmText, cancelText,
                UiDefine.REQUEST_CODE_NOT_EXIST, false);
    }

    public static ModifyPasswordDialog newInstance(String msg,
                                                   String confirmText, String cancelText, int reqCode) {
        return newInstance(msg, confirmText, cancelText, reqCode, false);
    }

    /**
     * 讓對話框直接傳值
     */
    public static ModifyPasswordDialog newInstance(String msg,
                                                   String confirmText, String cancelText, int reqCode,
                                                   boolean activityCallback) {

        // Only these keys are written, so the title, title visibility and gravity fall back to
        // their defaults when the dialog is built.
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, msg);
        args.putString(ARG_CONFIRM_TEXT, confirmText);
        args.putString(ARG_CANCEL_TEXT, cancelText);
        args.putInt(ARG_REQUEST_CODE, reqCode);
        args.putBoolean(ARG_ACTIVITY_CALLBACK, activityCallback);
        ModifyPasswordDialog fragment = new ModifyPasswordDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 讓對話框直接傳值
     */
    public static ModifyPasswordDialog newInstance(String msg,
                                                   String confirmText, String cancelText, int reqCode,
                                                   boolean activityCallback, String strOldPW, String strNewPW, String strNewPW2) {
        // Same as the five-argument version plus the three password texts, which onCreateDialog
        // writes into the fields, so a caller can reopen the dialog with what was typed before.
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, msg);
        args.putString(ARG_CONFIRM_TEXT, confirmText);
        args.putString(ARG_CANCEL_TEXT, cancelText);

        args.putString(ARG_OLD_PWS, strOldPW);
        args.putString(ARG_NEW_PWS, strNewPW);
        args.putString(ARG_NEW_PWS2, strNewPW2);
        args.putInt(ARG_REQUEST_CODE, reqCode);
        args.putBoolean(ARG_ACTIVITY_CALLBACK, activityCallback);
        ModifyPasswordDialog fragment = new ModifyPasswordDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the given Bundle as it is, so it may carry ARG_TITLE_TEXT, ARG_SHOW_TITLE or
     * ARG_MSG_GRAVITY, which the other overloads never set; a null Bundle makes onCreate fail on
     * getArguments().
     */
    public static ModifyPasswordDialog newInstance(Bundle params) {
        ModifyPasswordDialog fragment = new ModifyPasswordDialog();
        fragment.setArguments(params);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing ARG_SHOW_TITLE counts as true, so only an explicit false selects the no-title
        // style, and setStyle runs here because it must come before the dialog is created.
        mBIsShowTitle = getArguments().getBoolean(ARG_SHOW_TITLE, true);

        // 沒有標題
        if (mBIsShowTitle == false) {
            setStyle(STYLE_NO_TITLE, 0);
        }
        // The back key and outside touches do not close the dialog; only the two buttons end it.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //titleText
        mStrTitleText = getArguments().getString(ARG_TITLE_TEXT, DEF_TITLE);
        mStrMessage = getArguments().getString(ARG_MESSAGE, "");
        mStrConfirmText = getArguments().getString(ARG_CONFIRM_TEXT,
                DEF_CONFIRM);
        mStrCancelText = getArguments().getString(ARG_CANCEL_TEXT, null);

        mIRequestCode = getArguments().getInt(ARG_REQUEST_CODE, UiDefine.REQUEST_CODE_NOT_EXIST);
        mBIsCallBackActivity = getArguments().getBoolean(ARG_ACTIVITY_CALLBACK, false);

        mIGravity = getArguments().getInt(ARG_MSG_GRAVITY, mIGravity);
        // Falls back to the code given through setTargetFragment, so a caller that set a target
        // but passed no code still gets a result; for example, a target code of 5 with no argument
        // gives mIRequestCode 5.
        if (mIRequestCode == UiDefine.REQUEST_CODE_NOT_EXIST) {
            mIRequestCode = getTargetRequestCode();
        }


        // Inflated with a null parent because the builder's setView attaches it; the fields are
        // pre-filled from the password arguments and left empty when those are absent.
        View customLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_modify_password, null);// 加载布局
        //进行UI的控件处理
        mEtOldPwd = (EditText) customLayout.findViewById(R.id.id_txt_old_password);
        mEtOldPwd.setText(getArguments().getString(ARG_OLD_PWS, ""));
        mEtNewPwd = (EditText) customLayout.findViewById(R.id.id_txt_new_password);
        mEtNewPwd.setText(getArguments().getString(ARG_NEW_PWS, ""));
        mEtNewPwdCheck = (EditText) customLayout.findViewById(R.id.id_txt_new_password_check);
        mEtNewPwdCheck.setText(getArguments().getString(ARG_NEW_PWS2, ""));

        // AlertDialog closes itself after either listener returns, so a failed check still ends
        // the dialog, with RESULT_FIRST_USER already sent.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("修改密碼")
                .setView(customLayout)
                .setNegativeButton(DEF_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onBtnClick(false);
                    }
                })
                .setPositiveButton(DEF_CONFIRM, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onBtnClick(true);
                    }
                }).create();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Confirm sends RESULT_OK only after checkInputDataAvailable passes; cancel always sends
     * RESULT_CANCELED without any check.
     */
    private void onBtnClick(boolean isConfirm) {
        // 隱藏軟鍵盤
        hideSoftKeyboard();

        int resultCode;

        if (isConfirm == true) {
            resultCode = Activity.RESULT_OK;

            // On failure the check has already sent RESULT_FIRST_USER, so returning here avoids a
            // second callback with RESULT_OK.
            if (checkInputDataAvailable() == false) {
                return;
            }
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        callbackToView(resultCode);
    }


    private void callbackToView(int iCode) {
        // Nothing is sent while the request code is unresolved. Otherwise the Intent goes to the
        // target fragment and, when ARG_ACTIVITY_CALLBACK is true, to the host activity with
        // mIRequestCode; that activity must implement OnActivityResultListener or the cast throws.
        if (mIRequestCode != UiDefine.REQUEST_CODE_NOT_EXIST) {
            Intent intent = new Intent();
            intent.putExtra(ARG_OLD_PWS, mEtOldPwd.getText().toString());
            intent.putExtra(ARG_NEW_PWS, mEtNewPwd.getText().toString());
            intent.putExtra(ARG_NEW_PWS2, mEtNewPwdCheck.getText().toString());
            // 將值傳回去呼叫此Fragment的Fragment
            if (getTargetFragment() != null) {
                // The target fragment receives its own target request code, which can differ from
                // mIRequestCode when the arguments supplied one.
                if (getTargetRequestCode() != UiDefine.REQUEST_CODE_NOT_EXIST) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), iCode, intent);
                }
            }

            // 將值傳回Activity
            if ((true == mBIsCallBackActivity)
                    && (getActivity() != null)) {
                ((OnActivityResultListener) getActivity()).uiOnActivityResult(mIRequestCode, iCode, intent);
            }
        }

    }

    /**
     * Returns true only when all three fields are non-empty and the new password equals its
     * confirmation. Example: old "a", new "abc", check "abd" gives the mismatch toast,
     * RESULT_FIRST_USER and false; an empty old field gives the incomplete-data toast instead.
     */
    private boolean checkInputDataAvailable() {
        boolean bResult = false;
        if (mEtNewPwd.length() > 0 && mEtNewPwdCheck.length() > 0 && mEtOldPwd.length() > 0) {
            // The comparison is exact and case-sensitive; the old password is only checked for
            // being non-empty.
            if (mEtNewPwd.getText().toString().equals(mEtNewPwdCheck.getText().toString()) == false) {
                Toast.makeText(getActivity(), "您的新密碼輸入不一致", Toast.LENGTH_SHORT).show();
                callbackToView(Activity.RESULT_FIRST_USER);
            } else {
                bResult = true;
            }

        } else {
            Toast.makeText(getActivity(), "您的資料輸入不完整", Toast.LENGTH_SHORT).show();
            callbackToView(Activity.RESULT_FIRST_USER);
        }

        return bResult;
    }

    /**
     * 設定字串要怎麼排
     */
    public void setMsgGravity(int iGravity) {
        // Takes effect only if called before onCreateDialog and when the arguments carry no
        // ARG_MSG_GRAVITY, which would override it.
        mIGravity = iGravity;
    }

    /**
     * Drops the view and string references when the fragment leaves its activity; the EditText
     * fields are kept.
     */
    @Override
    public void onDetach() {
        mTvMessage = null;
        mStrCancelText = null;
        mStrConfirmText = null;
        mStrMessage = null;
        super.onDetach();
    }

    /**
     * 隱藏軟鍵盤
     */
    private void hideSoftKeyboard() {
        // Needs an attached activity; the new-password field's token stands for the dialog window
        // that holds all three fields.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 隱藏軟鍵盤
        imm.hideSoftInputFromWindow(mEtNewPwd.getWindowToken(), 0);
    }
}
