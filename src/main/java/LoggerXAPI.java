/*
 * Turns semicolon-separated trace lines into xAPI JSON statements, and can POST one statement to
 * an LRS. main reads the file named by its first argument and splits each line on ";". It picks a
 * verb from the fifth field, calls generate_xapi_json, and appends the text to a ".json" file
 * beside the input. send_trace stands apart, since main never calls it.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Base64;

/**
 * Converts ap.log traces into xAPI JSON statements and sends statements to an LRS.
 */
class LoggerXAPI{

	/**
	 * Encodes "Username:Password" in Base64 from the platform default charset for Basic auth, then
	 * posts CONTENT over HTTP/1.1 with a 4-second timeout. The response body is read but not
	 * inspected, so only network errors and timeouts reach the caller, as IOException.
	 */
	public static void send_trace(String LRS_URL, String Username, String Password, String CONTENT) throws InterruptedException, IOException {
		URI adress = URI.create(LRS_URL);
		HttpClient httpClient = HttpClient.newHttpClient();
		String credentials = Username + ":" + Password;
		String encodedCredentials = Base64.getEncoder().encodeToString(credentials.getBytes());
		HttpRequest request = HttpRequest.newBuilder().
		uri(adress).version(HttpClient.Version.HTTP_1_1).
		timeout(Duration.ofMillis(4000)).
		header("Content-Type", "application/json").
		header("Authorization", "Basic " + encodedCredentials).
		POST(HttpRequest.BodyPublishers.ofString(CONTENT)).
		build();
  
		httpClient.send(
			request, HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Builds the statement by plain string concatenation with the platform line separator,
	 * inserting each field as given. The object id joins Module and Activity, so "M1" and "A.java"
	 * give ".../R1.01/M1/A.java".
	 */
	public static String generate_xapi_json(String Timestamp, String Actor, String Module, String Activity, String verb, String test ) { 
		String ls = System.getProperty("line.separator");
		
		//In xAPI, each request will have the same form:
		// "actor";"The Verb associate the object with definition"
		// "The object with its definition
		// "The timestamp"
		
		// However when we have our tests we need to send the results.
        String strTest = "";
        if(verb.equals("Run.Test")) {
            // Every test statement carries scaled score 1.0 and success true, whatever the test
            // text says; that text goes into the extension value followed by " |".
            strTest = "\"result\": {"+ls+
				"        \"extensions\": {\"http://lab.example/xapi/dev/tests\": \"" + test +" |\" },"+ls+
				"        \"score\": { \"scaled\": 1.0 },"+ls+
				"        \"success\": true" + ls+
			"    },";
		}
		// The optional result block ends with a comma, and the fixed "    " before context keeps
		// the indentation the same whether or not the block is present.
		String json =
		// verb
			"{"+ls+
			"    \"verb\": {"+ls+
			"        \"id\": \"https://cssplice.github.io/progsnap2/"+verb+"\""+ls+
			"    },"+ls+
		//result (optional)
			(strTest.length() == 0 ? "" : 
			"    " + strTest + ls) + "    "+
		//context
			"\"context\": {"+ls+
			"        \"contextActivities\": {"+ls+
			"            \"parent\": ["+ls+
			"                {"+ls+
			"                    \"id\": \"https://school.example/info/R1.01/"+Module+"\","+ls+
			"                    \"objectType\": \"Activity\""+ls+
			"                }"+ls+
			"            ]"+ls+
			"        }"+ls+
			"    },"+ls+
			"    \"actor\": {"+ls+
			"        \"objectType\": \"Agent\","+ls+
			"        \"account\": {"+ls+
			"            \"name\": \""+Actor+"\","+ls+
			"            \"homePage\": \"https://www.school.example\""+ls+
			"        }"+ls+
			"    },"+ls+
			//object
			"    \"object\": {"+ls+
			"        \"definition\": {"+ls+
			"            \"name\": { \"fr-FR\": \""+Activity+"\" }"+ls+
			"        },"+ls+
			"        \"id\": \"https://school.example/info/R1.01/"+Module+"/"+Activity+"\","+ls+
			"        \"objectType\": \"Activity\""+ls+
			"    },"+ls+
			//timestamp
			"    \"timestamp\": \""+Timestamp+"\""+ls+
			"}"+ls;
		return json;
	}

	public static void main(String[] args) {
		if(args.length>0) {	
			System.out.println("Converting trace from ap.log file to xAPI JSON on file : "+ args[0]);
			try (BufferedReader Buff = new BufferedReader(new FileReader(args[0]));
				BufferedWriter output = new BufferedWriter(new FileWriter(args[0]+".json"))) {
				String line;
				while((line=Buff.readLine())!=null) {
					// Needs at least five fields. The sixth, the test, is passed as the test text,
					// or the fifth when there is no sixth.
					String[] data = line.split(";");
					String Timestamp = data[0];
					String Actor = data[1];
					String Module = data[2];
					String Activity = data[3];
					String test_result = data[4];
					
					String verb;

					// A fifth field of "algorithm()" gives Run.Program with no result block, while
					// "testAdd ok" gives Run.Test.
					if (test_result.contains("algorithm()")) {
						verb = "Run.Program";
					} else {
						verb = "Run.Test";
					}
				
					String json = generate_xapi_json(Timestamp, Actor, Module, Activity, verb, data.length >= 6 ? data[5] : test_result);
					// Statements are written back to back with no separator or enclosing array.
					output.write(json);
				}	
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			System.out.println("Please use : java LoggerXAPI filename_ap_log_format_to convert");
		}
	}
}
