/*
 * Offers a fixed list of Word templates, writes a chosen one into the app cache, and shares it
 * with other apps. exportToCache either copies the bundled asset from assets/word_templates or has
 * SimpleDocxWriter build a file from title and blankBody, always into cacheDir/word. shareDocx
 * then exposes that cache file through a FileProvider URI, so export must run first.
 */
package com.galnonex.app.data

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** 内置 Word 实体模板导出（assets 原文件或代码生成 docx）。 */
object WordTemplateExporter {

    /**
     * A null assetFileName selects the generated-docx branch, and exportFileName is joined
     * directly under cacheDir/word as the output file name.
     */
    data class WordTemplate(
        val id: String,
        val title: String,
        val tip: String,
        val assetFileName: String?,
        val blankBody: String,
        val exportFileName: String,
    )

    /**
     * Every entry here names a bundled asset, so exporting any of them copies that asset and
     * blankBody is never read.
     */
    val catalog = listOf(
        WordTemplate(
            id = "complaint_element",
            title = "民事起诉状（民间借贷·要素式）",
            tip = "最高法院示范文本结构，勾选+填空，WPS/Word 可直接打开填写",
            assetFileName = "complaint_element.docx",
            blankBody = "",
            exportFileName = "民事起诉状-民间借贷-要素式.docx",
        ),
        WordTemplate(
            id = "complaint_futian",
            title = "民事起诉状（福田法院版）",
            tip = "福田法院民间借贷起诉状空白模板",
            assetFileName = "complaint_futian.docx",
            blankBody = "",
            exportFileName = "民事起诉状-福田法院版.docx",
        ),
        WordTemplate(
            id = "evidence_list",
            title = "材料清单及证据目录",
            tip = "立案材料勾选 + 证据目录，可直接填写页码",
            assetFileName = "evidence_list.docx",
            blankBody = "",
            exportFileName = "材料清单及证据目录.docx",
        ),
        WordTemplate(
            id = "defendant_address",
            title = "被告送达地址线索书",
            tip = "填写被告住址/电话等送达线索",
            assetFileName = "defendant_address.docx",
            blankBody = "",
            exportFileName = "被告送达地址线索书.docx",
        ),
        WordTemplate(
            id = "integrity_pledge",
            title = "诚信诉讼承诺书（当事人版）",
            tip = "签名日期后提交",
            assetFileName = "integrity_pledge.docx",
            blankBody = "",
            exportFileName = "诚信诉讼承诺书-当事人版.docx",
        ),
    )

    fun exportToCache(context: Context, template: WordTemplate): File {
        // mkdirs does nothing when the folder already exists, so repeated exports reuse it.
        val outDir = File(context.cacheDir, "word").apply { mkdirs() }
        // A template always maps to the same path, and outputStream truncates the file, so a
        // re-export replaces the earlier copy.
        val out = File(outDir, template.exportFileName)
        if (template.assetFileName != null) {
            context.assets.open("word_templates/${template.assetFileName}").use { input ->
                out.outputStream().use { output -> input.copyTo(output) }
            }
        } else {
            SimpleDocxWriter.write(out, template.title, template.blankBody)
        }
        return out
    }

    fun shareDocx(context: Context, file: File, title: String = "快还钱·Word模板") {
        // The authority must match the app's declared provider, and its paths must cover
        // cacheDir/word, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, title)
            // Without this read grant the receiving app cannot open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, title))
    }
}
