import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IjavacPluginTest {

	private static boolean compile(Path dir, Path logFile, DiagnosticCollector<JavaFileObject> diagnostics) throws Exception {
		Path source = Files.writeString(dir.resolve("Hello.java"), "class Hello {}");
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		try (StandardJavaFileManager files = javac.getStandardFileManager(null, null, null)) {
			JavaCompiler.CompilationTask task = javac.getTask(null, files, diagnostics,
				List.of("-AlogFile=" + logFile, "-d", dir.toString()), null, files.getJavaFileObjects(source));
			task.setProcessors(List.of(new IjavacPlugin()));
			return task.call();
		}
	}

	@Test
	void appendsAnEntryOnEveryCompilation(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("errors.log");
		assertTrue(compile(dir, log, new DiagnosticCollector<>()));
		List<String> first = Files.readAllLines(log);
		assertFalse(first.isEmpty());
		assertEquals("Error on line 1: This is a dummy error for demonstration.", first.get(0));

		assertTrue(compile(dir, log, new DiagnosticCollector<>()));
		assertEquals(2 * first.size(), Files.readAllLines(log).size());
	}

	@Test
	void failsTheCompilationWhenTheLogCannotBeWritten(@TempDir Path dir) throws Exception {
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		assertFalse(compile(dir, dir, diagnostics));
		assertTrue(diagnostics.getDiagnostics().stream()
			.anyMatch(d -> d.getMessage(null).startsWith("Failed to log error")));
	}
}
