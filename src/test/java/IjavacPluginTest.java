/*
 * Compiles a one-line annotated class with the system Java compiler, running IjavacPlugin as an
 * annotation processor that gets its log path from the -AlogFile option. The tests check three
 * things: each compilation appends the same block of lines to the log, an unwritable log path
 * makes the compilation fail with a diagnostic, and annotations still reach processors that run
 * after the plugin.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IjavacPluginTest {

	/**
	 * Each call rewrites Hello.java in dir and sends class files there through -d. It places the
	 * plugin ahead of any extra processors and returns the task result, which is false when an
	 * error was reported.
	 */
	private static boolean compile(Path dir, Path logFile, DiagnosticCollector<JavaFileObject> diagnostics, Processor... others) throws Exception {
		Path source = Files.writeString(dir.resolve("Hello.java"), "@Deprecated class Hello {}");
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		try (StandardJavaFileManager files = javac.getStandardFileManager(null, null, null)) {
			JavaCompiler.CompilationTask task = javac.getTask(null, files, diagnostics,
				List.of("-AlogFile=" + logFile, "-d", dir.toString()), null, files.getJavaFileObjects(source));
			task.setProcessors(Stream.concat(Stream.of(new IjavacPlugin()), Stream.of(others)).toList());
			return task.call();
		}
	}

	@Test
	void appendsAnEntryOnEveryCompilation(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("errors.log");
		assertTrue(compile(dir, log, new DiagnosticCollector<>()));
		List<String> first = Files.readAllLines(log);
		assertFalse(first.isEmpty());
		// Only the first line's exact text is fixed; the other lines are checked only by their
		// count.
		assertEquals("Error on line 1: This is a dummy error for demonstration.", first.get(0));

		assertTrue(compile(dir, log, new DiagnosticCollector<>()));
		// Twice the line count after a second run shows the log is appended to rather than
		// overwritten, with each run adding the same number of lines.
		assertEquals(2 * first.size(), Files.readAllLines(log).size());
	}

	@Test
	void failsTheCompilationWhenTheLogCannotBeWritten(@TempDir Path dir) throws Exception {
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		// The temporary directory itself is passed as the log file, so the plugin cannot write to
		// it and the compilation must fail.
		assertFalse(compile(dir, dir, diagnostics));
		assertTrue(diagnostics.getDiagnostics().stream()
			.anyMatch(d -> d.getMessage(null).startsWith("Failed to log error")));
	}

	@Test
	void leavesTheAnnotationsToTheOtherProcessors(@TempDir Path dir) throws Exception {
		Set<String> seen = new HashSet<>();
		// Because this processor runs after the plugin, it only receives @Deprecated if the plugin
		// left that annotation unclaimed.
		Processor other = new AbstractProcessor() {
			@Override
			public Set<String> getSupportedAnnotationTypes() {
				return Set.of("java.lang.Deprecated");
			}

			@Override
			public SourceVersion getSupportedSourceVersion() {
				return SourceVersion.latest();
			}

			@Override
			public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
				annotations.forEach(annotation -> seen.add(annotation.getQualifiedName().toString()));
				return false;
			}
		};
		assertTrue(compile(dir, dir.resolve("errors.log"), new DiagnosticCollector<>(), other));
		assertEquals(Set.of("java.lang.Deprecated"), seen);
	}
}
