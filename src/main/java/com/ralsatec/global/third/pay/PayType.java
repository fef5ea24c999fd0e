/*
 * Lists the payment channel types, each with the numeric id that PayChannel reads as payId, a
 * display name and an optional parent type used for grouping. Each also carries a class name whose
 * presence on the classpath marks the channel as available. fromType maps an id to a constant, and
 * isSupport checks the class. getParent lets PayChannelTree group child types, such as the billing
 * options under MY_CARD.
 */
package com.ralsatec.global.third.pay;

public enum PayType {
    /// Third-party
    GOOGLE_PLAY(2, "Google Pay", "com.ralsatec.global.third.google.ThirdGoogle"),

    /// My Card
    MY_CARD(-2, "MyCard", "1"),

    HMS(11, "HMS Pay", "com.ralsatec.global.third.hms.ThirdHMS"),
    VIVO(12, "VIVO Pay", "com.ralsatec.global.third.vivo.ThirdVivo"),
    ONE_STORE(13, "OneStore Pay", "com.ralsatec.global.third.onestore.ThirdOneStore"),
    OPPO(14, "OPPO Pay", "com.ralsatec.global.third.oppo.ThirdOPPO"),
    BAZAAR(15, "Cafe Bazaar", "com.ralsatec.global.third.bazaar.ThirdBazaar"),
    MORE(18, "More Payment", "1"),
    MTS_PAY(33, "MTS PAY", "com.ralsatec.global.third.mts.ThirdMts"),
    TAPTAP_PAY(34, "TAPTAP PAY", "com.ralsatec.global.third.taptap.ThirdTapTap"),
    RUSTORE_PAY(35, "rustore", "com.ralsatec.global.third.rustore.ThirdRuStore"),
    SAMSUNG_PAY(36, "SAMSUNG PAY", "com.ralsatec.global.third.samsung.ThirdSamsung"),
    APTOIDE_PAY(38, "APTOIDE PAY", "com.ralsatec.global.third.aptoide.ThirdAptoide"),
    WEB_PAY(MORE, -99, "WEB PAY", "1"),


    /// My Card 中華支付行動電話帳單
    MYCARDBILLING_ZH839(MY_CARD, 3, "\u4e2d\u83ef\u652f\u4ed8\u884c\u52d5\u96fb\u8a71\u5e33\u55ae", "1"),

    /// My Card 中華支付市內電話帳單
    MYCARDBILLING_SNDH(MY_CARD, 4, "\u4e2d\u83ef\u652f\u4ed8\u5e02\u5167\u96fb\u8a71\u5e33\u55ae", "1"),

    /// My Card 台灣大哥大電信
    MYCARDBILLING_TGD(MY_CARD, 5, "\u53f0\u7063\u5927\u54e5\u5927\u96fb\u4fe1", "1"),

    /// My Card 亞太電信
    MYCARDBILLING_YT(MY_CARD, 6, "\u4e9e\u592a\u96fb\u4fe1", "1"),

    /// My Card 台灣之星
    MYCARDBILLING_WB(MY_CARD, 7, "\u53f0\u7063\u4e4b\u661f", "1"),

    /// My Card 遠傳電信
    MYCARDBILLING_YC(MY_CARD, 8, "\u9060\u50b3\u96fb\u4fe1", "1"),

    /// My Card 會員扣點
    MYCARDPOINT(MY_CARD, 9, "MyCard\u6703\u54e1\u6263\u9ede", "1"),

    /// My Card point card top-up
    MYCARDINGAME(MY_CARD, 10, "MyCard\u9ede\u5361\u5132\u503c", "1"),

    /**
     * This is the only constant built with valid set to false, so fromType never returns it by id
     * match. It is the fallback for an unknown id that is not a web payment.
     */
    __MAX__(false, -1, null, "1");

    static final String DEF_NAME = "unknown";

    private final int type;

    private boolean valid;
    private final String checkClass;

    private final String defName;

    private final PayType parent;

    PayType(int _type, String _checkClass) {
        this(_type, DEF_NAME, _checkClass);
    }

    PayType(int _type, String _def_name, String _checkClass) {
        this(true, _type, _def_name, _checkClass);
    }

    PayType(PayType _parent, int _type, String _def_name, String _checkClass) {
        this(_parent, true, _type, _def_name, _checkClass);
    }

    PayType(boolean _valid, int _type, String _def_name, String _checkClass) {
        this(null, _valid, _type, _def_name, _checkClass);
    }

    /**
     * Every other constructor delegates here. Constants declared without a parent get null, which
     * marks them as top-level for PayChannelTree.genList.
     */
    PayType(PayType _parent, boolean _valid, int _type, String _def_name, String _checkClass) {
        parent = _parent;
        valid = _valid;
        type = _type;
        defName = _def_name;
        checkClass = _checkClass;
    }

    public static final PayType fromType(int id, boolean webPayment) {
        // Scans in declaration order and returns the first valid constant with that id. For
        // example, fromType(3, false) gives MYCARDBILLING_ZH839 and fromType(-99, false) gives
        // WEB_PAY. An unknown id gives WEB_PAY when webPayment is true and __MAX__ otherwise.
        for (PayType t : PayType.values()) {
            if (!t.isValid())
                continue;
            if (t.getType() == id) {
                return t;
            }
        }
        return webPayment? WEB_PAY: __MAX__;
    }

    public String getDefName() {
        return defName;
    }

    public PayType getParent() {
        return parent;
    }

    public int getType() {
        return type;
    }

    public boolean isSupport() {
        // "1" marks a channel that needs no optional class on the classpath
        if (checkClass.equals("1")) {
            return true;
        } else {
            try {
                // forName also initializes the class. Catching LinkageError covers a class that is
                // present but fails to link or initialize, which would otherwise escape as an
                // Error.
                Class.forName(checkClass);
                return true;
            } catch (Exception | LinkageError e) {
                return false;
            }
        }
    }

    public boolean isValid() {
        return valid;
    }
}
