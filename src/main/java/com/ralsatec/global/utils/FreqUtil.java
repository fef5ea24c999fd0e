/*
 * Throttles repeated actions by tag. isInvalidAndMark compares the current time with the last
 * accepted time stored for the tag, then either records a new accepted time or reports the call as
 * too soon. Every FreqType with the same tag shares one slot in the static map, and one lock
 * guards that map.
 */
package com.ralsatec.global.utils;

import java.util.HashMap;

public class FreqUtil {

    /**
     * Holds the last accepted time in milliseconds for each tag; the code only puts entries and
     * never removes them.
     */
    private static final HashMap<String, Long> lastTime = new HashMap<>();

    private static final Object LOCK = new Object();

    public static FreqType T(String tag, long interval) {
        return new SimpleFreq(tag, interval);
    }

    public static boolean isInvalidAndMark(FreqType freqType) {
        return isInvalidAndMark(freqType.getTag(), freqType.getInterval());
    }

    /**
     * Storing 0 makes the next check for this tag pass, because 0 plus any realistic interval is
     * at or below the current epoch milliseconds.
     */
    public static void reset0(FreqType freqType) {
        synchronized (LOCK) {
            lastTime.put(freqType.getTag(), 0L);
        }
    }

    /**
     * Applies the given interval instead of freqType's own, still keyed by freqType's tag.
     */
    public static boolean isInvalidAndMark(FreqType freqType, long interval) {
        return isInvalidAndMark(freqType.getTag(), interval);
    }

    /**
     * Returns false and moves the mark to now when the call is allowed, and returns true without
     * moving the mark when the call falls inside the interval. For example, with Pay's 3500 ms and
     * a mark at 1000, a call at 4000 returns true, and a call at 4500 returns false and marks
     * 4500.
     */
    public static boolean isInvalidAndMark(String tag, long interval) {
        long now = System.currentTimeMillis();
        synchronized (LOCK) {
            Long last = lastTime.get(tag);
            if (last == null || last + interval <= now) {
                lastTime.put(tag, now);
                return false;
            }
        }
        return true;
    }


    public interface FreqType {
        long getInterval();

        String getTag();
    }

    public static class SimpleFreq implements FreqType {
        public static final SimpleFreq Login = new SimpleFreq("login", 500L);
        public static final SimpleFreq Pay = new SimpleFreq("pay", 3500L);
        public static final SimpleFreq Init = new SimpleFreq("init", 500L);
        public static final SimpleFreq Switch = new SimpleFreq("switch", 500L);
        public static final SimpleFreq DeleteAccount = new SimpleFreq("deleteAccount", 500L);
        public static final SimpleFreq AccountCenter = new SimpleFreq("accountCenter", 500L);  // 账户中心弹窗频次
        public static final SimpleFreq HistoryLogin = new SimpleFreq("historyLogin", 500L);  // 历史账户登录频次
        public static final SimpleFreq HistoryOther = new SimpleFreq("historyOther", 500L);  // 历史账户登录其他频次
        public static final SimpleFreq EmailLogin = new SimpleFreq("emailLogin", 500L);  // 邮箱登录频次
        public static final SimpleFreq TOKEN_EXPIRED = new SimpleFreq("tokenExpired", 2000L);
        public static final SimpleFreq GoBind = new SimpleFreq("goBind", 500L);
        public static final SimpleFreq FixOrder = new SimpleFreq("FixOrder", 1500L);

        private final String tag;
        private final long interval;

        public SimpleFreq(String tag, long interval) {
            this.tag = tag;
            this.interval = interval;
        }

        @Override
        public long getInterval() {
            return interval;
        }

        @Override
        public String getTag() {
            return tag;
        }

    }
}
