package com.selsaza.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The framework looks its resources up through the hand-written com.selsaza.core.R: each of its fixed ids must name a
 * resource of the same type and name in the table the build links, or every lookup the framework makes goes astray.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreResourceIdsTest {
    @Test
    public void everyIdOfCoreRNamesTheSameResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field field : type.getDeclaredFields()) {
                int id = field.getInt(null);
                String where = type.getSimpleName() + "/" + field.getName();
                assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(where, field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                checked++;
            }
        }
        assertEquals(182, checked);
    }
}
