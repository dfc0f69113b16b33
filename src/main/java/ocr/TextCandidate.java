/*
 * Holds one recognized text with its source and three flags. Its weight and count start at zero
 * and change only through accumulate and scaleAndOffset.
 */
package ocr;

import kotlin.jvm.internal.Intrinsics;

public final class TextCandidate {
    private final String text;
    private final String source;
    private final boolean valid;
    private final boolean flagged;
    private final boolean hidden;
    private float weight;
    private int count;
    public TextCandidate(String text, String source, boolean valid, boolean flagged, boolean hidden) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        // Only text is null-checked, so source may be null.
        this.source = source;
        this.valid = valid;
        this.flagged = flagged;
        this.hidden = hidden;
    }
    /**
     * Each call adds one to count and the given amount to weight, so weight is a running sum over
     * count calls.
     */
    public final void accumulate(float weight) {
        this.count++;
        this.weight += weight;
    }
    public final boolean isHidden() { return this.hidden; }

    public final String getSource() {
        return this.source;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final float getWeight() {
        return this.weight;
    }

    public final String getText() {
        return this.text;
    }

    public final boolean isValid() {
        return this.valid;
    }

    /**
     * Scales before adding: weight 2 with scale 0.5 and offset 1 becomes 2, and the new value is
     * both stored and returned.
     */
    public final float scaleAndOffset(float offset, float scale) {
        this.weight *= scale;
        this.weight += offset;
        return weight;
    }
}
