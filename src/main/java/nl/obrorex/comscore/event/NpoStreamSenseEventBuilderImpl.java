/*
 * Sends a StreamSense event for one program id, after first fetching extra labels for that id over
 * HTTP. send only starts a background task. The task downloads a JSON document, copies every entry
 * of its "LABELS" object into a map, and hands the map back on the main thread. There the labels
 * are merged into the builder, and the parent's send forwards the event to ComScoreService. Any
 * failure during the lookup yields an empty map, so the event is still sent, just without the
 * fetched labels.
 */
package nl.obrorex.comscore.event;

import android.os.AsyncTask;

import com.comscore.streaming.StreamSenseEventType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.services.ComScoreService;

import org.json.JSONObject;

public class NpoStreamSenseEventBuilderImpl extends StreamSenseEventBuilderImpl {

    /**
     * Program id, URL-encoded and placed as the path segment of the lookup request.
     */
    private final String mPrid;

    public NpoStreamSenseEventBuilderImpl(ComScoreService service, ComScoreConfiguration configuration, StreamSenseEventType type, String prid, long position) {
        super(service, configuration, type, position);

        mPrid = prid;
    }

    @Override
    public void send() {
        // Returns at once; the event itself is sent later from onPostExecute, once the lookup has
        // finished or failed.
        new ResolveTask().execute(mPrid);
    }

    private class ResolveTask extends AsyncTask<String, Void, Map<String, String>> {
        /**
         * Reads the stream to its end line by line and ends each line with "\n", so the returned
         * text always ends in a newline when the stream is not empty.
         */
        private String readString(InputStream stream, String encoding) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encoding));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            return builder.toString();
        }

        @Override
        protected Map<String, String> doInBackground(String... prids) {
            InputStream stream = null;
            Map<String, String> result;
            // A bad URL, an I/O error, malformed JSON or a missing "LABELS" object all throw
            // inside this block and end in the catch below.
            try {
                URL url = new URL("http://streams.example/streamsense/" + URLEncoder.encode(prids[0], "UTF-8") + "?json=true");
                URLConnection urlConnection = url.openConnection();

                stream = new BufferedInputStream(urlConnection.getInputStream());

                // Read the response string
                String responseString = readString(stream, "UTF-8");

                // Parse out the 'LABELS' object, which contains our labels
                JSONObject labels = new JSONObject(responseString).getJSONObject("LABELS");

                // Each value is read as a string with getString and stored under its own key; the
                // map is pre-sized to the number of labels.
                result = new HashMap<String, String>(labels.length());
                Iterator<String> keysIterator = labels.keys();
                while(keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    String value = labels.getString(key);
                    result.put(key, value);
                }

            } catch (Exception ex) {

                // An empty map instead of an error, so onPostExecute still sends the event, with
                // only the labels the builder already holds.
                result = Collections.emptyMap();
            } finally {
                // A failure to close is only printed, so the labels already read are still
                // returned.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, String> labels) {
            // Runs on the main thread. addLabels uses putAll, so a fetched label replaces any
            // label with the same key that was added to the builder earlier.
            if(labels != null) {
                addLabels(labels);

                NpoStreamSenseEventBuilderImpl.super.send();
            }
        }
    }
}
