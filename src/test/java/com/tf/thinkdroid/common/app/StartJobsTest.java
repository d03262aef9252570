package com.tf.thinkdroid.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.manager.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** A1 and A2: the app started as the launcher and from VIEW intents, as the manifest joins it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void launcherOpensTheManagerHome() throws Exception {
        StartApp app = new StartApp();
        Activity front = app.launch(app.launcherIntent());
        assertEquals(HomeActivity.class, front.getClass());
    }

    @Test
    public void unknownTypeAndMissingFileGiveTheLaunchersMessages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File unknown = new File(context.getCacheDir(), "notes.zzz");
        try (FileWriter out = new FileWriter(unknown)) {
            out.write("not a document");
        }
        StartApp app = new StartApp();
        Activity front = app.launch(app.viewIntent(unknown.getPath()));
        assertEquals(TFLauncherActivity.class, front.getClass());
        assertTrue(app.texts().contains(context.getString(R.string.msg_invalid_format)));

        app = new StartApp();
        app.launch(app.viewIntent(new File(context.getCacheDir(), "gone.xlsx").getPath()));
        assertTrue(app.texts().contains(String.format(context.getString(R.string.msg_file_not_found), "gone.xlsx")));
    }
}
