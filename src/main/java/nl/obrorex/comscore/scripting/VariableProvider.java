package nl.obrorex.comscore.scripting;

/**
 * Gives the value of a [name] token in a label, or null when it does not know the name.
 */
public interface VariableProvider {

    String getVariable(String name);
}
