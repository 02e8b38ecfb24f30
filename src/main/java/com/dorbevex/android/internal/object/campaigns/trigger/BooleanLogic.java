package com.dorbevex.android.internal.object.campaigns.trigger;

/**
 * How the parts of a trigger combine: all of them, or any one.
 */
public enum BooleanLogic {
    AND("and"),
    OR("or");

    private final String representation;

    BooleanLogic(String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return representation;
    }

    /**
     * "or" gives OR; anything else, null and "" included, AND.
     */
    public static BooleanLogic fromString(String value) {
        return OR.representation.equalsIgnoreCase(value) ? OR : AND;
    }

    /**
     * Combines the parts' results; no parts count as met.
     */
    public boolean combine(Iterable<Boolean> results) {
        boolean any = false;
        boolean all = true;
        boolean none = true;
        for (boolean result : results) {
            any |= result;
            all &= result;
            none = false;
        }
        return none || (this == AND ? all : any);
    }
}
