/*
 * Matches one string against a reference, either as plain text or as a regular expression, and
 * either in full or as a substring. The reference is prepared once at construction. Each apply
 * call then prepares the input, or resets the matcher with it. Null or empty input never matches.
 */
package net.calvevan.lumberjack4logs2.filter

import java.util.regex.{Matcher, Pattern}

abstract class TextFilter {
   def apply(text: String): Boolean
}

case class PlainTextFilter(refText: String,
                           fullMatch: Boolean,
                           caseSensitive: Boolean,
                           noticeSpace: Boolean) extends TextFilter {

   // Lower-cased only for case-insensitive substring search; full matches use equalsIgnoreCase instead
   val refTxt: String = prepareText(refText, caseSensitive || fullMatch, noticeSpace)

   /**
    * apply runs this same step on the input, so both sides compare alike. Example: refText "Foo
    * Bar", case-insensitive and ignoring spaces, gives "foobar"; the input "xFOO bar y" becomes
    * "xfoobary", which contains it.
    */
   private def prepareText(text: String, keepCase: Boolean,
                                         keepSpace: Boolean): String = {
      val txt = if(keepCase) text else text.toLowerCase()
      if (keepSpace)
         txt
      else
         txt.filterNot(char => char.isWhitespace)
   }

   override def apply(text: String): Boolean = {
      // Empty input is rejected even when the reference is empty, which contains would otherwise
      // accept.
      if(text == null || text.isEmpty) {
         false
      }
      else {
         val txt = prepareText(text, caseSensitive || fullMatch, noticeSpace)
         if (fullMatch) {
            if (caseSensitive)
               txt.equals(refTxt)
            else
               txt.equalsIgnoreCase(refTxt)
         }
         else {
            txt.contains(refTxt)
         }
      }
   }
}

case class RegExTextFilter(refText: String, fullMatch: Boolean,
                                            caseSensitive: Boolean) extends TextFilter {

   // Matcher is not serializable: it is left out, and readResolve builds the filter anew with its
   // own matcher.
   @transient val matcher: Matcher = prepareMatcher(refText, caseSensitive)

   private def readResolve(): AnyRef = copy()

   private def prepareMatcher(text: String, caseSensitive: Boolean): Matcher = {
      // DOTALL lets '.' also match line terminators, so a pattern can span multi-line text.
      val pattern = Pattern.compile(text, (if(caseSensitive) 0 else Pattern.CASE_INSENSITIVE) | Pattern.DOTALL)
      pattern.matcher("")
   }

   override def apply(text: String): Boolean = {
      if(text == null || text.isEmpty)
         false
      else {
         if(fullMatch)
            // Every call resets this instance's one matcher; matches needs the whole text to fit,
            // while find accepts any part.
            matcher.reset(text).matches()
         else
            matcher.reset(text).find()
      }
   }
}
