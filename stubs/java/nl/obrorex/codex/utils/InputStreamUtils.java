package nl.obrorex.codex.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole streams.
 */
public class InputStreamUtils {

    /**
     * Reads the stream to its end, closes it and parses the text as one JSON object.
     */
    public static JSONObject readJsonObject(InputStream inputStream, String charsetName) throws IOException, JSONException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        }
        finally {
            inputStream.close();
        }
        return new JSONObject(bytes.toString(charsetName));
    }
}
