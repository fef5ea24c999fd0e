package com.ralsatec.global.domain;

import com.ralsatec.global.bean.PlatBindInfo;
import com.ralsatec.global.third.ThirdChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bind state of the logged-in account. For each platform the server sends "&lt;plat&gt;Bind"
 * (1 = bound) and "&lt;plat&gt;NickName"; plus the bound mail ("mailBind", "mailNickName"), whether
 * the mail may be changed ("mailChangeBind": "1", or the reason it may not) and pwdStatus (1 = the
 * SUID has a password). Every parse also refreshes {@link #allPlatBindStats}, the per-platform rows
 * the account centre draws.
 */
public class BindStatus extends Result {

    /** Rows of the last parsed answer, one per platform; kept between answers. */
    public static final List<PlatBindInfo> allPlatBindStats = new CopyOnWriteArrayList<>();

    /** Not serialised (JSONObject is not Serializable); rebuilt from jsonStr when needed. */
    private transient JSONObject json;

    private String jsonStr;

    /**
     * Null when the platform has no row, as before the first parse.
     */
    public static PlatBindInfo findPlatWithId(int platId) {
        for (PlatBindInfo info : allPlatBindStats) {
            if (info.getPlatId() == platId) {
                return info;
            }
        }
        return null;
    }

    /**
     * True when any platform is bound (a SUID counts once it has a password).
     */
    public static boolean existBoundPlat() {
        // False before the first parse, since the list is then empty.
        for (PlatBindInfo info : allPlatBindStats) {
            if (info.isHasBind()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        this.json = json;
        this.jsonStr = json.toString();
        // Static and rebuilt in full on every parse, so the last parsed answer of any instance
        // wins. It always holds 11 rows in this order, with the SUID row last.
        allPlatBindStats.clear();
        // The prefix must match the server's field names: "fb" reads "fbBind" and "fbNickName".
        addPlat(ThirdChannel.FB, "fb");
        addPlat(ThirdChannel.GOOGLE, "google");
        addPlat(ThirdChannel.TWITTER, "twitter");
        addPlat(ThirdChannel.LINE, "line");
        addPlat(ThirdChannel.PLAY_GAME, "playGame");
        addPlat(ThirdChannel.VKID, "vk");
        addPlat(ThirdChannel.HMS_LOGIN, "hms");
        addPlat(ThirdChannel.OPPO_LOGIN, "oppo");
        addPlat(ThirdChannel.GAMEWITH, "gameWith");
        addPlat(ThirdChannel.EMAIL_LOGIN, "emailLogin");
        // The SUID row shows the suid as its nickname and counts as bound only when pwdStatus is
        // 1.
        allPlatBindStats.add(new PlatBindInfo(ThirdChannel.SUID_PSD_LOGIN.getValueInt(),
                json.optString("suid", ""), getPwdStatus() == 1));
    }

    private void addPlat(ThirdChannel channel, String plat) {
        allPlatBindStats.add(new PlatBindInfo(channel.getValueInt(), nick(plat), bind(plat) == 1));
    }

    /**
     * Rebuilt on first use after deserialisation. A null jsonStr or unparseable text gives an
     * empty object, so every getter then returns 0 or "".
     */
    private JSONObject json() {
        if (json == null) {
            try {
                json = new JSONObject(jsonStr == null ? "{}" : jsonStr);
            } catch (JSONException e) {
                json = new JSONObject();
            }
        }
        return json;
    }

    private int bind(String plat) {
        // A missing key gives 0. Only exactly 1 makes a row bound.
        return json().optInt(plat + "Bind", 0);
    }

    private String nick(String plat) {
        return json().optString(plat + "NickName", "");
    }

    /** The answer as received, handed to the game as its bind state. */
    public String getJsonStr() {
        return jsonStr;
    }

    public int getFbBind() {
        return bind("fb");
    }

    public String getFbNickName() {
        return nick("fb");
    }

    public int getGoogleBind() {
        return bind("google");
    }

    public String getGoogleNickName() {
        return nick("google");
    }

    public int getTwitterBind() {
        return bind("twitter");
    }

    public String getTwitterNickName() {
        return nick("twitter");
    }

    public int getLineBind() {
        return bind("line");
    }

    public String getLineNickName() {
        return nick("line");
    }

    public int getPlayGameBind() {
        return bind("playGame");
    }

    public String getPlayGameNickName() {
        return nick("playGame");
    }

    public int getVkBind() {
        return bind("vk");
    }

    public String getVkNickName() {
        return nick("vk");
    }

    public int getHmsBind() {
        return bind("hms");
    }

    public String getHmsNickName() {
        return nick("hms");
    }

    public int getOppoBind() {
        return bind("oppo");
    }

    public String getOppoNickName() {
        return nick("oppo");
    }

    public int getGameWithBind() {
        return bind("gameWith");
    }

    public String getGameWithNickName() {
        return nick("gameWith");
    }

    public int getEmailLoginBind() {
        return bind("emailLogin");
    }

    public String getEmailLoginNickName() {
        return nick("emailLogin");
    }

    /**
     * The mail is not among the allPlatBindStats rows and is read only through these getters.
     */
    public int getMailBind() {
        return bind("mail");
    }

    public String getMailNickName() {
        return nick("mail");
    }

    /** "1" when the bound mail may be changed, otherwise the text that explains why not. */
    public String getMailChangeBind() {
        return json().optString("mailChangeBind", "");
    }

    public int getPwdStatus() {
        return json().optInt("pwdStatus", 0);
    }
}
