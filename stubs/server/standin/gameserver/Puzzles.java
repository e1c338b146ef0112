/*
 * Holds three fixed puzzles; each constructor splits its twelve lines on the pipe into
 * introduction, question and answer, and throws IllegalStateException while the class loads if the
 * upper-cased, accent-stripped first letters of the answers do not spell the word.
 */
package standin.gameserver;

import java.text.Normalizer;
import java.util.Locale;

/**
 * The puzzles the stand-in game server ships: each one is a Dutch 12-letter word and 12 questions in
 * word order. The first letter of question i's answer is letter i of the word.
 */
final class Puzzles {

    static final class Puzzle {
        final int mNumber;
        final String mWord;
        /** {introduction, question, answer}, in word order. */
        final String[][] mQuestions = new String[12][];

        Puzzle(int number, String word, String... lines) {
            mNumber = number;
            mWord = word;
            StringBuilder letters = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                mQuestions[i] = lines[i].split("\\|");
                letters.append(letter(i));
            }
            if (!letters.toString().equals(word)) {
                throw new IllegalStateException("puzzle " + word + " spells " + letters);
            }
        }

        String letter(int i) {
            return norm(mQuestions[i][2]).substring(0, 1).toUpperCase(Locale.ROOT);
        }
    }

    static final Puzzle[] ALL = {
        new Puzzle(1, "ZONNEBLOEMEN",
            "Aardrijkskunde|Welke Nederlandse provincie heeft Middelburg als hoofdstad?|Zeeland",
            "Kleuren|Welke kleur draagt het Nederlands elftal?|Oranje",
            "Steden|Welke stad aan de Waal geldt als de oudste stad van Nederland?|Nijmegen",
            "Water|Welke zee ligt ten westen van Nederland?|Noordzee",
            "Bouwwerken|Welke ijzeren toren staat sinds 1889 in Parijs?|Eiffeltoren",
            "Hoofdsteden|Wat is de hoofdstad van België?|Brussel",
            "Provincies|Welke provincie heeft Maastricht als hoofdstad?|Limburg",
            "Dieren|Welk grijs dier heeft een slurf?|Olifant",
            "Vogels|Welke watervogel zegt kwak?|Eend",
            "Ruimte|Welk hemellichaam draait in ongeveer een maand om de aarde?|Maan",
            "Geld|Met welke munt betalen we sinds 2002 in Nederland?|Euro",
            "Kunst|Welk beroemd schilderij van Rembrandt hangt in het Rijksmuseum?|Nachtwacht"),
        new Puzzle(2, "FIETSENMAKER",
            "Provincies|Welke provincie heeft Leeuwarden als hoofdstad?|Friesland",
            "Landen|In welk land ligt Rome?|Italië",
            "Steden|In welke Brabantse stad staat het Philips Stadion?|Eindhoven",
            "Bloemen|Welke bloem uit Turkije werd het symbool van Nederland?|Tulp",
            "Ruimte|Welke planeet is bekend om zijn ringen?|Saturnus",
            "Dieren|Welk grijs lastdier balkt?|Ezel",
            "Ruimte|Welke planeet staat het verst van de zon?|Neptunus",
            "Ruimte|Welke planeet staat het dichtst bij de zon?|Mercurius",
            "Hoofdsteden|Wat is de hoofdstad van Nederland?|Amsterdam",
            "Dieren|Welk groen dier kwaakt in de sloot?|Kikker",
            "Sport|Welke schaatstocht gaat langs elf Friese steden?|Elfstedentocht",
            "Havens|In welke stad ligt de grootste haven van Europa?|Rotterdam"),
        new Puzzle(3, "VERJAARDAGEN",
            "Insecten|Welk insect was eerst een rups?|Vlinder",
            "Bergen|Wat is de hoogste berg ter wereld?|Everest",
            "Kunst|Welke schilder maakte De Nachtwacht?|Rembrandt",
            "Ruimte|Wat is de grootste planeet van ons zonnestelsel?|Jupiter",
            "Fruit|Welke vrucht viel volgens het verhaal op het hoofd van Newton?|Appel",
            "Rivieren|Aan welke rivier dankt Amsterdam zijn naam?|Amstel",
            "Rivieren|Welke rivier stroomt bij Lobith ons land binnen?|Rijn",
            "Dieren|Welk slim zeezoogdier springt graag boven de golven uit?|Dolfijn",
            "Werelddelen|In welk werelddeel ligt Egypte?|Afrika",
            "Provincies|Welke noordelijke provincie heeft een hoofdstad met dezelfde naam?|Groningen",
            "Dieren|Welk klein zoogdier rolt zich op tot een stekelige bal?|Egel",
            "Geschiedenis|Welke Franse keizer verloor in 1815 bij Waterloo?|Napoleon"),
    };

    /** Trimmed, lower case and without accents, so "Italie" matches "Italië". */
    static String norm(String s) {
        return Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private Puzzles() {
    }
}
