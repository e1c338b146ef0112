package nl.taltaro.tweevoortwaalf.data.rest.request.builder.game;

import android.content.Context;

import com.squareup.okhttp.Request;

import nl.taltaro.tweevoortwaalf.data.rest.request.builder.AuthorizedRequestBuilder;
import nl.taltaro.tweevoortwaalf.data.rest.request.builder.BodyBuilder;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Session;

/**
 * Request for guessing a word in a game.
 */
public class GameGuessWordBuilder extends AuthorizedRequestBuilder {

    // Game id
    private final int mGameId;

    // Word that the player guessed
    private final String mWord;

    // Letters that the player bought
    private final Integer[] mLettersBought;

    // Current game timer
    private final float mGameTimer;

    // Current game score
    private final int mGameScore;

    /**
     * Constructs the request builder.
     */
    public GameGuessWordBuilder(Context context, Session session, int gameId, String word,
            Integer[] lettersBought, float gameTimer, int gameScore) {

        // The letters array is stored without copying, so any change to it before build is what
        // gets sent.
        super(context, session, "/game/guess");
        mGameId = gameId;
        mWord = word;
        mLettersBought = lettersBought;
        mGameTimer = gameTimer;
        mGameScore = gameScore;
    }

    @Override protected Request.Builder getBuilder() {
        // Capacity is the four fixed fields plus one per bought letter. The float timer is cast to
        // int, which drops the fraction, so 12.9 is sent as 12.
        BodyBuilder.Parameters parameters = new BodyBuilder.Parameters(4 + mLettersBought.length)
                .addParameter("game_id", Integer.toString(mGameId))
                .addParameter("word", mWord)
                .addParameter("game_timer", Integer.toString((int) mGameTimer))
                .addParameter("game_score", Integer.toString(mGameScore));

        // we have to assemble the individual letters bought one by one
        for (int i = 0; i < mLettersBought.length; i++) {
            // Letters go out as letters_bought[0], letters_bought[1], and so on, in array order. A
            // null element throws when it is unboxed for Integer.toString.
            String parameter_name = String.format("letters_bought[%d]", i);
            String parameter_value = Integer.toString(mLettersBought[i]);
            parameters.addParameter(parameter_name, parameter_value);
        }

        return super.getBuilder().post(BodyBuilder.fromParameters(parameters));
    }
}
