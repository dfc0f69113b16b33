package recognition;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import imaging.LumaImage;
import imaging.LumaImageMetadata;
import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;
import textrecognition.RecognitionResult;

/**
 * Stand-in for the device's on-device text recognizer, which can't be had here: it hands the
 * image on to Tesseract (tess4j over Debian's libtesseract and its English data, found under the
 * system property tessdata.path, by default Debian's folder) and reads the blocks and lines it
 * finds, with their bounds. Recognition runs on a thread of its own; the task completes with the
 * result or fails with Tesseract's error.
 */
public final class RecognizerProvider {
    private static final RecognizerProvider INSTANCE = new RecognizerProvider();
    private final TextRecognizer recognizer = new TextRecognizer();

    private RecognizerProvider() {
    }

    public static RecognizerProvider getInstance() {
        return INSTANCE;
    }

    public TextRecognizer getTextRecognizer() {
        return recognizer;
    }

    public static final class TextRecognizer {
        private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "TextRecognizer");
            thread.setDaemon(true);
            return thread;
        });

        public Task<RecognitionResult> processImage(final LumaImage image) {
            final TaskCompletionSource<RecognitionResult> source = new TaskCompletionSource<>();
            worker.execute(() -> {
                try {
                    source.setResult(recognize(toImage(image)));
                } catch (Exception | Error e) {
                    source.setException(e instanceof Exception ? (Exception) e : new RuntimeException(e));
                }
            });
            return source.getTask();
        }

        private static RecognitionResult recognize(BufferedImage image) {
            Tesseract tesseract = new Tesseract();
            tesseract.setDatapath(System.getProperty("tessdata.path", "/usr/share/tesseract-ocr/5/tessdata"));
            tesseract.setLanguage("eng");
            RecognitionResult result = new RecognitionResult();
            for (Word block : tesseract.getWords(image, ITessAPI.TessPageIteratorLevel.RIL_BLOCK)) {
                result.getBlocks().add(new RecognitionResult.Block(toRect(block.getBoundingBox())));
            }
            List<Word> lines = tesseract.getWords(image, ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE);
            for (Word line : lines) {
                Rect bounds = toRect(line.getBoundingBox());
                RecognitionResult.Block owner = null;
                for (RecognitionResult.Block block : result.getBlocks()) {
                    if (block.getBounds().contains(bounds.centerX(), bounds.centerY())) {
                        owner = block;
                        break;
                    }
                }
                if (owner == null) {
                    owner = new RecognitionResult.Block(bounds);
                    result.getBlocks().add(owner);
                }
                owner.getLines().add(new RecognitionResult.Line(line.getText().trim(), bounds));
            }
            result.getBlocks().removeIf(block -> block.getLines().isEmpty());
            return result;
        }

        /** The luma plane as a grey image, turned upright by the metadata's quarter turns. */
        private static BufferedImage toImage(LumaImage image) {
            LumaImageMetadata metadata = image.getMetadata();
            int width = metadata.getWidth();
            int height = metadata.getHeight();
            int turns = ((metadata.getRotation() % 4) + 4) % 4;
            boolean swap = turns % 2 == 1;
            BufferedImage grey = new BufferedImage(swap ? height : width, swap ? width : height,
                    BufferedImage.TYPE_BYTE_GRAY);
            byte[] data = image.getData();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int luma = data[y * width + x] & 0xFF;
                    int tx = x, ty = y;
                    if (turns == 1) { tx = height - 1 - y; ty = x; }
                    else if (turns == 2) { tx = width - 1 - x; ty = height - 1 - y; }
                    else if (turns == 3) { tx = y; ty = width - 1 - x; }
                    grey.getRaster().setSample(tx, ty, 0, luma);
                }
            }
            return grey;
        }

        private static Rect toRect(Rectangle box) {
            return new Rect(box.x, box.y, box.x + box.width, box.y + box.height);
        }
    }
}
