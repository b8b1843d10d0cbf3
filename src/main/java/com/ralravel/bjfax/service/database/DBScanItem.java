/*
 * Holds one row from BJFaxDB.getScanList, with a field for each scan column in the same order plus
 * the joined auto-delete time; the constructor starts every string empty and every number at zero.
 * AUTO_DELETE_DATE_TIME_FORMAT is the same pattern AppInfo.getCurrentTime uses. The fixed
 * serialVersionUID keeps serialized objects readable as long as the class changes compatibly.
 */
package com.ralravel.bjfax.service.database;

import java.io.Serializable;

public class DBScanItem implements Serializable {
    public static final String AUTO_DELETE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long serialVersionUID = -7060210544600464481L;

    public long SequenceId;
    public String DataTime;
    public String FileData;
    public String FileName;
    public String ReceiveAccount;
    public String SendAccount;
    public long RespId;
    public String RespFileName;
    public String RespResultType;
    public String RespMessage;
    public int RespPoint;
    public String autoDeleteDateTimeStr;

    public DBScanItem() {
        SequenceId = 0;
        DataTime = "";
        FileData = "";
        FileName = "";
        ReceiveAccount = "";
        SendAccount = "";
        RespId = 0;
        RespFileName = "";
        RespResultType = "";
        RespMessage = "";
        RespPoint = 0;
        autoDeleteDateTimeStr = "";
    }

}
