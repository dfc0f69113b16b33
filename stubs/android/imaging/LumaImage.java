package imaging;

/**
 * Stand-in (see recognition.RecognizerProvider): a camera image whose first width x height bytes
 * are its luma (grey) plane, row by row.
 */
public class LumaImage {
    private final byte[] data;
    private final LumaImageMetadata metadata;

    private LumaImage(byte[] data, LumaImageMetadata metadata) {
        this.data = data;
        this.metadata = metadata;
    }

    public static LumaImage create(byte[] data, LumaImageMetadata metadata) {
        return new LumaImage(data, metadata);
    }

    public byte[] getData() {
        return data;
    }

    public LumaImageMetadata getMetadata() {
        return metadata;
    }
}
