package com.ralravel.bjfax.service.define;

import java.util.ArrayList;
import java.util.List;

public class FriendList {
    private int mID = 0;
    private List<FriendItem> mListAllFriends = new ArrayList<FriendItem>();
    private String mStrResultType = "";
    private String mStrMessage = "";

    //region  "==== ID - get, set===="

    /**
     * <p>Title : getId</p>
     * <p>Description : 取得Id</p>
     *
     * @return ID
     */
    public int getId() {
        return mID;
    }

    /**
     * <p>Title : setId</p>
     * <p>Description : id</p>
     *
     * @param iId Id
     */
    public void setId(int iId) {
        this.mID = iId;
    }

    //endregion "==== ID ===="

    //region  "==== List<FriendItem> - get, set===="

    /**
     * <p>Title : getAllFriends</p>
     * <p>Description : 取得AllFriends</p>
     *
     * @return List<FriendItem>
     */
    public List<FriendItem> getAllFriends() {
        return mListAllFriends;
    }

    /**
     * <p>Title : setAllFriends</p>
     * <p>Description : 設定List<FriendItem></p>
     *
     * @param listAllFriends List<FriendItem>
     */
    public void setAllFriends(List<FriendItem> listAllFriends) {
        this.mListAllFriends = listAllFriends;
    }

    //endregion "==== List<FriendItem> ===="

    //region  "==== ResultType - get, set===="

    /**
     * <p>Title : getResultType</p>
     * <p>Description : 取得ResultType</p>
     *
     * @return ResultType
     */
    public String getResultType() {
        return mStrResultType;
    }

    /**
     * <p>Title : setResultType</p>
     * <p>Description : 設定ResultType</p>
     *
     * @param strResultType ResultType
     */
    public void setResultType(String strResultType) {
        this.mStrResultType = strResultType;
    }

    //endregion "==== ResultType ===="

    //region  "==== Message - get, set===="

    /**
     * <p>Title : getMessage</p>
     * <p>Description : 取得Message</p>
     *
     * @return Message
     */
    public String getMessage() {
        return mStrMessage;
    }

    /**
     * <p>Title : setMessage</p>
     * <p>Description : 設定Message</p>
     *
     * @param strMessage Message
     */
    public void setMessage(String strMessage) {
        this.mStrMessage = strMessage;
    }

    //endregion "==== Message ===="
}
