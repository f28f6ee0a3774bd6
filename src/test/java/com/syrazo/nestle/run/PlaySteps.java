package com.syrazo.nestle.run;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * Starts the app as Android would, with the backend stand-in, and plays a user's steps from the file named by
 * -Dsteps (or standard input), printing the screen after each step. Not one of the build's tests: run it by name,
 * `mvn -B test -Dtest=PlaySteps -Dsteps=steps/first-session.txt -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class PlaySteps {

    @BeforeClass
    public static void backend() throws IOException {
        Phone.backend();
    }

    /**
     * The user's standard input: surefire's forked JVM gets its commands on its own stdin, so the steps are read
     * from the stdin of the Maven JVM that started it (the nearest java ancestor); run in-process, from ours.
     */
    private static InputStream stdin() throws IOException {
        for (Optional<ProcessHandle> p = ProcessHandle.current().parent(); p.isPresent(); p = p.get().parent())
            if (p.get().info().command().orElse("").endsWith("/java") && new File("/proc/" + p.get().pid() + "/fd/0").canRead())
                return new FileInputStream("/proc/" + p.get().pid() + "/fd/0");
        return System.in;
    }

    @Test
    public void play() throws IOException {
        String file = System.getProperty("steps");
        try (BufferedReader in = file == null ? new BufferedReader(new InputStreamReader(stdin(), StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            Phone phone = new Phone(System.out).start();
            System.out.print(phone.screen());
            assertEquals("steps that could not be done", 0, phone.play(in));
        }
    }
}
