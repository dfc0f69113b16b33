/*
 * Turns camera frames into VIN readings. Each frame that passes the enable and cooldown checks has
 * its centre cropped into a smaller luma-plus-chroma buffer and goes to a text recognizer on a
 * background task; a semaphore keeps at most one frame waiting behind the one being analysed. Each
 * recognition result is reduced to its best-scoring line, normalised to VIN characters and trimmed
 * around a known WMI prefix. It is then merged into a shared candidate list whose weights rise
 * with similarity to earlier readings. Candidates are classified against resource-defined targets
 * and cutoffs, and each outcome is posted to the handler as a Message with a numeric what code and
 * a Bundle.
 */
package ocr

import android.app.Application
import android.content.Context
import android.graphics.ImageFormat
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Toast
import com.otaliastudios.cameraview.frame.Frame
import imaging.LumaImage
import imaging.LumaImageMetadata
import logging.Logger
import org.jetbrains.anko.doAsync
import recognition.RecognizerProvider
import textrecognition.RecognitionResult
import java.text.Normalizer
import java.util.Comparator
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.exp
import kotlin.math.max

/**
 * Built with startEnabled false, it counts every frame as dropped until setEnabled(true) is
 * called.
 */
class VinScannerApp(private val appContext: Context, private val mtHandler: Handler, startEnabled: Boolean) : Application() {

    private val tag = VinScannerApp::class.java.simpleName
    /**
     * True while a frame is with the recognizer; it is set by compare-and-set when analysis starts
     * and cleared in the success or failure listener.
     */
    private val busy = AtomicBoolean(false)
    private val enabled = AtomicBoolean(true)
    /**
     * Set by requestReset and consumed by the next matching pass, so the candidates are cleared by
     * the code that owns them and not by the caller.
     */
    private val resetRequested = AtomicBoolean(false)
    /**
     * Guards candidates and candidateIndexes: a result callback updates them only after winning
     * the compare-and-set, and any other callback reports code 30 instead.
     */
    private val matching = AtomicBoolean(false)
    /**
     * Starts with no permits, so acquire blocks until a listener or a newer frame releases one; it
     * holds the frame that waits for the recognizer.
     */
    private val queue = Semaphore(0)
    /**
     * Zero until the first preprocessed frame, then the start of the current ten-second statistics
     * window.
     */
    private var lastToastTime = 0L
    /**
     * Time the last analysis started; frames arriving within cooldownMs of it are dropped before
     * any cropping.
     */
    private var lastFrameTime = 0L
    private var lastAnalysisTime = 0L
    private val cooldownMs = appContext.resources.getInteger(com.dravaria.sepiav3.R.integer.analysisCooldownTime)
    private var forcedRotation: Int? = null

    /**
     * Counts since the last statistics toast, reset every ten seconds by preprocessImage.
     */
    private var totalCount = 0
    private var analyzedCount = 0
    private var droppedCount = 0

    private var requestSerial = 0L
    private var inFlightCount = 0
    private var resultWindowStart = 0L

    /**
     * Non-empty readings since the last reset, compared against totalResultsCutoff.
     */
    private var messageCount = 0

    /**
     * Each distinct reading since the last reset, each with its accumulated weight.
     */
    private val candidates = mutableListOf<TextCandidate>()
    /**
     * One index per reading: a new text adds its own index and each exact repeat adds the matching
     * candidate's index again, so an index can occur several times.
     */
    private val candidateIndexes = mutableListOf<Int>()

    private val recognizer = RecognizerProvider.getInstance().getTextRecognizer()
    /**
     * Strips the combining marks that NFD decomposition splits off accented letters.
     */
    private val diacriticsPattern = Regex("\\p{InCombiningDiacriticalMarks}+")
    /**
     * Matches anything except upper-case letters without I, O and Q, and digits.
     */
    private val vinInvalidCharsPattern = Regex("[^ABCEDFGHJKLMNPRSTUVWXYZ0-9]")
    private val whitelistedChars = appContext.resources.getString(com.dravaria.sepiav3.R.string.whitelistedChars).toCharArray()
    /**
     * Filled in init; the second char is Char(0) when a resource entry has a single character,
     * which marks removal.
     */
    private var replacementPairs = arrayOf<CharArray>()

    /**
     * Extra characters, beyond length minus 13, searched for a WMI in long text; a negative value
     * turns WMI trimming off for text over 17 characters.
     */
    private val wmiTolerance = appContext.resources.getInteger(com.dravaria.sepiav3.R.integer.wmiCharTolerance)

    /**
     * Weight thresholds and cutoffs for classifying candidates; a negative cutoff disables its
     * test.
     */
    private val checksumScoreTarget = appContext.resources.getString(com.dravaria.sepiav3.R.string.checksumScoreTarget).toFloat()
    private val normalScoreTarget = appContext.resources.getString(com.dravaria.sepiav3.R.string.normalScoreTarget).toFloat()
    private val secondaryTargetRatio = appContext.resources.getString(com.dravaria.sepiav3.R.string.secondaryTargetRatio).toFloat()
    private val exactMatchesCutoff = appContext.resources.getInteger(com.dravaria.sepiav3.R.integer.exactMatchesCutoff)
    private val differentMatchesCutoff = appContext.resources.getInteger(com.dravaria.sepiav3.R.integer.differentMatchesCutoff)
    private val totalResultsCutoff = appContext.resources.getInteger(com.dravaria.sepiav3.R.integer.totalResultsCutoff)

    private val scoreDegradation = appContext.resources.getString(com.dravaria.sepiav3.R.string.scoreDegradation).toFloat()
    private val exactMatchBonus = appContext.resources.getString(com.dravaria.sepiav3.R.string.exactMatchBonus).toFloat()
    private val levenshteinPenaltyRatio = appContext.resources.getString(com.dravaria.sepiav3.R.string.levenshteinPenaltyRatio).toFloat()
    private val resultSortingType = appContext.resources.getInteger(com.dravaria.sepiav3.R.integer.resultSortingType)

    /**
     * Fractions of the frame kept around its centre, applied per axis in preprocessImage.
     */
    private val analysisWidthRatio = appContext.resources.getString(com.dravaria.sepiav3.R.string.analysisWidthRatio).toDouble()
    private val analysisHeightRatio = appContext.resources.getString(com.dravaria.sepiav3.R.string.analysisHeightRatio).toDouble()

    private var wmiEntries = arrayOf<WmiDevice>()

    // Numeric values of VIN characters used for the check digit
    private val vinCharValue = mapOf(
        'A' to 1, 'B' to 2, 'C' to 3, 'D' to 4,
        'E' to 5, 'F' to 6, 'G' to 7, 'H' to 8,
        'J' to 1, 'K' to 2, 'L' to 3, 'M' to 4,
        'N' to 5, 'P' to 7, 'R' to 9, 'S' to 2,
        'T' to 3, 'U' to 4, 'V' to 5, 'W' to 6,
        'X' to 7, 'Y' to 8, 'Z' to 9, '0' to 0,
        '1' to 1, '2' to 2, '3' to 3, '4' to 4,
        '5' to 5, '6' to 6, '7' to 7, '8' to 8,
        '9' to 9
    )

    /**
     * Reads the WMI table and the replacement pairs once, so later frames do not touch these
     * resources.
     */
    init {
        if (!startEnabled) enabled.set(false)
        val data = appContext.resources.getStringArray(com.dravaria.sepiav3.R.array.wmi_data)
        wmiEntries = Array(data.size) { i ->
            val entry = data[i].split(";")
            val isEnabled = entry[2] == "1"
            WmiDevice(entry[0], entry[1], isEnabled)
        }
        val repl = appContext.resources.getStringArray(com.dravaria.sepiav3.R.array.replacementChars)
        replacementPairs = Array(repl.size) { i ->
            val chars = repl[i].toCharArray()
            // "ab" becomes the pair a→b, while "a" becomes a paired with Char(0), which
            // processResult treats as delete.
            if (chars.size > 1) charArrayOf(chars[0], chars[1]) else charArrayOf(chars[0], Char(0))
        }
    }

    /**
     * Called by the camera for each frame; all work after the checks runs off this thread.
     */
    fun onFrame(frame: Frame) {
        // A forced rotation replaces the frame's value for the crop and the metadata.
        preprocessImage(frame, forcedRotation ?: frame.rotation)
    }

    /**
     * Drops the frame if scanning is off or within the cooldown; otherwise it crops, wraps and
     * queues the frame for recognition.
     */
    private fun preprocessImage(frame: Frame, rotationDegrees: Int) {
        if (!enabled.get()) {
            countFrame(false)
            Logger.debug(tag, "Analyzer is shut off")
        } else if (System.currentTimeMillis() < lastFrameTime + cooldownMs) {
            countFrame(false)
            Logger.debug(tag, "Image was too quickly after the last one")
        } else {
            Logger.debug(tag, "Preprocessing new image")
            val width = frame.size.width
            val height = frame.size.height
            val fullImageData = frame.getData<ByteArray>()

            // Centre region given by the analysis ratios; the axes swap for rotated frames
            var startIndexX = ((width / 2 - (width * analysisWidthRatio) / 2.0f).toInt())
            var endIndexX = ((width / 2 + (width * analysisWidthRatio) / 2.0f - 1).toInt())
            var startIndexY = ((height / 2 - (height * analysisHeightRatio) / 2.0f).toInt())
            var endIndexY = ((height / 2 + (height * analysisHeightRatio) / 2.0f - 1).toInt())
            // For 90 or 270 degrees the width ratio is applied to the vertical axis and the height
            // ratio to the horizontal axis.
            if (rotationDegrees == 90 || rotationDegrees == 270) {
                startIndexX = ((width / 2 - (width * analysisHeightRatio) / 2.0f).toInt())
                endIndexX = ((width / 2 + (width * analysisHeightRatio) / 2.0f - 1).toInt())
                startIndexY = ((height / 2 - (height * analysisWidthRatio) / 2.0f).toInt())
                endIndexY = ((height / 2 + (height * analysisWidthRatio) / 2.0f - 1).toInt())
            }

            // With a 1280×720 frame and ratios 0.5 and 0.25, x runs 320..959 and y 270..449,
            // giving 640×180 = 115200 luma bytes; width / 2 is integer division before the double
            // arithmetic.
            val croppedWidth = (endIndexX - startIndexX + 1)
            val croppedHeight = (endIndexY - startIndexY + 1)
            val croppedSize = (croppedWidth * croppedHeight)

            // Twice the luma size is reserved; the copies below fill the luma part and then half
            // as many chroma bytes after it.
            val croppedImage = ByteArray(croppedSize * 2)

            // Crop start in the luma plane; each row advances by the full frame width, which is
            // the source stride.
            var fullDataIndex = (startIndexY * width + startIndexX)
            var croppedIndex = 0

            // Luma rows
            for (i in 0..<croppedHeight) {
                fullImageData.copyInto(
                    croppedImage, croppedIndex, fullDataIndex, (fullDataIndex + croppedWidth)
                )
                fullDataIndex += width
                croppedIndex += croppedWidth
            }

            // Chroma rows following the luma plane
            fullDataIndex = (width * height + startIndexX + (startIndexY * width) / 2)
            // Chroma begins after width*height luma bytes with half the luma row offset; in the
            // example the source starts at 921600 + 320 + 172800 = 1094720 and is written from
            // 115200.
            croppedIndex = croppedSize

            // One chroma row per two luma rows, copied at the crop width with the full-frame
            // stride; 180 luma rows give 90 chroma rows.
            for (i in 0..<croppedHeight / 2) {
                if (i < croppedHeight - 1) {
                    fullImageData.copyInto(
                        croppedImage,
                        croppedIndex,
                        fullDataIndex,
                        (fullDataIndex + croppedWidth)
                    )
                } else {
                    fullImageData.copyInto(
                        croppedImage,
                        croppedIndex,
                        fullDataIndex,
                        (fullDataIndex + croppedWidth - 2)
                    )
                }
                fullDataIndex += width
                croppedIndex += croppedWidth
            }

            // Rotation is passed as the index from rotationToIndex, not in degrees.
            val lumaImage = LumaImage.create(
                croppedImage, LumaImageMetadata.Builder()
                    .format(ImageFormat.YV12)
                    .width(croppedWidth)
                    .height(croppedHeight)
                    .rotation(rotationToIndex(rotationDegrees))
                    .build()
            )

            // The first frame only starts the window; each later frame more than ten seconds in
            // shows the counters and restarts them.
            if (lastToastTime == 0L) {
                lastToastTime = System.currentTimeMillis()
            } else if (System.currentTimeMillis() > lastToastTime + 10000) {
                val message = "Total: $totalCount \nAnalyzed: $analyzedCount \nDropped: $droppedCount"
                val toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT)
                toast.show()

                lastToastTime = System.currentTimeMillis()
                totalCount = 0
                analyzedCount = 0
                droppedCount = 0
            }

            // Code 10 is posted with an empty bundle for every frame that passed the checks,
            // before it is known whether it will be analysed.
            val bundle = Bundle()
            val msg = Message.obtain()
            msg.what = 10
            msg.data = bundle
            mtHandler.sendMessage(msg)

            doAsync {
                // Kept so processResult is scheduled from this async context inside the listener.
                val asyncContext = this

                // Checking busy before the compare-and-set lets a frame that finds the recognizer
                // idle skip the queue.
                if (busy.get() == true) {
                    if (queue.hasQueuedThreads()) {
                        Logger.debug(tag, "Kick the previous thread from the queue " + queue.queueLength)
                        // Waking every waiter while the analysis still runs makes each of them
                        // fail the compare-and-set below and be dropped, so normally only the
                        // newest frame keeps the waiting place.
                        queue.release(queue.queueLength)
                    }
                    Logger.debug(tag, "Get a place in the queue")
                    // Blocks until a listener releases a permit when the analysis ends, or until a
                    // newer frame evicts this one.
                    queue.acquire()
                    Logger.debug(tag, "Leave the queue")
                } else {
                    Logger.debug(tag, "Direct to analysis")
                }

                // Only the thread that flips busy from false to true analyses; a thread woken
                // while busy is still set counts as dropped.
                if (busy.compareAndSet(false, true)) {
                    // Updated here, so the cooldown runs from the start of an analysis, not from
                    // the frame's arrival.
                    lastFrameTime = System.currentTimeMillis()
                    countFrame(true)
                    Logger.debug(tag, "Start analyzing image")
                    // The serial travels with the result so a skipped matching pass can be named
                    // in the code 30 message.
                    val serial = requestSerial++
                    val task = recognizer.processImage(lumaImage)
                    // Clears busy before processing the result, so the next frame can be
                    // recognized while this one is matched.
                    val successListener = task.addOnSuccessListener { result ->
                        busy.set(false)
                        // Releases one waiting frame so it can take the recognizer at once.
                        if (queue.hasQueuedThreads()) queue.release()
                        // The full frame size is passed, and line centres are divided by it in
                        // extractBestText.
                        asyncContext.doAsync {
                            processResult(
                                result, frame.size.width, frame.size.height, serial
                            )
                        }
                    }
                    // A failed recognition frees the recognizer and waiter the same way, but sends
                    // no message; the frame stays counted as analysed.
                    successListener.addOnFailureListener { ex ->
                        busy.set(false)
                        if (queue.hasQueuedThreads()) queue.release()
                        Logger.error(tag + "ERROR", ex.message ?: "")
                    }
                    inFlightCount++
                    lastAnalysisTime = System.currentTimeMillis()
                } else {
                    // Code 20 tells the handler this frame was dropped because another analysis
                    // held the recognizer.
                    countFrame(false)
                    Logger.debug(tag, "Drop image because analyzer is busy")

                    val bundle = Bundle()
                    val msg = Message.obtain()
                    msg.what = 20
                    msg.data = bundle
                    mtHandler.sendMessage(msg)
                }
            }
        }
    }

    /**
     * Scores every line of every block and returns the best line's raw text, or an empty string.
     */
    private fun extractBestText(result: RecognitionResult, sourceWidth: Int, sourceHeight: Int): String {
        // Read on each call, so a changed resource applies from the next result on.
        val minimumConfidence = appContext.resources.getString(com.dravaria.sepiav3.R.string.lineAcceptanceThreshold).toFloat()
        var bestMatchScore = -1.0f
        var bestMatchText = ""
        val allTextBlocks = result.blocks
        val commonDisqualifierPatterns =
            appContext.resources.getStringArray(com.dravaria.sepiav3.R.array.commonDisqualifiers).map { Regex(it) }.toTypedArray()
        val scorers = mutableListOf<TextConfidenceScorer>()

        // Built from the same resource as replacementPairs, here for the scorers.
        val replacementChars = appContext.resources.getStringArray(com.dravaria.sepiav3.R.array.replacementChars)
        val replacementCharPairs = Array(replacementChars.size) { i ->
            val chars = replacementChars[i].toCharArray()
            if (chars.size > 1) charArrayOf(chars[0], chars[1]) else charArrayOf(chars[0], Char(0))
        }
        val lowercaseMisreadedChars = appContext.resources.getString(com.dravaria.sepiav3.R.string.misreadLowercaseChars)

        for (i in 0 until allTextBlocks.size) {
            val allTextLines = allTextBlocks[i].lines
            for (j in 0 until allTextLines.size) {
                val bounds = allTextLines[j].bounds
                // A line centred at x 640 in a 1280-wide frame gives 0.5; a line without bounds
                // gets 0 on both axes.
                val centerRatioX = (if (bounds != null) (bounds.exactCenterX() / sourceWidth) else (0.0f))

                val centerRatioY = (if (bounds != null) (bounds.exactCenterY() / sourceHeight) else (0.0f))

                val deTaintedText = allTextLines[j].text

                val currentScorer = TextConfidenceScorer(
                    deTaintedText,
                    centerRatioX,
                    centerRatioY,
                    commonDisqualifierPatterns,
                    replacementCharPairs,
                    lowercaseMisreadedChars,
                    appContext
                )
                val score = currentScorer.computeScore()
                scorers.add(currentScorer)

                // A strict comparison keeps the first line on ties, and starting at -1 lets any
                // score above it replace the initial empty text.
                if (score > bestMatchScore) {
                    bestMatchScore = score
                    bestMatchText = allTextLines[j].text
                }
            }
        }

        // Only a best score strictly above the threshold is accepted; no lines at all also yields
        // an empty string.
        if (bestMatchScore > minimumConfidence) {
            return bestMatchText
        }
        return ""
    }

    private fun processResult(result: RecognitionResult, sourceWidth: Int, sourceHeight: Int, serial: Long) {
        // A result without blocks returns at once, so no message is sent and the candidates stay
        // unchanged.
        if (result.blocks.size == 0) return

        var result = extractBestText(result, sourceWidth, sourceHeight)
        // An empty reading sends nothing and leaves the candidates and messageCount unchanged.
        if (result.length > 0) {
            // Decomposes accented letters so the next step can drop the marks, turning "É" into
            // "E".
            result = Normalizer.normalize(result, Normalizer.Form.NFD)
            result = result.replace(diacriticsPattern, "")
            // Pairs apply in resource order, so a later pair sees the output of earlier ones.
            for (replacementPair in replacementPairs) {
                // A pair without a replacement removes the character
                if (replacementPair[1] == Char(0)) {
                    result = result.replace(replacementPair[0].toString(), "")
                } else {
                    result = result.replace(replacementPair[0], replacementPair[1])
                }
            }
            // Lower-case letters are removed here too, so only characters mapped by a replacement
            // pair survive in another form.
            result = result.replace(vinInvalidCharsPattern, "")

            if (result.length > 17 && wmiTolerance >= 0) {
                // For a 20-character text with tolerance 1, only the first 8 characters are
                // searched for a WMI.
                val wmiRange = result.take(result.length - 13 + wmiTolerance)
                var firstPartIndex: Int? = null
                wmiEntries.forEach {
                    val idx = wmiRange.indexOf(it.wmi)
                    // With no match yet, any index in the window qualifies because it is below the
                    // text length; among equal indexes the first entry's index stays.
                    if (idx >= 0 && idx < (firstPartIndex ?: result.length)) firstPartIndex = idx
                }
                // A "WWW" found earlier than every WMI becomes the start and is rewritten to
                // "WVW".
                var possibleIdx = wmiRange.indexOf("WWW")
                if (possibleIdx >= 0 && possibleIdx < (firstPartIndex ?: result.length)) {
                    firstPartIndex = possibleIdx
                    result = result.replaceRange(possibleIdx, possibleIdx + 3, "WVW")
                }
                // Cuts everything before the chosen start; "XX" followed by a 17-character text
                // starting with a known WMI loses its first two characters.
                if ((firstPartIndex ?: 0) > 0) {
                    result = result.replaceRange(0, firstPartIndex ?: 0, "")
                }
                // Text still longer than 17 is cut to 17 only when a start was found and the
                // removeLongerStringEnd flag is on.
                if (result.length > 17 && firstPartIndex != null && appContext.resources.getBoolean(com.dravaria.sepiav3.R.bool.removeLongerStringEnd)) {
                    result = result.take(17)
                }
            } else {
                // For 17 characters or fewer, the take count can be zero or negative when the
                // text is short or the tolerance low; that leaves an empty window.
                val wmiRange = result.take((result.length - 13 + wmiTolerance).coerceAtLeast(0))
                // Short text is never cut; only a "WWW" inside the window is rewritten.
                var possibleIdx = wmiRange.indexOf("WWW")
                if (possibleIdx >= 0) {
                    result = result.replaceRange(possibleIdx, possibleIdx + 3, "WVW")
                }
            }

            // Code 1 carries every normalised non-empty reading, whether or not matching runs.
            var bundle = Bundle()
            bundle.putString("readText", result)
            var msg = Message.obtain()
            msg.what = 1
            msg.data = bundle
            mtHandler.sendMessage(msg)

            messageCount++

            if (matching.compareAndSet(false, true)) {
                // A pending reset clears the list before this reading is added, and it also sets
                // messageCount to zero for this reading.
                if (resetRequested.compareAndSet(true, false)) {
                    candidates.clear()
                    messageCount = 0
                    candidateIndexes.clear()
                }

                // Only a character-for-character equal text counts as a repeat.
                val foundMatch = candidates.any { it.text == result }
                if (!foundMatch) {
                    // Similarity is 1 minus edit distance over the longer length; "ABC" against
                    // "ABD" gives 1 - 1/3 ≈ 0.667, which then scales each existing candidate.
                    for (i in candidates.indices) {
                        val distance =
                            1 - (EditDistanceKt.distance(result, candidates[i].text).toFloat() / max(
                                result.length, candidates[i].text.length
                            ))
                        candidates[i].scaleAndOffset(distance, scoreDegradation)
                    }
                    // A candidate is valid only when it has exactly 17 characters, all of them
                    // whitelisted.
                    val isValid = (hasOnlyAllowedChars(result) && result.length == 17)
                    val wmiDevice = findWmiEntry(result)
                    var isEnabled = false
                    // isFlagged is the matched entry's enabled flag, and false when no entry
                    // matches.
                    val isFlagged = wmiDevice?.let { isEnabled = it.isEnabled; isEnabled } ?: false
                    // The check digit is tested only for texts whose WMI entry is enabled.
                    val hasValidCheckDigit = if (isEnabled) isCheckDigitValid(result) else false

                    val newCandidate = TextCandidate(result, wmiDevice?.name, isValid, isFlagged, hasValidCheckDigit)
                    candidates.add(newCandidate)
                    candidateIndexes.add(candidates.lastIndex)
                    val newIdx = candidates.lastIndex
                    // Every index recorded before the new one is scored; with the new one alone
                    // the range 0..-1 is empty, so nothing is scored.
                    for (candidateIdx in candidateIndexes.slice(IntRange(0, candidateIndexes.lastIndex - 1))) {
                        val distance =
                            1 - (EditDistanceKt.distance(result, candidates[candidateIdx].text).toFloat() / max(
                                result.length, candidates[candidateIdx].text.length
                            ))
                        // An index repeated by exact matches is visited once per occurrence, so a
                        // text read three times scores the new candidate three times.
                        candidates[newIdx].scaleAndOffset(distance, scoreDegradation)
                    }
                } else {
                    // On a repeat, every candidate, including the equal one, is rescaled by an
                    // exponentially weighted similarity.
                    for (i in candidates.indices) {
                        val distance =
                            1 - (EditDistanceKt.distance(
                                result,
                                candidates[i].text
                            ).toFloat() / max(result.length, candidates[i].text.length))
                        // Exponential weighting of the similarity, normalised to 0..1
                        val counterDivisor = (1 / (exp(levenshteinPenaltyRatio) - 1)).toFloat()
                        // The factor is (e^(k·d) − 1)/(e^k − 1): d = 1 gives 1, d = 0 gives 0, and
                        // with k = 2 and d = 0.5 it is about 0.269.
                        val multiplier = (counterDivisor * exp(levenshteinPenaltyRatio * distance)).toFloat()
                        val subtraction = counterDivisor
                        candidates[i].scaleAndOffset(multiplier - subtraction, scoreDegradation)

                        // The equal candidate also gets the fixed bonus and one more occurrence in
                        // candidateIndexes.
                        if (distance == 1.0f) {
                            candidates[i].accumulate(exactMatchBonus)
                            candidateIndexes.add(i)
                        }
                    }
                }

                // Classification runs on this snapshot.
                val highlightedCandidates = candidates.toList()
                // The flag is released before the candidates are classified, so they are
                // classified from a copy of the list that other callbacks may change.
                matching.set(false)

                val approvedResults = mutableListOf<TextCandidate>()
                val similarResults = mutableListOf<TextCandidate>()
                var earlyCutoffReached = false

                for (i in 0 until highlightedCandidates.size) {
                    // Approved needs isHidden, a weight at the checksum target and validity; the
                    // flagged state is not checked here.
                    if (highlightedCandidates[i].isHidden && highlightedCandidates[i].weight >= checksumScoreTarget && highlightedCandidates[i].isValid) {
                        approvedResults.add(highlightedCandidates[i])
                    } else if (highlightedCandidates[i].weight >= normalScoreTarget && highlightedCandidates[i].isValid && !highlightedCandidates[i].isFlagged) {
                        similarResults.add(highlightedCandidates[i])
                    } else if ((highlightedCandidates[i].count >= exactMatchesCutoff && exactMatchesCutoff >= 0) || (highlightedCandidates.size >= differentMatchesCutoff && differentMatchesCutoff >= 0) || (messageCount > totalResultsCutoff && totalResultsCutoff >= 0)) {
                        earlyCutoffReached = true
                    }
                }

                if (approvedResults.size >= 1) {
                    // The first approved candidate in list order is sent with code 101 and
                    // approvedResult true.
                    val approvedResult = approvedResults[0]
                    bundle = Bundle()
                    bundle.putString("readText", approvedResult.text)
                    if (approvedResult.source != null) bundle.putString("brandText", approvedResult.source)
                    bundle.putBoolean("approvedResult", true)
                    msg = Message.obtain()
                    msg.what = 101
                    msg.data = bundle
                    mtHandler.sendMessage(msg)
                } else if (similarResults.size >= 1) {
                    for (i in 0 until highlightedCandidates.size) {
                        // The relaxed threshold admits flagged candidates too; with a target of
                        // 3.0 and a ratio of 0.8 a weight of 2.4 suffices.
                        if (highlightedCandidates[i].weight >= normalScoreTarget * secondaryTargetRatio && highlightedCandidates[i].isValid && !similarResults.contains(
                                highlightedCandidates[i]
                            )
                        ) {
                            similarResults.add(highlightedCandidates[i])
                        }
                    }
                    // One similar result is sent with code 101 and approvedResult false.
                    if (similarResults.size == 1) {
                        val similarResult = similarResults[0]
                        bundle = Bundle()
                        bundle.putString("readText", similarResult.text)
                        if (similarResult.source != null) bundle.putString("brandText", similarResult.source)
                        bundle.putBoolean("approvedResult", false)
                        msg = Message.obtain()
                        msg.what = 101
                        msg.data = bundle
                        mtHandler.sendMessage(msg)
                    } else {
                        // Type 1 sorts by weight descending, 2 by text ascending, 3 by repeat
                        // count descending; any other value keeps the list order.
                        val helperSortedList = when (resultSortingType) {
                            1 -> if (similarResults.size > 1) similarResults.sortedWith(ScoreComparator()) else similarResults
                            2 -> if (similarResults.size > 1) similarResults.sortedWith(TextComparator()) else similarResults
                            3 -> if (similarResults.size > 1) similarResults.sortedWith(MatchCountComparator()) else similarResults
                            else -> similarResults
                        }
                        // Three arrays aligned by index go out with code 102; an unknown source
                        // appears as "" with false in brandKnown.
                        val repetitiveReadTexts = helperSortedList.map { it.text }
                        val repetitiveReadBrands = helperSortedList.map { it.source ?: "" }
                        val readBrandBooleans = BooleanArray(helperSortedList.size)
                        for (i in helperSortedList.indices) {
                            readBrandBooleans[i] = false
                        }
                        for (i in helperSortedList.indices) {
                            if (helperSortedList[i].source != null) readBrandBooleans[i] = true
                        }

                        bundle = Bundle()
                        bundle.putStringArray("readTexts", repetitiveReadTexts.toTypedArray())
                        bundle.putStringArray("brandTexts", repetitiveReadBrands.toTypedArray())
                        bundle.putBooleanArray("brandKnown", readBrandBooleans)
                        msg = Message.obtain()
                        msg.what = 102
                        msg.data = bundle
                        mtHandler.sendMessage(msg)
                    }
                } else if (earlyCutoffReached) {
                    // Sends the highest-weight candidate's text with code 103; if several share
                    // the highest weight, maxByOrNull keeps the first.
                    val nearbyCandidates =
                        highlightedCandidates.maxByOrNull { it.weight }
                    val nearbyResult = nearbyCandidates?.text ?: ""

                    // A bundle of its own, as the one sent with what 1 may not be read yet.
                    bundle = Bundle()
                    bundle.putString("readText", nearbyResult)
                    msg = Message.obtain()
                    msg.what = 103
                    msg.data = bundle
                    mtHandler.sendMessage(msg)
                }

                resultWindowStart = 0L
            } else {
                // Code 30 reports a result that skipped matching because another callback held the
                // flag; its reading was still sent with code 1.
                Logger.debug(tag+serial, "Matcher was still busy, this should not happen normally")
                val bundle = Bundle()
                bundle.putString("debugText", "Matcher busy $serial")
                val msg = Message.obtain()
                msg.what = 30
                msg.data = bundle
                mtHandler.sendMessage(msg)
            }
        }
    }

    /**
     * Maps 0, 90, 180 and 270 degrees to 0..3; any other value falls back to 0.
     */
    private fun rotationToIndex(rotationDegrees: Int): Int = when (rotationDegrees) {
        0 -> 0
        90 -> 1
        180 -> 2
        270 -> 3
        else -> 0
    }

    /**
     * Feeds the counters shown in the ten-second toast.
     */
    private fun countFrame(analyzed: Boolean) {
        totalCount++
        if (analyzed) {
            analyzedCount++
        } else {
            droppedCount++
        }
    }

    /**
     * Returns null for I, O, Q and any non-VIN character.
     */
    private fun vinCharValue(c: Char): Int? = vinCharValue[c]

    /**
     * Returns the expected check character, or null when the text is not 17 characters or has an
     * unmapped character outside the check position.
     */
    fun computeCheckDigit(checkString: String): Char? {
        // Index 8 has weight 0, so the check character itself never changes the sum.
        val vinNumberWeights = intArrayOf(8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2)

        var isValid = true
        var sum = 0

        if (checkString.length == 17) {
            for (currentCharIndex in 0..16) {
                var currentChar = checkString[currentCharIndex]
                val currentWeight = vinNumberWeights[currentCharIndex]
                var currentCharTaint = vinCharValue(currentChar)
                // The check digit position itself may hold any character
                if (currentCharTaint == null && currentCharIndex != 8) isValid = false
                else if (currentCharTaint == null && currentCharIndex == 8) sum += currentWeight * 0
                else sum += currentWeight * currentCharTaint!!
            }

            // A sum of 351 leaves 10 and yields 'X'; a sum of 100 leaves 1 and yields '1'.
            val checkDigitExpectation = sum % 11

            if (isValid) {
                return if (checkDigitExpectation == 10) return 'X'
                else checkDigitExpectation.toString()[0]
            }
        }
        return null
    }

    /**
     * True only when position 8 equals the computed character; for any length other than 17 the
     * computed value is null, so the result is false and index 8 is never read.
     */
    fun isCheckDigitValid(checkString: String): Boolean {
        var isValid = (checkString.length == 17)
        val correctCheckDigit = computeCheckDigit(checkString)

        if (correctCheckDigit != null && checkString[8] == correctCheckDigit) isValid = true
        else isValid = false

        return isValid
    }

    /**
     * An empty string passes, since all is true for no characters.
     */
    fun hasOnlyAllowedChars(checkString: String): Boolean = checkString.all { it in whitelistedChars }

    /**
     * When several WMIs prefix the text, the entry latest in the resource array wins.
     */
    fun findWmiEntry(vin: String): WmiDevice? = wmiEntries.lastOrNull { vin.startsWith(it.wmi) }

    /**
     * Takes effect on the next matching pass, not immediately.
     */
    fun requestReset() {
        resetRequested.set(true)
    }

    /**
     * Checked per frame, so it affects only frames that arrive after the call.
     */
    fun setEnabled(_enabled: Boolean) {
        enabled.set(_enabled)
    }

    /**
     * Once set, it replaces each later frame's own rotation in onFrame.
     */
    fun setForcedRotation(rotation: Int) {
        forcedRotation = rotation
    }

    /**
     * Sorts candidates by text in ascending order.
     */
    class TextComparator : Comparator<TextCandidate> {
        override fun compare(textA: TextCandidate, textB: TextCandidate): Int =
            compareValues(textA.text, textB.text)
    }

    /**
     * Arguments are swapped, so higher weights sort first.
     */
    class ScoreComparator : Comparator<TextCandidate> {
        override fun compare(textA: TextCandidate, textB: TextCandidate): Int =
            compareValues(textB.weight, textA.weight)
    }

    /**
     * Arguments are swapped, so candidates with more repeats sort first.
     */
    class MatchCountComparator : Comparator<TextCandidate> {
        override fun compare(textA: TextCandidate, textB: TextCandidate): Int =
            compareValues(textB.count, textA.count)
    }
}
