package dash.manifest

import org.xmlpull.v1.XmlPullParser

// The XML pull-parser helpers of XmlParserKt, called as extensions of the parser by the Kotlin
// manifest parsers.

/** The value of the attribute with exactly this name, or null. */
fun XmlPullParser.findAttributeValue(attributeName: String): String? = XmlParserKt.findAttributeValue(this, attributeName)

fun XmlPullParser.isEndTag(): Boolean = XmlParserKt.isEndTag(this)

fun XmlPullParser.isEndTagNamed(name: String): Boolean = XmlParserKt.isEndTagNamed(this, name)

fun XmlPullParser.isStartTag(): Boolean = XmlParserKt.isStartTag(this)

fun XmlPullParser.isStartTagNamed(name: String): Boolean = XmlParserKt.isStartTagNamed(this, name)

/** Reads up to the end tag named tag and returns the last text before it (or ""). */
fun XmlPullParser.readText(tag: String): String = XmlParserKt.readText(this, tag)

/** Skips the element the parser is on, with its contents. */
fun XmlPullParser.skipSubtree() = XmlParserKt.skipSubtree(this)
