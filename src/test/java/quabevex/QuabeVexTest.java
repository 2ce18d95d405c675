/*
 * Tests run QuabeVex.main with a context path and a folder, then read the output.csv it writes
 * there. Log lines are built in the access-log format and matched against expected CSV rows. Only
 * requests under the context path, and only from localhost_access_log files, are expected to reach
 * the CSV.
 */
package quabevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuabeVexTest {
    @TempDir
    Path folder;

    static String line(String ip, String path) {
        return ip + " - - [16/Dec/2026:09:15:02 +0000] \"GET " + path + " HTTP/1.1\" 200 bytes: 5120 duration: 87 jsessionid: A1";
    }

    /**
     * Expected CSV row: date first, then IP, bytes and duration, and the request text from GET
     * through the status, keeping the closing quote.
     */
    static String row(String ip, String path) {
        return "16/Dec/2026:09:15:02 +0000," + ip + ",5120,87,GET " + path + " HTTP/1.1\" 200, A1";
    }

    List<String> convert(String contextPath) throws Exception {
        QuabeVex.main(new String[] {contextPath, folder.toString()});
        return Files.readAllLines(folder.resolve("output.csv"));
    }

    @Test
    void convertsTheContextRowsOfEveryLogFile() throws Exception {
        String longPath = "/arsys/" + "x".repeat(60);
        // The second and third lines contain "arsys" but not as the leading "/arsys/" segment, so
        // neither should be converted.
        Files.write(folder.resolve("localhost_access_log.2026-12-15.txt"),
                List.of(line("10.0.0.1", "/arsys/home"), line("10.0.0.2", "/other/arsys"), line("10.0.0.3", "/arsysadmin/x")));
        Files.write(folder.resolve("localhost_access_log.2026-12-16.txt"), List.of(line("10.0.0.4", longPath)));
        // Its row is absent from the expected output, so files not named like access logs are
        // skipped.
        Files.write(folder.resolve("catalina.out"), List.of(line("10.0.0.5", "/arsys/home")));

        // Standard output is captured and then restored in finally, so later tests print normally
        // even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        List<String> rows;
        try {
            rows = convert("arsys");
        } finally {
            System.setOut(out);
        }

        assertEquals("Date, IP, Bytes, Duration, Request Details, Cookies", rows.get(0));
        assertEquals(List.of(row("10.0.0.1", "/arsys/home"), row("10.0.0.4", longPath)),
                rows.subList(1, rows.size()).stream().sorted().toList());
        // The long request must be echoed cut to its first 60 characters.
        assertTrue(printed.toString().contains(("GET " + longPath).substring(0, 60) + System.lineSeparator()));
    }

    @Test
    void anEmptyContextPathMeansArsys() throws Exception {
        Files.write(folder.resolve("localhost_access_log.txt"), List.of(line("10.0.0.1", "/arsys/home"), line("10.0.0.2", "/other/x")));
        assertEquals(List.of("Date, IP, Bytes, Duration, Request Details, Cookies", row("10.0.0.1", "/arsys/home")), convert(""));
    }
}
