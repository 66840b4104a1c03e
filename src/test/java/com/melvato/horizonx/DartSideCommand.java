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
        String played = file != null ? new String(Files.readAllBytes(Paths.get(file))) : text == null ? "" : text.replace('|', '\n');
        BufferedReader steps = new BufferedReader(new StringReader(played.replace("${backplane}", backplane.url())));
        DartSide.play(System.out, steps);
        backplane.stop();
    }
}
