/*
 * Wraps a string in Unicode bidi control characters according to a left-to-right or right-to-left
 * context. unicodeWrap asks a direction heuristic whether the string is RTL. When that differs
 * from the formatter's context, it surrounds the string with an embedding pair. It also adds LRM
 * or RLM marks chosen by getLeadingMark and getTrailingMark. Those marks depend on the string's
 * first and last strong direction, which the nested DirectionalityEstimator finds by scanning
 * characters while tracking explicit embedding levels. Builder takes the context from the default
 * locale and hands out one of two shared instances.
 */
package bidi;

import android.text.SpannableStringBuilder;

import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

public final class BidiFormatter {
   /**
    * Shared formatters for the LTR and RTL contexts, with flags 2 and the default heuristic;
    * Builder.build returns these instead of allocating new objects.
    */
   static final BidiFormatter DEFAULT_LTR_INSTANCE;
   static final BidiFormatter DEFAULT_RTL_INSTANCE;
   /**
    * First-strong heuristic that falls back to LTR; the static block assigns it before creating
    * the two shared instances, so both capture a non-null value.
    */
   static final TextDirectionHeuristicCompat DEFAULT_HEURISTIC;
   /**
    * U+200E LEFT-TO-RIGHT MARK and, on the next line, U+200F RIGHT-TO-LEFT MARK: zero-width strong
    * characters placed beside wrapped text.
    */
   private static final String LRM_STRING = Character.toString((char)8206);
   private static final String RLM_STRING = Character.toString((char)8207);
   /**
    * Base direction of the surrounding text; every mark and embedding decision compares against
    * it.
    */
   private final boolean isRtlContext;
   /**
    * Bit flags; the bit with value 2 turns on the leading mark in unicodeWrap (see
    * getStereoReset).
    */
   private final int flags;
   private final TextDirectionHeuristicCompat textDirectionHeuristic;

   BidiFormatter(boolean isRtlContext, int flags, TextDirectionHeuristicCompat textDirectionHeuristic) {
      this.isRtlContext = isRtlContext;
      this.flags = flags;
      this.textDirectionHeuristic = textDirectionHeuristic;
   }

   /**
    * Both helpers build a fresh estimator with HTML handling off. They return -1 for LTR, 1 for
    * RTL, and 0 when no strong character decides.
    */
   private static int getEntryDir(CharSequence str) {
      return (new BidiFormatter.DirectionalityEstimator(str, false)).getEntryDirectionality();
   }

   private static int getExitDir(CharSequence str) {
      return (new BidiFormatter.DirectionalityEstimator(str, false)).getExitDirectionality();
   }

   public static BidiFormatter getDefault() {
      return (new BidiFormatter.Builder()).build();
   }

   /**
    * TextUtilsCompat reports layout direction 1 for right-to-left locales.
    */
   static boolean isRtlLocale(Locale locale) {
      return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == 1;
   }

   /**
    * In an LTR context, returns LRM when the string is RTL or its last strong run is RTL (exit 1),
    * so following text does not join that run. In an RTL context, returns RLM when the string is
    * LTR or ends LTR (exit -1). Otherwise returns an empty string.
    */
   private String getTrailingMark(CharSequence str, TextDirectionHeuristicCompat textDirectionHeuristic) {
      boolean isRtl = textDirectionHeuristic.isRtl(str, 0, str.length());
      if (!this.isRtlContext && (isRtl || getExitDir(str) == 1)) {
         return LRM_STRING;
      } else {
         return this.isRtlContext && (!isRtl || getExitDir(str) == -1) ? RLM_STRING : "";
      }
   }

   /**
    * Mirror of getTrailingMark for the start of the string, using the entry direction instead of
    * the exit direction.
    */
   private String getLeadingMark(CharSequence str, TextDirectionHeuristicCompat textDirectionHeuristic) {
      boolean isRtl = textDirectionHeuristic.isRtl(str, 0, str.length());
      if (!this.isRtlContext && (isRtl || getEntryDir(str) == 1)) {
         return LRM_STRING;
      } else {
         return this.isRtlContext && (!isRtl || getEntryDir(str) == -1) ? RLM_STRING : "";
      }
   }

   /**
    * True when bit 2 of flags is set, as it is with the defaults; unicodeWrap then prefixes a
    * leading mark.
    */
   public boolean getStereoReset() {
      return (this.flags & 2) != 0;
   }

   /**
    * Uses the formatter's own heuristic and isolates, so both marks are considered.
    */
   public CharSequence unicodeWrap(CharSequence str) {
      return this.unicodeWrap(str, this.textDirectionHeuristic, true);
   }

   /**
    * Returns null for null input; otherwise returns a new SpannableStringBuilder. Example in an
    * LTR context with the defaults: a Hebrew string is RTL, so the result is LRM, U+202B, the
    * string, U+202C, LRM.
    */
   public CharSequence unicodeWrap(CharSequence str, TextDirectionHeuristicCompat textDirectionHeuristic, boolean isolate) {
      if (str == null) {
         return null;
      } else {
         // The heuristic runs once here; the fixed RTL or LTR constant passed to the mark helpers
         // reproduces this answer inside them.
         boolean isRtl = textDirectionHeuristic.isRtl(str, 0, str.length());
         SpannableStringBuilder result = new SpannableStringBuilder();
         if (this.getStereoReset() && isolate) {
            result.append(this.getLeadingMark(str, isRtl ? TextDirectionHeuristicsCompat.RTL : TextDirectionHeuristicsCompat.LTR));
         }

         // Only a direction that differs from the context gets an explicit embedding: U+202B (RLE)
         // for RTL text or U+202A (LRE) for LTR text. U+202C (PDF) closes it so the embedding ends
         // with the string.
         if (isRtl != this.isRtlContext) {
            result.append(isRtl ? '\u202b' : '\u202a');
            result.append(str);
            result.append('\u202c');
         } else {
            result.append(str);
         }

         // The trailing mark depends only on isolate, not on the stereo-reset flag.
         if (isolate) {
            result.append(this.getTrailingMark(str, isRtl ? TextDirectionHeuristicsCompat.RTL : TextDirectionHeuristicsCompat.LTR));
         }

         return result;
      }
   }

   static {
      // Order matters: the heuristic must be set before the constructors below read it.
      DEFAULT_HEURISTIC = TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
      DEFAULT_LTR_INSTANCE = new BidiFormatter(false, 2, DEFAULT_HEURISTIC);
      DEFAULT_RTL_INSTANCE = new BidiFormatter(true, 2, DEFAULT_HEURISTIC);
   }

   /**
    * Scans a char sequence for its first or last strong direction, treating explicit embedding
    * controls as nesting levels. pos and lastChar are cursor state shared by the examine and skip
    * methods, so one instance serves one scan at a time.
    */
   private static class DirectionalityEstimator {
      /**
       * Directionality of the first 1792 char values, filled once by the static block; higher
       * chars fall back to Character.getDirectionality.
       */
      private static final byte[] DIR_TYPE_CACHE = new byte[1792];
      private final CharSequence text;
      private final boolean isHtml;
      private final int length;
      private int pos;
      private char lastChar;

      static {
         for(int i = 0; i < 1792; ++i) {
            DIR_TYPE_CACHE[i] = Character.getDirectionality(i);
         }

      }

      DirectionalityEstimator(CharSequence text, boolean isHtml) {
         this.text = text;
         this.isHtml = isHtml;
         this.length = text.length();
      }

      private static byte getCachedDirectionality(char c) {
         return c < 1792 ? DIR_TYPE_CACHE[c] : Character.getDirectionality(c);
      }

      /**
       * An entity such as "&amp;" counts as one whitespace char (12). With no '&' before the
       * previous ';', pos is restored and the ';' counts as other neutral (13).
       */
      private byte skipEntityBackward() {
         int savedPos = this.pos;

         while(this.pos > 0) {
            char c = this.text.charAt(--this.pos);
            this.lastChar = c;
            if (c == '&') {
               return 12;
            }

            if (c == ';') {
               break;
            }
         }

         this.pos = savedPos;
         this.lastChar = ';';
         return 13;
      }

      /**
       * Consumes up to and including the next ';', or to the end if there is none, and reports the
       * entity as whitespace (12) either way.
       */
      private byte skipEntityForward() {
         do {
            if (this.pos >= this.length) {
               return 12;
            }
         } while((this.lastChar = this.text.charAt(this.pos++)) != ';');

         return 12;
      }

      /**
       * Walks back from a '>' to its '<' and reports the tag as whitespace, skipping quoted values
       * whole so a bracket inside quotes does not end the scan. If another '>' or the start comes
       * first, pos is restored and the '>' counts as other neutral (13).
       */
      private byte skipTagBackward() {
         int savedPos = this.pos;

         while(this.pos > 0) {
            char c = this.text.charAt(--this.pos);
            this.lastChar = c;
            if (c == '<') {
               return 12;
            }

            if (c == '>') {
               break;
            }

            if (c == '"' || c == '\'') {
               // skip back over the quoted attribute value
               while(this.pos > 0) {
                  char q = this.text.charAt(--this.pos);
                  this.lastChar = q;
                  if (q == c) {
                     break;
                  }
               }
            }
         }

         this.pos = savedPos;
         this.lastChar = '>';
         return 13;
      }

      /**
       * Forward counterpart, running from '<' to the next unquoted '>'. Example: <a title="x>y">
       * is one whitespace unit because the '>' inside the quotes is skipped. With no closing '>',
       * pos is restored and the '<' counts as other neutral.
       */
      private byte skipTagForward() {
         int savedPos = this.pos;

         while(this.pos < this.length) {
            char c = this.text.charAt(this.pos++);
            this.lastChar = c;
            if (c == '>') {
               return 12;
            }

            if (c == '"' || c == '\'') {
               // skip over the quoted attribute value
               while(this.pos < this.length) {
                  char q = this.text.charAt(this.pos++);
                  this.lastChar = q;
                  if (q == c) {
                     break;
                  }
               }
            }
         }

         this.pos = savedPos;
         this.lastChar = '<';
         return 13;
      }

      /**
       * Reads the char at pos and advances past it. A high surrogate consumes a full code point,
       * which is two chars when paired. In HTML mode, a '<' or '&' consumes a whole tag or entity.
       */
      byte examineNextUncachedChar() {
         char c = this.text.charAt(this.pos);
         this.lastChar = c;
         byte dir;
         if (Character.isHighSurrogate(c)) {
            int codePoint = Character.codePointAt(this.text, this.pos);
            this.pos += Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
         } else {
            ++this.pos;
            dir = getCachedDirectionality(this.lastChar);
            if (this.isHtml) {
               if (this.lastChar == '<') {
                  dir = this.skipTagForward();
               } else if (this.lastChar == '&') {
                  dir = this.skipEntityForward();
               }
            }

            return dir;
         }
      }

      /**
       * Backward counterpart: steps over a surrogate pair ending in a low surrogate, or in HTML
       * mode over a tag ending in '>' or an entity ending in ';'.
       */
      byte examinePrevUncachedChar() {
         char c = this.text.charAt(this.pos - 1);
         this.lastChar = c;
         byte dir;
         if (Character.isLowSurrogate(c)) {
            int codePoint = Character.codePointBefore(this.text, this.pos);
            this.pos -= Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
         } else {
            --this.pos;
            dir = getCachedDirectionality(this.lastChar);
            if (this.isHtml) {
               if (this.lastChar == '>') {
                  dir = this.skipTagBackward();
               } else if (this.lastChar == ';') {
                  dir = this.skipEntityBackward();
               }
            }

            return dir;
         }
      }

      /**
       * Returns the direction of the first strong character at embedding level 0 (-1 LTR, 1 RTL),
       * passing over neutrals at level 0 and boundary neutrals (9). Example: "123 שלום" skips the
       * digits and the space, then returns 1. Any other character inside an embedding stops the
       * loop and falls through to the checks below.
       */
      int getEntryDirectionality() {
         this.pos = 0;
         int firstNonEmptyEmbeddingLevel = 0;
         int embeddingDirection = 0;
         int embeddingLevel = 0;

         while(this.pos < this.length && firstNonEmptyEmbeddingLevel == 0) {
            switch(this.examineNextUncachedChar()) {
            case 0:
               if (embeddingLevel == 0) {
                  return -1;
               }

               firstNonEmptyEmbeddingLevel = embeddingLevel;
               break;
            case 1:
            case 2:
               if (embeddingLevel == 0) {
                  return 1;
               }

               firstNonEmptyEmbeddingLevel = embeddingLevel;
               break;
            case 9:
               break;
            case 14:
            case 15:
               ++embeddingLevel;
               embeddingDirection = -1;
               break;
            case 16:
            case 17:
               ++embeddingLevel;
               embeddingDirection = 1;
               break;
            case 18:
               --embeddingLevel;
               embeddingDirection = 0;
               break;
            default:
               firstNonEmptyEmbeddingLevel = embeddingLevel;
            }
         }

         // 0 means only neutrals and controls were seen. Otherwise, if the latest control opened
         // an embedding, its direction is the answer; for example, RLE followed by 'a' gives 1.
         if (firstNonEmptyEmbeddingLevel == 0) {
            return 0;
         } else if (embeddingDirection != 0) {
            return embeddingDirection;
         } else {
            // walk back to the embedding that opened the first non-empty level
            while(this.pos > 0) {
               // Reached when a PDF closed the innermost embedding. Example: RLE LRE PDF 'a' stops
               // at level 1. Walking back, PDF raises the level to 2, LRE lowers it to 1, and RLE
               // at level 1 returns 1.
               switch(this.examinePrevUncachedChar()) {
               case 14:
               case 15:
                  if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                     return -1;
                  }

                  --embeddingLevel;
                  break;
               case 16:
               case 17:
                  if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                     return 1;
                  }

                  --embeddingLevel;
                  break;
               case 18:
                  ++embeddingLevel;
               }
            }

            return 0;
         }
      }

      /**
       * Scans from the end for the last strong character at level 0. Walking backward, a PDF (18)
       * opens a level and LRE/LRO/RLE/RLO close one. The first character met inside an embedding
       * records its level, and the control that closes that level decides. Example: 'a' RLE 'b'
       * PDF gives 1, because 'b' sits at level 1 and RLE closes it.
       */
      int getExitDirectionality() {
         this.pos = this.length;
         int embeddingLevel = 0;
         int lastNonEmptyEmbeddingLevel = 0;

         while(this.pos > 0) {
            switch(this.examinePrevUncachedChar()) {
            case 0:
               if (embeddingLevel == 0) {
                  return -1;
               }

               if (lastNonEmptyEmbeddingLevel == 0) {
                  lastNonEmptyEmbeddingLevel = embeddingLevel;
               }
               break;
            case 1:
            case 2:
               if (embeddingLevel == 0) {
                  return 1;
               }

               if (lastNonEmptyEmbeddingLevel == 0) {
                  lastNonEmptyEmbeddingLevel = embeddingLevel;
               }
               break;
            case 9:
               break;
            case 14:
            case 15:
               if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                  return -1;
               }

               --embeddingLevel;
               break;
            case 16:
            case 17:
               if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                  return 1;
               }

               --embeddingLevel;
               break;
            case 18:
               ++embeddingLevel;
               break;
            default:
               if (lastNonEmptyEmbeddingLevel == 0) {
                  lastNonEmptyEmbeddingLevel = embeddingLevel;
               }
            }
         }

         // Returns 0 when neither a strong character at level 0 nor a deciding embedding is found.
         return 0;
      }
   }

   public static final class Builder {
      private boolean isRtlContext;
      private int flags;
      private TextDirectionHeuristicCompat textDirectionHeuristic;

      /**
       * Takes the context direction from the default locale each time a builder is created.
       */
      public Builder() {
         this.initialize(BidiFormatter.isRtlLocale(Locale.getDefault()));
      }

      private static BidiFormatter getDefaultInstanceFromContext(boolean isRtlContext) {
         return isRtlContext ? BidiFormatter.DEFAULT_RTL_INSTANCE : BidiFormatter.DEFAULT_LTR_INSTANCE;
      }

      private void initialize(boolean isRtlContext) {
         this.isRtlContext = isRtlContext;
         this.textDirectionHeuristic = BidiFormatter.DEFAULT_HEURISTIC;
         this.flags = 2;
      }

      /**
       * With the values set by initialize, build returns one of the shared instances rather than a
       * new object.
       */
      public BidiFormatter build() {
         return this.flags == 2 && this.textDirectionHeuristic == BidiFormatter.DEFAULT_HEURISTIC ? getDefaultInstanceFromContext(this.isRtlContext) : new BidiFormatter(this.isRtlContext, this.flags, this.textDirectionHeuristic);
      }
   }
}
