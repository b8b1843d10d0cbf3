/*
 * Holds one server response: an id, a file name, a result type, a message and two point counts,
 * all set and read through plain accessors.
 */
package com.ralravel.bjfax.utils.Scan;

/**
 * 伺服端回應訊息
 */
public class ScanResponseItem {

    public void setId(int iId) {
        this.mId = iId;
    }

    public void setFileName(String strFileName) {
        this.mStrFileName = strFileName;
    }

    public void setResultType(String strResultType) {
        this.mStrResultType = strResultType;
    }

    public void setMessage(String strMessage) {
        this.mStrMessage = strMessage;
    }

    public void setPoint(int iPoint) {
        this.mIPoint = iPoint;
    }

    public void setRemainingPoint(int iRemainingPoint) {
        this.mIRemainingPoint = iRemainingPoint;
    }

    public int getId() {
        return mId;
    }

    public String getFileName() {
        return mStrFileName;
    }

    public String getResultType() {
        return mStrResultType;
    }

    public String getMessage() {
        return mStrMessage;
    }

    public int getPoint() {
        return mIPoint;
    }

    public int getRemainingPoint() {
        return mIRemainingPoint;
    }

    /**
     * Defaults before any setter runs are an id of -1, empty strings rather than null, and zero
     * points, so the string getters return null only after a setter was given null.
     */
    private int mId = -1;
    private String mStrFileName = "";
    private String mStrResultType = "";
    private String mStrMessage = "";
    /**
     * Both point counts are plain ints stored as given; nothing here relates one to the other.
     */
    private int mIPoint = 0;
    private int mIRemainingPoint = 0;

}
