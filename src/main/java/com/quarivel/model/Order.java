/*
 * Carries one parcel's data, with int codes for parcel states and batch actions. Each constructor
 * fills only the fields its caller needs and leaves the rest null. getStatusValue turns the state
 * code into a display label.
 */
package com.quarivel.model;

import com.quarivel.util.AsyncUtil;

public class Order {

    /**
     * Stored in expressStatus. Only 1, 2 and 4 have labels in getStatusValue, so STATUS_CHECK and
     * the ACTION_ codes read as 未知.
     */
    public final static int STATUS_IN = 1;//代表入仓包裹
    public final static int STATUS_OUT = 2;//代表派件出仓包裹
    public final static int STATUS_BACK = 4;//代表派件不成功包裹
    public final static int STATUS_CHECK = 7;//待核对包裹


    public final static int ACTION_RESEND= 8;//重发包裹

    public final static int ACTION_BATCH_SAVE= 9;//核对重发包裹

    public final static int ACTION_BATCH_CHECK= 10;//批量核对重发包裹

    public final static int ACTION_BATCH_RESENT= 11;//核对重发包裹


    private String id;

    private String expressName;

    private String expressNumber;//psg     alps        快递单号

    private String recipientPhone;//psg alps                收件人手机号

    private String expressId;//      alps psg        取件码secret

    private Integer modeOfDistribution;//psg                派件方式

    private Integer expressStatus;//psg                派件状态

    private String allographNote;//psg

    private Integer isAllograph;

    private String returnNote;

    public Order(){

    }

    /**
     * Leaves id, expressName, allographNote, isAllograph and returnNote null.
     */
    public Order(String expressNumber,String recipientPhone,String expressId,Integer modeOfDistribution,Integer expressStatus){
        this.expressNumber=expressNumber;
        this.recipientPhone=recipientPhone;
        this.expressId=expressId;
        this.modeOfDistribution=modeOfDistribution;
        this.expressStatus=expressStatus;
    }

    /**
     * Only the status is set, so getStatusValue works on this object but every other field is
     * null.
     */
    public Order(Integer expressStatus){
        this.expressStatus=expressStatus;
    }

    public Order(String expressNumber,String allographNote,Integer expressStatus){
        this.expressNumber=expressNumber;
        this.allographNote=allographNote;

        // isAllograph becomes 1 only when the note equals the entry at 0 of the shared
        // AsyncUtil.deliveredCache. A null note yields 0 without reading the cache, and any other
        // note, including one differing only in case, also yields 0.
        if(allographNote!=null&&allographNote.equals(AsyncUtil.deliveredCache.get(0))) {
            this.isAllograph=1;
        }else{
            this.isAllograph=0;
        }

        this.expressStatus=expressStatus;
    }

    /**
     * Only expressNumber is set, so getStatusValue on this object throws until setExpressStatus is
     * called.
     */
    public Order(String expressNumber){
        this.expressNumber=expressNumber;
    }


    public String getReturnNote() {
        return returnNote;
    }

    public void setReturnNote(String returnNote) {
        this.returnNote = returnNote;
    }

    public String getExpressNumber() {
        return expressNumber;
    }

    public void setExpressNumber(String expressNumber) {
        this.expressNumber = expressNumber;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    public Integer getModeOfDistribution() {
        return modeOfDistribution;
    }

    public void setModeOfDistribution(Integer modeOfDistribution) {
        this.modeOfDistribution = modeOfDistribution;
    }

    public Integer getExpressStatus() {
        return expressStatus;
    }

    public void setExpressStatus(Integer expressStatus) {
        this.expressStatus = expressStatus;
    }

    public String getAllographNote() {
        return allographNote;
    }

    public void setAllographNote(String allographNote) {
        this.allographNote = allographNote;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpressName() {
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }


    public Integer getIsAllograph() {
        return isAllograph;
    }

    public void setIsAllograph(Integer isAllograph) {
        this.isAllograph = isAllograph;
    }


    /**
     * Needs a non-null expressStatus, since equals is called on it. The int constants are boxed,
     * so comparison is by value: status 2 yields 妥投, while 7 (STATUS_CHECK) falls through to 未知.
     */
    public String  getStatusValue() {
        if(getExpressStatus().equals(STATUS_OUT)){//状态为出仓
            return "妥投";
        }else if(getExpressStatus().equals(STATUS_IN)){//状态为入仓
            return "入仓";
        }else if(getExpressStatus().equals(STATUS_BACK)){//状态为退回
            return "退回";
        }
        return "未知";
    }
}
