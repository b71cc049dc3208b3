/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.pellefen.vstemystery.model.assessment;

public class AssessmentData {
}
