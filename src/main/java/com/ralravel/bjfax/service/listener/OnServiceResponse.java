/*
 * Callback contract for the results of service requests: password change, login, network state,
 * points, friend list and scan. Every method except the network one carries a ResultCode and a
 * Reason string. BaseActivity and BaseFragment implement it and register with LibConfig while
 * resumed.
 */
package com.ralravel.bjfax.service.listener;

import com.ralravel.bjfax.service.define.FriendItem;
import com.ralravel.bjfax.utils.Scan.ScanResponseItem;

import java.util.List;

/**
 * Web Service Response Listener
 */
public interface OnServiceResponse {

  
  public void OnModifyPassword(String ResultCode, final String Reason);

  public void OnLoginResponse(int ReturnStatus, String ResultCode, final String Reason);

  public void OnNetworkAvailableResponse(String ResponseType, String message);

  public void OnGetPointsResponse(int ReturnStatus, String dateTime, String ResultCode, final String Reason);

  public void OnGetFriendListResponse(int ReturnStatus, List<FriendItem> List, String ResultCode,
      final String Reason);
  
  public void OnScanResponse(ScanResponseItem scanResponseItem, String ResultCode, final String Reason);
}
