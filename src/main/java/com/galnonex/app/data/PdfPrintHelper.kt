/*
 * Hands an existing PDF file to other apps, either through a share chooser or through the system
 * print service. sharePdf turns the file into a FileProvider content URI and grants the receiver
 * read access. printPdf wraps the file in a PrintDocumentAdapter that reports one document of
 * unknown page count in onLayout. Its onWrite then streams the raw bytes to the descriptor the
 * print framework supplies, so the PDF is passed through as is rather than redrawn.
 */
package com.galnonex.app.data

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * PDF 分享 + 系统打印。
 */
object PdfPrintHelper {
    fun sharePdf(context: Context, file: File, title: String = "快还钱·立案文书PDF") {
        // The authority must match a provider declared as packageName plus ".fileprovider", and
        // the file must lie under a path that provider exposes. Otherwise getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, title)
            // Without this grant the receiving app could not open the content URI carried in
            // EXTRA_STREAM.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(send, title))
    }

    fun printPdf(context: Context, file: File, jobName: String = "快还钱立案文书") {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        val adapter = object : PrintDocumentAdapter() {
            override fun onLayout(
                oldAttributes: PrintAttributes?,
                newAttributes: PrintAttributes?,
                cancellationSignal: CancellationSignal?,
                callback: LayoutResultCallback?,
                extras: Bundle?,
            ) {
                // A layout that is already cancelled reports cancellation and builds no document
                // info.
                if (cancellationSignal?.isCanceled == true) {
                    callback?.onLayoutCancelled()
                    return
                }
                // PAGE_COUNT_UNKNOWN leaves the print framework to count pages from the written
                // PDF. Passing true to onLayoutFinished marks the layout as changed, so the
                // framework asks for a fresh write.
                val info = PrintDocumentInfo.Builder(file.name)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build()
                callback?.onLayoutFinished(info, true)
            }

            // The requested page ranges are ignored: the whole file is always copied, and
            // ALL_PAGES is reported on success.
            override fun onWrite(
                pages: Array<PageRange>?,
                destination: ParcelFileDescriptor?,
                cancellationSignal: CancellationSignal?,
                callback: WriteResultCallback?,
            ) {
                try {
                    FileInputStream(file).use { input ->
                        FileOutputStream(destination?.fileDescriptor).use { output ->
                            val buf = ByteArray(8192)
                            var read: Int
                            while (true) {
                                // Cancellation is checked before each 8192-byte chunk. Returning
                                // from inside the use blocks closes both streams and skips
                                // onWriteFinished.
                                if (cancellationSignal?.isCanceled == true) {
                                    callback?.onWriteCancelled()
                                    return
                                }
                                read = input.read(buf)
                                // read returns -1 at end of file, and that ends the copy.
                                if (read <= 0) break
                                output.write(buf, 0, read)
                            }
                        }
                    }
                    callback?.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
                } catch (e: Exception) {
                    callback?.onWriteFailed(e.message)
                }
            }
        }
        // A4 and monochrome are passed as the starting attributes for the print dialog.
        printManager.print(
            jobName,
            adapter,
            PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .build(),
        )
    }
}
