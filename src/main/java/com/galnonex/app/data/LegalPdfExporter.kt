/*
 * Renders a list of legal documents into one monochrome A4 PDF in the app's cache directory.
 * exportPackage creates the PrintedPdfDocument and passes it to writeDocumentPages once per
 * document, carrying the running page index forward so pages stay consecutive. writeDocumentPages
 * wraps the body through wrapLines, then lays the lines onto pages, each with a header rule and a
 * page counter. The document is written to the file only after every page is finished, and it is
 * closed afterwards.
 */
package com.galnonex.app.data

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import com.galnonex.app.domain.LegalDocument
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LegalPdfExporter {

    @Throws(IOException::class)
    fun exportPackage(context: Context, docs: List<LegalDocument>): File {
        // Empty input fails fast with IllegalArgumentException, before any directory, file or PDF
        // object is created.
        require(docs.isNotEmpty()) { "没有可导出的文书" }
        val dir = File(context.cacheDir, "pdfs").apply { mkdirs() }
        // The timestamp, down to the second, distinguishes each export's file name.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
        val outFile = File(dir, "快还钱_立案文书_$timestamp.pdf")

        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("khq", "pdf", 300, 300))
            .setMinMargins(PrintAttributes.Margins(0, 0, 0, 0))
            .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
            .build()

        val document = PrintedPdfDocument(context, attributes)
        try {
            // Page indices are zero-based and shared across all documents; each call returns the
            // index where the next document must start.
            var pageNo = 0
            docs.forEach { doc ->
                pageNo = writeDocumentPages(document, doc, pageNo)
            }
            FileOutputStream(outFile).use { output ->
                document.writeTo(output)
            }
        } finally {
            // Closing in finally releases the PDF's resources even when drawing or writing throws.
            document.close()
        }
        return outFile
    }

    private fun writeDocumentPages(
        pdf: PrintedPdfDocument,
        doc: LegalDocument,
        startPageIndex: Int
    ): Int {
        var pageIndex = startPageIndex
        // The same margin serves the left, right and top edges, and it also feeds the bottom
        // limit.
        val margin = 48f
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 16f
            typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
            color = Color.BLACK
        }
        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 11f
            typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL)
            color = Color.BLACK
        }
        val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 9f
            color = Color.DKGRAY
        }

        val pageWidth = pdf.pageWidth.toFloat()
        val pageHeight = pdf.pageHeight.toFloat()
        val lineHeight = 16f

        val lines = mutableListOf<String>()
        lines.add(doc.title)
        lines.add("")
        // The body is wrapped to the page width minus both margins using the body paint; the title
        // and footer lines are added unwrapped.
        wrapLines(doc.body, bodyPaint, pageWidth - margin * 2).forEach { lines.add(it) }
        lines.add("")
        lines.add("— 快还钱 · 打印稿（请核对后使用）—")

        // lineIndex persists across pages, so each outer pass resumes where the last page stopped;
        // pageNo is the printed number and restarts at 1 for every document, unlike pageIndex.
        var lineIndex = 0
        var pageNo = 1
        while (lineIndex < lines.size) {
            val page = pdf.startPage(pageIndex)
            val canvas = page.canvas
            var y = margin

            canvas.drawText("快还钱 · 小额债务立案材料", margin, y, headerPaint)
            y += 18f
            canvas.drawLine(margin, y, pageWidth - margin, y, headerPaint)
            // Body baselines start at 48 + 18 + 22 = 88.
            y += 22f

            while (lineIndex < lines.size) {
                val line = lines[lineIndex]
                // Only the first line uses the title paint; any line starting with an em dash,
                // including the closing footer and any body line that begins that way, uses the
                // small gray header paint.
                val paint = when {
                    lineIndex == 0 -> titlePaint
                    line.startsWith("—") -> headerPaint
                    else -> bodyPaint
                }
                // Stop when the next line would run into the bottom margin and footer
                val nextY = y + if (paint == titlePaint) 22f else lineHeight
                // For example, if pageHeight were 842 the limit would be 842 - 48 - 20 = 774, so a
                // body line at y=760 would advance to 776 and be deferred to the next page.
                if (nextY > pageHeight - margin - 20f) break
                canvas.drawText(line, margin, y, paint)
                y = nextY
                lineIndex++
            }

            // The page number sits near the bottom right, half a margin above the page edge.
            canvas.drawText("第 $pageNo 页", pageWidth - margin - 48f, pageHeight - margin / 2, headerPaint)
            pdf.finishPage(page)
            pageIndex++
            pageNo++
        }
        return pageIndex
    }

    private fun wrapLines(text: String, paint: Paint, maxWidth: Float): List<String> {
        val result = mutableListOf<String>()
        // CRLF is normalised first so that splitting on '\n' leaves no stray '\r'; each source
        // line wraps independently, and empty lines are kept as blank lines.
        text.replace("\r\n", "\n").split('\n').forEach { paragraph ->
            if (paragraph.isEmpty()) {
                result.add("")
                return@forEach
            }
            var remaining = paragraph
            while (remaining.isNotEmpty()) {
                // breakText measures forward and returns how many leading characters fit within
                // maxWidth.
                val count = paint.breakText(remaining, true, maxWidth, null)
                // When not even one character fits, one is emitted anyway, so remaining always
                // shrinks and the loop ends.
                if (count <= 0) {
                    result.add(remaining.take(1))
                    remaining = remaining.drop(1)
                } else {
                    result.add(remaining.take(count))
                    remaining = remaining.drop(count)
                }
            }
        }
        return result
    }
}
