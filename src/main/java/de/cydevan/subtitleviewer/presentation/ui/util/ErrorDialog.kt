/*
 * Alert dialog whose builder sends each shown error message to analytics before it shows the
 * dialog. Both setMessage overloads record the text, so show() logs whatever was set last. If
 * showing fails with a bad window token, the exception is logged and the dialog that was not shown
 * is still returned.
 */
package de.cydevan.subtitleviewer.presentation.ui.util

import android.content.Context
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

import de.cydevan.subtitleviewer.Application

class ErrorDialog(context: Context) : AlertDialog(context) {

    class Builder(context: Context) : AlertDialog.Builder(context) {

        internal var message = ""

        override fun setMessage(messageId: Int): AlertDialog.Builder {
            message = context.getString(messageId)
            return super.setMessage(messageId)
        }

        override fun setMessage(message: CharSequence?): AlertDialog.Builder {
            // A null message keeps the text recorded earlier.
            if (message != null) this.message = message.toString()
            return super.setMessage(message)
        }

        override fun show(): AlertDialog {

            // track error in analytics
            Application.analytics.error(message)

            val dialog = create()
            try {
                dialog.show()
            } catch (e: WindowManager.BadTokenException) {
                Application.analytics.exception(e)
                e.printStackTrace()
            }

            return dialog

        }

    }

}
