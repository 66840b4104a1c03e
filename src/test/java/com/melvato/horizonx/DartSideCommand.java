package com.melvato.horizonx;

import backplaneserver.StandInBackplane;
import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: mvn -q test -Dtest=DartSideCommand -Dsteps=FILE
 * (or -Dsteps.text='call ...|listen ...', steps separated by '|'). Not part of the test suite. The SDK's backplane
 * is the stand-in on this machine; a step names its address as ${backplane}.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideCommand {
    @Test
    public void play() throws Exception {
        String file = System.getProperty("steps");
        String text = System.getProperty("steps.text");
        StandInBackplane backplane = new StandInBackplane().start();
        DartSide.metaData().putString("BRIRIDOR_SERVER_URL", backplane.url());
        // WorkManager, as the AAR's startup provider sets it up (Robolectric does not merge AAR manifests)
        androidx.work.WorkManager.initialize(org.robolectric.RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
        String played = file != null ? new String(Files.readAllBytes(Paths.get(file))) : text == null ? "" : text.replace('|', '\n');
        BufferedReader steps = new BufferedReader(new StringReader(played.replace("${backplane}", backplane.url())));
        DartSide app = DartSide.start(System.out);
        System.out.println("started " + app.activity.getClass().getName() + "; native channels: "
                + app.engine.getDartExecutor().getNativeChannels().keySet());
        app.play(steps);
        backplane.stop();
    }
}
