/*
 * Utilities for account storage and UI text: a reversible numeric encoding of strings keyed on a
 * fixed byte sequence, reading a saved account pair from a file in external storage, formatting a
 * timestamp as a dated or relative label, and masking phone numbers and account names.
 * getAccountFromSDcard passes the file through decode, so the file must hold text in the form
 * encode produces. The class keeps no mutable state.
 */
package com.ralsatec.global.oversea;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Key bytes, taken with the platform default charset, are cycled by index in both encode and
     * decode, so changing this value makes previously encoded text undecodable.
     */
    private static final String KEY = "www.daw.so";
    /**
     * Matches each run of decimal digits; decode treats every run as one encoded byte and ignores
     * the characters between runs.
     */
    private static final Pattern PATTERN = Pattern.compile("\\d+");
    static final String ACCOUNT_PASSWORD_DIR = "/zzsdk/data/code/zz";
    static final String ACCOUNT_PASSWORD_FILE = "ZM.DAT.";

    /**
     * Reverses encode: each digit run becomes an int, the key byte at the same index modulo key
     * length is subtracted, and the result is narrowed to a byte before UTF-8 decoding. With a key
     * byte of 100, "%165" yields 65, the letter A. Null, empty or digit-free input, or a run too
     * long for an int, is returned unchanged.
     */
    public static String decode(String $str) {
        if ($str == null || $str.length() == 0)
            return $str;
        Matcher $matcher = PATTERN.matcher($str);
        List<Integer> $strList = new ArrayList<Integer>();
        //转成int数组
        while ($matcher.find()) {
            try {
                int $i = Integer.valueOf($matcher.group());
                $strList.add($i);
            } catch (Exception $e) {
                $e.printStackTrace();
                return $str;
            }
        }
        //解码
        if ($strList.size() > 0) {
            try {
                byte[] $temp = new byte[$strList.size()];
                byte[] $keys = KEY.getBytes();
                for (int $i = 0; $i < $strList.size(); $i++) {
                    int $s = $strList.get($i);
                    $temp[$i] = (byte) ($s - ($keys[$i % $keys.length] & 0XFF));
                }
                return new String($temp, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return $str;
            } catch (Exception $e) {
                $e.printStackTrace();
                return $str;
            }
        }
        return $str;
    }

    /**
     * Turns the UTF-8 bytes into "%"-prefixed decimal numbers, each the unsigned byte plus the
     * cycled unsigned key byte, so values range from 0 to 510. With a key byte of 100, "A" (65)
     * becomes "%165". Null input throws inside the try and is returned as null.
     */
    public static String encode(String $str) {
        try {
            byte[] $bytes = $str.getBytes("utf-8");
            byte[] $keys = KEY.getBytes();
            StringBuilder $s = new StringBuilder();
            for (int $i = 0; $i < $bytes.length; $i++) {
                int $b = ($bytes[$i]) & 0xff;
                int $k = ($keys[$i % $keys.length]) & 0XFF;
                $s.append("%").append($b + $k);
            }
            return $s.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception $e) {
            $e.printStackTrace();
        }
        return $str;
    }

    /**
     * 获取SD卡账号
     *
     * @param context 手机上下文对象
     * @return 账号+密码信息
     */
    public static synchronized Pair<String, String> getAccountFromSDcard(Context context) {
        // check sdcard
        File $usrDir = new File(Environment.getExternalStorageDirectory(), ACCOUNT_PASSWORD_DIR);
        // The method is synchronized on the class, so concurrent callers read the file one at a
        // time; a missing directory or file yields null.
        if ($usrDir == null || !$usrDir.exists()) {
            return null;
        }
        // get account from sdcard
        File $usrFile = new File($usrDir, ACCOUNT_PASSWORD_FILE);
        if (!$usrFile.exists())
            return null;
        FileInputStream $is = null;
        try {
            $is = new FileInputStream($usrFile);
            // read account from sdcard
            int $length = (int) $usrFile.length();
            // Only files of 1 to 9999 bytes are read; an empty or larger file falls through to
            // null.
            if ($length > 0 && $length < 10000) {
                byte[] $accountContent = new byte[$length];
                $is.read($accountContent);
                String $deContent = decode(new String($accountContent));
                // Exactly two parts, split on the literal "||", make the pair; any other count,
                // such as a third field or no separator, returns null.
                String[] $contentArr = $deContent.split("\\|\\|");
                if ($contentArr != null && $contentArr.length == 2)
                    return new Pair<String, String>($contentArr[0], $contentArr[1]);
            }
        } catch (Exception $e) {
            $e.printStackTrace();
        } finally {
            if ($is != null)
                try {
                    $is.close();
                } catch (IOException $e) {
                    $e.printStackTrace();
                }
        }
        return null;
    }

    /**
     * Returns today's date when $time is zero or negative; otherwise picks the largest unit with a
     * nonzero whole count in now minus $time, using 365-day years and 30-day months. A month or
     * more shows the full date of $time, a day or more shows month and day, then N hours or N
     * minutes ago; under a minute, or a future $time, shows 1 minute ago. Example: 90 minutes
     * gives hour 1, so "1" plus the hours-ago string.
     */
    public static String getDatePoor(Context $context, long $time) {
        String str = "";
        try {
            str = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        } catch (Exception $e) {
            $e.printStackTrace();
            str = "1970-01-01";
        }

        if ($time <= 0) return str;
        long $diffTime = System.currentTimeMillis() - $time;
        // The day product, 86,400,000, fits an int, and the L suffix widens the final
        // multiplication to long.
        long $nf = 1000 * 60 * 60 * 24 * 365L;
        long $nM = 1000 * 60 * 60 * 24 * 30L;
        long $nd = 1000 * 60 * 60 * 24L;
        long $nh = 1000 * 60 * 60L;
        long $nm = 1000 * 60L;
        long $ns = 1000L;
        // 计算差多少年
        long $year = $diffTime / $nf;
        // 计算差多少月
        long $month = $diffTime / $nM;
        // 计算差多少天
        long $day = $diffTime / $nd;
        // 计算差多少小时
        long $hour = $diffTime / $nh;
        // 计算差多少分钟
        long $min = $diffTime / $nm;

        long $second = $diffTime / $ns;

        if ($year > 0) {
            try {
                str = new SimpleDateFormat("yyyy-MM-dd").format(new Date($time));
            } catch (Exception $e) {
                $e.printStackTrace();
            }
        } else if ($month > 0) {
            try {
                str = new SimpleDateFormat("yyyy-MM-dd").format(new Date($time));
            } catch (Exception $e) {
                $e.printStackTrace();
            }
        } else if ($day > 0) {
            try {
                str = new SimpleDateFormat("MM-dd").format(new Date($time));
            } catch (Exception $e) {
                $e.printStackTrace();
            }
        } else if ($hour > 0) {
            str = $hour + $context.getString(ResUtils.id($context, R.string.hg_str_n_hours_ago));
        } else if ($min > 0) {
            str = $min + $context.getString(ResUtils.id($context, R.string.hg_str_n_minutes_ago));
        } else if ($second > 0) {
            str = "1" + $context.getString(ResUtils.id($context, R.string.hg_str_n_minutes_ago));
        } else {
            str = "1" + $context.getString(ResUtils.id($context, R.string.hg_str_n_minutes_ago));
        }
        return str;
    }

    /**
     * 隐藏手机号码，将中间4位转换成*号
     *
     * @param $phone 手机号码
     * @return 处理后的手机号码
     */
    public static String replacePhone(String $phone) {
        if (TextUtils.isEmpty($phone))
            return "";
        // Every run of eleven consecutive digits keeps its first three and last four digits, so
        // "13812345678" becomes "138****5678"; text without such a run is returned unchanged.
        return $phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * 隐藏游客或普通账号的字符，将中间4位转换成*号
     *
     * @param $account 游客或普通账号
     * @return 处理后的游客或普通账号
     */
    public static String replaceTouristAccount(String $account) {
        if (TextUtils.isEmpty($account))
            return "";
        // Keeps the first three characters and everything from index 7, dropping indices 3 to 6,
        // so "guest12345" becomes "gue****345". Shorter input is clamped: "ab" becomes "ab****"
        // and "abcde" becomes "abc****".
        String $sub1 = $account.substring(0, Math.min(3, $account.length()));
        String $sub2 = $account.substring(Math.min(7, $account.length()), $account.length());

        return $sub1 + "****" + $sub2;
    }
}
