/*
 * Builds a third-party integration by reflection from the channel's class, using its public
 * Context constructor, then initializes it with the extra settings.
 */
package com.syvinor.market.third;

import android.content.Context;

import com.syvinor.market.third.interfaces.IThird;

import java.lang.reflect.Constructor;
import java.util.Map;

public class ThirdFactory {

    public static IThird createThird(Context context, ThirdChannel channel, Map<String, Object> extra) {
        BaseThird thirdBase = null;
        try {
            Class<? extends BaseThird> clz = channel.getThirdClass();

            if (clz == null) return null;

            Constructor<? extends BaseThird> constructor = clz.getConstructor(Context.class);
            thirdBase = constructor.newInstance(context);
            thirdBase.init(extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thirdBase;
    }
}
