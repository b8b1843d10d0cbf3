/*
 * Builds a password-change request and decodes the reply into fields that the getters read back.
 * packageBody encodes the account with the old password and again with the new one through
 * StaticFuncForWS, and sends both together with the user id. decodeJson returns nothing, so
 * getUserId, getUserName, getResultType and getMessage only reflect a reply after decodeJson has
 * run on the same instance. The fields keep earlier values when a reply omits a key.
 */
package com.ralravel.bjfax.service.json;

import com.ralravel.bjfax.tools.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/** Json: ModifyPassword
 */
public class ModifyPasswordJson {

    // Request
    private static final String DEF_REQUEST_TAG_USER_ID = "Id";                 // int
    /**
     * This request sends the user id under Id, not UserId as the points and friends requests do,
     * and sends the old credentials under Account.
     */
    private static final String DEF_REQUEST_TAG_USER_OLD_ACCOUNT = "Account";   // string
    private static final String DEF_REQUEST_TAG_USER_NEW_ACCOUNT = "NewAccount";   // string

    // Response
    private static final String DEF_RESPONSE_TAG_USER_ID = "Id";             // int
    private static final String DEF_RESPONSE_TAG_USER_NAME = "UserName";     // string
    private static final String DEF_RESPONSE_TAG_RESULT_TYPE = "ResultType";    // string
    private static final String DEF_RESPONSE_TAG_MESSAGE = "Message";           // string

    private int mUserId = 0;
    private String mStrUserName = "";
    private String mStrResultType = "";
    private String mStrMessage = "";

    //==========================================================================================
    /**
     * packageBody
     * @param strAccount : user.account
     * @return : JSONObject jsonBody
     */
    public JSONObject packageBody(int userId, String strAccount, String strOldPwd, String strNewPwd) {

        JSONObject jsonBody = new JSONObject();

        // Both strings are built from the same account and differ only in the password passed in.
        String strOldAccount = StaticFuncForWS.encodeAccountAndPassword(strAccount, strOldPwd);
        String strNewAccount = StaticFuncForWS.encodeAccountAndPassword(strAccount, strNewPwd);
        try {

            jsonBody.put(DEF_REQUEST_TAG_USER_ID, userId);
            jsonBody.put(DEF_REQUEST_TAG_USER_OLD_ACCOUNT, strOldAccount);
            jsonBody.put(DEF_REQUEST_TAG_USER_NEW_ACCOUNT, strNewAccount);

        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.d("[ModifyPasswordJson][packageBody] ModifyPasswordJson 資料不完全");
            // Null tells the caller that no body is available.
            jsonBody = null;
        }

        return jsonBody;
    }


    //==========================================================================================
    /**
     * decodeJson
     * @param jsonObject : JSONObject response
     */
    public void decodeJson(JSONObject jsonObject){

        // Null input only logs, and the fields and getters keep their previous values.
        if (jsonObject == null) {
            AppLog.d("[ModifyPasswordJson][decodeJson] JsonObject == null");
        }
        else {
            try {
                if (true == jsonObject.has(DEF_RESPONSE_TAG_USER_ID)) {
                    mUserId = jsonObject.getInt(DEF_RESPONSE_TAG_USER_ID);
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_USER_NAME)) {
                    mStrUserName = jsonObject.getString(DEF_RESPONSE_TAG_USER_NAME);
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_RESULT_TYPE)) {
                    mStrResultType = jsonObject.getString(DEF_RESPONSE_TAG_RESULT_TYPE);
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_MESSAGE)) {
                    mStrMessage = jsonObject.getString(DEF_RESPONSE_TAG_MESSAGE);
                }

            } catch (JSONException e) {
                // Unlike the other decoders, a parse failure is swallowed here. Keys read before
                // the failure are kept and the response is still logged.
                e.printStackTrace();
            }
            //---------------------------------------------------------------------------------------------
            AppLog.d("[ModifyPasswordJson][decodeJson] ModifyPassword Response: " + jsonObject.toString());
        }
    }

    //==========================================================================================
    public int getUserId()
    {
        // Zero until a reply carrying Id is decoded.
        return mUserId;
    }

    public String getUserName()
    {
        return mStrUserName;
    }

    public String getResultType()
    {
        return mStrResultType;
    }

    public String getMessage()
    {
        return mStrMessage;
    }
}
