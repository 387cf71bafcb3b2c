package com.solvitix.photoalbum

import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ViewModelProvider
import com.solvitix.photoalbum.util.LandmarkInfoService
import com.solvitix.photoalbum.viewmodel.AlbumViewModel
import java.io.File
import java.time.Duration
import libcore.content.type.MimeMap
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import wikipedia.WikipediaStandIn

/** The Wikipedia stand-in that LandmarkInfoService is pointed at in every run here. */
val wikipedia: WikipediaStandIn by lazy { WikipediaStandIn() }

/** Starts MainActivity as [intent] asks (the launcher's by default), with Wikipedia on this machine. */
fun launchMain(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): MainActivity {
    prepareHost()
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    settle(500)
    return activity
}

/**
 * Sets the host up as a device is: Wikipedia on this machine, the .pbook type known to the MIME map
 * that MediaStore checks, and no Application or folders of an earlier test left in the statics of
 * FileProvider and the ViewModel factory (a device has one per process; each test has new ones).
 */
fun prepareHost() {
    LandmarkInfoService.baseUrl = wikipedia.url
    val mimeMap = MimeMap.getDefault()
    if (!mimeMap.hasExtension("pbook")) {
        MimeMap.setDefaultSupplier { mimeMap.buildUpon().addMimeMapping("application/vnd.creator7.pbook", "pbook").build() }
    }
    ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
}

/** Runs the main looper while the app's IO coroutines work, until [done] holds or time runs out. */
fun settle(timeoutMs: Long = 1500, done: () -> Boolean = { false }): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return true
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}

/** Answers the picker that the last click started, as the host's picker would, with [uris], and drops it from the started activities. */
fun answerPicker(activity: Activity, vararg uris: Uri) {
    val request = shadowOf(activity).nextStartedActivityForResult
    val data = Intent().apply {
        data = uris.first()
        clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    }
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
    shadowOf(activity).nextStartedActivity
}

/** A JPEG photo of [width]x[height], drawn from the test image [resource] if given, with EXIF date and place. */
fun photoFile(width: Int = 64, height: Int = 48, resource: String? = null, date: String? = null, latLong: Pair<Double, Double>? = null): Uri {
    val bitmap = resource?.let { r -> BitmapFactory.decodeStream(object {}.javaClass.getResourceAsStream(r)) }
        ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366AA.toInt()) }
    val file = File.createTempFile("photo", ".jpg")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    if (date != null || latLong != null) {
        ExifInterface(file.path).apply {
            date?.let { setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, it) }
            latLong?.let { setLatLong(it.first, it.second) }
            saveAttributes()
        }
    }
    return Uri.fromFile(file)
}

/** What a person sees: each shown text, button and field, with the state of the checkable ones. */
fun screenText(view: View): String = buildString {
    fun walk(v: View) {
        if (!v.isShown) return
        when (v) {
            is CompoundButton -> appendLine("${if (v.isChecked) "[x]" else "[ ]"} ${v.text}")
            is Button -> appendLine("[${v.text}]")
            is EditText -> appendLine("{${v.text.ifEmpty { v.hint ?: "" }}}")
            is TextView -> if (v.text.isNotEmpty()) appendLine(v.text)
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(view)
}

/** The activity's AlbumViewModel, the one its screens edit. */
val MainActivity.viewModel: AlbumViewModel get() = ViewModelProvider(this)[AlbumViewModel::class.java]

/** The text that the view [id] shows. */
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Clicks the view [id] of this activity, as a tap does, and lets the work it starts run. */
fun Activity.tap(id: Int, settleMs: Long = 300) {
    findViewById<View>(id).performClick()
    settle(settleMs)
}

/** Types [text] into the latest dialog's field, if given, and presses its positive button. */
fun confirmLatestDialog(text: String? = null) {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    if (text != null) {
        fun field(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
        field(dialog.window!!.decorView)!!.setText(text)
    }
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}
