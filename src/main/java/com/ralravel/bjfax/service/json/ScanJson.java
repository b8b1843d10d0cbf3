/*
 * Builds the upload request for a scanned file and decodes the server's reply into a
 * ScanResponseItem. packageBody reads the file through encodeFileToByteString and stores the
 * Base64 text back on the ScanItem. It then copies the item's fields, plus the user id held in
 * LibConfig, into the body. The sender id in LibConfig is set by LoginJson after a successful
 * login, so a scan packaged before any successful login carries whatever id LibConfig started
 * with. decodeJson creates a fresh response item on each call and fills in the id, file name,
 * result, message and point fields present in the reply.
 */
package com.ralravel.bjfax.service.json;

import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.tools.AppLog;
import com.ralravel.bjfax.tools.Base64Utils;
import com.ralravel.bjfax.tools.FileUtils;
import com.ralravel.bjfax.utils.Scan.ScanItem;
import com.ralravel.bjfax.utils.Scan.ScanResponseItem;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan
 */
public class ScanJson {

    // Request
    private static final String DEF_REQUEST_TAG_DATA_TIME = "DataTime";                  // string
    private static final String DEF_REQUEST_TAG_FILE_DATA = "FileData";                  // string
    private static final String DEF_REQUEST_TAG_FILE_NAME = "FileName";                  // string
    private static final String DEF_REQUEST_TAG_RECEIVE_ACCOUNT = "ReceiveAccount";      // string
    private static final String DEF_REQUEST_TAG_SEND_ACCOUNT = "SendAccount";            // string
    /**
     * Sent as an int taken from LibConfig, not from the ScanItem.
     */
    private static final String DEF_REQUEST_TAG_SEND_ACCOUNT_ID = "SendAccountId";       // int

    // Response
    private static final String DEF_RESPONSE_TAG_ID = "Id";                             // int
    private static final String DEF_RESPONSE_TAG_FILE_NAME = "FileName";                // string
    private static final String DEF_RESPONSE_TAG_RESULT_TYPE = "ResultType";            // string
    private static final String DEF_RESPONSE_TAG_MESSAGE = "Message";                   // string
    private static final String DEF_RESPONSE_TAG_POINT = "ProcessPoint";                // int
    private static final String DEF_RESPONSE_TAG_ALL_POINT = "RemainingPoint";          // int


    /**
     * packageBody
     * @return : JSONObject jsonBody
     */
    public JSONObject packageBody(ScanItem scanItem) {

        JSONObject jsonBody = new JSONObject();
        // init scanItem.FileBase64

        String strBase64 = encodeFileToByteString(scanItem.getFile());
        // The encoded text is stored on scanItem before the puts, so the caller's item is modified
        // and FileData reads the same value back. A missing file stores null.
        scanItem.setFileBase64(strBase64);
        try {
            jsonBody.put(DEF_REQUEST_TAG_DATA_TIME, scanItem.getDataTime());
            jsonBody.put(DEF_REQUEST_TAG_FILE_DATA, scanItem.getFileBase64());
            jsonBody.put(DEF_REQUEST_TAG_FILE_NAME, scanItem.getFileName());
            jsonBody.put(DEF_REQUEST_TAG_RECEIVE_ACCOUNT, scanItem.getReceiveAccount());
            jsonBody.put(DEF_REQUEST_TAG_SEND_ACCOUNT, scanItem.getSendAccount());
            jsonBody.put(DEF_REQUEST_TAG_SEND_ACCOUNT_ID, LibConfig.get().getUserId());

        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.d("[ScanJson][packageBody] Scan 資料不完全,傳送失敗");
            // Null signals that no body was built.
            jsonBody = null;
        }

        return jsonBody;
    }


    //==========================================================================================
    /**
     * decodeJson
     * @param jsonObject : JSONObject response
     * @return : (ScanResponseItem) scan response
     */
    public ScanResponseItem decodeJson(JSONObject jsonObject){

        ScanResponseItem scanResponseItem = null;

        if (jsonObject == null) {
            AppLog.d("[ScanJson][decodeJson] JsonObject == null");
        }
        else {
            // A new item on each call; keys absent from the reply keep ScanResponseItem's
            // defaults.
            scanResponseItem = new ScanResponseItem();
            try {
                if (true == jsonObject.has(DEF_RESPONSE_TAG_ID)) {
                    scanResponseItem.setId(jsonObject.getInt(DEF_RESPONSE_TAG_ID));
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_FILE_NAME)) {
                    scanResponseItem.setFileName(jsonObject.getString(DEF_RESPONSE_TAG_FILE_NAME));
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_RESULT_TYPE)) {
                    scanResponseItem.setResultType(jsonObject.getString(DEF_RESPONSE_TAG_RESULT_TYPE));
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_MESSAGE)) {
                    scanResponseItem.setMessage(jsonObject.getString(DEF_RESPONSE_TAG_MESSAGE));
                }

                // ProcessPoint and RemainingPoint are stored separately with no arithmetic here.
                // For example, ProcessPoint 3 and RemainingPoint 97 set point 3 and remaining 97.
                if (true == jsonObject.has(DEF_RESPONSE_TAG_POINT)) {
                    scanResponseItem.setPoint(jsonObject.getInt(DEF_RESPONSE_TAG_POINT));
                }

                if (true == jsonObject.has(DEF_RESPONSE_TAG_ALL_POINT)) {
                    scanResponseItem.setRemainingPoint(jsonObject.getInt(DEF_RESPONSE_TAG_ALL_POINT));
                }


            } catch (JSONException e) {
                e.printStackTrace();
                // Discards the partly filled item, so null means either no response or a malformed
                // one.
                return null;
            }
            //---------------------------------------------------------------------------------------------
            AppLog.d("[ScanJson][decodeJson] Scan Response: " + jsonObject.toString());
        }

        return scanResponseItem;
    }


    private String encodeFileToByteString(File fin)
    {
        // Returns null without reading anything when the path does not exist.
        if(!fin.exists()){
            return null;
        }
        String strFileString = null;
        //read file
        byte[] byteFile = FileUtils.convertFileToByteArray(fin);

        //encode base64 string
        strFileString = Base64Utils.getEncoder().encodeToString(byteFile);
        AppLog.d("[ScanJson][encodeFileToByteString] 檔案Base64編碼： " + strFileString);

        // The whole file is returned as one encoded string held in memory.
        return strFileString;
    }
}
