/*
 * Lays out job files in a temporary folder, told apart by suffix (.sh, .finished, .out, .err). It
 * then checks the report that main prints and the byte-size formatter.
 */
package nl.garrovex.deelenp.inspectcomputejobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InspectComputeJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void write(String name, String content) throws Exception {
        Files.writeString(new File(folder.getRoot(), name).toPath(), content);
    }

    @Test
    public void mainReportsEachJobAndSummary() throws Exception {
        write("s01_align.sh", "");
        write("s01_align.finished", "");
        // "1500 bytes" is 10 characters repeated 150 times, 1500 bytes in all, shown as 1.5 kB.
        write("s01_align.out", "1500 bytes".repeat(150));
        write("s02_call.sh", "");
        // An empty output file with no .finished file is expected to raise the single warning.
        write("s02_call.out", "");
        write("s03_merge.sh", "");
        // The six bytes of "failed" are reported as 6 B.
        write("s03_merge.err", "failed");
        // Has a .sh file yet must not appear; the totals count three jobs, with s01 and s02 both
        // having output.
        write("x04_other.sh", "");

        PrintStream original = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Output is captured, and System.out is restored in finally even if main throws.
        System.setOut(new PrintStream(output, true));
        try {
            InspectComputeJobs.main(new String[]{folder.getRoot().getPath()});
        } finally {
            System.setOut(original);
        }
        String report = output.toString();

        assertTrue(report.contains("   s01_align\n------------------------------------------------\n Job finished\n Output generated. Output file size: 1.5 kB\n No error file found\n"));
        assertTrue(report.contains("   s02_call\n------------------------------------------------\n Job did not finish\n Empty output file found\n No error file found\n WARNING: there is output but no .finished file\n"));
        assertTrue(report.contains("   s03_merge\n------------------------------------------------\n Job did not finish\n No output generated\n Errors found. Error file size: 6 B\n"));
        assertFalse(report.contains("x04_other"));
        assertTrue(report.contains("Total jobs: 3\nFinished jobs: 1\nJobs with output: 2\nJobs with errors: 1\n\nThere is 1 warnings generated!\n"));
    }

    @Test
    public void humanReadableByteCountUnits() {
        // With si true, units step by 1000: 999 stays bytes and 1500 is 1.5 kB. With si false they
        // step by 1024: 1023 stays bytes, 2048 is 2.0 KiB, and 1048576 = 1024 × 1024 is 1.0 MiB.
        assertEquals("999 B", InspectComputeJobs.humanReadableByteCount(999, true));
        assertEquals("1.5 kB", InspectComputeJobs.humanReadableByteCount(1500, true));
        assertEquals("1023 B", InspectComputeJobs.humanReadableByteCount(1023, false));
        assertEquals("2.0 KiB", InspectComputeJobs.humanReadableByteCount(2048, false));
        assertEquals("1.0 MiB", InspectComputeJobs.humanReadableByteCount(1048576, false));
    }
}
