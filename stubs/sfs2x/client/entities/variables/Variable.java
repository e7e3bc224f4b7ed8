/*
 * Stand-in for a SmartFox 2X user or room variable: one value, read with its type.
 */
package sfs2x.client.entities.variables;

public class Variable {
    private final Object value;

    public Variable(Object value) {
        this.value = value;
    }

    public Integer getIntValue() {
        return (Integer) value;
    }

    public String getStringValue() {
        return (String) value;
    }
}
