import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Splits the lines of an ap.log file into single traces, each starting with the current year,
 * and keeps only the well-formed ones in a ".cleaned" file.
 */
class CleanLog{
	/**
	 * Marks where a trace starts; lines that do not contain it are dropped silently.
	 */
	static final String CURRENT_YEAR = "2024";
	public static void main(String[] args) {
		if(args.length>0) {	
			System.out.println("Cleaning traces from " + args[0] + " to " + args[0]+".cleaned");
			try (BufferedReader Buff = new BufferedReader(new FileReader(args[0]));
				BufferedWriter output = new BufferedWriter(new FileWriter(args[0]+".cleaned"))) {
				String line;
				while((line=Buff.readLine())!=null) {
					int previousIndex = line.indexOf(CURRENT_YEAR);
					while(previousIndex != -1) {
						// Drops whatever precedes the year, so each pass starts at a timestamp.
						line = line.substring(previousIndex, line.length());//clean the line from other traces.
						
						System.out.println("Reading : " + line);
						//searching if there is again the string after this one
						// and clean the line.
						previousIndex = line.indexOf(";") == -1 ? -1 : line.indexOf(CURRENT_YEAR, line.indexOf(";"));
						// Searching from the first ";" skips the year inside this trace's own
						// timestamp, so the trace ends just before the next one; with no ";" left, the
						// rest of the line is one trace.
						String trace = line.substring(0, previousIndex == -1 ? line.length() : previousIndex);
						//several traces may share a single line.
						// Missing fields are left empty, so the rules below reject the trace.
						String[] data = trace.split(";");
						String Timestamp = data[0];
						String Actor = data.length > 1 ? data[1] : "";
						String Module = data.length > 2 ? data[2] : "";
						String Activity = data.length > 3 ? data[3] : "";
						String verb;

						// With no fifth field the verb falls back to Run.Test.
						if ((data.length >= 5 ? data[4] : "" ).contains("algorithm()")) {
							verb = "Run.Program";
						} else {
							verb = "Run.Test";
						}
						String test = "";
						if(data.length >= 6 && verb.equals("Run.Test")) {
							// Suppose there is a test and add it
							test = data[5];
						}

						if((verb.equals("Run.Program") && data.length != 5) ||
							(verb.equals("Run.Test") && data.length != 6) ||
							!Activity.contains(".java")) {
								// Rejected unless a program run has exactly 5 fields, a test has
								// 6, and the activity names a .java file.
								System.out.println("ERROR : " + trace);
						} else {
							output.write(trace);
							output.newLine();
						}
					}

				}	
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	else {
		System.out.println("Please use : java CleanLog filename_ap_log_format_to_clean");
	}
    }
}
