/*
 * Holds the data of one file transfer: the timestamp, the file and its Base64 text, the file name,
 * the sending and receiving accounts, and the reply the server returns for it. Every value is set
 * and read through plain accessors, and the class is Serializable with a fixed serialVersionUID.
 */
package com.ralravel.bjfax.utils.Scan;

import com.ralravel.bjfax.tools.AppLog;

import java.io.File;
import java.io.Serializable;

/**
 * 傳送檔案資訊
 */
public class ScanItem implements Serializable {

    private static final long serialVersionUID = -6919461967497580385L;

    private String mStrDataTime = null; /*時間*/
    private File mFile = null; /*檔案*/
    /**
     * Content carried as Base64 text, set on its own and not derived from mFile here.
     */
    private String mStrFileBase64 = null; /*Base64格式*/
    private String mStrFileName = null; /*檔案名稱*/
    private String mStrReceiveAccount = null; /*接收帳號*/
    private String mStrSendAccount = null; /*發送帳號*/
    private ScanResponseItem mResponseItem = null; /*雲端寄回檔案的資料*/

    public String getFileBase64() {
        return mStrFileBase64;
    }

    public void setFileBase64(String fileBase64) {
        this.mStrFileBase64 = fileBase64;
    }

    public void setDataTime(String dataTime) {
        this.mStrDataTime = dataTime;
    }

    /**
     * A file that does not exist is only logged and not stored, so mFile keeps its previous value,
     * which is null if it was never set; file must be non-null because exists() is called on it
     * directly.
     */
    public void setFile(File file) {
        if (!file.exists()) {
            AppLog.d("[ScanItem][setFile] 檔案不存在");
        } else {
            this.mFile = file;
        }
    }

    public void setFileName(String fileName) {
        this.mStrFileName = fileName;
    }

    public void setReceiveAccount(String receiveAccount) {
        this.mStrReceiveAccount = receiveAccount;
    }

    public void setSendAccount(String sendAccount) {
        this.mStrSendAccount = sendAccount;
    }

    public void setResponseItem(ScanResponseItem item) {
        mResponseItem = item;
    }

    public String getDataTime() {
        return mStrDataTime;
    }

    public File getFile() {
        return mFile;
    }

    public String getFileName() {
        return mStrFileName;
    }

    public String getReceiveAccount() {
        return mStrReceiveAccount;
    }

    public String getSendAccount() {
        return mStrSendAccount;
    }

    public ScanResponseItem getScanResponseItem() {
        return mResponseItem;
    }

}
