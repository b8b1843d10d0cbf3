package com.ralravel.bjfax.service.define;

public class FriendItem {
    // 宣告成員資訊
    private int mId = 0;
    private int mUserId = 0;
    private String mStrFriendName = null;
    private String mStrFriendType = null;
    private Boolean mBIsFavorite = null;
    private Boolean mBIsPrint = null;
    private String mStrAliasName = null;

    //region  "==== ID - get, set===="

    /**
     * <p>Title : getId</p>
     * <p>Description :  取得好友Id</p>
     *
     * @return ID
     */
    public int getId() {
        return mId;
    }

    /**
     * <p>Title : setId</p>
     * <p>Description : 設定ID</p>
     *
     * @param iId 好友Id
     */
    public void setId(int iId) {
        this.mId = iId;
    }

    //endregion "==== ID ===="

    //region  "==== UserId - get, set===="

    /**
     * <p>Title : getUserId</p>
     * <p>Description : 取得UserId</p>
     *
     * @return int
     */
    public int getUserId() {
        return mUserId;
    }

    /**
     * <p>Title : setUserId</p>
     * <p>Description : 設定UserId</p>
     *
     * @param iUserId UserId
     */
    public void setUserId(int iUserId) {
        this.mUserId = iUserId;
    }

    //endregion "==== UserId ===="

    //region  "==== 好友姓名 - get, set===="

    /**
     * <p>Title : getFriendName</p>
     * <p>Description : 取得為FriendName</p>
     *
     * @return FriendName
     */
    public String getFriendName() {
        return mStrFriendName;
    }

    /**
     * <p>Title : setFriendName</p>
     * <p>Description : 設定FriendName</p>
     *
     * @param strFriendName FriendName
     */
    public void setFriendName(String strFriendName) {
        this.mStrFriendName = strFriendName;
    }

    //endregion "==== 好友姓名 ===="

    //region  "==== 好友號碼 - get, set===="

    /**
     * <p>Title : getFriendType</p>
     * <p>Description : 取得好友號碼</p>
     *
     * @return 好友號碼
     */
    public String getFriendType() {
        return mStrFriendType;
    }

    /**
     * <p>Title : setFriendType</p>
     * <p>Description : 設定好友號碼</p>
     *
     * @param strFriendType 好友號碼
     */
    public void setFriendType(String strFriendType) {
        this.mStrFriendType = strFriendType;
    }

    //endregion "==== 好友號碼 ===="

    //region  "==== 加入最愛 - get, set===="

    /**
     * <p>Title : getIsFavorite</p>
     * <p>Description : 取得加入最愛</p>
     *
     * @return IsFavorite
     */
    public Boolean getIsFavorite() {
        return mBIsFavorite;
    }

    /**
     * <p>Title : setIsFavorite</p>
     * <p>Description : 設定加入最愛</p>
     *
     * @param bIsFavorite IsFavorite
     */
    public void setIsFavorite(Boolean bIsFavorite) {
        this.mBIsFavorite = bIsFavorite;
    }

    //endregion "==== 加入最愛 ===="

    //region  "==== 列印 - get, set===="

    /**
     * <p>Title : getIsPrint</p>
     * <p>Description : 取得列印</p>
     *
     * @return 列印
     */
    public Boolean getIsPrint() {
        return mBIsPrint;
    }

    /**
     * <p>Title : setIsPrint</p>
     * <p>Description : 設定列印</p>
     *
     * @param bIsPrint Print
     */
    public void setIsPrint(Boolean bIsPrint) {
        this.mBIsPrint = bIsPrint;
    }

    //endregion "==== 列印 ===="

    //region  "==== 暱稱 - get, set===="

    /**
     * <p>Title : getAliasName</p>
     * <p>Description : 取得為AliasName</p>
     *
     * @return strAliasName
     */
    public String getAliasName() {
        return mStrAliasName;
    }

    /**
     * <p>Title : setAliasName</p>
     * <p>Description : 設定別名</p>
     *
     * @param strAliasName 別名
     */
    public void setAliasName(String strAliasName) {
        this.mStrAliasName = strAliasName;
    }

    //endregion "==== 暱稱 ===="
}
