/*
 * Runs the app's web-service calls (login, scan upload, friend list, points and password change),
 * each on a new background thread. Each call builds a request body with a matching Json helper,
 * sends it through sendRequestToService, decodes the reply, and stores results in LibConfig or its
 * database. It then notifies every registered OnServiceResponse, so callbacks arrive on that
 * worker thread. The listener list is shared state, while a separate field holds the most recently
 * added listener, which alone hears of a missing network. After a successful scan with an
 * auto-delete time set, a deletion record is saved and an alarm is scheduled.
 */
package com.ralravel.bjfax.service.json;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralravel.bjfax.AutoDeleteScanItem.AutoDeleteScanItemReceiever;
import com.ralravel.bjfax.R;
import com.ralravel.bjfax.service.HttpRequest;
import com.ralravel.bjfax.service.database.BJFaxDB;
import com.ralravel.bjfax.service.database.DBScanItem;
import com.ralravel.bjfax.service.define.FriendItem;
import com.ralravel.bjfax.service.define.FriendList;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.service.listener.OnServiceResponse;
import com.ralravel.bjfax.tools.AppLog;
import com.ralravel.bjfax.tools.NetworkUtils;
import com.ralravel.bjfax.utils.Scan.ScanItem;
import com.ralravel.bjfax.utils.Scan.ScanResponseItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import static com.ralravel.bjfax.service.define.LibDefine.DEF_RESULT_TYPE_AUTH_ERROR;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_RESULT_TYPE_ERROR;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_RESULT_TYPE_FAILED;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_RESULT_TYPE_SUCCESS;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_WS_DO_LOGIN;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_WS_GET_FRIEND;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_WS_GET_POINTS;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_WS_POST_PASSWORD;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_WS_SEND_SCAN;

public class ServiceApi {
	/**
	 * Created lazily by getApi; every caller then shares the same listener list.
	 */
	private static ServiceApi mApi = null;

	private final static String DEF_LOG_TAG = "[ServiceApi]";

	/**
	 * Set by each new addServiceListener and cleared by any removeServiceListener call;
	 * isNetworkAvailable reports only to this listener.
	 */
	private OnServiceResponse mOnWebServiceResponseListener = null;

	// Copied on each change, so screens may add and remove listeners while a call walks the list.
	private CopyOnWriteArrayList<OnServiceResponse> mOnWebServiceResponseListenerList = new CopyOnWriteArrayList<OnServiceResponse>();
	/**
	 * Method selectors for sendRequestToService; only POST and PUT send anything, and any other
	 * value returns null without sending.
	 */
	private static final int POST = 0;
	private static final int GET = 1;
	private static final int PUT = 2;

	/**
	 * The first call creates the instance, and later calls return that same object.
	 */
	public static ServiceApi getApi() {
		if (mApi == null) {
			mApi = new ServiceApi();
		}
		return mApi;
	}

	/**
	 * A listener already in the list is ignored, so it is never called twice per response; a newly
	 * added one also becomes the network-notice target.
	 */
	public void addServiceListener(OnServiceResponse listener) {
		if (true != mOnWebServiceResponseListenerList.contains(listener)) {
			mOnWebServiceResponseListener = listener;
			mOnWebServiceResponseListenerList.add(listener);
		}
	}

	/**
	 * The network-notice field is cleared even when the listener was not registered or was not the
	 * latest one, so no offline notice is sent until another listener is added.
	 */
	public void removeServiceListener(OnServiceResponse listener) {
		if (true == mOnWebServiceResponseListenerList.contains(listener)) {
			mOnWebServiceResponseListenerList.remove(listener);
		}
		mOnWebServiceResponseListener = null;
	}

	/**
	 * Makes a fresh HttpRequest for each call and returns whatever post or put yields for the
	 * given function tag.
	 */
	public JSONObject sendRequestToService(String strFuncTag,
			JSONObject jsonRequest, int iMethod) {
		HttpRequest httpRequest = new HttpRequest();
		JSONObject jsonResponse = null;

		switch (iMethod) {
		case POST:
			jsonResponse = httpRequest.post(strFuncTag, jsonRequest);
			break;
		case PUT:
			jsonResponse = httpRequest.put(strFuncTag, jsonRequest);
			break;
		}
		return jsonResponse;
	}

	public void doLoginWithAccount(final Context context,
			final String strAccount, final String strPassword) {
		new Thread() {
			@Override
			public void run() {
				// When offline, the thread ends without calling the listeners in the list; only
				// the single network listener is told.
				if (!isNetworkAvailable(context)) {
					return;
				}

				LoginJson loginPackage = new LoginJson();
				JSONObject jsonPackage = loginPackage.packageBody(strAccount,
						strPassword);
				JSONObject jsonData = sendRequestToService(DEF_WS_DO_LOGIN, jsonPackage,
						POST);

				// decodeJson returns the result type and also fills the user id, result type and
				// message that the callbacks below read back.
				String strResponseType = loginPackage.decodeJson(jsonData);

				if ((strResponseType != null)
						&& (strResponseType.equals(DEF_RESULT_TYPE_SUCCESS))) {
					for (OnServiceResponse listener : mOnWebServiceResponseListenerList) {
						if (listener != null) {
							listener.OnLoginResponse(
									loginPackage.getUserId(),
									loginPackage.getResultType(),
									loginPackage.getMessage());
						}
					}
				} else {
					// Any non-success result clears the stored user info before listeners are
					// told.
					LibConfig.get().removeUserInfo();
					String strMsg = loginPackage.getMessage();
					String strResultType = loginPackage.getResultType();
					for (OnServiceResponse listener : mOnWebServiceResponseListenerList) {

						if (listener != null) {
							// A user id of -1 marks failure, and an empty decoded result type or
							// message is replaced by DEF_RESULT_TYPE_ERROR and a fixed fallback
							// text.
							listener.OnLoginResponse(
									-1,
									(strResultType.equals("")) ? DEF_RESULT_TYPE_ERROR
											: strResultType,
											(strMsg.equals("")) ? "伺服器無回應,請稍候再試"
													: strMsg);
						}

					}

				}

			}
		}.start();
	}

	/**
	 * Schedules a one-shot RTC_WAKEUP broadcast to AutoDeleteScanItemReceiever at deleteDate,
	 * carrying the file name and scan item id as extras.
	 */
	public static void addDeleteFileAlarmManager(Context context,
			String fileName, Date deleteDate,long scanItemID) {
		Log.d("ServiceApi", "Add AlarmManager in date: " + deleteDate.toString());
        Intent intent = new Intent(context, AutoDeleteScanItemReceiever.class);
        intent.putExtra(AutoDeleteScanItemReceiever.ADSIR_FILE_NAME_EXTRA, fileName);
        intent.putExtra(AutoDeleteScanItemReceiever.ADSIR_SCAN_ITEM_ID_EXTRA, scanItemID);
        // The category takes part in Intent.filterEquals, so each file name gives a distinct
        // PendingIntent even though every request code is 1; without it, a later file would
        // overwrite the earlier file's extras and alarm.
        intent.addCategory(fileName);
        // FLAG_UPDATE_CURRENT means scheduling the same file again replaces its extras, and am.set
        // then replaces the earlier alarm for that PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, deleteDate.getTime(), pi);

	}

	public void doScanWithAccount(final Context context,
			final ScanItem scanItem) {
		new Thread() {
			@Override
			public void run() {
				if (!isNetworkAvailable(context)) {
					return;
				}

				ScanJson scanPackage = new ScanJson();

				JSONObject jsonPackage = scanPackage.packageBody(scanItem);

				// If packageBody returns null, nothing is sent and no listener is called.
				if (jsonPackage != null) {

					JSONObject jsonData = sendRequestToService(
							DEF_WS_SEND_SCAN, jsonPackage, PUT);
					ScanResponseItem scanResponseItem = scanPackage
							.decodeJson(jsonData);

					if ((scanResponseItem != null)
							&& (scanResponseItem.getResultType()
									.equals(DEF_RESULT_TYPE_SUCCESS))) {
						// The row is inserted before any listener runs, and its returned id links
						// the auto-delete record and the alarm to this scan.
						long scanItemId = LibConfig
								.get()
								.getDB()
								.insertScanItem(scanItem,
										scanResponseItem);
						long autoDeleteTime = LibConfig.get().getUserAutoDeleteTime();
						// The value is a millisecond offset from now, and 0 turns auto-delete off;
						// for example, 86400000 sets deleteDate to exactly one day after the
						// upload.
						if(autoDeleteTime != 0){
							Date date = new Date();
							Date deleteDate = new Date(date.getTime()+autoDeleteTime);
							// The date is written in DBScanItem's own format so code reading the
							// auto-delete table can parse it back.
							SimpleDateFormat df = new SimpleDateFormat(DBScanItem.AUTO_DELETE_DATE_TIME_FORMAT);
							LibConfig.get().getDB().insertAutoDeleteItem(scanItemId, df.format(deleteDate));
							addDeleteFileAlarmManager(context, scanItem.getFileName(), deleteDate,scanItemId);

						}
						// The remaining point count from the response replaces the cached one.
						LibConfig.get().setUserPoint(
								scanResponseItem.getRemainingPoint());
						for (OnServiceResponse listener : mOnWebServiceResponseListenerList) {
							if (listener != null)
								listener.OnScanResponse(
										scanResponseItem,
										scanResponseItem.getResultType(),
										scanResponseItem.getMessage());
						}

					} else {
						String strMsg = "";
						String strResultType = "";

						if (scanResponseItem != null) {
							strMsg = scanResponseItem.getMessage();
							strResultType = scanResponseItem.getResultType();
						}

						for (OnServiceResponse listener : mOnWebServiceResponseListenerList) {
							if (listener != null) {
								// Failure passes a null item; when decoding gave no item at all,
								// the error type and a fixed fallback message are used instead.
								listener.OnScanResponse(
										null,
										(scanResponseItem == null) ? DEF_RESULT_TYPE_ERROR
												: strResultType,
										(scanResponseItem == null) ? "伺服器無回應,請稍候再試"
												: strMsg);
								AppLog.e("發送錯誤");
							}
						}
					}
				}

			}
		}.start();
	}

	public void getAllFriend(final Context context, final int iUserId) {
		new Thread() {
			public void run() {
				if (!isNetworkAvailable(context)) {
					return;
				}

				GetAllFriendJson friendPackage = new GetAllFriendJson();

				JSONObject jsonPackage = friendPackage.packageBody(iUserId);
				if (jsonPackage != null) {
					JSONObject jsonData = sendRequestToService(
							DEF_WS_GET_FRIEND, jsonPackage, POST);

					FriendList sFriendListResponse = friendPackage
							.decodeJson(jsonData);

					if ((sFriendListResponse != null)
							&& (sFriendListResponse.getResultType()
									.equals(DEF_RESULT_TYPE_SUCCESS))) {
						// The friends table is created before each friend in the response is
						// inserted one by one.
						LibConfig.get().getDB().createTable(BJFaxDB.TABLE_NAME_FRIENDS);
						for (FriendItem friend : sFriendListResponse
								.getAllFriends()) {
							LibConfig.get().getDB().insertFriendItem(friend);
						}

						for (OnServiceResponse listener : mOnWebServiceResponseListenerList) {

							if (listener != null) {
								if (sFriendListResponse != null) {
									listener.OnGetFriendListResponse(
											sFriendListResponse.getId(),
											sFriendListResponse.getAllFriends(),
											sFriendListResponse.getResultType(),
											sFriendListResponse.getMessage());
								} else {
									listener.OnGetFriendListResponse(-1, null,
											DEF_RESULT_TYPE_ERROR, "伺服器無回應,請稍候再試");
								}
							}

						}
					} else {

						// These stay empty when decodeJson returned null, so none of the three
						// checks below match and listeners get no callback, only the log line.
						String strMsg = "";
						String strResultType = "";

						if (sFriendListResponse != null) {
							strMsg = sFriendListResponse.getMessage();
							strResultType = sFriendListResponse.getResultType();
							AppLog.e("strResultType:" + strResultType
									+ " strMsg:" + strMsg);
						}

						for (OnServiceResponse listener : mOnWebServiceResponseListenerList) {
							if (listener != null) {

								// Only the auth-error, error and failed types produce a callback.
								// Each passes id -1 and a null list, and swaps in a default type
								// and message when the decoded ones are empty.
								if ((strResultType != null)
										&& (strResultType.equals(DEF_RESULT_TYPE_AUTH_ERROR))) {
									assert sFriendListResponse != null;
									listener.OnGetFriendListResponse(
											-1,
											null,
											(sFriendListResponse.getResultType()
													.equals("")) ? DEF_RESULT_TYPE_AUTH_ERROR
															: strResultType,
															(sFriendListResponse.getMessage()
																	.equals("")) ? "授權失敗,請重新登入"
																			: strMsg);
								}
								if ((strResultType != null)
										&& (strResultType.equals(DEF_RESULT_TYPE_ERROR))) {
									assert sFriendListResponse != null;
									listener.OnGetFriendListResponse(
											-1,
											null,
											(sFriendListResponse.getResultType()
													.equals("")) ? DEF_RESULT_TYPE_ERROR
															: strResultType,
															(sFriendListResponse.getMessage()
																	.equals("")) ? "伺服器無回應,請稍候再試"
																			: strMsg);
								}
								if ((strResultType != null)
										&& (strResultType.equals(DEF_RESULT_TYPE_FAILED))) {
									assert sFriendListResponse != null;
									listener.OnGetFriendListResponse(
											-1,
											null,
											(sFriendListResponse.getResultType()
													.equals("")) ? DEF_RESULT_TYPE_FAILED
															: strResultType,
															(sFriendListResponse.getMessage()
																	.equals("")) ? "資料查詢錯誤"
																			: strMsg);
								}

								AppLog.e("sFriendListResponse:"
										+ sFriendListResponse);

							}

						}

					}

				}

			}
		}.start();
	}

	public void getPoints(final Context context, final int iUserId) {
		new Thread() {
			public void run() {
				if (!isNetworkAvailable(context)) {
					return;
				}

				GetPointsJson pointsPackage = new GetPointsJson();

				JSONObject jsonPackage = pointsPackage.packageBody(iUserId);
				if (jsonPackage != null) {
					JSONObject jsonData = sendRequestToService(
							DEF_WS_GET_POINTS, jsonPackage, POST);

					// The return value is the point count, while the result type, message and
					// update time are read back from pointsPackage afterwards.
					int iPoint = pointsPackage.decodeJson(jsonData);

					if (pointsPackage.getResultType().equals(DEF_RESULT_TYPE_SUCCESS)) {
						// The decoded iPoint is cached here, while listeners receive
						// pointsPackage.getPoint().
						LibConfig.get().setUserPoint(iPoint);

						for (OnServiceResponse listener : mOnWebServiceResponseListenerList) {
							if (listener != null) {
								listener.OnGetPointsResponse(
										pointsPackage.getPoint(),
										pointsPackage.getUpdateTime(),
										pointsPackage.getResultType(),
										pointsPackage.getMessage());

							}

						}

					} else {
						AppLog.d("[ServiceApi][getPoints] 回傳 getPoints 資料失敗");
						String strMsg = pointsPackage.getMessage();
						String strResultType = pointsPackage.getResultType();
						AppLog.e("strResultType:" + strResultType + " strMsg:"
								+ strMsg);
						for (OnServiceResponse listener : mOnWebServiceResponseListenerList) {
							if (listener != null) {
								// Same three-way mapping as the friend list, with -1 points and a
								// null update time.
								if ((strResultType != null)
										&& (strResultType.equals(DEF_RESULT_TYPE_AUTH_ERROR))) {
									listener.OnGetPointsResponse(
											-1,
											null,
											(pointsPackage.getResultType()
													.equals("")) ? DEF_RESULT_TYPE_AUTH_ERROR
															: strResultType,
															(pointsPackage.getMessage()
																	.equals("")) ? "授權失敗,請重新登入"
																			: strMsg);
								}
								if ((strResultType != null)
										&& (strResultType.equals(DEF_RESULT_TYPE_ERROR))) {
									listener.OnGetPointsResponse(
											-1,
											null,
											(pointsPackage.getResultType()
													.equals("")) ? DEF_RESULT_TYPE_ERROR
															: strResultType,
															(pointsPackage.getMessage()
																	.equals("")) ? "伺服器無回應,請稍候再試"
																			: strMsg);
								}
								if ((strResultType != null)
										&& (strResultType.equals(DEF_RESULT_TYPE_FAILED))) {
									listener.OnGetPointsResponse(
											-1,
											null,
											(pointsPackage.getResultType()
													.equals("")) ? DEF_RESULT_TYPE_FAILED
															: strResultType,
															(pointsPackage.getMessage()
																	.equals("")) ? "資料查詢錯誤"
																			: strMsg);
								}
							}

						}

					}

				}

			}
		}.start();
	}

	public void modifyPassword(final Context context, final String strOldPwd,
			final String strNewPwd) {
		new Thread() {
			public void run() {
				if (!isNetworkAvailable(context)) {
					return;
				}

				ModifyPasswordJson passwordPackage = new ModifyPasswordJson();
				// The account and id sent with the old and new passwords come from what LibConfig
				// currently stores.
				String userAccount = LibConfig.get().getUserAccount();
				int userId = LibConfig.get().getUserId();

				JSONObject jsonPackage = passwordPackage.packageBody(userId,
						userAccount, strOldPwd, strNewPwd);
				if (jsonPackage != null) {
					JSONObject jsonData = sendRequestToService(DEF_WS_POST_PASSWORD,
							jsonPackage, POST);

					passwordPackage.decodeJson(jsonData);

					if (passwordPackage.getResultType().equals(DEF_RESULT_TYPE_SUCCESS)) {
						// On success, the stored user id and account are replaced by the values
						// the service returns.
						LibConfig.get().setUserId(passwordPackage.getUserId());
						LibConfig.get().setUserAccount(
								passwordPackage.getUserName());

						for (OnServiceResponse listener : mOnWebServiceResponseListenerList) {
							if (listener != null) {
								listener.OnModifyPassword(
										passwordPackage.getResultType(),
										passwordPackage.getMessage());
							}
						}
					} else {
						String strMsg = passwordPackage.getMessage();
						String strResultType = passwordPackage.getResultType();
						AppLog.e("strResultType:" + strResultType + " strMsg:"
								+ strMsg);

						// Unlike the other calls, failure forwards the decoded type and message
						// unchanged, with no fallback text.
						for (OnServiceResponse listener : mOnWebServiceResponseListenerList) {
							if (listener != null) {
								listener.OnModifyPassword(
										passwordPackage.getResultType(),
										passwordPackage.getMessage());
							}

						}
					}
				}
			}
		}.start();
	}

	/**
	 * Checks the network through NetworkUtils; when offline, it sends the localized
	 * network-unavailable message to the single latest listener, not to the whole list.
	 */
	private boolean isNetworkAvailable(Context context) {
		if (NetworkUtils.isNetworkAvailable(context) == false) {
			if (mOnWebServiceResponseListener != null) {
				mOnWebServiceResponseListener.OnNetworkAvailableResponse(
						DEF_RESULT_TYPE_ERROR, context.getResources().getString(
								R.string.general_msg_network_unavailable));
			}
			return false;
		}
		return true;
	}
}
