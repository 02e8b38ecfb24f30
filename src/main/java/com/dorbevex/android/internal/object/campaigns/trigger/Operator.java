/*
 * Turns an operator string into a comparison and applies it to an event's count and threshold.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

/**
 * Compares an event's count with its threshold.
 */
public enum Operator {
    EQUAL("="),
    GREATER(">"),
    GREATER_OR_EQUAL(">="),
    LESS("<"),
    LESS_OR_EQUAL("<=");

    private final String representation;

    Operator(String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return representation;
    }

    /**
     * An unknown or missing operator is ">=".
     */
    public static Operator fromString(String value) {
        for (Operator operator : values()) {
            // An exact match on the symbol, so " >=" with a space, or null, falls through to ">="
            // below.
            if (operator.representation.equals(value)) {
                return operator;
            }
        }
        return GREATER_OR_EQUAL;
    }

    public boolean matches(int count, int threshold) {
        switch (this) {
            case EQUAL:
                return count == threshold;
            case GREATER:
                return count > threshold;
            case LESS:
                return count < threshold;
            case LESS_OR_EQUAL:
                return count <= threshold;
            // Covers GREATER_OR_EQUAL. Example: LESS with count 2 and threshold 3 is true, while
            // EQUAL with the same numbers is false.
            default:
                return count >= threshold;
        }
    }
}
