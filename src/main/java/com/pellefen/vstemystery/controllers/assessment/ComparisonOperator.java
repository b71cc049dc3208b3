package com.pellefen.vstemystery.controllers.assessment;

/**
 * Enum representing the comparison operators available in numeric comparison
 */
public enum ComparisonOperator {
    /**
     * parseComparison chooses one of these from answerOp text, with EQUAL_TO as its fallback.
     */
    LESS_THAN,
    LESS_THAN_OR_EQUAL_TO,
    EQUAL_TO,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL_TO
}
