/*
 * Constants shared by the service layer: the preferences file name, the keys LibConfig stores
 * values under, web service path tags that LibConfig.getWebServiceSite appends to the base
 * address, and result-type strings. DEF_WEB_SITE is joined from two string resources when the
 * class first loads, so BJFaxApplication's context must be available by then.
 */
package com.ralravel.bjfax.service.define;

import com.ralravel.bjfax.BJFaxApplication;
import com.ralravel.bjfax.R;

public class LibDefine {

    // <-----------------------------------//Share Preference ---------------------------->

    public static final String DEF_SP_NAME_LIBCONFIG = "LibConfig";

    /**
     * Keys for the persisted web service base and the registration-server address, both written by
     * LibConfig.
     */
    public static final String DEF_SP_TAG_WEB_SITE = "WebSite";
    public static final String DEF_SP_TAG_REGSRV_SITE = "RegsrvSite";

    // <-----------------------------------//Web Service----------------------------->

    //實際DEF
    public static String DEF_WEB_SITE = String.format("%s%s",BJFaxApplication.getAppContext().getString(R.string.string_gradle_host_ip),BJFaxApplication.getAppContext().getString(R.string.string_gradle_api));

    public static final String DEF_RESULT_TYPE_SUCCESS = "Success";
    public static final String DEF_RESULT_TYPE_FAILED = "Failed";
    public static final String DEF_RESULT_TYPE_ERROR = "Error";
    public static final String DEF_RESULT_TYPE_AUTH_ERROR = "AuthError";
    public static final String DEF_MIME_JSON = "application/json";

    /**
     * Relative paths appended to the base address, which ends in "/" after a registration-server
     * update.
     */
    public static final String DEF_WS_SEND_SCAN = "Scan/v1";
    public static final String DEF_WS_GET_FRIEND = "Friend/GetAll";
    public static final String DEF_WS_DO_LOGIN = "Login";

    public static final String DEF_WS_GET_POINTS = "Point/GetPoints";
    public static final String DEF_WS_POST_PASSWORD = "User/Pwd";

    // <-----------------------------------//SP----------------------------->

    public static final String DEF_SP_USER_ACCOUNT_TAG = "Account";
    /**
     * Keys for the session values LibConfig keeps in the same preferences file.
     */
    public static final String DEF_SP_USER_ID_TAG = "Id";
    public static final String DEF_SP_USER_KEY_TAG = "Key";
    public static final String DEF_SP_USER_TOKEN_TAG = "Token";
    public static final String DEF_SP_USER_POINT_TAG = "Point";
    public static final String DEF_SP_USER_AUTO_DELETE_TAG = "AutoDelete";

    // <-----------------------------------//Future Expend----------------------------->

    public static final int INT_IS_NULL = -1;
}
