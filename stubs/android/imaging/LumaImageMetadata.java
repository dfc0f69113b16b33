package imaging;

/**
 * Stand-in (see recognition.RecognizerProvider): size and rotation of a LumaImage; the
 * rotation is an index of quarter turns clockwise (0 to 3).
 */
public class LumaImageMetadata {
    private final int width;
    private final int height;
    private final int rotation;

    private LumaImageMetadata(Builder builder) {
        width = builder.width;
        height = builder.height;
        rotation = builder.rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public static class Builder {
        private int width;
        private int height;
        private int rotation;

        /** The recognizer reads the luma plane of any format. */
        public Builder format(int format) {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public LumaImageMetadata build() {
            return new LumaImageMetadata(this);
        }
    }
}
