/*
 * Builds an authorized POST to "/game/tv" that submits one answer to a TV question. The question
 * id and answer are captured at construction and turned into form parameters each time getBuilder
 * runs.
 */
package nl.taltaro.tweevoortwaalf.data.rest.request.builder.tvquestion;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Class can build TV Question Answer requests
 */
public class TvQuestionAnswerRequestBuilder extends AuthorizedRequestBuilder {

    /**
     * Posted as the "id" parameter in decimal text, so 7 is sent as "7".
     */
    private final int mQuestionId;
    private final String mAnswer;

    /**
     * Constructor
     *
     * @param context
     * @param session
     */
    public TvQuestionAnswerRequestBuilder(Context context, Session session, int question_id, String answer) {
        super(context, session, "/game/tv");

        mQuestionId = question_id;
        mAnswer = answer;
    }

    @Override
    protected Request.Builder getBuilder() {
        // The Parameters capacity of 2 matches exactly the two entries added here.
        return super.getBuilder()
                .post(BodyBuilder.fromParameters(new BodyBuilder.Parameters(2)
                        .addParameter("id", Integer.toString(mQuestionId))
                        .addParameter("answer", mAnswer)
                ));
    }
}
