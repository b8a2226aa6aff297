/*
 * Scores fixed picks from the small_iou hearing script. answers() pairs the script's questions in
 * order with the chosen choice indexes, so three picks answer only the first three questions. The
 * cases check the truncated average total, the label thresholds, the win points hit and the tips
 * for low answers.
 */
package com.galnonex.app.domain

import org.junit.Assert.assertEquals
import org.junit.Test

/** The scoring 开庭模拟 rests on. */
class HearingScorerTest {
    private val scenario = HearingScripts.byId("small_iou")!!

    private fun answers(vararg pick: Int) = scenario.questions.zip(pick.toList()) { q, i -> HearingAnswer(q.id, q.choices[i]) }

    @Test
    fun averagesTruncatesLabelsAndCoachesLowAnswers() {
        // An empty answer list gets its own label rather than a zero score.
        assertEquals("未作答", HearingScorer.score(emptyList()).starLabel)
        // delivery 95, agreement 75, repay 80 → 83.33 truncates to 83
        val mid = HearingScorer.score(answers(0, 1, 2))
        assertEquals(83, mid.totalScore)
        assertEquals("基本能过关", mid.starLabel)
        assertEquals(listOf("交付清晰", "转账证据", "借款合意", "聊天确认", "诉请明确", "部分履行"), mid.hitWinPoints)
        val low = HearingScorer.score(answers(3, 3, 3, 3, 3, 3))
        assertEquals("建议先补证据再开庭", low.starLabel)
        assertEquals(4, low.missedTips.size)
        assertEquals("还需补强", HearingScorer.score(answers(0, 2, 3)).starLabel)
        assertEquals("庭审表达扎实", HearingScorer.score(answers(0, 0, 0, 0, 0, 0)).starLabel)
    }
}
