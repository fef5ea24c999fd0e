package com.ralsatec.global.bean;

import android.graphics.Bitmap;

/**
 * What the game asks to share: type (1 = text, 2 = image, 3 = link), platform code (30002 =
 * Facebook, 30003 = Twitter friends, 30004 = Twitter, 30005 = Instagram, 30006 = system sheet,
 * 30009 = LunoLoft, 30010 = KakaoTalk, 30011 = Discord), title, text, url and image path. A remote
 * image is downloaded first; then url holds the remote address, imagePath the local file and
 * bitmap the decoded image.
 */
public class ShareInfo {

    /**
     * Neither type nor platform is checked here; a value outside the listed codes is stored as
     * given.
     */
    private int type;

    private int platform;

    private String title;

    private String text;

    private String url;

    private String imagePath;

    /**
     * Left out of toString. It stays null until set.
     */
    private Bitmap bitmap;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The bitmap is not printed. text and url appear in full.
     */
    @Override
    public String toString() {
        return "ShareInfo{type=" + type + ", platform=" + platform + ", title=" + title + ", text=" + text
                + ", url=" + url + ", imagePath=" + imagePath + '}';
    }
}
