/*
 * Gson-mapped, serializable rating summary holding an average star value and a rating count. It
 * also builds a display string for the star value.
 */
package com.cysario.fly.evaluation.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class EvaluationDTO implements Serializable {

    @SerializedName("EvaluateStar")
    private float EvaluateStar;

    @SerializedName("EvaluateNumber")
    private int EvaluateNumber;

    public int getEvaluateNumber() {
        return EvaluateNumber;
    }

    public float getEvaluateStar() {
        return EvaluateStar;
    }

    /**
     * A positive value is formatted with one decimal in the device locale, e.g. 3.76 gives "3.8"
     * (or "3,8" where the comma is the decimal mark). Zero or a negative value gives "0", not
     * "0.0".
     */
    public String getEvaluateStarShowText() {
        if (EvaluateStar > 0)
            return String.format(Locale.getDefault(), "%.1f", EvaluateStar);

        return "0";
    }

    public void setEvaluateNumber(int evaluateNumber) {
        EvaluateNumber = evaluateNumber;
    }

    public void setEvaluateStar(float evaluateStar) {
        EvaluateStar = evaluateStar;
    }

}
