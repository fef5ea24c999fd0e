/*
 * Keeps the list of earlier accounts in step between the SdkUserTable store and a Properties file
 * under the app's files directory. getAllAccounts is the entry point. When the table has users, it
 * writes the file only if the file is missing or unreadable. When the table is empty, it rebuilds
 * users from the file and writes them back to the table. Each file entry maps an SDCardUser key to
 * its value passed through EncryptUtil with that same key, so reading reverses writing entry by
 * entry, and a pair from Utils.getAccountFromSDcard is then merged in by login name.
 */
package com.ralsatec.global.oversea;

import android.content.Context;
import android.util.Pair;

import com.ralsatec.global.utils.EncryptUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class OverseaUserUtils {

    /**
     * The directory is a relative path that genAutoBackupFile places under getFilesDir, so the
     * backup sits in the app's own internal storage.
     */
    static final String
                    ACCOUNT_PASSWORD_DIR = "/zzsdk/data/code/zz",
                    ACCOUNT_PASSWORD_FILE = "ZM.DAT.";


    /**
     * Both the read and the write side resolve the path through this method, so changing it moves
     * the file for both at once.
     */
    private static File genAutoBackupFile(Context context) {
        File dir = new File(context.getFilesDir(), ACCOUNT_PASSWORD_DIR);
        return new File(dir, ACCOUNT_PASSWORD_FILE);
    }

    /**
     * 获取以前登录过的用户列表。<br/>
     * 注：包含本地缓存及应用私有目录下备份的用户
     *
     * @return 如果获取异常，返回null;如果没有以前的用户，返回空列表
     */
    public static List<SdkUser> getAllAccounts(Context context) {
        try {
            List<SdkUser> allUsers;

            SdkUserTable mUserHelper = SdkUserTable.getInstance(context);
            allUsers = mUserHelper.getAllSdkUsers();
            // Table users take priority, and the file is read only when the table yields null or
            // an empty list.
            if (allUsers != null && allUsers.size() != 0) {
                tryCheckAndUpdate2SDCardFirst(context, allUsers);
            } else {
                allUsers = resumeAllAccountFromSDCard(context);
                if (allUsers != null && allUsers.size() > 0) {
                    // Restored users are copied back so that later calls find them in the table
                    // directly.
                    mUserHelper.updateAll(allUsers);
                }
            }

            // From here allUsers is non-null, so the merge below can append to it.
            if (allUsers == null) {
                allUsers = new ArrayList<>();
            }

            // The pair is matched by exact, case-sensitive loginName. An existing entry keeps its
            // own password, and only an unknown name is appended at the end with the pair's
            // password.
            Pair<String, String> accountFromSDcard = Utils.getAccountFromSDcard(context);
            if (accountFromSDcard != null) {
                String loginName = accountFromSDcard.first;
                String password = accountFromSDcard.second;

                SdkUser user = null;
                for (SdkUser item : allUsers) {
                    if (item.loginName.equals(loginName)) {
                        user = item;
                        break;
                    }
                }
                if (user == null) {
                    user = new SdkUser();
                    user.loginName = loginName;
                    user.password = password;
                    allUsers.add(user);
                }
            }
            return allUsers;
        } catch (Exception e) {
            e.printStackTrace();
            // Null signals a failure, unlike an empty list, which means there are no earlier
            // users.
            return null;
        }
    }

    /**
     * Turns raw file entries into SDCardUser objects by decrypting each value with its own
     * property key. Entries that decrypt to null or empty text are dropped. A failure on one entry
     * is logged and skipped so the others still load. The order follows the HashMap, so the caller
     * sorts afterwards.
     */
    private static ArrayList<SDCardUser> map2list(HashMap<String, String> map) {
        ArrayList<SDCardUser> list = new ArrayList<>();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                String key = entry.getKey();
                String string = entry.getValue();
                string = EncryptUtil.decrypt(string, key);
                if (string != null && string.length() > 0) {
                    JSONObject obj = new JSONObject(string);
                    SDCardUser item = new SDCardUser(obj);
                    list.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }



    private static void tryCheckAndUpdate2SDCardFirst(Context context,
                                                      List<SdkUser> allUsers) {
        try {
            File file = genAutoBackupFile(context);

            // A rewrite happens only when no readable file exists, so an existing file is never
            // refreshed from the table here.
            boolean needRewrite = !(file.exists() && file.isFile() && file.canRead());
            if (needRewrite) {
                Properties pty = new Properties();
                for (SdkUser item : allUsers) {
                    SDCardUser sDCardUser = new SDCardUser(item);
                    String key = sDCardUser.key();
                    String val = sDCardUser.value();

                    // Users without a key or value are left out of the file rather than failing
                    // the whole write.
                    if (key == null || val == null) {
                        continue;
                    }

                    val = EncryptUtil.encrypt(val, key);
                    pty.put(key, val);
                }
                try {
                    // Passing false replaces any previous content with the full current set.
                    FileOutputStream fos = new FileOutputStream(file, false);
                    pty.save(fos, "for " + context.getPackageName()
                    );
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Always returns a map, which is empty when the file is absent, unreadable or fails to load;
     * blank values are not included.
     */
    private static HashMap<String, String> tryReadFromSDCardAllAcount(Context context) {
        HashMap<String, String> allEncryUserMap = new HashMap<>();

        try {
            File file = genAutoBackupFile(context);
            boolean canReadFromSD = file.exists() && file.isFile() && file.canRead(); // 需要应用私有目录下有此文件，并且可读
            if (canReadFromSD) {
                Properties pty = new Properties();
                try {
                    pty.load(new FileInputStream(file));
                    Enumeration<?> names = pty.propertyNames();
                    while (names.hasMoreElements()) {
                        String name = (String) names.nextElement();
                        String userJson = pty.getProperty(name);
                        if (userJson != null && userJson.length() > 0) {
                            allEncryUserMap.put(name, userJson);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allEncryUserMap;
    }

    public static List<SdkUser> resumeAllAccountFromSDCard(Context context) {
        List<SdkUser> list = new ArrayList<>();

        try {
            final HashMap<String, String> allEncryUserMap = tryReadFromSDCardAllAcount(context);
            final ArrayList<SDCardUser> allSDCardUsers = map2list(allEncryUserMap);
            if (allSDCardUsers.size() > 0) {
                SDCardUser[] cardUsers = allSDCardUsers.toArray(new SDCardUser[allSDCardUsers.size()]);
                // Sorts by SDCardUser's own compareTo, which sets the order of the returned list
                // and so what getAllAccounts returns when the table was empty.
                Arrays.sort(cardUsers);
                for (int i = 0; i < cardUsers.length; i++) {
                    try {
                        SDCardUser item = cardUsers[i];
                        SdkUser user = item.toUser();
                        // If toUser returns null or throws for one entry, that entry is skipped
                        // and the rest continue.
                        if (user != null) {
                            list.add(user);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Never null; the list is empty when nothing could be restored.
        return list;
    }
}
