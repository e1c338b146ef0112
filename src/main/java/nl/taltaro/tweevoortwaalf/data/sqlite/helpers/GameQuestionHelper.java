/*
 * Picks the local user's side of a GameQuestion. Each method asks GameHelper.isPlayerA and reads
 * the player_a or player_b field, so a user who is not player A, including when the game has no
 * player_a, gets player B's letter, status or answer.
 */
package nl.taltaro.tweevoortwaalf.data.sqlite.helpers;

import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;

public class GameQuestionHelper {



	public static String getLetter(Game game, GameQuestion question, User user) {
		return GameHelper.isPlayerA(game, user) ? question.letter_player_a : question.letter_player_b;
	}

	public static GameQuestion.Status getStatus(Game game, GameQuestion question, User user) {
		return GameHelper.isPlayerA(game, user) ? question.getStatusPlayerA() : question.getStatusPlayerB();
	}

	public static String getAnswer(Game game, GameQuestion question, User user) {
		return GameHelper.isPlayerA(game, user) ? question.answer_player_a : question.answer_player_b;
	}
}
