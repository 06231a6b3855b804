// Stand-in for Material File Picker's activity (see ../MaterialFilePicker.kt): it lists the files
// under external storage whose names match the filter, and answers the tapped one's path.
package com.nbsp.materialfilepicker.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.ListView
import java.io.File
import java.util.regex.Pattern

/**
 * Lists every file under external storage whose name matches the filter in one flat, path-sorted
 * list, skipping hidden folders unless asked, where the library browses folder by folder.
 */
class FilePickerActivity : Activity() {

    lateinit var files: List<File>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = Pattern.compile(intent.getStringExtra(ARG_FILTER) ?: ".*")
        val showHidden = intent.getBooleanExtra(ARG_SHOW_HIDDEN, false)
        files = Environment.getExternalStorageDirectory().walkTopDown()
                .onEnter { showHidden || !it.isHidden }
                .filter { it.isFile && (showHidden || !it.isHidden) && filter.matcher(it.name).matches() }
                .sortedBy { it.path }
                .toList()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { it.path })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra(RESULT_FILE_PATH, files[position].path))
            finish()
        }
        setContentView(list)
    }

    companion object {
        const val RESULT_FILE_PATH = "result_file_path"
        const val ARG_FILTER = "arg_filter"
        const val ARG_SHOW_HIDDEN = "arg_show_hidden"
    }
}
