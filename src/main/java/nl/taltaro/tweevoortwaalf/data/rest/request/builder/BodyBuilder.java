package nl.taltaro.tweevoortwaalf.data.rest.request.builder;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the parameters of the request builders into request bodies.
 */
public class BodyBuilder {

    /**
     * Form-urlencoded body with the parameters in the order they were added. Zero parameters give
     * an empty body.
     */
    public static RequestBody fromParameters(Parameters parameters) {
        final FormEncodingBuilder form_builder = new FormEncodingBuilder();
        for (String[] parameter : parameters.mParameters) {
            form_builder.add(parameter[0], parameter[1]);
        }
        return form_builder.build();
    }

    /**
     * Multipart body sent as multipart/form-data.
     */
    public static RequestBody fromMultipart(MultipartBuilder builder) {
        return builder.type(MultipartBuilder.FORM).build();
    }

    public static class Parameters {
        private final List<String[]> mParameters;

        public Parameters(int capacity) {
            mParameters = new ArrayList<>(capacity);
        }

        public Parameters addParameter(String name, String value) {
            mParameters.add(new String[]{name, value});
            return this;
        }
    }
}
