/*
 * Holds one delivery-tracking entry shown as a card: order details, latest status, timestamps, a
 * link and the owning app's package. All ten values come in through the constructor and can each
 * be replaced by a setter. The class checks nothing and converts nothing; it only stores the
 * values.
 */
package com.miui.home.launcher.assistant.modules.model;

public class Express {
    private String title;   // 标题
    private String desc;    // 描述
    private String agent;   // 代理方
    private String orderNumber; // 订单号
    private String status;  // 最新状态
    /**
     * A long, unlike updateCardTime, which is kept as a String. The class never converts or
     * compares the two.
     */
    private long lastMsgTime;   // 最近更新时间
    private String updateCardTime;  // 卡片上次刷新时间
    private String uri; // 跳转链接
    private String orderPkgName;    // 所属App包名
    private String statusFlag;  // 状态标记

    /**
     * The arguments follow the field declaration order. Nine of the ten are Strings, so passing
     * two of them in swapped positions still compiles and only shows up as wrong data.
     */
    public Express(String title, String desc, String agent, String orderNumber, String status,
                   long lastMsgTime, String updateCardTime, String uri, String orderPkgName,
                   String statusFlag) {
        this.title = title;
        this.desc = desc;
        this.agent = agent;
        this.orderNumber = orderNumber;
        this.status = status;
        this.lastMsgTime = lastMsgTime;
        this.updateCardTime = updateCardTime;
        this.uri = uri;
        this.orderPkgName = orderPkgName;
        this.statusFlag = statusFlag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public String getUpdateCardTime() {
        return updateCardTime;
    }

    public void setUpdateCardTime(String updateCardTime) {
        this.updateCardTime = updateCardTime;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getOrderPkgName() {
        return orderPkgName;
    }

    public void setOrderPkgName(String orderPkgName) {
        this.orderPkgName = orderPkgName;
    }

    public String getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(String statusFlag) {
        this.statusFlag = statusFlag;
    }
}
