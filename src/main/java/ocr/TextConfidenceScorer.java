/*
 * Scores one recognized text from four parts: two position scores from its normalized centre, the
 * share of capital-like characters, and how close its length is to 17. A penalty applies when a
 * disqualifying pattern matches the cleaned text. computeScore combines these with five weights
 * parsed from string resources, subtracts the weighted penalty, and keeps each part in a field.
 */
package ocr;

import android.content.Context;

import com.dravaria.sepiav3.R;

import java.text.Normalizer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class TextConfidenceScorer {
    private final String text;
    private final float normX;
    private final float normY;
    private final Regex[] disqualifierPatterns;
    private final char[][] replacementChars;
    private final char[] misreadChars;
    private final int targetLength;
    private final Context context;
    private float horizontalScore;
    private float verticalScore;
    private float capitalizedScore;
    private float lengthScore;
    private float contentPenalty;
    private float totalScore;
    public TextConfidenceScorer(String text, float normX, float normY, Regex[] commonDisqualifierPatterns, char[][] replacementChars, String misreadLowercaseChars, Context applicationContext) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(commonDisqualifierPatterns, "commonDisqualifierPatterns");
        Intrinsics.checkNotNullParameter(replacementChars, "replacementChars");
        Intrinsics.checkNotNullParameter(misreadLowercaseChars, "misreadLowercaseChars");
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
        this.text = text;
        this.normX = normX;
        this.normY = normY;
        this.disqualifierPatterns = commonDisqualifierPatterns;
        this.replacementChars = replacementChars;
        this.context = applicationContext;
        this.misreadChars = misreadLowercaseChars.toCharArray();
        this.targetLength = 17;
    }

    public final float computeScore() {
        // Peaks at 1 for a coordinate of 0.5 and falls linearly to 0 at 0 or 1. A value of 0.25
        // gives 0.5, and values outside 0 to 1 go negative.
        this.horizontalScore = 1.0F - 2 * Math.abs(0.5F - this.normX);
        this.verticalScore =  1.0F - 2 * Math.abs(0.5F - this.normY);
        int correct = 0, incorrect = 0;
        for (final char c : this.text.toCharArray()) {
            // Uppercase letters, digits and commonly misread lowercase characters count as capitalized
            boolean misread = false;
            for (char misreadChar : this.misreadChars) {
                if (misreadChar == c) {
                    misread = true;
                    break;
                }
            }
            if (misread || Character.isUpperCase(c) || Character.isDigit(c)) {
                ++correct;
            } else {
                ++incorrect;
            }
        }

        // This is float division, so an empty text makes both counts zero and the score NaN.
        this.capitalizedScore = (float) correct / (correct + incorrect);
        // The bracket uses integer division, so the score steps. Lengths 10 to 24 give 1, lengths
        // 2 to 9 and 25 to 32 give 0, and length 1 gives -1.
        this.lengthScore = 2.0F - (Math.abs(this.targetLength - this.text.length()) + 8) / 8;

        // Strip diacritics, upper-case and apply character replacements before matching
        Regex diacritics = new Regex("\\p{InCombiningDiacriticalMarks}+");
        // NFD splits accented letters into a base letter plus combining marks, which the regex
        // then removes, so É becomes E before upper-casing.
        String normalized = Normalizer.normalize(this.text, Normalizer.Form.NFD);
        String cleaned = diacritics.replace(normalized, "").toUpperCase();
        // Each pair replaces pair[0] with pair[1], case-sensitively and in array order, so a later
        // pair also rewrites what an earlier one produced.
        for (char[] pair : this.replacementChars) {
            cleaned = StringsKt.replace(cleaned, pair[0], pair[1], false);
        }

        for (Regex p : this.disqualifierPatterns) {
            // A single match is enough for the full penalty of 1. Otherwise the field keeps its
            // value, which is zero on a new scorer.
            if (p.containsMatchIn(cleaned)) {
                this.contentPenalty = 1.0F;
            }
        }

        // Each resource string must parse as a float, or this throws NumberFormatException. All
        // five are read again on every call.
        this.totalScore = (Float.parseFloat(this.context.getResources().getString(R.string.horizontalConfidenceWeight)) * this.horizontalScore + Float.parseFloat(this.context.getResources().getString(R.string.verticalConfidenceWeight)) * this.verticalScore + Float.parseFloat(this.context.getResources().getString(R.string.capitalizedConfidenceWeight)) * this.capitalizedScore + Float.parseFloat(this.context.getResources().getString(R.string.lengthConfidenceWeight)) * this.lengthScore - Float.parseFloat(this.context.getResources().getString(R.string.contentInconfidenceWeight)) * this.contentPenalty);
        return this.totalScore;
    }
}
