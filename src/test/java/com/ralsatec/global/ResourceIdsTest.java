/*
 * Checks under Robolectric that every static int field of the nested R classes whose name the
 * app's resources can resolve holds the id the resource table gives, and that at least one such
 * field exists.
 */
package com.ralsatec.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The linked resources keep the ids that the R classes of the tree give them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyWrittenResourceHasItsRId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // Styleable fields hold attribute indices and int arrays, not resource ids, so they
            // are skipped.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                // R fields spell the dots of style names as underscores, so a field Theme_App is
                // looked up as Theme.App.
                String name = type.getSimpleName().equals("style") ? field.getName().replace('_', '.') : field.getName();
                int linked = res.getIdentifier(name, type.getSimpleName(), context.getPackageName());
                // getIdentifier gives 0 for names it cannot resolve, and those are skipped; the
                // final check keeps the test from passing with nothing compared.
                if (linked != 0) {
                    assertEquals(type.getSimpleName() + "/" + name, field.getInt(null), linked);
                    checked++;
                }
            }
        }
        assertTrue("no resource of R is linked", checked > 0);
    }
}
