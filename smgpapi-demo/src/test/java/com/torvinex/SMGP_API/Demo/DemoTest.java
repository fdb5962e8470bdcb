/*
 * Runs the demo programs against a local SMGP gateway on port 3058, captures System.out and
 * compares the printed lines with the expected sequence of login results.
 */
package com.torvinex.SMGP_API.Demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.SmgpGateway;

/** The demos, run against the gateway stand-in at 127.0.0.1:3058, their output read. */
class DemoTest {
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final SmgpGateway gateway = new SmgpGateway(3058, "demouser", "PASSWORD");

    @BeforeEach
    void capture() {
        System.setProperty("smgp.host", "127.0.0.1");
        // Autoflush puts each println into the buffer before demoLines reads it.
        System.setOut(new PrintStream(printed, true));
    }

    @AfterEach
    void restore() throws Exception {
        System.setOut(stdout);
        gateway.stop();
    }

    /** What the demo printed, without the gateway's own lines. */
    private List<String> demoLines() {
        List<String> lines = new ArrayList<>();
        for (String line : printed.toString().split("\\R")) {
            // The gateway prints to the same captured stream, and its lines begin with this
            // prefix.
            if (!line.startsWith("gateway: ")) {
                lines.add(line);
            }
        }
        return lines;
    }

    @org.junit.jupiter.api.Test
    void testReportsOneLoginAttempt() throws Exception {
        gateway.start();
        // The run with the gateway up expects 0 and the success line; the run after stop expects
        // -1 and the failure line.
        Test.main(new String[0]);
        gateway.stop();
        Test.main(new String[0]);
        assertEquals(List.of("0", "login succeed!", "-1", "login fail!"), demoLines());
    }

    @org.junit.jupiter.api.Test
    void loginRetriesUntilTheGatewayAnswers() throws Exception {
        Login login = new Login();
        login.start();
        // The one-second pause lets Login's first attempt fail before the gateway starts, so the
        // expected output is -1 then 0; join caps the wait at 15 seconds.
        Thread.sleep(1000);
        gateway.start();
        login.join(15000);
        assertFalse(login.isAlive());
        assertEquals(List.of("-1", "0"), demoLines());
    }
}
