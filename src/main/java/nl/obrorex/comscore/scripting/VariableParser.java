package nl.obrorex.comscore.scripting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the [name] tokens of a label value with the provider's values, e.g.
 * "app.[action]" with action "home" gives "app.home".
 */
public class VariableParser {

    private static final Pattern sTokenPattern = Pattern.compile("\\[([^\\[\\]]+)\\]");

    /**
     * A token whose variable the provider does not know (null) is left as it is.
     */
    public static String parse(String value, VariableProvider provider) {
        if(value == null || provider == null) {
            return value;
        }

        Matcher matcher = sTokenPattern.matcher(value);
        StringBuffer result = new StringBuffer();
        while(matcher.find()) {
            String variable = provider.getVariable(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(variable != null ? variable : matcher.group()));
        }
        matcher.appendTail(result);

        return result.toString();
    }
}
