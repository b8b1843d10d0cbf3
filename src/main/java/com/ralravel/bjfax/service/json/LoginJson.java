/*
 * Builds a login request from an account and password and decodes the login reply. packageBody
 * joins the two as account:password, encodes the pair with Base64Utils and sends it under the
 * Account key. decodeJson stores Id, ResultType and Message in instance fields for the getters. On
 * success it also records the user id in the shared LibConfig, which ScanJson later reads as the
 * sender id.
 */
package com.ralravel.bjfax.service.json;

import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.service.define.LibDefine;
import com.ralravel.bjfax.tools.AppLog;
import com.ralravel.bjfax.tools.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login
 */
public class LoginJson {

    // Request
    private static final String DEF_ACCOUNT = "Account";                                // string

    // response
    private static final String DEF_ID = "Id";                                          // int
    private static final String DEF_RESULT_TYPE = "ResultType";                         // string
    private static final String DEF_MESSAGE = "Message";                                // string

    /**
     * Holds the last decoded Id. It stays 0 until a response carrying Id is decoded and is not
     * reset between calls.
     */
    private int mIUserId = 0;
    private String mStrResultType = "";
    private String mStrMessage = "";

    //==========================================================================================
    /* Get Function */
    public int getUserId() {
        return mIUserId;
    }

    public String getResultType() {
        return mStrResultType;
    }

    public String getMessage() {
        return mStrMessage;
    }
    //==========================================================================================
    /**
     * packageBody
     * @param strAccount : user account
     * @param strPassword : user password
     * @return : JSONObject jsonBody
     */
    public JSONObject packageBody(String strAccount, String strPassword) {

        // Account and password are joined with a colon, so account amy and password pw1 become
        // amy:pw1 before encoding.
        String strEncodeAccount = strAccount + ":" + strPassword;
        // getBytes uses the platform default charset, so non-ASCII characters are turned into
        // bytes according to that charset.
        strEncodeAccount = Base64Utils.getEncoder().encodeToString(strEncodeAccount.getBytes());
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(DEF_ACCOUNT, strEncodeAccount);


        } catch (JSONException e) {
            // Unlike the other request builders in this package, a failed put still returns the
            // object, left empty, rather than null.
            e.printStackTrace();
        }

        return jsonBody;
    }

    //==========================================================================================
    /**
     * decodeJson
     * @param jsonObject : JSONObject response
     * @return : (String) status
     */
    public String decodeJson(JSONObject jsonObject){

        // The error result is returned only for null input or a parse failure; otherwise the
        // server's own ResultType string is returned.
        String strRtnType = LibDefine.DEF_RESULT_TYPE_ERROR;

        if (jsonObject == null) {
            AppLog.d("[LoginJson][decodeJson] JsonObject == null");
            return strRtnType;
        }

        try {
            if (true == jsonObject.has(DEF_ID)) {
                mIUserId = jsonObject.getInt(DEF_ID);
            }

            if (true == jsonObject.has(DEF_RESULT_TYPE)) {
                mStrResultType = jsonObject.getString(DEF_RESULT_TYPE);
            }

            if (true == jsonObject.has(DEF_MESSAGE)) {
                mStrMessage = jsonObject.getString(DEF_MESSAGE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Fields set before the failing key keep their values, but LibConfig is not updated.
            return strRtnType;
        }
        //---------------------------------------------------------------------------------------------
        AppLog.d("[LoginJson][decodeJson] Login Response: " + jsonObject.toString());

        //---------------------------------------------------------------------------------------------
        if (mStrResultType.equals(LibDefine.DEF_RESULT_TYPE_SUCCESS)) {
            // Only a success result changes the shared user id, so a failed login leaves any
            // earlier id in LibConfig in place.
            LibConfig.get().setUserId(mIUserId);
        }

        // Returns the empty string if this instance has never decoded a ResultType, or the
        // previous call's value if this response omitted it.
        return mStrResultType;
    }

}
