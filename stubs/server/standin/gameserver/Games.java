package standin.gameserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import standin.gameserver.GameServer.Account;
import standin.gameserver.GameServer.Fail;
import standin.gameserver.GameServer.Params;

import static standin.gameserver.GameServer.now;
import static standin.gameserver.GameServer.obj;

/**
 * Games of the stand-in game server: their states for both players, questions, answers, the word,
 * rounds, and the rankings computed from finished games. Called under the server's lock.
 */
final class Games {

    static final int[] ROUND_TIME = {180, 150, 120};
    static final int PUZZLE_TIME = 90;
    static final int START_SCORE = 500;
    static final int POINTS_LETTER = 50;
    static final long EXPIRE_SECONDS = 2 * 24 * 3600;
    private static final ZoneId ZONE = ZoneId.of("Europe/Amsterdam");

    private final GameServer mServer;
    private final Map<Integer, Match> mMatches = new LinkedHashMap<>();
    final List<int[]> mNudges = new ArrayList<>();
    private int mNextId = 1;

    /** One player's side of a game; arrays are indexed by ordering - 1. */
    static final class Side {
        final Account user;
        final int round;
        final String x;
        String substate;
        int score = START_SCORE;
        int answered;
        int time;
        boolean correct;
        boolean continued;
        final String[] status = new String[12];
        final String[] letter = new String[12];
        final String[] answer = new String[12];
        final boolean[] bought = new boolean[12];

        Side(Account user, int round, String x) {
            this.user = user;
            this.round = round;
            this.x = x;
            time = ROUND_TIME[round - 1];
            Arrays.fill(status, "NOT_ANSWERED");
        }

        boolean won(String result) {
            return "WON_BOTH".equals(result) || ("WON_" + x).equals(result);
        }
    }

    static final class Match {
        int id;
        boolean solo;
        String state;
        Side a;
        Side b;
        Puzzles.Puzzle puzzle;
        /** order[k]: word index of the question asked as ordering k + 1. */
        final int[] order = new int[12];
        long expire;
        long finished;
        final Set<Integer> hidden = new HashSet<>();

        Side side(Account user) {
            return a.user == user ? a : b != null && b.user == user ? b : null;
        }

        Side opponent(Side side) {
            return side == a ? b : a;
        }
    }

    Games(GameServer server) {
        mServer = server;
    }

    Object handle(String call, Account me, Params p) {
        switch (call) {
            case "/game/list":
                return list(me);
            case "/game/create":
                return data(create(me, p), me);
            case "/game/accept":
                return data(accept(me, find(me, p, 7001)), me);
            case "/game/decline":
                return data(decline(me, find(me, p, 7001)), me);
            case "/game/leave":
                leave(me, find(me, p, 7001));
                return obj("status", true);
            case "/game/nudge":
                nudge(me, find(me, p, 7001));
                return obj("status", true);
            case "/game/state":
                return data(find(me, p, 7001), me);
            case "/game/play":
                return data(answer(me, p, false), me);
            case "/game/pass":
                return data(answer(me, p, true), me);
            case "/game/guess":
                return data(guess(me, p), me);
            case "/highscore/list":
                return obj("data", obj("highscores", rankings(me)));
            default:
                throw new IllegalStateException(call);
        }
    }

    // ---------------------------------------------------------------- JSON

    Map<String, Object> config() {
        Map<String, Object> config = obj("time_round_1", ROUND_TIME[0], "time_round_2", ROUND_TIME[1],
                "time_round_3", ROUND_TIME[2], "timer_wait_time", 10, "points_letter", POINTS_LETTER,
                "points_to_deduct", 1, "interval_points_deduction", 2, "puzzle_time", PUZZLE_TIME,
                "question_to_puzzle_threshold", 6, "introduction_wait_time", 3,
                "url_colofon", mServer.url("/pages/colofon.html"), "url_faq", mServer.url("/pages/faq.html"),
                "url_conditions", mServer.url("/pages/voorwaarden.html"));
        config.put("upcoming_tv_question", mServer.tvJson());
        return config;
    }

    private Object list(Account me) {
        List<Match> mine = new ArrayList<>();
        for (Match g : mMatches.values()) {
            if (g.side(me) != null && !g.hidden.contains(me.id)) {
                mine.add(g);
            }
        }
        mine.sort((g1, g2) -> Long.compare(g2.expire, g1.expire));
        List<Object> games = new ArrayList<>();
        for (Match g : mine) {
            games.add(json(g, me, false));
        }
        return obj("data", obj("games", games, "config", config()));
    }

    private Object data(Match g, Account viewer) {
        return obj("data", json(g, viewer, true));
    }

    private static String listName(Match g, Account viewer) {
        if ("FINISHED".equals(g.state)) {
            return "2/Geschiedenis";
        }
        return "PRE_GAME".equals(g.state) && g.b != null && g.b.user == viewer ? "0/Uitnodigingen" : "1/Mijn spellen";
    }

    Map<String, Object> json(Match g, Account viewer, boolean questions) {
        Map<String, Object> json = obj("id", g.id, "player_a", mServer.userJson(g.a.user, viewer),
                "player_b", g.b == null ? null : mServer.userJson(g.b.user, viewer));
        for (Side s : new Side[] {g.a, g.b}) {
            String x = s == g.a ? "a" : "b";
            json.put("score_" + x, s == null ? 0 : s.score);
            json.put("round_" + x, s == null ? 0 : s.round);
            json.put("questions_answered_" + x, s == null ? 0 : s.answered);
            json.put("time_" + x, s == null ? 0 : s.time);
            json.put("answered_correct_" + x, s != null && s.correct);
            json.put("substate_" + x, s == null ? null : s.substate);
        }
        json.put("state", g.state);
        json.put("list_name", listName(g, viewer));
        json.put("type", g.solo ? "SINGLEPLAYER" : "MULTIPLAYER");
        json.put("expire_time", g.expire);
        if (questions) {
            List<Object> list = new ArrayList<>();
            for (int k = 0; k < 12; k++) {
                int i = g.order[k];
                String[] q = g.puzzle.mQuestions[i];
                Map<String, Object> gq = obj("id", g.id + "-" + (k + 1),
                        "question", obj("id", "p" + g.puzzle.mNumber + "-" + (i + 1), "question", q[1],
                                "introduction", q[0], "answer", q[2], "letter", g.puzzle.letter(i)),
                        "ordering", k + 1, "position", i + 1);
                for (Side s : new Side[] {g.a, g.b}) {
                    String x = s == g.a ? "a" : "b";
                    gq.put("status_player_" + x, s == null ? "NOT_ANSWERED" : s.status[k]);
                    gq.put("letter_player_" + x, s == null ? null : s.letter[k]);
                    gq.put("answer_player_" + x, s == null ? null : s.answer[k]);
                    gq.put("bought_player_" + x, s != null && s.bought[k]);
                }
                list.add(gq);
            }
            json.put("game_questions", list);
        }
        return json;
    }

    // ---------------------------------------------------------------- game flow

    private Match find(Account me, Params p, int code) {
        Match g = mMatches.get(p.integer("game_id"));
        if (g == null || g.side(me) == null || g.hidden.contains(me.id)) {
            throw new Fail(404, code, "Dit spel bestaat niet (meer).");
        }
        return g;
    }

    /** A new game; its puzzle and question order follow from its id. */
    private Match newMatch(Account me, int round, boolean solo) {
        Match g = new Match();
        g.id = mNextId++;
        g.solo = solo;
        g.state = "PRE_GAME";
        g.a = new Side(me, round, "A");
        g.puzzle = Puzzles.ALL[(g.id - 1) % Puzzles.ALL.length];
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes, new Random(g.id));
        for (int k = 0; k < 12; k++) {
            g.order[k] = indexes.get(k);
        }
        g.expire = now() + EXPIRE_SECONDS;
        mMatches.put(g.id, g);
        return g;
    }

    private static void play(Match g) {
        g.state = "PLAYING";
        g.a.substate = "QUESTIONS_A";
        if (g.b != null) {
            g.b.substate = "QUESTIONS_B";
        }
        g.expire = now() + EXPIRE_SECONDS;
    }

    /**
     * Solo (type=SINGLEPLAYER) starts at once; invitee_id invites that player as player_b; otherwise
     * the caller joins the oldest random game waiting for another player, or waits himself. game_id
     * names the caller's won game of the previous round.
     */
    private Match create(Account me, Params p) {
        Integer inviteeId = p.optInt("invitee_id");
        Integer previousId = p.optInt("game_id");
        boolean solo = "SINGLEPLAYER".equals(p.opt("type"));
        Side previous = null;
        if (previousId != null && !solo) {
            Match old = find(me, p, 7001);
            previous = old.side(me);
            if (!"FINISHED".equals(old.state) || !previous.won(previous.substate) || previous.round >= 3 || previous.continued) {
                throw new Fail(400, 7012, "Met dit spel kun je geen volgende ronde spelen.");
            }
        }
        int round = previous == null ? 1 : previous.round + 1;
        Match g;
        if (solo) {
            g = newMatch(me, 1, true);
            play(g);
        } else if (inviteeId != null) {
            Account invitee = mServer.mAccounts.get(inviteeId);
            if (invitee == null) {
                throw new Fail(404, 5001, "Deze speler bestaat niet.");
            }
            if (invitee == me) {
                throw new Fail(400, 5002, "Je kunt jezelf niet uitdagen.");
            }
            g = newMatch(me, round, false);
            g.b = new Side(invitee, 1, "B");
            g.a.substate = g.b.substate = "WAIT_FOR_ACCEPT";
        } else {
            g = null;
            for (Match waiting : mMatches.values()) {
                if ("PRE_GAME".equals(waiting.state) && !waiting.solo && waiting.b == null && waiting.a.user != me) {
                    g = waiting;
                    g.b = new Side(me, round, "B");
                    play(g);
                    break;
                }
            }
            if (g == null) {
                g = newMatch(me, round, false);
                g.a.substate = "LOOKING_FOR_PLAYER";
            }
        }
        if (previous != null) {
            previous.continued = true;
        }
        return g;
    }

    private static void checkInvited(Account me, Match g) {
        if (!"PRE_GAME".equals(g.state) || g.b == null || g.b.user != me) {
            throw new Fail(400, 7002, "Deze uitnodiging is niet meer geldig.");
        }
    }

    private Match accept(Account me, Match g) {
        checkInvited(me, g);
        play(g);
        return g;
    }

    private Match decline(Account me, Match g) {
        checkInvited(me, g);
        finish(g, "PLAYER_REFUSED");
        g.hidden.add(me.id);
        return g;
    }

    /** The leaver no longer sees the game; an unfinished one ends as cancelled (refused by an invitee). */
    private void leave(Account me, Match g) {
        if (!"FINISHED".equals(g.state)) {
            Side side = g.side(me);
            boolean invitee = "PRE_GAME".equals(g.state) && side == g.b;
            finish(g, invitee ? "PLAYER_REFUSED" : "CANCELED_" + side.x);
        }
        g.hidden.add(me.id);
    }

    private void nudge(Account me, Match g) {
        Side side = g.side(me);
        Side other = g.opponent(side);
        if (g.solo || other == null || "FINISHED".equals(g.state)) {
            throw new Fail(400, 7020, "Je kunt je tegenstander nu niet porren.");
        }
        mNudges.add(new int[] {g.id, me.id, other.user.id});
    }

    /**
     * /game/play and /game/pass: the question numbered question_number (its ordering) must be the
     * caller's next one (error 7010 otherwise; 2000 for missing or malformed fields).
     */
    private Match answer(Account me, Params p, boolean pass) {
        int number = p.integer("question_number");
        int timer = p.integer("game_timer");
        int score = p.integer("game_score");
        String answer = pass ? null : p.str("answer").trim();
        Match g = find(me, p, 7010);
        Side s = g.side(me);
        if (!"PLAYING".equals(g.state) || !("QUESTIONS_" + s.x).equals(s.substate)) {
            throw new Fail(400, 7010, "De vragen van dit spel zijn al gespeeld.");
        }
        if (number != s.answered + 1) {
            throw new Fail(400, 7010, "Vraag " + number + (number <= s.answered ? " is al beantwoord." : " is nog niet aan de beurt."));
        }
        int k = number - 1;
        s.time = Math.max(0, Math.min(timer, s.time));
        s.score = Math.max(0, Math.min(score, s.score));
        if (pass) {
            s.status[k] = timer <= 0 ? "TIMEOUT" : "PASSED";
        } else {
            int i = g.order[k];
            boolean correct = Puzzles.norm(answer).equals(Puzzles.norm(g.puzzle.mQuestions[i][2]));
            s.status[k] = correct ? "ANSWERED_CORRECT" : "ANSWERED_INCORRECT";
            s.answer[k] = answer;
            s.letter[k] = correct ? g.puzzle.letter(i) : null;
        }
        s.answered++;
        if (s.answered == 12 || s.time <= 0) {
            for (int rest = s.answered; rest < 12; rest++) {
                s.status[rest] = "TIMEOUT";
            }
            s.substate = "WORD_" + s.x;
            s.time = PUZZLE_TIME;
        }
        g.expire = now() + EXPIRE_SECONDS;
        return g;
    }

    /** /game/guess: an empty word is a time-out. Solo ends at once, multiplayer once both are done. */
    private Match guess(Account me, Params p) {
        String word = p.opt("word") == null ? "" : p.opt("word").trim();
        int timer = p.integer("game_timer");
        int score = p.integer("game_score");
        Set<Integer> bought = new HashSet<>();
        for (String ordering : p.list("letters_bought")) {
            try {
                bought.add(Integer.parseInt(ordering.trim()));
            } catch (NumberFormatException e) {
                throw new Fail(400, 2000, "Ongeldige gekochte letter: " + ordering);
            }
        }
        if (!word.isEmpty() && word.length() != 12) {
            throw new Fail(400, 2000, "Het woord moet 12 letters zijn.");
        }
        Match g = find(me, p, 7011);
        Side s = g.side(me);
        if (!"PLAYING".equals(g.state) || !("WORD_" + s.x).equals(s.substate)) {
            throw new Fail(400, 7011, "Je kunt het woord van dit spel nu niet raden.");
        }
        for (int ordering : bought) {
            if (ordering >= 1 && ordering <= 12) {
                s.bought[ordering - 1] = true;
            }
        }
        s.score = Math.max(0, Math.min(score, s.score - bought.size() * POINTS_LETTER));
        s.time = Math.max(0, Math.min(timer, s.time));
        s.correct = !word.isEmpty() && Puzzles.norm(word).equals(Puzzles.norm(g.puzzle.mWord));
        if (g.solo) {
            finish(g, s.correct ? "WON_A" : word.isEmpty() ? "TIMED_OUT" : "WON_B");
        } else {
            s.substate = (word.isEmpty() ? "TIMEOUT_" : "WAITING_") + s.x;
            Side o = g.opponent(s);
            if (o.substate.startsWith("WAITING_") || o.substate.startsWith("TIMEOUT_")) {
                String result;
                if (g.a.correct && g.b.correct) {
                    result = g.a.score > g.b.score ? "WON_A" : g.b.score > g.a.score ? "WON_B" : "WON_BOTH";
                } else {
                    result = g.a.correct ? "WON_A" : g.b.correct ? "WON_B" : "NO_WINNER";
                }
                finish(g, result);
            } else {
                g.expire = now() + EXPIRE_SECONDS;
            }
        }
        return g;
    }

    private static void finish(Match g, String result) {
        g.state = "FINISHED";
        g.a.substate = result;
        if (g.b != null) {
            g.b.substate = result;
        }
        g.finished = g.expire = now();
    }

    // ---------------------------------------------------------------- rankings

    /**
     * A player earns his final score in each game he won (solo: guessed the word). MONTH and WEEK
     * add up multiplayer points since the start of this month/week; PERSONAL and
     * PERSONAL_SINGLEPLAYER list the caller's best games. Ids run on across the types.
     */
    private List<Object> rankings(Account me) {
        LocalDate today = LocalDate.now(ZONE);
        long monthStart = today.withDayOfMonth(1).atStartOfDay(ZONE).toEpochSecond();
        long weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(ZONE).toEpochSecond();
        Map<Account, Integer> month = new HashMap<>();
        Map<Account, Integer> week = new HashMap<>();
        List<Integer> personal = new ArrayList<>();
        List<Integer> personalSolo = new ArrayList<>();
        for (Match g : mMatches.values()) {
            if (!"FINISHED".equals(g.state)) {
                continue;
            }
            for (Side s : new Side[] {g.a, g.b}) {
                if (s == null || !s.won(s.substate) || s.score <= 0) {
                    continue;
                }
                if (g.solo) {
                    if (s.user == me) {
                        personalSolo.add(s.score);
                    }
                    continue;
                }
                if (g.finished >= monthStart) {
                    month.merge(s.user, s.score, Integer::sum);
                }
                if (g.finished >= weekStart) {
                    week.merge(s.user, s.score, Integer::sum);
                }
                if (s.user == me) {
                    personal.add(s.score);
                }
            }
        }
        List<Object> list = new ArrayList<>();
        addTotals(list, "MONTH", month, me);
        addTotals(list, "WEEK", week, me);
        addOwn(list, "PERSONAL", personal, me);
        addOwn(list, "PERSONAL_SINGLEPLAYER", personalSolo, me);
        return list;
    }

    private void addTotals(List<Object> list, String type, Map<Account, Integer> totals, Account me) {
        List<Map.Entry<Account, Integer>> entries = new ArrayList<>(totals.entrySet());
        entries.sort((e1, e2) -> e2.getValue() != e1.getValue().intValue()
                ? Integer.compare(e2.getValue(), e1.getValue()) : Integer.compare(e1.getKey().id, e2.getKey().id));
        for (Map.Entry<Account, Integer> entry : entries.subList(0, Math.min(25, entries.size()))) {
            list.add(obj("id", list.size() + 1, "user", mServer.userJson(entry.getKey(), me), "type", type, "score", entry.getValue()));
        }
    }

    private void addOwn(List<Object> list, String type, List<Integer> scores, Account me) {
        scores.sort(Collections.reverseOrder());
        for (int score : scores.subList(0, Math.min(10, scores.size()))) {
            list.add(obj("id", list.size() + 1, "user", mServer.userJson(me, me), "type", type, "score", score));
        }
    }
}
