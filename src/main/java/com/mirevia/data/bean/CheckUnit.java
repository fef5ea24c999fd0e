/*
 * Keeps a lookup table of three-letter currency codes, each mapped to itself and filled once in
 * the constructor. getInstance creates a shared instance on the first call under a class-level
 * lock and returns the same one afterwards. getUnit exposes the HashMap directly, so a caller can
 * test a code with containsKey, or with get, which returns the code itself or null. No member
 * removes or reloads entries after construction.
 */
package com.mirevia.data.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 货币检查工具
 */
public class CheckUnit {
    /**
     * volatile, so a fully built instance is visible to other threads once assigned.
     */
    private static volatile CheckUnit mInstance;
    private Map<String, String> unitMap;

    /**
     * Public, so callers can also create separate instances, each filling its own new map.
     */
    public CheckUnit() {
        setUnitList();
    }

    /**
     * The method is synchronized on CheckUnit.class and the inner block locks the same monitor, so
     * the null check and the creation run under one lock. The first caller builds the instance and
     * later calls return it.
     */
    public static synchronized CheckUnit getInstance() {
        if (mInstance == null) {
            synchronized (CheckUnit.class) {
                if (mInstance == null) {
                    mInstance = new CheckUnit();
                }
            }
        }
        return mInstance;
    }

    // 设置单位的键值对
    private void setUnitList() {
        // Replaces any earlier map. Keys equal their values, so the map works as a set; putting
        // the same code again only rewrites the same pair.
        unitMap = new HashMap<>();
        unitMap.put("TVD", "TVD");
        unitMap.put("STN", "STN");
        unitMap.put("SLE", "SLE");
        unitMap.put("GGP", "GGP");
        unitMap.put("JEP", "JEP");
        unitMap.put("VES", "VES");
        unitMap.put("FOK", "FOK");
        unitMap.put("KID", "KID");
        unitMap.put("IMP", "IMP");
        unitMap.put("LKR", "LKR");
        unitMap.put("XDR", "XDR");
        unitMap.put("SSP", "SSP");
        // Codes are stored in upper case, and HashMap lookups are case-sensitive, so "cny" is not
        // found while "CNY" is.
        unitMap.put("CNY", "CNY");
        unitMap.put("FJD", "FJD");
        unitMap.put("MXN", "MXN");
        unitMap.put("STD", "STD");
        unitMap.put("LVL", "LVL");
        unitMap.put("SCR", "SCR");
        unitMap.put("CDF", "CDF");
        unitMap.put("GTQ", "GTQ");
        unitMap.put("BBD", "BBD");
        unitMap.put("CLP", "CLP");
        unitMap.put("HNL", "HNL");
        unitMap.put("UGX", "UGX");
        unitMap.put("ZAR", "ZAR");
        unitMap.put("TND", "TND");
        unitMap.put("CUC", "CUC");
        unitMap.put("BSD", "BSD");
        unitMap.put("SLL", "SLL");
        unitMap.put("SDG", "SDG");
        unitMap.put("IQD", "IQD");
        unitMap.put("CUP", "CUP");
        unitMap.put("GMD", "GMD");
        unitMap.put("TWD", "TWD");
        unitMap.put("RSD", "RSD");
        unitMap.put("DOP", "DOP");
        unitMap.put("KMF", "KMF");
        unitMap.put("MYR", "MYR");
        unitMap.put("FKP", "FKP");
        unitMap.put("XOF", "XOF");
        unitMap.put("GEL", "GEL");
        unitMap.put("UYU", "UYU");
        unitMap.put("MAD", "MAD");
        unitMap.put("CVE", "CVE");
        unitMap.put("TOP", "TOP");
        unitMap.put("OMR", "OMR");
        unitMap.put("PGK", "PGK");
        unitMap.put("AZN", "AZN");
        unitMap.put("KES", "KES");
        unitMap.put("SEK", "SEK");
        unitMap.put("BTN", "BTN");
        unitMap.put("UAH", "UAH");
        unitMap.put("GNF", "GNF");
        unitMap.put("ERN", "ERN");
        unitMap.put("MZN", "MZN");
        unitMap.put("SVC", "SVC");
        unitMap.put("ARS", "ARS");
        unitMap.put("QAR", "QAR");
        unitMap.put("IRR", "IRR");
        unitMap.put("MRO", "MRO");
        unitMap.put("THB", "THB");
        unitMap.put("UZS", "UZS");
        unitMap.put("XPF", "XPF");
        unitMap.put("MRU", "MRU");
        unitMap.put("BDT", "BDT");
        unitMap.put("LYD", "LYD");
        unitMap.put("BMD", "BMD");
        unitMap.put("PHP", "PHP");
        unitMap.put("KWD", "KWD");
        unitMap.put("RUB", "RUB");
        unitMap.put("PYG", "PYG");
        unitMap.put("ISK", "ISK");
        unitMap.put("JMD", "JMD");
        unitMap.put("COP", "COP");
        // HashMap iteration does not follow the order of these put calls, so the listing order
        // here has no effect on lookups.
        unitMap.put("USD", "USD");
        unitMap.put("MKD", "MKD");
        unitMap.put("DZD", "DZD");
        unitMap.put("PAB", "PAB");
        unitMap.put("SGD", "SGD");
        unitMap.put("ETB", "ETB");
        unitMap.put("SOS", "SOS");
        unitMap.put("KGS", "KGS");
        unitMap.put("VEF", "VEF");
        unitMap.put("VUV", "VUV");
        unitMap.put("LAK", "LAK");
        unitMap.put("BND", "BND");
        unitMap.put("XAF", "XAF");
        unitMap.put("LRD", "LRD");
        unitMap.put("CHF", "CHF");
        unitMap.put("HRK", "HRK");
        unitMap.put("ALL", "ALL");
        unitMap.put("DJF", "DJF");
        unitMap.put("ZMW", "ZMW");
        unitMap.put("TZS", "TZS");
        unitMap.put("VND", "VND");
        unitMap.put("AUD", "AUD");
        unitMap.put("ILS", "ILS");
        unitMap.put("KPW", "KPW");
        unitMap.put("GYD", "GYD");
        unitMap.put("GHS", "GHS");
        unitMap.put("BOB", "BOB");
        unitMap.put("KHR", "KHR");
        unitMap.put("MDL", "MDL");
        unitMap.put("IDR", "IDR");
        unitMap.put("KYD", "KYD");
        unitMap.put("AMD", "AMD");
        unitMap.put("BWP", "BWP");
        unitMap.put("TRY", "TRY");
        unitMap.put("SHP", "SHP");
        unitMap.put("LBP", "LBP");
        unitMap.put("TJS", "TJS");
        unitMap.put("JOD", "JOD");
        unitMap.put("HKD", "HKD");
        unitMap.put("RWF", "RWF");
        unitMap.put("AED", "AED");
        unitMap.put("EUR", "EUR");
        unitMap.put("LSL", "LSL");
        unitMap.put("DKK", "DKK");
        unitMap.put("CAD", "CAD");
        unitMap.put("BGN", "BGN");
        unitMap.put("MMK", "MMK");
        unitMap.put("MUR", "MUR");
        unitMap.put("NOK", "NOK");
        unitMap.put("SYP", "SYP");
        unitMap.put("ZWL", "ZWL");
        unitMap.put("GIP", "GIP");
        unitMap.put("RON", "RON");
        unitMap.put("NGN", "NGN");
        unitMap.put("CZK", "CZK");
        unitMap.put("CRC", "CRC");
        unitMap.put("PKR", "PKR");
        unitMap.put("XCD", "XCD");
        unitMap.put("ANG", "ANG");
        unitMap.put("HTG", "HTG");
        unitMap.put("BHD", "BHD");
        unitMap.put("KZT", "KZT");
        unitMap.put("SRD", "SRD");
        unitMap.put("SZL", "SZL");
        // Entries are taken as written, with no check against any external list; adding or
        // dropping a code is a single put line in this method.
        unitMap.put("LTL", "LTL");
        unitMap.put("SAR", "SAR");
        unitMap.put("TTD", "TTD");
        unitMap.put("YER", "YER");
        unitMap.put("MVR", "MVR");
        unitMap.put("AFN", "AFN");
        unitMap.put("INR", "INR");
        unitMap.put("KRW", "KRW");
        unitMap.put("NPR", "NPR");
        unitMap.put("AWG", "AWG");
        unitMap.put("JPY", "JPY");
        unitMap.put("MNT", "MNT");
        unitMap.put("PLN", "PLN");
        unitMap.put("AOA", "AOA");
        unitMap.put("GBP", "GBP");
        unitMap.put("SBD", "SBD");
        unitMap.put("BYN", "BYN");
        unitMap.put("HUF", "HUF");
        unitMap.put("BYR", "BYR");
        unitMap.put("BIF", "BIF");
        unitMap.put("MWK", "MWK");
        unitMap.put("MGA", "MGA");
        unitMap.put("BZD", "BZD");
        unitMap.put("BAM", "BAM");
        unitMap.put("MOP", "MOP");
        unitMap.put("EGP", "EGP");
        unitMap.put("NAD", "NAD");
        unitMap.put("NIO", "NIO");
        unitMap.put("PEN", "PEN");
        unitMap.put("NZD", "NZD");
        unitMap.put("WST", "WST");
        unitMap.put("TMT", "TMT");
        // Last entry; the map is complete before the constructor returns, so getInstance never
        // publishes a half-filled table.
        unitMap.put("BRL", "BRL");
    }

    /**
     * Returns the map itself, not a copy, so a put or remove by any caller changes it for every
     * user of the same instance.
     */
    public Map<String, String> getUnit() {
        return unitMap;
    }
}
