import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedOptions;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

/**
 * "*" makes javac call process on every round, even when no annotations are present.
 */
@SupportedAnnotationTypes("*")
@SupportedOptions("logFile")
public class IjavacPlugin extends AbstractProcessor {

    private String logFilePath;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        // Set with -AlogFile=path. The default is relative to the compiler's working directory.
        logFilePath = processingEnv.getOptions().get("logFile");
        if (logFilePath == null) {
            logFilePath = "error_log.txt"; // Default log file path if not specified
        }
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        try {
            // Here you would implement your logic to process the compilation
            // For demonstration, let's simulate an error
            long errorLineNum = 1;
            String errorMessage = "This is a dummy error for demonstration.";
            // Runs once per round, so one build usually appends several lines.
            logError(errorLineNum, errorMessage);
        } catch (Exception e) {
            // Log any exceptions that occur
            logError(0, "An exception occurred: " + e.getMessage());
        }
        // Claims no annotation, so the other processors still get them.
        return false; // Return false to leave the annotations to the other processors
    }

    /**
     * Opens the file in append mode on each call, so earlier entries and builds are kept. A write
     * failure becomes an ERROR diagnostic, which fails the compilation.
     */
    private void logError(long lineNum, String errorMessage) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFilePath, true))) {
            writer.write("Error on line " + lineNum + ": " + errorMessage);
            writer.newLine();
        } catch (IOException e) {
            // Handle the exception
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Failed to log error: " + e.getMessage());
        }
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        return super.getSupportedAnnotationTypes();
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Avoids the compiler warning about an unsupported source version.
        return SourceVersion.latest();
    }

}
