package com.dravaria.sepiav3.ocr

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.PointF
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.android.material.snackbar.Snackbar
import com.dravaria.sepiav3.R
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker
import com.otaliastudios.cameraview.size.SizeSelectors
import logging.Logger
import ocr.OverlayView
import ocr.VinScannerApp
import ocr.PermissionsKt.getRequiredPermissions
import java.util.concurrent.atomic.AtomicBoolean

class VinScannerActivity: AppCompatActivity() {

    private lateinit var cameraView: CameraView
    private lateinit var cameraOverlay: OverlayView
    private lateinit var textAnalyzer: VinScannerApp // Text analyzer which runs the OCR
    private lateinit var analyzerHandler: Handler // Handler for this activity which is handed to the text recognizer
    private lateinit var loadingHandler: Handler // Loading bar handler, used to delay turning off the loading bar
    private lateinit var loadingTimeoutRunnable: Runnable // Runner to turn off the loading bar
    private var requestCount = 0 // Counter for pending OCR runs
    private lateinit var orientationHandler: Handler // Handler for the orientation unlock timeout
    private lateinit var orientationTimeoutRunnable: Runnable // Runnable to unlock the orientation

    private lateinit var orientationEventListener: OrientationEventListener // Orientation event listener
    private lateinit var mWindowManager: WindowManager // Window manager used to read the display rotation
    @Volatile
    private var lastRotation = -1 // Last seen display rotation, -1 until the first orientation event

    private var resultPending: AtomicBoolean = AtomicBoolean(false) // Boolean flag to deactivate processing when processing is complete (like an invisible lock)

    private val TAG = VinScannerActivity::class.java.simpleName // Name of this class (for logging)

    private var pendingState: Bundle? = null // State of the open dialog, saved when the activity is recreated
    private var resumeAllowed: Boolean = true // Passed to the text analyzer on creation; cleared when a dialog state is restored

    private var alertOpen: AtomicBoolean = AtomicBoolean(false) // Mutex for the orientation detector to prevent multiple resets during gyro fluctuation

    /**
     * UI methods
     */


    // Build the list entries: characters that differ between the read texts are bold, colors mark known and unknown brands
    private fun buildBrandSpans(readItems: Array<String>, brandKnowledge: BooleanArray): Array<Spanned> {
        // Both extremes are taken with the non-null assertion, so an empty readItems array throws
        // here; callers must pass at least one text.
        val shortestTexts = readItems.minBy{ it.length }!!.length
        val longestTexts = readItems.maxBy{ it.length }!!.length
        // One flag per character position, starting as "same in every text"; a position turns
        // false as soon as any text differs from the first one there.
        val sameAtPosition = BooleanArray(longestTexts, init = {_ -> true})
        var textItemsManipulated = arrayOf<String>(*Array(readItems.size, init = {_ -> ""}))
        // Per-character comparison only makes sense when all texts have the same length; otherwise
        // the texts are shown unmarked.
        if(shortestTexts == longestTexts){
            for(i in 0..longestTexts-1){
                for(readed in (1..readItems.size-1)){
                    // Every text is compared against the first one only. Example: "AB1" and "AB7"
                    // give flags true, true, false, so only the last character is bolded.
                    if (readItems[0][i]!=readItems[readed][i]) {
                        sameAtPosition[i]=false
                    }
                }
                for(it in (0..readItems.size-1)){
                    // Each character is appended one by one, wrapped in bold tags where the
                    // position differs, so the result is an HTML string built up across the outer
                    // loop.
                    textItemsManipulated[it]= if (!sameAtPosition[i]){ textItemsManipulated[it]+"<b>"+readItems[it][i]+"</b>" }else{textItemsManipulated[it]+readItems[it][i] }
                }
            }
        }else{
            // Unequal lengths skip the highlighting, and the raw texts are used as they are.
            textItemsManipulated = readItems
        }
        var returnText = arrayOf<Spanned>(*Array(readItems.size, init = {_ -> HtmlCompat.fromHtml("",HtmlCompat.FROM_HTML_MODE_LEGACY)}))
        for(i in 0..readItems.size-1){
            // This flag is read from resources once per item; when it is off, brandKnowledge is
            // not read at all.
            if(this.applicationContext.resources.getBoolean(R.bool.highlightKnownBrands)){
                // brandKnowledge is indexed with the same positions as readItems, so it must be at
                // least as long.
                if(brandKnowledge[i]){
                    // The color resource is a packed ARGB int and is written into the font tag as
                    // a plain decimal number.
                    returnText[i] = HtmlCompat.fromHtml("<font color='"+ContextCompat.getColor(this.applicationContext,
                            R.color.colorListBrandKnown) +"'>"+ textItemsManipulated[i]+"</font>",HtmlCompat.FROM_HTML_MODE_LEGACY)
                }else{
                    returnText[i] = HtmlCompat.fromHtml("<font color='"+ContextCompat.getColor(this.applicationContext,
                            R.color.colorListBrandUnknown) +"'>"+ textItemsManipulated[i]+"</font>",HtmlCompat.FROM_HTML_MODE_LEGACY)
                }
            }else{
                returnText[i]= HtmlCompat.fromHtml(textItemsManipulated[i],HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
        return returnText
    }

    // Dialog box which allows a user to select the right VIN out of a list using a partial VIN formatter
    private fun showSelectionDialog(readItems: Array<String>, rawItems: Array<String>, brandKnowledge: BooleanArray, selectedItem: Int?){
        // A fresh state bundle replaces any earlier one, so only the dialog that is currently open
        // is restored after recreation.
        pendingState = Bundle()
        pendingState!!.putStringArray("readTexts",readItems)
        pendingState!!.putStringArray("brandTexts",rawItems)
        pendingState!!.putBooleanArray("brandKnown",brandKnowledge)
        // A null selection is stored as the first item, which is also the default checked entry
        // below.
        pendingState!!.putInt("selectedItem",selectedItem ?: 0)
        // Type 2 routes onRestoreInstanceState back to this selection dialog.
        pendingState!!.putInt("type",2)

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Select the right VIN")
        var brandItems = buildBrandSpans(readItems, brandKnowledge)
        // These two values are captured and changed by the click listeners, so the buttons act on
        // the last row the user touched.
        var selectedText: String = readItems[selectedItem ?: 0]
        var selectedBrand: String = rawItems[selectedItem ?: 0]
        val immediateSelection = this.applicationContext.resources.getBoolean(R.bool.instantListSelection)
        // In instant mode a single tap finishes the choice and no positive button is added;
        // otherwise a tap only marks a row and the positive button confirms it.
        if (immediateSelection){
            builder.setItems(Array(brandItems.size,{brandItems[it]}),
                    DialogInterface.OnClickListener { dialog, which ->
                        selectedText = readItems[which]
                        selectedBrand = rawItems[which]
                        showVinResult(selectedText,selectedBrand,false)
                    })
        }
        else{
            builder.setSingleChoiceItems(Array(brandItems.size, {brandItems[it]}) , selectedItem ?: 0,
                    DialogInterface.OnClickListener { dialog, which ->
                        selectedText = readItems[which]
                        selectedBrand = rawItems[which]
                        // Keeping the checked row in the saved state means the same row is checked
                        // again after a rotation.
                        pendingState?.putInt("selectedItem",which)
                    })
            builder.setPositiveButton(R.string.approvevin_correct,
                    DialogInterface.OnClickListener { dialog, which ->
                        // user click for normal selection
                        showVinResult(selectedText,selectedBrand,false)
                    })
        }

        // Rejecting all texts resets the analyzer and turns it back on, so scanning starts over
        // with no pending result.
        builder.setNeutralButton(R.string.approvevin_incorrect,
                DialogInterface.OnClickListener { dialog, which ->
                    // empty readtext if user thinks this is all nonsense
                    resultPending.set(false)
                    pendingState = null
                    textAnalyzer.requestReset()
                    textAnalyzer.setEnabled(true)
                    Toast.makeText(this.applicationContext, R.string.approvevin_incorrect, Toast.LENGTH_SHORT).show()
                    scheduleOrientationUnlock()
                })

        // The negative button leaves resultPending set, because the edit dialog that opens next
        // takes over the result.
        builder.setNegativeButton(R.string.approvevin_cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    // Open the edit dialog with the selected text
                    showEditDialog(selectedText,false)
                })

        // The cancel path turns the analyzer back on but does not ask for a reset and does not
        // unlock the orientation.
        builder.setOnCancelListener(
                DialogInterface.OnCancelListener {
                    resultPending.set(false)
                    pendingState = null
                    textAnalyzer.setEnabled(true)
                })

        val dialog = builder.create()
        // The list view only exists once the dialog is shown, so the long-click hook is added from
        // the show listener.
        dialog.setOnShowListener {
            // Add hold action to open the edit menu with the held text
            dialog.getListView().setOnItemLongClickListener(AdapterView.OnItemLongClickListener { parent, view, position, id ->
                selectedText = readItems[position]
                selectedBrand = rawItems[position]
                dialog.dismiss()
                showEditDialog(selectedText,false)
                true
            })
        }
        dialog.show()
        // Touches outside the dialog must not close it, because that would leave the scan stopped
        // with no choice made.
        dialog.setCanceledOnTouchOutside(false)
        // Back key resets the scan and closes the dialog, all other keys are consumed without effect
        dialog.setOnKeyListener { _, keyCode, _ ->
            if ( keyCode == KeyEvent.KEYCODE_BACK ) {
                resultPending.set(false)
                pendingState = null
                textAnalyzer.requestReset()
                textAnalyzer.setEnabled(true)
                dialog.dismiss()
                scheduleOrientationUnlock()
                true
            }
            true
        }

    }

    // Pop up a edit dialog for this text with a dialog prompt
    private fun showEditDialog(readText: String, cutoffHappened: Boolean){
        // Type 3 together with the text and the cutoff flag is enough to rebuild this dialog after
        // recreation.
        pendingState = Bundle()
        pendingState!!.putString("readText",readText)
        pendingState!!.putBoolean("cutoffHappened",cutoffHappened)
        pendingState!!.putInt("type",3)
        val layoutInflaterAndroid = LayoutInflater.from(this)
        val view = layoutInflaterAndroid.inflate(R.layout.editvin, null)
        var dialogTitle: Spanned = HtmlCompat.fromHtml(this.applicationContext.resources.getString(R.string.vinedit_normalTitle),HtmlCompat.FROM_HTML_MODE_LEGACY)
        if (cutoffHappened){
            dialogTitle = HtmlCompat.fromHtml("<font color='"+ContextCompat.getColor(this.applicationContext,R.color.colorEditVinStatusError) +"'>" + this.applicationContext.resources.getString(R.string.vinedit_cutoffTitle) + "</font>",HtmlCompat.FROM_HTML_MODE_LEGACY)
            // The extra cutoff hint is only made visible for texts that were cut off; it stays
            // hidden otherwise.
            view.findViewById<TextView>(R.id.editVinCutoffText).visibility = View.VISIBLE
        }
        // The dialog cannot be cancelled, so it is only left through its own buttons or the back
        // key handled below.
        val builder = AlertDialog.Builder(this, R.style.ScanSuccessStyle).setView(view).setTitle(dialogTitle).setCancelable(false)
        val dialogbox = builder.show()
        dialogbox.setCanceledOnTouchOutside(false)
        view.findViewById<EditText>(R.id.editVinTextBox).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // This runs for every edit, including the setText call further down, so the status and
            // the button state are already correct when the dialog first appears.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Backup text in case of rotation
                pendingState?.putString("readText", s.toString())
                // realtime, online "amount of chars check"
                val carrierString: Editable = view.findViewById<EditText>(R.id.editVinTextBox).getText()
                val charLength = carrierString.length
                val texChars = applicationContext.resources.getString(R.string.whitelistedChars).toCharArray()
                var isValidVin: Boolean = true
                for (char in s.toString().toList()) {
                    // Each character is looked up in the whitelist resource; one character outside
                    // it marks the whole text as invalid.
                    if (texChars.find { it == char } == null) {
                        isValidVin = false // only set if a non-whitelisted char is detected
                    }
                }
                // Active or deactive approval button
                view.findViewById<Button>(R.id.editVinApproveButton).isEnabled = isValidVin && (charLength==17)
                // Status text and color
                if(isValidVin){
                    when {
                        // Length is checked only when every character is allowed, and an invalid
                        // character message takes priority over any length message.
                        charLength < 17 -> {
                            view.findViewById<TextView>(R.id.editVinStatusText).setText(R.string.vineditstatus_tooshort)
                            view.findViewById<TextView>(R.id.editVinStatusText).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorEditVinStatusWarning))
                        }
                        charLength > 17 -> {
                            view.findViewById<TextView>(R.id.editVinStatusText).setText(R.string.vineditstatus_toolong)
                            view.findViewById<TextView>(R.id.editVinStatusText).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorEditVinStatusError))
                        }
                        else -> {
                            view.findViewById<TextView>(R.id.editVinStatusText).setText(R.string.vineditstatus_ok)
                            view.findViewById<TextView>(R.id.editVinStatusText).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorEditVinStatusOk))
                        }
                    }
                }else{
                    view.findViewById<TextView>(R.id.editVinStatusText).setText(R.string.vineditstatus_invalidchar)
                    view.findViewById<TextView>(R.id.editVinStatusText).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorEditVinStatusError))
                }
            }

        })
        // The text is set after the watcher is attached, so the watcher checks the first text as
        // well.
        view.findViewById<EditText>(R.id.editVinTextBox).setText(readText)
        // TwoButtonsDialog postive action: request success state
        view.findViewById<Button>(R.id.editVinApproveButton).setOnClickListener {
            // check for illegal character, check for key-in error
            val carrierString: String = view.findViewById<EditText>(R.id.editVinTextBox).getText().toString()
            // manually user check the string for validity (also checked when button enabled)
            if(textAnalyzer.hasOnlyAllowedChars(carrierString) && carrierString.length == 17) {
                resultPending.set(false)
                pendingState = null
                textAnalyzer.requestReset()
                textAnalyzer.setEnabled(true)
                dialogbox.dismiss()
                // On approval the VIN is only shown as a Snackbar from here; nothing else is
                // passed on.
                showVinSnackbar(carrierString)
                scheduleOrientationUnlock()
            }else{
                Snackbar.make(
                    cameraView,
                    applicationContext.resources.getString(R.string.vineditstatus_error),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }
        // TwoButtonsDialog negative action: request fail state
        view.findViewById<Button>(R.id.editVinCancelButton).setOnClickListener {
            // On cancel, reset the result pending state
            resultPending.set(false)
            pendingState = null
            textAnalyzer.requestReset()
            textAnalyzer.setEnabled(true)
            dialogbox.dismiss()
            scheduleOrientationUnlock()
        }
        // This listener is set on the builder after show() has already run, so it does not reach
        // the dialog that is open.
        builder.setOnCancelListener(
            DialogInterface.OnCancelListener {
                // On cancel, reset the result pending state
                resultPending.set(false)
                pendingState = null
                textAnalyzer.setEnabled(true)
                scheduleOrientationUnlock()
            })
        dialogbox.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // Reset the result pending state and close the dialog
                    resultPending.set(false)
                    pendingState = null
                    textAnalyzer.requestReset()
                    textAnalyzer.setEnabled(true)
                    dialogbox.dismiss()
                    scheduleOrientationUnlock()
                    true
                }
                // Enter, or a key with no known code, only hides the soft keyboard and keeps the
                // dialog open.
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_UNKNOWN -> {
                    val imm: InputMethodManager = (applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                            as InputMethodManager
                    // The view comes from inflate and is not null; the assertion only adds an
                    // extra check.
                    imm.hideSoftInputFromWindow(view!!.windowToken, 0)
                    true
                }
                else -> {
                    // other keys go on to the text box
                    false
                }
            }
        }
    }

    // Pop up a result approval dialog for this text with a dialog prompt
    @SuppressLint("InflateParams") // Alert activity's do not have a ViewGroup thus inflate with parent is useless
    private fun showVinResult(readText: String, brandText: String, approved: Boolean){
        // When approval is not required, the result is accepted at once without a dialog, and the
        // same reset steps run as for a confirmed result.
        val approvalMode = this.applicationContext.resources.getBoolean(R.bool.requireFinalResultApproval)
        if (approvalMode) {
            pendingState = Bundle()
            pendingState!!.putString("readText", readText)
            pendingState!!.putString("brandText", brandText)
            pendingState!!.putBoolean("approvedResult", approved)
            // Type 1 lets onRestoreInstanceState bring this approval dialog back.
            pendingState!!.putInt("type", 1)
            val layoutInflaterAndroid = LayoutInflater.from(this)
            val view = layoutInflaterAndroid.inflate(R.layout.approvevin, null)
            val builder = AlertDialog.Builder(this, R.style.ScanSuccessStyle)
            builder.setView(view).setTitle(R.string.approvevin_title)
            val dialogbox = builder.show()
            dialogbox.setCanceledOnTouchOutside(false)
            view.findViewById<TextView>(R.id.approveVinText).text = readText
            // An empty brand text means no brand was recognized, so a warning is shown in its
            // place.
            if(brandText != ""){
                val brandTextTxt = this.applicationContext.resources.getString(R.string.approvevin_brandtext)
                val brandTextTck = this.applicationContext.resources.getString(R.string.approvevin_brandcorrecttick)
                // The tick mark and the OK color are only added when the analyzer reported the
                // brand as known.
                if(approved) {
                    view.findViewById<TextView>(R.id.approveBrandText).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorEditVinStatusOk))
                    view.findViewById<TextView>(R.id.approveBrandText).text = brandTextTxt+": "+brandText+" "+brandTextTck
                }else{
                    view.findViewById<TextView>(R.id.approveBrandText).text = brandTextTxt+": "+brandText
                }
            }else{
                view.findViewById<TextView>(R.id.approveBrandText).text = this.applicationContext.resources.getString(R.string.approvevin_unkownbranderrortext)
                view.findViewById<TextView>(R.id.approveBrandText).setTextColor(ContextCompat.getColor(applicationContext,R.color.colorEditVinStatusWarning))
            }
            // TwoButtonsDialog postive action: request success state
            view.findViewById<Button>(R.id.approveCorrectButton).setOnClickListener {
                resultPending.set(false)
                pendingState = null
                textAnalyzer.requestReset()
                textAnalyzer.setEnabled(true)
                dialogbox.dismiss()
                showVinSnackbar(readText)
                scheduleOrientationUnlock()
            }
            // TwoButtonsDialog negative action: request fail state
            view.findViewById<Button>(R.id.approveIncorrectButton).setOnClickListener {
                resultPending.set(false)
                pendingState = null
                textAnalyzer.requestReset()
                textAnalyzer.setEnabled(true)
                Toast.makeText(this.applicationContext, R.string.approvevin_incorrect, Toast.LENGTH_SHORT).show()
                dialogbox.dismiss()
                scheduleOrientationUnlock()
            }
            // TwoButtonsDialog neutral "please let me edit this" action
            view.findViewById<Button>(R.id.approveEditButton).setOnClickListener {
                // Edit keeps resultPending set; the edit dialog takes over the result and clears
                // it when closed.
                dialogbox.dismiss()
                showEditDialog(readText,false)
            }
            // This is set on the builder after show(), so it has no effect on the dialog that is
            // open.
            builder.setOnCancelListener(
                DialogInterface.OnCancelListener {
                    resultPending.set(false)
                    pendingState = null
                    textAnalyzer.setEnabled(true)
                    scheduleOrientationUnlock()
                })
            dialogbox.setOnKeyListener { _, keyCode, _ ->
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        // Reset the result pending state and close the dialog
                        resultPending.set(false)
                        pendingState = null
                        textAnalyzer.requestReset()
                        textAnalyzer.setEnabled(true)
                        dialogbox.dismiss()
                        scheduleOrientationUnlock()
                    }
                }
                true
            }
        }else{
            resultPending.set(false)
            pendingState = null
            textAnalyzer.requestReset()
            textAnalyzer.setEnabled(true)
            showVinSnackbar(readText)
            scheduleOrientationUnlock()
        }
    }

    // Shows the VIN in a short Snackbar
    private fun showVinSnackbar(readText: String){
        Snackbar.make(
            cameraView,
            readText,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    // Turn on the loading bar or turn it off again via timeout
    private fun setLoadingVisible(checkIsVisible: Boolean){
        // Showing the bar restarts its hide timeout, so the bar stays visible as long as reads
        // keep coming within loadingBarTimeout milliseconds.
        if (checkIsVisible) {
            // Turn off all loading bar timeouts, then set it again
            if (!resultPending.get()) {
                // Older timeouts are removed first, so only the newest hide is pending.
                loadingHandler.removeCallbacksAndMessages(null)
                this.runOnUiThread {
                    findViewById<ProgressBar>(R.id.loadingBar).bringToFront()
                    findViewById<ProgressBar>(R.id.loadingBar).visibility = View.VISIBLE
                }
                loadingHandler.postDelayed(loadingTimeoutRunnable, applicationContext.resources.getInteger(R.integer.loadingBarTimeout).toLong())
            }
        }
        // Hide the loading bar and drop pending timeouts
        else{
            // Hiding and dropping the timeout both happen on the UI thread, because this is also
            // called from the analysis thread.
            this.runOnUiThread {
                findViewById<ProgressBar>(R.id.loadingBar).visibility = View.INVISIBLE
                loadingHandler.removeCallbacksAndMessages(null)
            }

        }
    }

    // Schedule the (delayed) orientation unlock if locked before
    private fun scheduleOrientationUnlock() {
        // Only mode 5 (unlocked until text is read) ever unlocks again; the fixed modes keep their
        // lock.
        if (this.applicationContext.resources.getInteger(R.integer.screenorientationLock) == 5){
            if (this.applicationContext.resources.getBoolean(R.bool.unlockRotationOnAlertClose)) {
                // Unlocking on close takes priority; the delayed unlock is only used when that
                // flag is off.
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            } else {
                // A timeout of zero or less means the orientation stays locked after the alert
                // closes.
                if (this.applicationContext.resources.getInteger(R.integer.unlockRotationOnTextTimeout) > 0){
                    // Earlier unlocks are removed so that only one timer runs, counted from this
                    // call.
                    this.orientationHandler.removeCallbacksAndMessages(null)
                    this.orientationHandler.postDelayed(orientationTimeoutRunnable, this.applicationContext.resources.getInteger(R.integer.unlockRotationOnTextTimeout).toLong())
                }
            }
        }
    }

    // Locks to current orientation
    private fun lockOrientationToDisplay() {
        // This is the natural rotation of the display, mapped to the matching fixed screen
        // orientation.
        val rotation = windowManager.defaultDisplay.rotation
        if (rotation != Surface.ROTATION_0){
            requestedOrientation = when (rotation) {
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                else -> return
            }
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Callback handler
     */

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Code 10 matches the permission request made in onCreate.
        if (requestCode == 10) {
            // The grant array is ignored and every required permission is checked again; if any
            // one is missing, the scanner closes.
            if (!hasPermissions()) {
                Toast.makeText(this, applicationContext.resources.getString(R.string.missingpermissions_error), Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set orientation as specified in config
        when (this.applicationContext.resources.getInteger(R.integer.screenorientationLock)){
            0 -> {} // no lock at all ever
            1-> { this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE } // force lock landscape
            2-> { this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT } // force lock portrait
            3-> { this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE } // force lock reverse landscape
            4-> { this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT } // force lock reverse portrait
            5-> { this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR } // unlocked until text is read
            // Mode 6 locks to whatever rotation the display has when the activity is created.
            6-> { this.lockOrientationToDisplay() } // force lock orientation to current display rotation
            7 -> { this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR } // always unlocked
        }
        setContentView(R.layout.activity_vin_scanner)

        // Handlers for loading bar
        loadingHandler = Handler(mainLooper)
        // Loading timeout handler
        loadingTimeoutRunnable = Runnable { this.findViewById<ProgressBar>(R.id.loadingBar).visibility = View.INVISIBLE }

        // Layout and camera stuff
        cameraView = findViewById(R.id.cameraView)
        // With the activity as lifecycle owner, the camera opens and closes with the activity's
        // own lifecycle.
        cameraView.setLifecycleOwner(this)
        // If the display is in landscape or reverse landscape mode, invert height and width expectations, defined by config
        val imageTargetSize =
                when ((this.windowManager.defaultDisplay.rotation)) {
                    Surface.ROTATION_0, Surface.ROTATION_180 -> SizeSelectors.and(
                            SizeSelectors.minWidth(
                                    applicationContext.resources.getInteger(R.integer.imageTargetWidth)
                            ),
                            SizeSelectors.smallest()
                    )
                    else
                    -> SizeSelectors.and(SizeSelectors.minHeight(
                            applicationContext.resources.getInteger(R.integer.imageTargetWidth)
                    ),
                            SizeSelectors.smallest()
                    )
                }

        cameraView.setPreviewStreamSize(imageTargetSize)

        // Allow for user interaction with the screen depending on config
        if(this.applicationContext.resources.getBoolean(R.bool.allowUserFocusControl)) {
            cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS) // tap to focus
            cameraView.setAutoFocusMarker(DefaultAutoFocusMarker()) // autofocus marker
        }
        // Pinch to zoom uses the same focus control flag as tap to focus.
        if(this.applicationContext.resources.getBoolean(R.bool.allowUserFocusControl)) {
            cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM) // map zoom to pinch gesture
        }
        if(this.applicationContext.resources.getBoolean(R.bool.allowUserExposureControl)) {
            cameraView.mapGesture(Gesture.SCROLL_VERTICAL, GestureAction.EXPOSURE_CORRECTION) // map exposure to vertical scroll
        }
        cameraView.setPlaySounds(this.applicationContext.resources.getBoolean(R.bool.autofocusCompleteSound)) // autofocus complete sound

        // Defines the timeout of the automated autofocus function
        this.cameraView.setAutoFocusResetDelay(
                this.application.resources.getInteger(R.integer.autofocusDelayNormal).toLong()
        )
        cameraView.addCameraListener(GestureListener())

        //
        // OCR related stuff with Handler
        //
        val textAnalysisThread = HandlerThread("TextAnalysis")
        textAnalysisThread.start()
        analyzerHandler = object : Handler(textAnalysisThread.looper) {
            override fun handleMessage(msg: Message){
                // A Vin has been found/read
                if (msg.what == 1) {
                    // requestCount follows the OCR runs the analyzer reports; codes 10 and 20
                    // start and finish a run, and code 1 counts as a finished one.
                    this@VinScannerActivity.requestCount = this@VinScannerActivity.requestCount - 1
                    val readText = msg.data.getString("readText") ?: ""
                    var text = readText
                    // Texts over 20 characters are truncated
                    if (text.length > 20) {
                        // Example: a 25-character read is shown as its first 20 characters plus
                        // "...".
                        text = text.take(20) + "..."
                    }
                    val mText = text
                    // directReadbar
                    runOnUiThread {
                        findViewById<TextView>(R.id.directReadbar).text = mText
                    }
                    // show loading bar
                    this@VinScannerActivity.setLoadingVisible(true)
                    // on first sign of life (config and not already locked in result) lock orientation to reduce distraction
                    if ((this@VinScannerActivity.applicationContext.resources.getInteger(R.integer.screenorientationLock) == 5) && (!this@VinScannerActivity.resultPending.get())) {
                        // Lock orientation as soon as anything is done so that nothing changes
                        lockOrientationToDisplay()
                        // If there is a timout, reset it again
                        if (this@VinScannerActivity.applicationContext.resources.getInteger(R.integer.unlockRotationOnTextTimeout) > 0) {
                            this@VinScannerActivity.orientationHandler.removeCallbacksAndMessages(null)
                            this@VinScannerActivity.orientationHandler.postDelayed(orientationTimeoutRunnable, this@VinScannerActivity.applicationContext.resources.getInteger(R.integer.unlockRotationOnTextTimeout).toLong())
                        }
                    }
                    val returnIntent = Intent()
                    // The whole read is returned as the result data; only the read bar shows it
                    // shortened.
                    returnIntent.data = Uri.parse(readText)
                    setResult(Activity.RESULT_OK,returnIntent)
                    this@VinScannerActivity.finish()

                }
                // increase app spawn count
                else if (msg.what == 10) {
                    this@VinScannerActivity.requestCount = this@VinScannerActivity.requestCount + 1
                     }
                // decrease app spawn count
                else if (msg.what == 20) {
                    this@VinScannerActivity.requestCount = this@VinScannerActivity.requestCount - 1
                }
                // Show a toast with the debug text from the VinScannerApp ("msg.data.debugText")
                else if (msg.what == 30) {
                    // Take the passed message and show it as Toast on the screen
                    val showText = msg.data.getString("debugText") ?: ""
                    Toast.makeText(this@VinScannerActivity.applicationContext, showText, Toast.LENGTH_SHORT).show()
                }
                // Trigger the result dialog box: One normalized VIN has been found
                else if (msg.what == 101) {
                    // compareAndSet lets only the first result message open a dialog; any others
                    // that arrive while one is pending are dropped.
                    if(this@VinScannerActivity.resultPending.compareAndSet(false,true)) {
                        // Frame analysis is paused and the unlock timer is removed so that nothing
                        // changes while the dialog is open.
                        this@VinScannerActivity.textAnalyzer.setEnabled(false)
                        this@VinScannerActivity.setLoadingVisible(false)
                        this@VinScannerActivity.orientationHandler.removeCallbacksAndMessages(null)
                        // enable rotation for alert box if configured
                        if ((this@VinScannerActivity.applicationContext.resources.getInteger(R.integer.screenorientationLock) == 5) &&
                            (this@VinScannerActivity.applicationContext.resources.getBoolean(R.bool.unlockRotationOnAlertOpen))) {
                            this@VinScannerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                        }
                        val data = msg.data
                        val vin = data.getString("readText") ?: ""
                        val brandStatement = data.getString("brandText") ?: ""
                        val isKnonwBrand = data.getBoolean("approvedResult")
                        this@VinScannerActivity.showVinResult(vin,brandStatement,isKnonwBrand)
                        // A found VIN gets one long pulse; the list and cutoff cases below use the
                        // shorter double pulse.
                        this@VinScannerActivity.vibrateOnResult(200,false)
                    }
                }
                // Trigger the result dialog box: Some VIN or VIN like brand texts have been found
                else if (msg.what == 102) {
                    if(this@VinScannerActivity.resultPending.compareAndSet(false,true)) {
                        this@VinScannerActivity.textAnalyzer.setEnabled(false)
                        this@VinScannerActivity.setLoadingVisible(false)
                        this@VinScannerActivity.orientationHandler.removeCallbacksAndMessages(null)
                        // enable rotation for alert box if configured
                        if ((this@VinScannerActivity.applicationContext.resources.getInteger(R.integer.screenorientationLock) == 5) &&
                            (this@VinScannerActivity.applicationContext.resources.getBoolean(R.bool.unlockRotationOnAlertOpen))) {
                            this@VinScannerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                        }
                        this@VinScannerActivity.vibrateOnResult(150,true)
                        val data = msg.data
                        val vins = data.getStringArray("readTexts")
                        val rawvins = data.getStringArray("brandTexts")
                        var knownBrands = data.getBooleanArray("brandKnown")
                        // treat all brands as known if no brand knowledge was sent
                        if ((knownBrands==null) && (vins!=null)) {
                            knownBrands = BooleanArray(vins.size) { true }
                            data.putBooleanArray("brandKnown", knownBrands)
                        }
                        // If any of the arrays is missing, no dialog opens, but resultPending
                        // stays set and the analyzer stays turned off.
                        if ((vins != null) && (rawvins != null) && (knownBrands != null)){
                            this@VinScannerActivity.showSelectionDialog(vins,rawvins,knownBrands,null)
                        }
                    }
                }
                // Trigger the edit dialog box: the read text was cut off
                else if(msg.what == 103){
                    // A cut-off read goes straight to the edit dialog, with the cutoff warning
                    // shown.
                    if(this@VinScannerActivity.resultPending.compareAndSet(false,true)){
                        this@VinScannerActivity.textAnalyzer.setEnabled(false)
                        this@VinScannerActivity.setLoadingVisible(false)
                        this@VinScannerActivity.orientationHandler.removeCallbacksAndMessages(null)
                        if ((this@VinScannerActivity.applicationContext.resources.getInteger(R.integer.screenorientationLock) == 5) &&
                            (this@VinScannerActivity.applicationContext.resources.getBoolean(R.bool.unlockRotationOnAlertOpen))) {
                            this@VinScannerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                        }
                        val vin = msg.data.getString("readText") ?: ""
                        showEditDialog(vin,true)
                        this@VinScannerActivity.vibrateOnResult(150,true)
                    }
                }
            }
        }
        // resumeAllowed is still true here; it is only cleared later in onRestoreInstanceState,
        // which runs after onCreate.
        textAnalyzer = VinScannerApp(this.applicationContext, analyzerHandler,resumeAllowed)
        cameraView.addFrameProcessor { frame ->
            if(!resultPending.get()){
                textAnalyzer.onFrame(frame.freeze())
            }}

        // Hide the action bar
        supportActionBar?.hide()
        // Request camera permissions
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, getRequiredPermissions(), 10)
        }
        // Reapply the camera rotation on layout changes
        cameraView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            applyCameraRotation()
        }
        cameraOverlay = OverlayView(this)
        val layoutCameraOverlay: RelativeLayout = findViewById<RelativeLayout>(R.id.overlayLayout)
        layoutCameraOverlay.addView(cameraOverlay, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        )
        findViewById<RelativeLayout>(R.id.overlayLayout).bringToFront()
        if(!this.applicationContext.resources.getBoolean(R.bool.directReadbarVisibility)){findViewById<TextView>(R.id.directReadbar).visibility = View.GONE}

        /**
         * Detect rotation of Screen and reapply to CameraView
         */

        mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        orientationEventListener = object: OrientationEventListener(this.applicationContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Synchronized
            override fun onOrientationChanged(i: Int) {
                // ignore flat position
                if(i==ORIENTATION_UNKNOWN){return}
                // get orientation and rotation of the screen
                val display = mWindowManager.defaultDisplay
                val rotation: Int = display.rotation
                // this is a new start, craft default orientation
                if(lastRotation<0){
                    lastRotation=rotation
                }else {
                    if (rotation != lastRotation) {
                        // We have a change on screen locational orientation (face up, down, left, right rotation)
                        if (lastRotation == (rotation - 2)) {
                            // Turn 180 degree from left right to right left
                            lastRotation = rotation
                            // alertOpen lets only one reopen run at a time while the sensor values
                            // jitter around the turn.
                            if(alertOpen.compareAndSet(false,true)) {
                                cameraView.close()
                                // The sleeps run on the thread that delivers orientation events
                                // and give the camera time to close and open.
                                Thread.sleep(50)
                                cameraView.isOpened
                                if(!cameraView.isOpened){
                                    cameraView.open()
                                }
                                Thread.sleep(100)
                                cameraView.isOpened
                                alertOpen.set(false)
                            }

                        } else if (lastRotation == (rotation + 2)) {
                            // Turn 180 degree from right left to left right
                            lastRotation = rotation
                            if(alertOpen.compareAndSet(false,true)) {
                                cameraView.close()
                                Thread.sleep(50)
                                cameraView.isOpened
                                if(!cameraView.isOpened){
                                    cameraView.open()
                                }
                                Thread.sleep(100)
                                cameraView.isOpened
                                alertOpen.set(false)
                            }
                        } else {
                            // Different orientation, not the west/east one
                            lastRotation = rotation
                        }
                        // Every real rotation change reapplies the camera and OCR rotation.
                        applyCameraRotation()
                    }
                }

            }
        }
        // registering the orientation listener if the device can detect the orientation changes
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable()
        }

        // Handler set for use in orientationLock
        orientationHandler = Handler(mainLooper)
        // The delayed unlock is skipped while a result dialog is open, so an open dialog keeps the
        // orientation lock.
        orientationTimeoutRunnable = Runnable { if (this.applicationContext.resources.getInteger(R.integer.screenorientationLock) == 5) { if(!this@VinScannerActivity.resultPending.get()){this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR} } }
    }


    override fun onSaveInstanceState(writeState: Bundle) {
        super.onSaveInstanceState(writeState)
        Logger.d(TAG, "Saving state")
        // write state variables to saved instance
        pendingState?.let { writeState.putBundle("restoreBundle", it) }
    }

    // Reopens the saved dialog when the activity is recreated
    override fun onRestoreInstanceState(readState: Bundle) {
        super.onRestoreInstanceState(readState)
        Logger.d(TAG, "Restoring state")
        var state: Bundle? = readState.getBundle("restoreBundle")
        if (state != null) {
            // A restored dialog means a result was already pending, so scanning stays paused until
            // that dialog is closed.
            resumeAllowed = false
            resultPending.set(true)
            // The check guards against the analyzer not having been created yet.
            if (::textAnalyzer.isInitialized) {
                textAnalyzer.setEnabled(false)
            }
            when (state!!.getInt("type")) {
                //approve
                1 -> {
                    showVinResult(
                            state!!.getString("readText") ?: "",
                            state!!.getString("brandText") ?: "",
                            state!!.getBoolean("approvedResult")
                    )
                }
                //select
                2 -> {
                    val vins = state!!.getStringArray("readTexts")
                    val rawvins = state!!.getStringArray("brandTexts")
                    val knownBrands = state!!.getBooleanArray("brandKnown")
                    // A missing selection falls back to 0, the first item.
                    val selectedItem = state!!.getInt("selectedItem")
                    if ((vins != null) && (rawvins != null) && (knownBrands != null)){
                        showSelectionDialog(vins,rawvins,knownBrands,selectedItem)
                    }
                }
                //edit
                3 -> {
                    showEditDialog(
                            state!!.getString("readText") ?: "",
                            state!!.getBoolean("cutoffHappened")
                    )
                }
            }
        }
    }

    // The orientation listener and the analysis thread end with the activity
    override fun onDestroy() {
        super.onDestroy()
        orientationEventListener.disable()
        analyzerHandler.looper.quitSafely()
    }

    // Rerun apply rotator after resume
    override fun onResume() {
        super.onResume()
        this.applyCameraRotation()
    }

    // Camera listener with empty autofocus callbacks
    class GestureListener : CameraListener() {
        override fun onAutoFocusStart(point: PointF) {
        }
        override fun onAutoFocusEnd(successful: Boolean, point: PointF) {
        }
    }


    /**
     * Required permissions
     */

    private fun hasPermissions(): Boolean {
        for (permission in getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(baseContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Rotation assistant
     */

    /**
     * Making sure that the CameraView orientation is the right one
     */
    private fun applyCameraRotation() {
        val display = windowManager.defaultDisplay
        when (display.rotation) {
            // The forced rotation for the analyzer is 90, 0, 270 and 180 for display rotations 0,
            // 90, 180 and 270.
            Surface.ROTATION_0 -> {
                cameraView.setUseDeviceOrientation(true)
                if (::textAnalyzer.isInitialized) {
                    textAnalyzer.setForcedRotation(90)
                }
                // The read bar font size in dp is the view width divided by the factor, using
                // whole-number division. Example: a width of 1080 with factor 40 gives 27. The
                // size is only changed when the result is above 1.
                if ((cameraView.width / applicationContext.resources.getInteger(
                        R.integer.directReadbarDownscalingfactor)).toFloat() > 1F) {
                    this.findViewById<TextView>(R.id.directReadbar)
                            .setTextSize(TypedValue.COMPLEX_UNIT_DIP, (cameraView.width / applicationContext.resources.getInteger(R.integer.directReadbarDownscalingfactor)).toFloat())
                }
            }
            Surface.ROTATION_90 -> {
                cameraView.setUseDeviceOrientation(true)
                if (::textAnalyzer.isInitialized) {
                    textAnalyzer.setForcedRotation(0)
                }
                if ((cameraView.width / applicationContext.resources.getInteger(
                        R.integer.directReadbarDownscalingfactor)).toFloat() > 1F) {
                    this.findViewById<TextView>(R.id.directReadbar)
                            .setTextSize(TypedValue.COMPLEX_UNIT_DIP, (cameraView.width / applicationContext.resources.getInteger(R.integer.directReadbarDownscalingfactor)).toFloat())
                }
            }
            Surface.ROTATION_180 -> {
                cameraView.setUseDeviceOrientation(true)
                if (::textAnalyzer.isInitialized) {
                    textAnalyzer.setForcedRotation(270)
                }
                if ((cameraView.width / applicationContext.resources.getInteger(
                        R.integer.directReadbarDownscalingfactor)).toFloat() > 1F) {
                    this.findViewById<TextView>(R.id.directReadbar)
                            .setTextSize(TypedValue.COMPLEX_UNIT_DIP, (cameraView.width / applicationContext.resources.getInteger(R.integer.directReadbarDownscalingfactor)).toFloat())
                }
            }
            Surface.ROTATION_270 -> {
                cameraView.setUseDeviceOrientation(true)
                if (::textAnalyzer.isInitialized) {
                    textAnalyzer.setForcedRotation(180)
                }
                if ((cameraView.width / applicationContext.resources.getInteger(
                        R.integer.directReadbarDownscalingfactor)).toFloat() > 1F) {
                    this.findViewById<TextView>(R.id.directReadbar)
                            .setTextSize(TypedValue.COMPLEX_UNIT_DIP, (cameraView.width / applicationContext.resources.getInteger(R.integer.directReadbarDownscalingfactor)).toFloat())
                }
            }
        }
    }

    // Make the device vibrate on result state
    private fun vibrateOnResult(milli: Int, singleSmal: Boolean){
        if(this.applicationContext.resources.getBoolean(R.bool.vibrateOnResult)) {
            val v = this.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Only API 26 and above support VibrationEffect (all lower have a deprecated branch)
            if(Build.VERSION.SDK_INT >= 26){
                // The waveform waits 0 ms, vibrates milli ms, pauses milli/2 ms, then vibrates
                // milli ms again; a repeat value of -1 plays it once. Example: 150 gives 150, 75
                // and 150 ms.
                val effect = if(singleSmal){VibrationEffect.createWaveform(longArrayOf(0, milli.toLong(), (milli/2).toLong(), (milli).toLong()), -1)}
                else{VibrationEffect.createOneShot(milli.toLong(),VibrationEffect.DEFAULT_AMPLITUDE)}
                v.vibrate(effect)
            }else{
                v.vibrate(milli.toLong())
            }
        }
    }
}
