/*
 * Builds an authorized POST to "/game/tv" that carries a TV question id together with a player's
 * first name, last name, e-mail address and city. It uses the same path as the answer request. The
 * fields are fixed at construction and written as five form parameters in getBuilder.
 */
package nl.taltaro.tweevoortwaalf.data.rest.request.builder.tvquestion;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Class can build TV Question Details requests
 */
public class TvQuestionDetailsRequestBuilder extends AuthorizedRequestBuilder {

    /**
     * Converted with Integer.toString for the "id" parameter.
     */
    private final int mQuestionId;
    private final String mFirstName;
    private final String mLastName;
    private final String mEmailAddress;
    private final String mCity;

    /**
     * Constructor
     *
     * @param context
     * @param session
     */
    public TvQuestionDetailsRequestBuilder(Context context, Session session, int question_id, String first_name, String last_name, String email_address, String city) {
        super(context, session, "/game/tv");

        mQuestionId = question_id;
        mFirstName = first_name;
        mLastName = last_name;
        mEmailAddress = email_address;
        mCity = city;
    }

    @Override
    protected Request.Builder getBuilder() {
        // The form keys are camelCase ("firstName", "lastName", "emailAddress") while the
        // constructor parameters are snake_case. The capacity of 5 matches the five parameters
        // added.
        return super.getBuilder()
                .post(BodyBuilder.fromParameters(new BodyBuilder.Parameters(5)
                        .addParameter("id", Integer.toString(mQuestionId))
                        .addParameter("firstName", mFirstName)
                        .addParameter("lastName", mLastName)
                        .addParameter("emailAddress", mEmailAddress)
                        .addParameter("city", mCity)
                ));
    }
}
