/*
 * Builds a short Japanese caption from randomly chosen opener, body and closer templates. The
 * keyword and the first non-blank detected line go into the opening, and the photo count decides
 * which body list is used. Excerpts from the decoded landmark entries are appended as separate
 * paragraphs.
 */
package com.solvitix.photoalbum.util

import kotlin.random.Random

object TextGenerator {

    private val openers = listOf(
        "「%s」という言葉から、あの日の光景が蘇る。",
        "%sの記憶は、今も色あせない。",
        "ふと目にした%sに、心が動いた瞬間だった。",
        "%sという一言に、たくさんの想いが詰まっている。",
        "あの時感じた%sの温もりを、今も覚えている。"
    )

    private val bodiesSingle = listOf(
        "一枚の写真が、そのときの空気ごと切り取っていた。",
        "何気ない瞬間だったはずなのに、忘れられない一枚になった。",
        "レンズ越しに見えたのは、いつもと変わらない、でもかけがえのない景色。"
    )

    private val bodiesMultiple = listOf(
        "並んだ写真たちが、少しずつ違う角度からその時間を語りかけてくる。",
        "何枚もの写真をつなげると、一つの物語のように見えてくる。",
        "それぞれの一枚に、その瞬間だけの表情が写っている。"
    )

    private val closers = listOf(
        "この一ページに、その時間をそっと残しておきたい。",
        "また見返すたびに、同じ気持ちを思い出せますように。",
        "小さな一コマだけれど、大切な記録として。"
    )

    fun generate(
        keyword: String,
        photoCount: Int,
        detectedInfo: String = "",
        landmarkInfo: String = ""
    ): String {
        // A blank keyword is replaced by a fallback phrase, which fills the single %s in each
        // opener.
        val opener = openers.random(Random).format(keyword.ifBlank { "この瞬間" })
        // A photoCount of 0 or 1 uses the single-photo bodies.
        val body = if (photoCount > 1) bodiesMultiple.random(Random) else bodiesSingle.random(Random)
        val closer = closers.random(Random)
        // Only the first non-blank line is used, with a leading space and a trailing 。 added.
        val detected = detectedInfo.lineSequence().firstOrNull { it.isNotBlank() }
            ?.let { " $it。" }
            .orEmpty()
        val relatedInfo = buildRelatedInfoParagraphs(landmarkInfo)
        return "$opener$detected $body $closer$relatedInfo"
    }

    private fun buildRelatedInfoParagraphs(landmarkInfo: String): String {
        val entries = LandmarkInfoService.decode(landmarkInfo)
        if (entries.isEmpty()) return ""
        // Each summary keeps its first two non-blank sentences split on 。, so "A。B。C" becomes
        // "A。B。". An entry with no text adds nothing. Each other entry becomes a paragraph with a
        // category and title header and an attribution line.
        return entries.joinToString(separator = "") { entry ->
            val excerpt = entry.summary
                .split("。")
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .take(2)
                .joinToString("。")
                .let { if (it.isBlank()) "" else "$it。" }
            if (excerpt.isBlank()) "" else "\n\n【${entry.category}: ${entry.title}】\n$excerpt\n（情報提供: Wikipedia）"
        }
    }
}
