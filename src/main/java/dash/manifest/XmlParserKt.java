/*
 * Helpers over XmlPullParser for walking a document: finding an attribute by name, testing whether
 * the current event is a start or end tag, reading an element's text and skipping a whole element.
 * readText and skipSubtree advance the parser and leave it on an end tag; parser exceptions escape
 * them unchecked through sneakyThrow.
 */
package dash.manifest;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.jvm.internal.Intrinsics;
public final class XmlParserKt {
   public static final String findAttributeValue(final XmlPullParser parser, final String attributeName) throws XmlPullParserException {
      Intrinsics.checkNotNullParameter(parser, "<this>");
      Intrinsics.checkNotNullParameter(attributeName, "attributeName");
      int i = 0;

      // Linear scan by attribute name alone; the first match wins and null means absent.
      for(int count = parser.getAttributeCount(); i < count; ++i) {
         if (Intrinsics.areEqual(parser.getAttributeName(i), attributeName)) {
            return parser.getAttributeValue(i);
         }
      }

      return null;
   }

   public static final boolean isEndTag(final XmlPullParser parser) throws XmlPullParserException {
      Intrinsics.checkNotNullParameter(parser, "<this>");
      return parser.getEventType() == XmlPullParser.END_TAG;
   }

   public static final boolean isEndTagNamed(final XmlPullParser parser, final String name) throws XmlPullParserException {
      Intrinsics.checkNotNullParameter(parser, "<this>");
      Intrinsics.checkNotNullParameter(name, "name");
      return isEndTag(parser) && Intrinsics.areEqual(parser.getName(), name);
   }

   public static final boolean isStartTag(final XmlPullParser parser) throws XmlPullParserException {
      Intrinsics.checkNotNullParameter(parser, "<this>");
      return parser.getEventType() == XmlPullParser.START_TAG;
   }

   public static final boolean isStartTagNamed(final XmlPullParser parser, final String name) throws XmlPullParserException {
      Intrinsics.checkNotNullParameter(parser, "<this>");
      Intrinsics.checkNotNullParameter(name, "name");
      return isStartTag(parser) && Intrinsics.areEqual(parser.getName(), name);
   }

   public static final String readText(XmlPullParser parser, String tag) {
      try {
         Intrinsics.checkNotNullParameter(parser, "<this>");
         Intrinsics.checkNotNullParameter(tag, "tag");

         // Stays empty if the element has no text event.
         String text = "";
         boolean skipped;
         do {
            parser.next();
            skipped = false;
            if (parser.getEventType() == XmlPullParser.TEXT) {
               // A later text event replaces an earlier one, so <a>x<b/>y</a> yields y.
               text = parser.getText();
               Intrinsics.checkNotNullExpressionValue(text, "this.text");
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
               // The parser now sits on the child's end tag; skipped forces another pass so a
               // child with the same name does not end the loop.
               skipSubtree(parser);
               skipped = true;
            }
         } while(skipped || !isEndTagNamed(parser, tag));

         return text;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public static final void skipSubtree(final XmlPullParser parser) {
      try {
         Intrinsics.checkNotNullParameter(parser, "<this>");
         // Returns without moving unless the parser is on a start tag.
         if (parser.getEventType() != XmlPullParser.START_TAG) {
            return;
         }
         // Counts open elements until the matching end tag; <b><c/></b> goes 1, 2, 1, 0.
         int depth = 1;
         while (depth != 0) {
            parser.next();
            if (isStartTag(parser)) {
               ++depth;
            } else if (isEndTag(parser)) {
               --depth;
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked parser exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased, so any Throwable passes through; T is inferred as RuntimeException at
      // the call sites, which then need no throws clause.
      throw (T) thrown;
   }
}
