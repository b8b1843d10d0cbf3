/*
 * Holds the shared integer message codes, bundle string keys and activity request codes that the
 * UI code uses to tell messages, extras and activity results apart; the constants carry no
 * behaviour of their own.
 */
package com.ralravel.bjfax.ui.define;

public class UiDefine
{
	public static final int DEF_MSG_SHOW_TOAST = 100;
	public static final int DEF_MSG_SHOW_ALERT_DIALOG = 101;
	public static final int DEF_MSG_RESTART_APP_SHOW_DIALOG = 102;
	public static final int DEF_MSG_RESTART_APP = 103;

	public static final String DEF_MSG_TOAST_MSG = "Message";
	public static final String DEF_MSG_ALERT_DLG_MSG = "Title";
	public static final String DEF_MSG_ALERT_DLG_TITLE = "Message";
	public static final String DEF_MSG_ALERT_DLG_RESULTTYPE = "ResultType";

	/**
	 * Request codes run from 1000 to 1004, so they stay apart from the 100 to 103 message codes.
	 */
	public static final int REQUEST_CODE_TAKE_PHOTO = 1000;
	public static final int REQUEST_CODE_PREVIEW_IMAGE = 1001;
	public static final int REQUEST_CODE_CHOOSE_FRIEND = 1002;
	public static final int REQUEST_CODE_CROP_PHOTO = 1003;
	public static final int REQUEST_CODE_CAMERA_ACTIVITY = 1004;
	/**
	 * -1 lies outside both ranges above.
	 */
	public static int REQUEST_CODE_NOT_EXIST = -1;

}
