/*
 * Builds the points query body from a user id and decodes the reply, returning the remaining point
 * count only when the result type is success. decodeJson copies RemainingPoint, RefreshDate,
 * ResultType and Message into instance fields, which the getters expose afterwards. Callers
 * therefore read the date, result type or message from the same instance after calling decodeJson.
 * The fields keep their previous values when a later response omits a key.
 */
package com.ralravel.bjfax.service.json;

import com.ralravel.bjfax.service.define.LibDefine;
import com.ralravel.bjfax.tools.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/** Json: GetPoints
 */
public class GetPointsJson {

    // Request
    private static final String DEF_REQUEST_TAG_USER_ID = "UserId";             // int

    // Response
    private static final String DEF_RESPONSE_TAG_RESULT_TYPE = "ResultType";    // string
    private static final String DEF_RESPONSE_TAG_UPDATE_TIME = "RefreshDate";   // string
    private static final String DEF_RESPONSE_TAG_MESSAGE = "Message";           // string
    private static final String DEF_RESPONSE_TAG_ALL_POINT = "RemainingPoint";  // int

    /**
     * Holds the last RemainingPoint seen by decodeJson, even when the result type is not success.
     * So getPoint can return a count while decodeJson returned 0.
     */
    private int mPoint = 0;
    private String mStrUpdateTime = "";
    private String mStrResultType = "";
    private String mStrMessage = "";

    //==========================================================================================
    /**
     * packageBody
     * @param iUserId: user.id
     * @return : JSONObject jsonBody
     */
    public JSONObject packageBody(int iUserId) {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(DEF_REQUEST_TAG_USER_ID, iUserId);

        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.d("[GetPointsJson][packageBody] GetPointsJson 資料不完全");
            jsonBody = null;
        }

        return jsonBody;
    }

    //==========================================================================================
    /**
     * decodeJson
     * @param jsonObject : JSONObject response
     * @return : (int) user.remainingpoints
     */
    public int decodeJson(JSONObject jsonObject){

        // Default result, returned for null input, for a parse failure and for any result type
        // other than success.
        int nUserPoints = 0;

        if (jsonObject == null) {
            AppLog.d("[GetPointsJson][decodeJson] JsonObject == null");
        }
        else {
            try {
                if (true == jsonObject.has(DEF_RESPONSE_TAG_ALL_POINT)) {
                    mPoint = jsonObject.getInt(DEF_RESPONSE_TAG_ALL_POINT);
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_UPDATE_TIME)) {
                    mStrUpdateTime = jsonObject.getString(DEF_RESPONSE_TAG_UPDATE_TIME);
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_RESULT_TYPE)) {
                    mStrResultType = jsonObject.getString(DEF_RESPONSE_TAG_RESULT_TYPE);
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_MESSAGE)) {
                    mStrMessage = jsonObject.getString(DEF_RESPONSE_TAG_MESSAGE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Fields assigned before the failing key keep their new values; only the return
                // value falls back to 0.
                return nUserPoints;
            }
            //---------------------------------------------------------------------------------------------
            AppLog.d("[GetPointsJson][decodeJson] GetPoint Response: " + jsonObject.toString());

            //---------------------------------------------------------------------------------------------
            switch (mStrResultType) {
                // Success hands back the stored count. For example, RemainingPoint 120 with a
                // success ResultType returns 120, while the same count with a failed ResultType
                // returns 0 and getPoint still gives 120.
                case LibDefine.DEF_RESULT_TYPE_SUCCESS:
                    nUserPoints = mPoint;
                    break;

                // Failed and auth-error results leave the return value at 0. Any other string,
                // including the empty default when no ResultType has ever been received, matches
                // no case and also yields 0.
                case LibDefine.DEF_RESULT_TYPE_FAILED:
                case LibDefine.DEF_RESULT_TYPE_AUTH_ERROR:
                    break;
            }
        }

        return nUserPoints;
    }

    //==========================================================================================
    public int getPoint()
    {
        return mPoint;
    }

    public String getUpdateTime()
    {
        // Raw RefreshDate text as the server sent it; empty until a response containing that key
        // is decoded.
        return mStrUpdateTime;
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
