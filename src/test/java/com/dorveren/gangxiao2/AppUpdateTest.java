package com.dorveren.gangxiao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /** Sets back AppUpdate's static state, as a new process of the app would have it. */
    @After
    public void newProcess() {
        // Static fields survive from test to test. Without this reset, a later test would start
        // with the copy already marked done.
        AppUpdate.IsEnable = false;
        AppUpdate.IsFinish = false;
        ReflectionHelpers.setStaticField(AppUpdate.class, "IsDoing", false);
        ReflectionHelpers.setStaticField(AppUpdate.class, "writableRootPath", null);
        ReflectionHelpers.setStaticField(AppUpdate.class, "writableWWWPath", null);
    }

    @Test
    public void copiesPackagedWwwOncePerVersionWhenEnabled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppUpdate.IsEnable = true;
        // No writable www path exists before a copy.
        assertNull(AppUpdate.getWritableWWWPath(context));

        AppUpdate.copyWWWToFiles(context);
        String www = AppUpdate.getWritableWWWPath(context);
        assertEquals(new File(context.getFilesDir(), "gangxiao2/www").getAbsolutePath(), www);
        assertTrue(new File(www, "index.html").isFile());
        assertTrue(new File(www, "1").isDirectory());
        assertTrue(AppUpdate.IsFinish);
        // The copy outlives the process: no copied file is left to be deleted when the VM exits.
        Set<String> deletedAtExit = ReflectionHelpers.getStaticField(Class.forName("java.io.DeleteOnExitHook"), "files");
        assertFalse(deletedAtExit.contains(new File(www, "index.html").getPath()));

        // A later run of the same version finds its marker and copies nothing again.
        assertTrue(new File(www, "index.html").delete());
        // Static state is cleared while the files on disk stay, as after a restart.
        newProcess();
        AppUpdate.IsEnable = true;
        AppUpdate.copyWWWToFiles(context);
        assertFalse(new File(www, "index.html").exists());
        assertTrue(AppUpdate.IsFinish);
    }
}
