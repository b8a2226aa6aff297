/*
 * Renders the home page as one scrolling column: a gradient header with account and feedback
 * links, an optional one-line announcement bar, five numbered entry tiles that each call a
 * callback passed in by the caller, and a disclaimer. On first composition one LaunchedEffect
 * reveals the header, reveals the tile list 120 ms later, and then loads an announcement if
 * OpsClient reports it is configured. Tapping the announcement bar sets showDetail, which opens a
 * dialog with the full text, and dismissing the dialog clears the flag again. All state lives in
 * remember holders inside HomeScreen, and the private composables get their data and callbacks
 * only through parameters.
 */
package com.galnonex.app.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnonex.app.R
import com.galnonex.app.data.AnnouncementItem
import com.galnonex.app.data.OpsClient
import com.galnonex.app.ui.theme.brandPurpleLine
import com.galnonex.app.ui.theme.khqColors
import kotlinx.coroutines.delay

@Composable
fun HomeScreen(
    onDebtLawsuit: () -> Unit,
    onLawyer: () -> Unit,
    onHearing: () -> Unit,
    onTemplates: () -> Unit,
    onCreditorAssist: () -> Unit,
    onAccount: () -> Unit = {},
    onFeedback: () -> Unit = {},
) {
    // Both visibility flags start false so that AnimatedVisibility plays its enter animation
    // rather than showing the content at once; plain remember keeps these values across
    // recompositions but not across a configuration change.
    var showHero by remember { mutableStateOf(false) }
    var showList by remember { mutableStateOf(false) }
    // Stays null when OpsClient is not configured or fetchAnnouncements returns an empty list, and
    // in that case neither the bar nor the dialog is shown.
    var announcement by remember { mutableStateOf<AnnouncementItem?>(null) }
    var showDetail by remember { mutableStateOf(false) }
    // Keyed on Unit, so it runs once each time HomeScreen enters composition, in a fixed order:
    // header, a 120 ms pause, tiles, and then the announcement lookup, so the tiles do not wait on
    // the lookup.
    LaunchedEffect(Unit) {
        showHero = true
        delay(120)
        showList = true
        // 顶部公告横条：启动时拉一次，只取第 1 条。
        if (OpsClient.isConfigured()) announcement = OpsClient.fetchAnnouncements().firstOrNull()
    }
    // The background is set before the system-bar padding so the color also fills behind the
    // status and navigation bars. The padding comes after verticalScroll, so it scrolls with the
    // content instead of staying fixed.
    Column(
        Modifier
            .fillMaxSize()
            .background(khqColors.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp)
            .semantics { contentDescription = "诸隔亮·快还钱首页" },
    ) {
        // initialOffsetY is full / 8, so a header 200 px tall starts 25 px below its final place
        // and slides up while it fades in over 420 ms.
        AnimatedVisibility(
            visible = showHero,
            enter = fadeIn(animationSpec = tween(420)) +
                slideInVertically(animationSpec = tween(420)) { full -> full / 8 },
        ) {
            Hero(onAccount = onAccount, onFeedback = onFeedback)
        }
        // The 10 dp spacer sits inside let, so no empty gap appears when there is no announcement.
        announcement?.let { item ->
            Spacer(Modifier.height(10.dp))
            AnnouncementBar(item, onClick = { showDetail = true })
        }
        Spacer(Modifier.height(14.dp))
        // The list animates a little faster (380 ms) and starts from a smaller offset (one tenth
        // of its height), so it settles soon after the header.
        AnimatedVisibility(
            visible = showList,
            enter = fadeIn(animationSpec = tween(380)) +
                slideInVertically(animationSpec = tween(380)) { full -> full / 10 },
        ) {
            Column {
                // Only this first tile passes primary = true, which gives it the filled brand
                // style and the extra start line; the tiles after it are outlined. The number
                // strings are display text only and do not affect order or behavior.
                EntryTile(
                    "01",
                    "写起诉材料",
                    "点选事实 → 出起诉状和立案材料（可导出）",
                    true,
                    onDebtLawsuit,
                )
                Spacer(Modifier.height(10.dp))
                EntryTile(
                    "02",
                    "去法院网站立案",
                    "材料写好后：微信小程序里怎么注册、怎么点",
                    false,
                    onCreditorAssist,
                )
                Spacer(Modifier.height(10.dp))
                EntryTile(
                    "03",
                    "开庭模拟",
                    "开庭前练怎么说；本地打分，可选 AI 点评",
                    false,
                    onHearing,
                )
                Spacer(Modifier.height(10.dp))
                EntryTile(
                    "04",
                    "空白文书模板",
                    "不会用自动填写时：导出空白 Word 自己填",
                    false,
                    onTemplates,
                )
                Spacer(Modifier.height(10.dp))
                EntryTile(
                    "05",
                    "找律师时用",
                    "生成保全/调查令清单，复制发给律师",
                    false,
                    onLawyer,
                )
                Spacer(Modifier.height(20.dp))
                // The disclaimer sits inside the animated list, so it fades in together with the
                // tiles.
                Text(
                    "内容仅供参考，非正式法律意见，不替代律师代理。",
                    color = khqColors.muted,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                )
                Spacer(Modifier.height(12.dp))
            }
        }
    }
    // 点顶部公告条 → 弹窗看全文。
    if (showDetail) {
        // The dialog is placed outside the scrolling Column, and the let guard means a true
        // showDetail with a null announcement shows nothing.
        announcement?.let { item ->
            AnnouncementDetailDialog(item = item, onDismiss = { showDetail = false })
        }
    }
}

/**
 * Draws a stateless header. Its two top-right text links call onAccount and onFeedback, and the
 * rest is fixed logo, titles and a tagline over a vertical gradient.
 */
@Composable
private fun Hero(onAccount: () -> Unit, onFeedback: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(0.dp))
            .background(Brush.verticalGradient(listOf(khqColors.heroTop, khqColors.heroBottom)))
            .padding(horizontal = 20.dp, vertical = 18.dp)
            .semantics { contentDescription = "诸隔亮·法律助手·快还钱" },
    ) {
        // 右上角两个文字入口：账号、反馈。
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // clickable comes before padding, so the padded area around each word also counts as
            // part of the touch target.
            Text(
                "账号",
                color = Color(0xFFB7C4CF),
                fontSize = 13.sp,
                modifier = Modifier
                    .clickable(onClick = onAccount)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            )
            Text(
                "反馈",
                color = Color(0xFFB7C4CF),
                fontSize = 13.sp,
                modifier = Modifier
                    .clickable(onClick = onFeedback)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The brand-colored rounded square is 56 dp, and padding(6.dp) after the background
            // insets the drawable, leaving it 44 dp to draw in.
            Image(
                painter = painterResource(R.drawable.ic_brand_court),
                contentDescription = "诸隔亮·法律助手·快还钱标志",
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(khqColors.brand)
                    .padding(6.dp),
            )
            Spacer(Modifier.width(14.dp))
            Column {
                Text(
                    "诸隔亮 · 法律助手",
                    color = khqColors.brand,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Copying displayLarge keeps the theme's other text settings and replaces only the
                // size with 34 sp. The explicit fontWeight and fontFamily arguments take
                // precedence over the style's own values.
                Text(
                    "快还钱",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                    style = MaterialTheme.typography.displayLarge.copy(fontSize = 34.sp),
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        // A 2 dp full-width rule in brandPurpleLine separates the title block from the tagline.
        Box(Modifier.fillMaxWidth().height(2.dp).background(brandPurpleLine))
        Spacer(Modifier.height(10.dp))
        Text(
            "小额借贷（几百～5万）：把事实选清楚，写出立案材料。",
            color = Color(0xFFB7C4CF),
            fontSize = 15.sp,
            lineHeight = 22.sp,
        )
    }
}

/**
 * Draws one full-width tappable row. The primary flag chooses among four color pairs and decides
 * whether the border and the extra start line appear.
 */
@Composable
private fun EntryTile(
    number: String,
    title: String,
    description: String,
    primary: Boolean,
    onClick: () -> Unit,
) {
    // Primary tiles use brand colors with fixed light text tints; the others use the surface and
    // ink colors from khqColors.
    val bg = if (primary) khqColors.brand else khqColors.surface
    val fg = if (primary) khqColors.onBrand else khqColors.ink
    val fgDesc = if (primary) Color(0xFFFFF1DE) else khqColors.muted
    val numColor = if (primary) Color(0xFFFFE0B0) else khqColors.brand
    // The border is added through then only for non-primary tiles, so primary tiles have a filled
    // look with no outline. The contentDescription joins title and description so a screen reader
    // announces both as one item.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .then(
                if (!primary) Modifier.border(1.dp, khqColors.line, RoundedCornerShape(14.dp)) else Modifier
            )
            .clickable(onClick = onClick)
            .semantics { contentDescription = "$title，$description" }
            .padding(PaddingValues(horizontal = 18.dp, vertical = 18.dp)),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            number,
            color = numColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 2.dp),
        )
        // weight(1f) gives the text column all the width left after the number and the 14 dp
        // spacing, so long descriptions wrap instead of pushing past the edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = fg, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Text(
                description,
                color = fgDesc,
                fontSize = 15.sp,
                lineHeight = 22.sp,
                modifier = Modifier.fillMaxWidth(),
            )
            if (primary) {
                Spacer(Modifier.height(10.dp))
                Text(
                    "立刻开始  →",
                    color = khqColors.onBrand,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/** 运营公告横条：一行显示标题（无标题时显示正文）；点了弹窗看全文。 */
@Composable
private fun AnnouncementBar(item: AnnouncementItem, onClick: () -> Unit) {
    // Falls back to the body when the title is empty or only whitespace; if both are blank, the
    // bar shows an empty line.
    val headline = if (item.title.isNotBlank()) item.title else item.body
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFFFFF4E5))
            .border(1.dp, khqColors.brand.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .semantics { contentDescription = "公告 $headline，点击查看全部" },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("公告", color = khqColors.brand, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(8.dp))
        // Limited to one line with an ellipsis, and weight keeps the trailing label visible
        // however long the headline is.
        Text(
            headline,
            color = khqColors.ink,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(6.dp))
        Text("查看", color = khqColors.brand, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** 点公告横条弹出的全文窗：标题 + 正文，正文可滚动。 */
@Composable
private fun AnnouncementDetailDialog(item: AnnouncementItem, onDismiss: () -> Unit) {
    // Both a dismiss request (back press or tap outside) and the confirm button call onDismiss,
    // which in HomeScreen clears showDetail. A blank title falls back to a generic heading.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("知道了", color = khqColors.brand) } },
        title = { Text(if (item.title.isBlank()) "公告" else item.title, color = khqColors.ink, fontWeight = FontWeight.Bold) },
        text = {
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // The body is capped at 360 dp in height and scrolls inside that area; a blank
                // body shows a placeholder instead of an empty dialog.
                Text(item.body.ifBlank { "（暂无正文）" }, color = khqColors.ink, fontSize = 15.sp, lineHeight = 22.sp)
            }
        },
        containerColor = khqColors.surface,
    )
}
