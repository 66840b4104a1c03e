package com.melvato.horizonx;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: mvn -q test -Dtest=DartSideCommand -Dsteps=FILE
 * (or -Dsteps.text='call ...|listen ...', steps separated by '|'). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideCommand {
    @Test
    public void play() throws Exception {
        String file = System.getProperty("steps");
        String text = System.getProperty("steps.text");
        BufferedReader steps = file != null ? new BufferedReader(new FileReader(file))
                : new BufferedReader(new StringReader(text == null ? "" : text.replace('|', '\n')));
        DartSide app = DartSide.start(System.out);
        System.out.println("started " + app.activity.getClass().getName() + "; native channels: "
                + app.engine.getDartExecutor().getNativeChannels().keySet());
        app.play(steps);
    }
}
