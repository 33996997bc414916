/*
 * Checks that CleanLog.main, given a log path, writes a sibling file named with a .cleaned suffix.
 * That file must keep only well-formed traces, in their original order, and must split lines where
 * one trace was glued onto the next.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CleanLogTest {

	@Test
	void keepsOnlyWellFormedTraces(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("ap.log");
		// The expected output drops the line with no fields, the Notes.txt trace, the algorithm()
		// trace with a sixth field, and the line with no semicolons. A test trace with a sixth
		// field is kept. A line holding two whole traces becomes two lines, and a cut-off trace
		// followed by a whole one keeps only the whole one.
		Files.write(log, List.of(
			"2024-03-01T10:00:00;alice;M1;Hello.java;algorithm()",
			"2024-03-01T10:01:00;alice;M1;Sum.java;testSum();2/2 passed",
			"no year on this line",
			"2024-03-01T10:02:00;alice;M1;Notes.txt;algorithm()",
			"2024-03-01T10:03:00;alice;M1;Hello.java;algorithm();extra",
			"2024-03-01T10:03:00;bob;M2;Sum.java;algorithm()2024-03-01T10:04:00;bob;M2;Sum.java;testSum();1/2 passed",
			"2024-03-01T10:05:00 compile started",
			"2024-03-01T10:06:00;carol2024-03-01T10:07:00;carol;M3;Hello.java;algorithm()"));

		CleanLog.main(new String[] { log.toString() });

		assertEquals(List.of(
			"2024-03-01T10:00:00;alice;M1;Hello.java;algorithm()",
			"2024-03-01T10:01:00;alice;M1;Sum.java;testSum();2/2 passed",
			"2024-03-01T10:03:00;bob;M2;Sum.java;algorithm()",
			"2024-03-01T10:04:00;bob;M2;Sum.java;testSum();1/2 passed",
			"2024-03-01T10:07:00;carol;M3;Hello.java;algorithm()"),
			Files.readAllLines(dir.resolve("ap.log.cleaned")));
	}
}
