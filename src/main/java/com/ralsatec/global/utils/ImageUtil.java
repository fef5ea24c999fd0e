/*
 * Shrinks a bitmap's encoded size toward a limit, first as PNG and then as JPEG at falling
 * quality.
 */
package com.ralsatec.global.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
    public static byte[] compressImage(Bitmap image, int maxKb) {
        if (image  == null) {
            return  null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 100;
        // Quality steps through 100, 90 and so on down to 10, then 1. After the pass at 1 the loop
        // ends, so the returned bytes can still exceed maxKb KB.
        while ( baos.toByteArray().length > (maxKb * 1024)) {  //循环判断如果压缩后图片是否大于maxKb kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;//每次都减少10
            if (options == 0) {
                options = 1;
                continue;
            } else if (options < 0) {
                break;
            }
        }
        return baos.toByteArray();
    }
}
