package nl.taltaro.tweevoortwaalf.activities.game;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import nl.taltaro.tweevoortwaalf.AppTestCase;
import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.views.GameView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the game screen tests: playing a game on the server as a player, and reading the game list.
 */
abstract class GameTestCase extends AppTestCase {

    /**
     * Answers the player's next questions right on the server, then guesses the word when one is
     * given ("*" the right word, "" a time-out). Returns the server's last answer.
     */
    protected JSONObject play(String nickname, int gameId, int questions, String word) throws Exception {
        JSONObject game = state(nickname, gameId);
        JSONArray list = game.getJSONArray("game_questions");
        char[] letters = new char[12];
        for (int k = 0; k < 12; k++) {
            letters[list.getJSONObject(k).getInt("position") - 1] = list.getJSONObject(k).getJSONObject("question").getString("letter").charAt(0);
        }
        String x = nickname.equals(game.getJSONObject("player_a").getString("nickname")) ? "a" : "b";
        String id = String.valueOf(gameId);
        JSONObject answer = null;
        for (int k = game.getInt("questions_answered_" + x); questions-- > 0; k++) {
            answer = post(nickname, "/game/play", "game_id", id, "question_number", String.valueOf(k + 1), "game_timer", "100",
                    "game_score", "500", "answer", list.getJSONObject(k).getJSONObject("question").getString("answer"));
        }
        if (word != null) {
            answer = post(nickname, "/game/guess", "game_id", id, "word", "*".equals(word) ? new String(letters) : word,
                    "game_timer", "50", "game_score", "400");
        }
        return answer;
    }

    protected JSONObject state(String nickname, int gameId) throws Exception {
        return post(nickname, "/game/state", "game_id", String.valueOf(gameId)).getJSONObject("data");
    }

    protected static int id(JSONObject answer) throws Exception {
        return answer.getJSONObject("data").getInt("id");
    }

    protected String text(int res, Object... args) {
        return mContext.getString(res, args);
    }

    /**
     * The list below the top buttons: section titles, and per row its visible texts joined by "|"
     * (while playing, the number of questions answered after the round).
     */
    protected static List<String> rows(Activity list) {
        RecyclerView view = (RecyclerView) list.findViewById(R.id.recyclerview);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < view.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(view.getChildAt(i), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == R.id.timer_imageview) {
            GameView row = (GameView) view.getParent().getParent().getParent();
            for (int n = 0; n <= 12; n++) {
                if (row.getProgressImageResource(n) == shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()) {
                    texts.add(String.valueOf(n));
                }
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view with the id in the tree of the given one, or null. */
    protected static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
