/*
 * Builds the request body for fetching a user's friends and turns the server's reply into a
 * FriendList. packageBody puts the user id under the UserId key. decodeJson reads the top-level
 * Id, ResultType and Message and walks the Friends array, building one FriendItem per element.
 * Every response key is optional, so a missing key leaves that field at the default of FriendList
 * or FriendItem. The class keeps no state between calls, so one instance can serve any number of
 * requests.
 */
package com.ralravel.bjfax.service.json;

import com.ralravel.bjfax.service.define.FriendItem;
import com.ralravel.bjfax.service.define.FriendList;
import com.ralravel.bjfax.tools.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Json: GetAllFriend
 */
public class GetAllFriendJson {

    // Request
    private static final String DEF_REQUEST_TAG_USER_ID = "UserId";             // int


    // Response
    private static final String DEF_RESPONSE_TAG_ID = "Id";                     // int
    /**
     * Array of objects, one per friend. Each element is read with the per-friend keys below, and
     * the Id key is used both at the top level and inside each element.
     */
    private static final String DEF_RESPONSE_TAG_FRIENDS = "Friends";           // array

    private static final String DEF_RESPONSE_TAG_ACCOUNT = "FriendName";        // string
    private static final String DEF_RESPONSE_TAG_TYPE = "FriendType";           // string
    /**
     * Per-friend UserId. Its text matches the request key, but here it is read from each Friends
     * element rather than sent.
     */
    private static final String DEF_RESPONSE_TAG_USER_ID = "UserId";            // int
    private static final String DEF_RESPONSE_TAG_FAVORITE = "FavoriteFriend";   // bool
    private static final String DEF_RESPONSE_TAG_PRINT = "Print";               // bool
    private static final String DEF_RESPONSE_TAG_ALIAS_NAME = "AliasName";      // string

    private static final String DEF_RESPONSE_TAG_RESULT_TYPE = "ResultType";    // string
    private static final String DEF_RESPONSE_TAG_MESSAGE = "Message";           // string

    //==========================================================================================
    /**
     * packageBody
     * @return : JSONObject jsonBody
     */
    public JSONObject packageBody(int iUserId) {

        JSONObject jsonBody = new JSONObject();
        try {
            // For iUserId 42 this produces the body {"UserId":42}.
            jsonBody.put(DEF_REQUEST_TAG_USER_ID, iUserId);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.d("[GetAllFriendJson][packageBody] GetAllFriend 資料不完全,傳送失敗");
            // The caller gets null instead of a partial body when the put fails.
            jsonBody = null;
        }

        return jsonBody;
    }

    //==========================================================================================
    /**
     * decodeJson
     * @param jsonObject : JSONObject response
     * @return : (FriendList) friend list
     */
    public FriendList decodeJson(JSONObject jsonObject){

        // Stays null when the input is null, so null comes back both for a missing response and
        // for a parse failure below.
        FriendList sFriendList = null;
        if (jsonObject == null) {
            AppLog.d("[GetAllFriendJson][decodeJson] JsonObject == null");
        }
        else {


            // A fresh list is made on each call, so friends from earlier responses never carry
            // over.
            sFriendList = new FriendList();
            try {
                if (true == jsonObject.has(DEF_RESPONSE_TAG_ID)) {
                    sFriendList.setId(jsonObject.getInt(DEF_RESPONSE_TAG_ID));
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_FRIENDS)) {
                    // getJSONArray throws JSONException if Friends is present but is not an array,
                    // which sends control to the catch and gives a null result.
                    JSONArray jArray = jsonObject.getJSONArray(DEF_RESPONSE_TAG_FRIENDS);
                    int iArrayLen = jArray.length();
                    // Clearing first makes the list hold exactly the elements of this response, in
                    // array order.
                    sFriendList.getAllFriends().clear();
                    //-----------------------------
                    for (int i = 0; i < iArrayLen; i++) {

                        // Each element gets a new FriendItem. For an element
                        // {"Id":3,"FriendName":"Ann"}, only the id and name are set and the other
                        // fields keep FriendItem's defaults.
                        FriendItem friendItem = new FriendItem();
                        // jArray.getJSONObject(i) is looked up again for every key, and it throws
                        // if element i is not an object, which aborts the whole decode.
                        if (true == jArray.getJSONObject(i).has(DEF_RESPONSE_TAG_ID)) {
                            friendItem.setId(jArray.getJSONObject(i).getInt(DEF_RESPONSE_TAG_ID));
                        }

                        if (true == jArray.getJSONObject(i).has(DEF_RESPONSE_TAG_USER_ID)) {
                            friendItem.setUserId(jArray.getJSONObject(i).getInt(DEF_RESPONSE_TAG_USER_ID));
                        }

                        if (true == jArray.getJSONObject(i).has(DEF_RESPONSE_TAG_ACCOUNT)) {
                            friendItem.setFriendName(jArray.getJSONObject(i).getString(DEF_RESPONSE_TAG_ACCOUNT));
                        }

                        if (true == jArray.getJSONObject(i).has(DEF_RESPONSE_TAG_TYPE)) {
                            friendItem.setFriendType(jArray.getJSONObject(i).getString(DEF_RESPONSE_TAG_TYPE));
                        }

                        if (true == jArray.getJSONObject(i).has(DEF_RESPONSE_TAG_FAVORITE)) {
                            friendItem.setIsFavorite(jArray.getJSONObject(i).getBoolean(DEF_RESPONSE_TAG_FAVORITE));
                        }

                        if (true == jArray.getJSONObject(i).has(DEF_RESPONSE_TAG_PRINT)) {
                            friendItem.setIsPrint(jArray.getJSONObject(i).getBoolean(DEF_RESPONSE_TAG_PRINT));
                        }

                        if (true == jArray.getJSONObject(i).has(DEF_RESPONSE_TAG_ALIAS_NAME)) {
                            friendItem.setAliasName(jArray.getJSONObject(i).getString(DEF_RESPONSE_TAG_ALIAS_NAME));
                        }

                        // The item is added only after all its fields are set.
                        sFriendList.getAllFriends().add(friendItem);
                    }


                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_RESULT_TYPE)) {
                    sFriendList.setResultType(jsonObject.getString(DEF_RESPONSE_TAG_RESULT_TYPE));
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_MESSAGE)) {
                    sFriendList.setMessage(jsonObject.getString(DEF_RESPONSE_TAG_MESSAGE));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSONException discards everything decoded so far, including friends already
                // added to the list, and returns null.
                return null;
            }
            //---------------------------------------------------------------------------------------------
            AppLog.d("[GetAllFriendJson][decodeJson] FriendList Response: " + jsonObject.toString());
        }
        // Non-null only when the input was non-null and every key that was present parsed as its
        // expected type.
        return sFriendList;
    }
}
