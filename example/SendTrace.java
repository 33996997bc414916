/**
 * Example: turns each trace given as an argument into an xAPI statement, as LoggerXAPI.main does,
 * and sends it to an LRS with LoggerXAPI.send_trace.
 * Use : java -cp target/classes:target/example SendTrace LRS_URL USER PASSWORD TRACE...
 */
class SendTrace {
	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.out.println("Please use : java SendTrace LRS_URL USER PASSWORD TRACE...");
			return;
		}
		for (int i = 3; i < args.length; i++) {
			String[] data = args[i].split(";");
			String verb = data[4].contains("algorithm()") ? "Run.Program" : "Run.Test";
			String json = LoggerXAPI.generate_xapi_json(data[0], data[1], data[2], data[3], verb, data.length >= 6 ? data[5] : data[4]);
			LoggerXAPI.send_trace(args[0], args[1], args[2], json);
			System.out.println("Sent : " + args[i]);
		}
	}
}
