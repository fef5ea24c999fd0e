/*
 * Holds one entry shown in a binding list: a login type, a name and an icon id, two display flags,
 * a tips text and a bind state. The constructor fills the first three fields. Every setter returns
 * the same object, so setup can be chained, as in new RelatedBean(icon, name,
 * type).setBindState(BIND_ALREADY).setTips(text).
 */
package com.ralsatec.global.ui.dialog.related;

public class RelatedBean {

    /**
     * These are the three bind states. The bindState field starts at BIND_NOT.
     */
    public static final int BIND_NOT = 0;
    public static final int BIND_ALREADY = 1;
    public static final int BIND_FAILED = -1;

    private int loginType;
    private String name;
    private int icon;
    private boolean showCurrent = false;
    private boolean click = false;
    /**
     * Starts as an empty string rather than null, so getTips returns non-null until setTips is
     * called with null.
     */
    private String tips = "";
    private int bindState = BIND_NOT;// 0未关联，1已关联，-1关联异常

    public RelatedBean(int icon, String name, int loginType) {
        this.icon = icon;
        this.name = name;
        this.loginType = loginType;
    }

    public int getBindState() {
        return bindState;
    }

    public int getIcon() {
        return icon;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getName() {
        return name;
    }

    public String getTips() {
        return tips;
    }

    public boolean isClick() {
        return click;
    }

    public boolean isShowCurrent() {
        return showCurrent;
    }

    /**
     * Any int is stored as given; nothing limits it to the three BIND_ constants.
     */
    public RelatedBean setBindState(int bindState) {
        this.bindState = bindState;
        return this;
    }

    public RelatedBean setClick(boolean click) {
        this.click = click;
        return this;
    }

    public RelatedBean setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public RelatedBean setLoginType(int loginType) {
        this.loginType = loginType;
        return this;
    }

    public RelatedBean setName(String name) {
        this.name = name;
        return this;
    }

    public RelatedBean setShowCurrent(boolean showCurrent) {
        this.showCurrent = showCurrent;
        return this;
    }

    public RelatedBean setTips(String tips) {
        this.tips = tips;
        return this;
    }
}
