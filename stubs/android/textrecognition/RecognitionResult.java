package textrecognition;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (see recognition.RecognizerProvider): the text found in an image, as blocks of lines,
 * each line with its text and its bounds in the image.
 */
public class RecognitionResult {
    private final List<Block> blocks = new ArrayList<>();

    public List<Block> getBlocks() {
        return blocks;
    }

    public static class Block {
        private final Rect bounds;
        private final List<Line> lines = new ArrayList<>();

        public Block(Rect bounds) {
            this.bounds = bounds;
        }

        public Rect getBounds() {
            return bounds;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final String text;
        private final Rect bounds;

        public Line(String text, Rect bounds) {
            this.text = text;
            this.bounds = bounds;
        }

        public String getText() {
            return text;
        }

        public Rect getBounds() {
            return bounds;
        }
    }
}
