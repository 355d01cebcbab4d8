package eu.prirenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

/**
 * Starts the runner as a user does, in a child process, with the shell bots in src/test/bots.
 */
public class GameTest {
    private static final String BOTS = "src/test/bots/";

    record Run(String out, int exit) {}

    private static Process start(File out, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("java", "-cp", "target/classes", "eu.prirenia.Game"));
        for (String arg : args) {
            if (arg.startsWith("-D")) {
                command.add(1, arg);
            } else {
                command.add(arg.startsWith("-") ? arg : BOTS + arg);
            }
        }
        return new ProcessBuilder(command).redirectOutput(out).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }

    private static Run run(String... args) throws Exception {
        File out = File.createTempFile("batalja", ".log");
        out.deleteOnExit();
        Process process = start(out, args);
        boolean ended = process.waitFor(90, TimeUnit.SECONDS);
        process.destroyForcibly();
        assertTrue("the runner did not end by itself", ended);
        return new Run(Files.readString(out.toPath()), process.exitValue());
    }

    /** The STAT block of the named player, up to its blank line. */
    private static String stat(String out, String name) {
        int start = out.indexOf("STAT: " + BOTS + name + "\n");
        assertTrue("no STAT block for " + name, start >= 0);
        return out.substring(start, out.indexOf("\n\n", start));
    }

    @Test
    public void usage() throws Exception {
        Run none = run();
        assertEquals(1, none.exit());
        assertTrue(none.out().startsWith("Usage:"));
        Run help = run("-help");
        assertEquals(0, help.exit());
        assertTrue(help.out().contains("-retina=true/false"));
    }

    @Test
    public void teamsMustDivideThePlayers() throws Exception {
        Run run = run("-nteams=3", "quiet", "quiet", "quiet", "quiet");
        assertEquals(1, run.exit());
        assertEquals("Number of players should be divisible by: 3\n", run.out());
        Run odd = run("quiet", "quiet", "quiet");
        assertEquals(1, odd.exit());
        assertEquals("Number of players should be divisible by: 2\n", odd.out());
    }

    @Test
    public void twoPlayerMatchEndsWhenOneSideIsOutOfShips() throws Exception {
        String out = run("-gui=false", "rush", "quiet").out();
        assertTrue(out.startsWith("U 200 200\nC " + BOTS + "rush green 0\nC " + BOTS + "quiet blue 1\nP "));
        assertTrue(out.contains("\nF ") && out.contains("\nR "));
        assertTrue(out.contains("\nL " + BOTS + "quiet out_of_ships\n"));
        assertTrue(stat(out, "rush").contains("\nsurvive: true"));
        assertTrue(stat(out, "quiet").contains("\nsurvive: false"));
    }

    @Test
    public void roundLimitNamesOnlyThePlayersBehind() throws Exception {
        String out = run("-gui=false", "once", "quiet").out();
        assertTrue(out.contains("\nL " + BOTS + "once out_of_turns\n"));
        assertFalse(out.contains("quiet out_of_turns"));
        assertFalse(out.contains("\nD\n"));
    }

    @Test
    public void eliminatedPlayersLeaveTheMatchToTheOthers() throws Exception {
        // Team bad and rush against team late and gone; all but rush are out in the first round.
        String out = run("-gui=false", "bad", "rush", "late", "gone").out();
        assertTrue(out.contains("\nL " + BOTS + "bad Validation error: response must be one of A or E\n"));
        assertTrue(out.contains("\nL " + BOTS + "late Player sent:L timeout\n"));
        assertTrue(out.contains("\nL " + BOTS + "gone Player sent:L exit\n"));
        // rush answers after bad has left; a fleet sent to a planet less than two units away lands
        // in the round it is sent and never shows in an F line, but it is counted.
        assertFalse("rush sent no fleet", stat(out, "rush").contains("\nnumFleetGenerated: 0\n"));
        assertTrue(stat(out, "rush").contains("\nsurvive: true"));
        // half ends while its reply is read, noexec cannot start, noisy fills its error stream.
        out = run("-gui=false", "half", "noexec", "noisy", "quiet").out();
        assertTrue(out.contains("\nL " + BOTS + "half Player sent:L exit\n"));
        assertTrue(out.contains("\nL " + BOTS + "noexec Player sent:L exit\n"));
        assertTrue(stat(out, "noisy").contains("\nsurvive: true"));
    }

    @Test
    public void messagesReachTeammatesOnly() throws Exception {
        // hear leaves the match with a bad line once it has a message; "./hear" is the same bot
        // on the other team, under another name.
        String out = run("-gui=false", "talk", "hear", "./hear", "quiet").out();
        assertTrue(out.contains("\nL " + BOTS + "hear Validation error: response must be one of A or E\n"));
        assertFalse(out.contains("\nL " + BOTS + "./hear "));
        assertTrue(stat(out, "./hear").contains("\nsurvive: true"));
    }

    /** Each once bot sends one fleet of one ship; the bad bots send none. */
    private static void assertStatistics(String out) {
        for (String name : new String[] {"once", "bad"}) {
            assertEquals(2, out.split("STAT: " + BOTS + name + "\n", -1).length - 1);
            String fleets = name.equals("once") ? "1" : "0";
            String stat = stat(out, name);
            assertTrue(stat, stat.contains("\nfleetGenerated: " + fleets + "\n"));
            assertTrue(stat, stat.contains("\nnumFleetGenerated: " + fleets + "\n"));
        }
    }

    @Test
    public void statistics() throws Exception {
        assertStatistics(run("-gui=false", "once", "once", "bad", "bad").out());
    }

    /**
     * Plays once once bad bad with the window on the given display scale and waits until the
     * runner ends by itself; returns the log once the last planet has been seen on screen.
     */
    private static String watchWindow(int scale) throws Exception {
        File out = File.createTempFile("batalja", ".log");
        out.deleteOnExit();
        Process process = start(out, "-Dsun.java2d.uiScale=" + scale, "once", "once", "bad", "bad");
        long deadline = System.currentTimeMillis() + 90_000;
        String log = "";
        while (!log.contains("\nR ") && process.isAlive()) {
            Thread.sleep(100);
            log = Files.readString(out.toPath());
        }
        // The first state is printed before the first R line. Its last planet has the highest id,
        // so it is drawn over all others, and it is neutral: its placeholder is grey.
        String state = log.substring(0, log.indexOf("\nR "));
        String[] last = state.substring(state.lastIndexOf("\nP ") + 1).split("\n")[0].split(" ");
        assertEquals("null", last[6]);
        // The window has no border under a bare X server, and a game unit is 4 pixels times the
        // scale; 18 pixels below the centre is clear of the ship count and inside the smallest
        // planet.
        int x = scale * 4 * Integer.parseInt(last[2]), y = scale * (4 * Integer.parseInt(last[3]) + 18);
        Robot robot = new Robot();
        boolean drawn = false;
        while (process.isAlive() && System.currentTimeMillis() < deadline) {
            drawn |= robot.getPixelColor(x, y).equals(new Color(0x808080));
            Thread.sleep(50);
        }
        boolean ended = !process.isAlive();
        process.destroyForcibly();
        assertTrue("the runner did not end by itself", ended);
        assertTrue("planet " + last[1] + " not seen at " + x + "," + y, drawn);
        return Files.readString(out.toPath());
    }

    @Test
    public void windowDrawsTheStateAndLeavesTheStatisticsAlone() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        assertStatistics(watchWindow(1));
    }

    @Test
    public void planetsKeepTheDisplayScale() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Assume.assumeTrue("screen smaller than 1600x1600", screen.width >= 1600 && screen.height >= 1600);
        watchWindow(2);
    }
}
