/*
 * Computes edit distance with two rolling rows of length y.length()+1, so memory grows with y
 * only. Equal strings and an empty side are answered without building rows.
 */
package ocr;

import kotlin.jvm.internal.Intrinsics;

public final class EditDistanceKt {
    /**
     * Calculate the minimal edit distance between two strings using the Wagner–Fischer algorithm.
     */
    public static final int distance(String x, String y) {
        Intrinsics.checkNotNullParameter(x, "x");
        Intrinsics.checkNotNullParameter(y, "y");
        if (Intrinsics.areEqual(x, y)) {
            return 0;
        } else if (Intrinsics.areEqual(x, "")) {
            return y.length();
        } else if (Intrinsics.areEqual(y, "")) {
            return x.length();
        }
        int xLength = x.length();
        int yLength = y.length();
        int[] v0 = new int[yLength + 1];
        for (int index = 0; index <= yLength; index++) {
            v0[index] = index;
        }
        int[] v1 = new int[yLength + 1];
        for (int index = 0; index <= yLength; index++) {
            v1[index] = 0;
        }
        // v0 holds distances for the first i characters of x, and v1 is filled for i+1. For "ab"
        // against "ac", the rows go [0,1,2], [1,0,1], [2,1,1], giving 1.
        for (int i = 0; i < xLength; i++) {
            v1[0] = i + 1;
            for (int j = 0; j < yLength; j++) {
                int substitutionCost = (x.charAt(i) == y.charAt(j)) ? 0 : 1;
                // Left cell plus one, taken from the row being built; the next two lines use the
                // row above.
                int insertionCost = v1[j] + 1;
                int deletionCost = v0[j + 1] + 1;
                int substitutionTotal = v0[j] + substitutionCost;
                v1[j + 1] = Math.min(Math.min(insertionCost, deletionCost), substitutionTotal);
            }
            for (int z = 0; z <= yLength; z++) {
                v0[z] = v1[z];
            }
        }
        return v1[yLength];
    }
}
