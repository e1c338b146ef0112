/*
 * Resolves label variables by name. "action" gives the value passed to the constructor, "platform"
 * gives "android", and any other name gives null.
 */
package nl.obrorex.comscore.scripting;

public class VariableProviderImpl implements VariableProvider {

    private final String mAction;

    public VariableProviderImpl(String action) {
        mAction = action;
    }

    @Override
    public String getVariable(String name) {
        if("action".equals(name)) {
            return mAction;
        } else if("platform".equals(name)) {
            return "android";
        }
        return null;
    }
}
