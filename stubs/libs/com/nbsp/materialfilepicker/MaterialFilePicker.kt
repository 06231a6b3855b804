// Stand-in for Material File Picker, which no registry here serves: it starts the small picker
// activity in ui/, which answers the chosen path as the library does.
package com.nbsp.materialfilepicker

import android.app.Activity
import android.content.Intent
import com.nbsp.materialfilepicker.ui.FilePickerActivity
import java.util.regex.Pattern

class MaterialFilePicker {
    private var activity: Activity? = null
    private var requestCode = 0
    private var filter: Pattern? = null
    private var showHidden = false

    fun withActivity(activity: Activity) = apply { this.activity = activity }

    fun withRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    fun withFilter(filter: Pattern) = apply { this.filter = filter }

    fun withHiddenFiles(show: Boolean) = apply { this.showHidden = show }

    fun start() {
        val intent = Intent(activity, FilePickerActivity::class.java)
                .putExtra(FilePickerActivity.ARG_FILTER, filter?.pattern())
                .putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, showHidden)
        activity!!.startActivityForResult(intent, requestCode)
    }
}
