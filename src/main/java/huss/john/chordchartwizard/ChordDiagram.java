/*
 * Turns a chord name into guitar fingerings. parse_chord reads the lowercased name, with white
 * space removed, front to back through a StringBuffer and records an interval quality for each
 * interval number in a Chrd. findvoice turns those qualities into pitch classes, fills the static
 * steps and stringbase tables for standard tuning, and seeds consider_string, which recursively
 * tries a fret on each of the six strings and keeps the distinct fingerings that check_match
 * accepts. Because steps and stringbase are static and only findvoice fills them, parsing and
 * matching depend on findvoice having run. The results are Fingering objects sorted best score
 * first; each can assign fingers, spell its chord and render itself as text, a jfugue string or
 * HTML built from one image per string.
 */
package huss.john.chordchartwizard;

import huss.john.util.ObjectEx;
import huss.john.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * Finds guitar fingerings for a chord name and renders them as text,
 * HTML and jfugue strings.
 *
 * Chord names (case and white space are ignored):
 *
 *   Chord    = Note Minor? Modifier* Bass?
 *
 *   Note     = [a-g] ("#"+ | ("b" | "!")+)?
 *   Minor    = "m" | "min"
 *   Modifier = number                    ; add an interval, 7 and above also adds a minor 7th
 *            | "5"                       ; drop the third
 *            | ("-" | "b") number?       ; flatten an interval, the fifth by default
 *            | "#" number                ; sharpen an interval
 *            | "+" | "aug"               ; augmented fifth
 *            | "(" Modifier* ")"
 *            | "add" number              ; add an interval
 *            | "dim" number?             ; minor third, diminished fifth
 *            | "maj" number?             ; major 7th, or the given major interval
 *            | "no3"                     ; remove the third
 *            | "sus" "p"? number?        ; replace the third, with a 4th by default
 *
 *   Bass     = "/" Note
 */

public class ChordDiagram extends ObjectEx {
   
   /**
    * Used to join the directory parts of the diagram image paths in imageUrls and toHTML.
    */
   public static final String fileSep=System.getProperty("file.separator");

   /**
    * Letter names in scale order from C; intervalBetween counts steps through this array and wraps
    * from B back to C.
    */
   public static final char[] letters = {'C', 'D', 'E', 'F', 'G', 'A', 'B'};
   /**
    * Indexed by pitch class with 0 = C, so flatTones[10] is "Bb" and sharpTones[10] is "A#";
    * spelling and textForPitch choose between the two tables.
    */
   public static final String[] flatTones = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};
   public static final String[] sharpTones = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
   
   /**
    * Holds a chord in one of two forms. From parse_chord, notes[n] holds the quality constant of
    * interval n (slot 3 is the third, slot 5 the fifth). In the copy made by findvoice, notes[n]
    * holds a pitch class 0 to 11, slot 0 holds the root and slot 1 holds a slash bass that is not
    * already a chord tone. In both forms -1 means absent; in the parsed form a suspended third is
    * 0.
    */
   class Chrd extends ObjectEx
   {
      /**
       * Pitch classes from 0 to 11 with 0 = C; parse_bass sets bassnote to root unless a slash
       * bass follows.
       */
      int bassnote, root;
      /**
       * Sixteen slots so any interval number up to fifteen, the largest parse_number returns, can
       * be stored under its own number.
       */
      int [] notes = new int[16];
      /**
       * The text after the slash as returned by Util.capitalizeFirstLetter; it stays null when the
       * name has no slash bass, and spelling reads it only when the bass differs from the root.
       */
      public String bassTone;
      
      /**
       * Every slot starts absent, so the parser only has to set the intervals a chord has.
       */
      public Chrd() {
         for (int i=0; i < notes.length; i++)
            notes[i] = -1;
      }
      
      public int length() {
         return notes.length;
      }
   }
   
   /**
    * These constants are row numbers in intervals, stored by the parser in Chrd.notes; a row gives
    * the half steps above the root for interval numbers 1 to 15, with column 0 unused. For
    * example, row TMINOR, column 3 holds 3 half steps, a minor third.
    */
   public static final int TPERFECT = 1;
   public static final int TMAJOR = 2;
   public static final int TMINOR = 3;
   public static final int TAUGMENTED = 4;
   public static final int TDIMINISHED = 5;
   /** rows are indexed by interval quality, columns by interval number; values are half steps */
   public static final int[][] intervals = {{}, 
      { -1, 0, 2, 4, 5, 7, 9, 11, 12, 14, 16, 17, 19, 21, 23, 24 }, /* perfect */ 
      { -1, 0, 2, 4, 5, 7, 9, 11, 12, 14, 16, 17, 19, 21, 23, 24 }, /* major */ 
      { -1, 0, 1, 3, 4, 6, 8, 10, 12, 13, 15, 16, 19, 20, 22, 24 }, /* minor */ 
      { -1, 1, 3, 5, 6, 8, 10, 12, 13, 15, 17, 18, 20, 22, 24, 25 }, /* augmented */ 
      { -1, -1, 0, 2, 4, 6, 7, 9, 11, 12, 14, 16, 18, 19, 21, 23 }}; /* diminished */
 
   public void err_mesg(String mesg) {
   }

   /**
    * Maps each lowercase note letter to its pitch class. It is static and filled only by
    * findvoice, so parse_note, and with it parse_chord, needs findvoice to have run first.
    */
   public static final Map steps = new HashMap();
   
   /**
    * Gets its result in five steps: parse the name, convert the interval qualities to pitch
    * classes, set stringbase for standard tuning, search every fingering from the lowest string,
    * and sort. A name that does not parse gives an empty list.
    */
   public List findvoice(String chord) {
      List results = new ArrayList();
      
      steps.put('c', 0);
      steps.put('d', 2);
      steps.put('e', 4);
      steps.put('f', 5);
      steps.put('g', 7);
      steps.put('a', 9);
      steps.put('b', 11);
  
      Chrd chordval = parse_chord(chord);
      if (chordval == null) {
         err_mesg("Couldn't parse chord");
         return results;
      }
 
      // A second Chrd holds the pitch classes; the parsed one is kept only for root, bass and
      // qualities.
      Chrd notevals = new Chrd();
      notevals.notes[0] = chordval.root;
      for (int i = 2; i < notevals.notes.length; i++) {
         // The test > 0 skips both absent intervals (-1) and a third cleared by sus (0).
         if (chordval.notes[i] > 0) {
            // The quality picks the row of intervals and the interval number the column. For
            // example, root A (9) with a minor third gives 9 + intervals[TMINOR][3] = 9 + 3 = 12,
            // which the loop below wraps to 0, C.
            int val = (chordval.root + intervals[chordval.notes[i]][i]);
            // Sums can reach 11 + 25 half steps, so repeated subtraction brings the value into 0
            // to 11.
            while (val >= 12)
               val -= 12;
            while (val < 0)
               val += 12;
            notevals.notes[i] = val;
         }
      }
      notevals.root = chordval.root;
      notevals.bassnote = chordval.bassnote;
      notevals.bassTone = chordval.bassTone;
      // A slash bass that is not already a chord tone goes into slot 1, so check_match requires it
      // to sound and applies its rule that no higher string repeats it. For C/E the E is the third
      // and slot 1 stays -1; for C/D the D is added.
      if (!ArrayUtils.contains(notevals.notes, notevals.bassnote))
        notevals.notes[1] = notevals.bassnote;
      
      // Index 0 is the lowest string; the letters give the open pitch classes 4, 9, 2, 7, 11 and
      // 4.
      String [] tuning = {"e", "a", "d", "g", "b", "e"};
      int nstrings = tuning.length;
      for (int i=0; i < nstrings; i++) {
         String string = tuning[i]; 
         string = string.toLowerCase();
         // The letter gives the pitch class, and a second character of '#' or 'b' raises or lowers
         // it by one half step.
         int nval = ((Integer)steps.get(string.charAt(0))).intValue();
         if (string.length() > 1 && string.charAt(1) == '#')
            nval++;
         if (string.length() > 1 && string.charAt(1) == 'b')
            nval--;
         // check_match, consider_string and Fingering.pitches read the values written here.
         stringbase[i] = nval;
      }
     
      // -1 on every string means nothing is chosen yet; consider_string changes this array in
      // place and restores each string after trying it.
      int[] fingering = {-1, -1, -1, -1, -1, -1};
 
      consider_string(results, chord, fingering, notevals, 0);
      
      // Fingering.compareTo negates the score comparison, so the highest score comes first.
      Collections.sort(results);
      return results;
   }
   
   /**
    * Pitch class of each open string, lowest string at index 0; static, so every instance shares
    * it.
    */
   static private final int stringbase[] = new int[6];
   
   /**
    * Returns a new Fingering when the frets, with -1 as a muted string, sound every chord tone,
    * the lowest sounding string plays the bass, no other string repeats an added slash bass, and
    * every fret is below 10; otherwise it returns null.
    */
   public Fingering check_match(int [] fingering, Chrd notes) {
      /* first check that each note in the chord is played on some string */
      for (int note = 0; note < notes.length(); note++) {
         // Slots 0 (root) and 1 (added bass) are checked here along with the intervals.
         if (notes.notes[note] == -1)
            continue;
         boolean played = false;
         for (int i = 0; i < fingering.length; i++)
            if (fingering[i] >= 0) {
               // The sounded pitch class is the open pitch plus the fret, mod 12; the A string (9)
               // at fret 3 gives 12, which wraps to 0, C.
               int pitch = (stringbase[i] + fingering[i]);
               while (pitch >= 12)
                  pitch -= 12;
               while (pitch < 0)
                  pitch += 12;
               if (pitch == notes.notes[note]) {
                  played = true;
                  break;
               }
            }
         if (!played)
            return null;
      }

      /* now check that the lowest played note is the bass note */
      int i;
      // The loop stops at the first string that is not muted, the lowest sounding string, and
      // leaves i on it for the next check.
      for (i = 0; i < fingering.length; i++) {
         if (fingering[i] < 0)
            continue;
         int pitch = (stringbase[i] + fingering[i]);
         while (pitch >= 12)
            pitch -= 12;
         while (pitch < 0)
            pitch += 12;
         if (pitch != notes.bassnote)
            return null;
         break;
      }

      // This runs only when the bass was added as slot 1. For C/E the E may sound on several
      // strings, but for C/D no string above the lowest may sound D.
      if (notes.notes[1] != -1)
         /* check that no other notes match the bass */
         for (int j = i + 1; j < fingering.length; j++)
            if (fingering[j] >= 0) {
               int pitch = (stringbase[j] + fingering[j]);
               while (pitch >= 12)
                  pitch -= 12;
               while (pitch < 0)
                  pitch += 12;
               if (pitch == notes.bassnote)
                  return null;
            }

      /* finally, check that the fret numbers aren't too high */
      for (i = 0; i < fingering.length; i++)
         if (fingering[i] >= 10)
            return null;

      /* found one! */
      Fingering res = new Fingering();
      // The frets are copied because consider_string keeps changing and restoring the same array
      // after this returns.
      for (i = 0; i < fingering.length; i++)
         res.fretOnString[i] = fingering[i];
      // Every result shares the pitch-class Chrd that findvoice built.
      res.chord = notes;
      return res;
   }

   private boolean hasWholeStepOrLessBetweenStrings(int [] fingering)
   {
      for (int i=0; i < fingering.length; i++)
         if (fingering[i] >= 0)
         {
            int pitch = (stringbase[i] + fingering[i]);
            while (pitch >= 12)
               pitch -= 12;
            while (pitch < 0)
               pitch += 12;
            if (i < fingering.length - 1)
            {
               int next_pitch = (stringbase[i + 1] + fingering[i + 1]);
               while (next_pitch >= 12)
                  next_pitch -= 12;
               while (next_pitch < 0)
                  next_pitch += 12;
               int halfStepsBetween = Math.abs(next_pitch - pitch);
               if (halfStepsBetween > 6)
                  // easier to think about as interval in the other direction
                  halfStepsBetween = 12 - halfStepsBetween;
               if ((halfStepsBetween <= 2) && 
                   (halfStepsBetween != 0))
                  return true;
            }
         } 
         
      return false;
   }
   
   /* this routine is called once for each possible string on the
   instrument. It calls itself recursively to scan the entire 
   fingering space. It's seeded by being called with string=0. */
   public void consider_string(List results, String chord, int [] fingering, Chrd notes, int string) {
      // Strings below the given index already hold a choice. Each call first tests the fingering
      // as it stands, with the undecided higher strings still -1 and so muted, which is how
      // matches with muted high strings are found.
      int note, pos;

      // Two chord slots with the same pitch class, such as an octave, lead to the same fret twice;
      // contains, through Fingering.equals on the frets, keeps only one copy.
      Fingering match = check_match(fingering, notes);
      if (match != null)
         if (!results.contains(match))
         {
            match.chordName = chord;
            results.add(match);
         }
      if (string >= fingering.length)
         return;

      /* loop over the notes in the chord and see if this one will fit */
      for (note = 0; note < notes.length(); note++) {
         if (notes.notes[note] == -1)
            continue;
         // The fret from 0 to 11 at which this string sounds the chord tone; E on the D string
         // gives 4 - 2 = 2.
         pos = (notes.notes[note] - stringbase[string]);
         while (pos < 0)
            pos += 12;
         while (pos > 11)
            pos -= 12;

         // Open strings need no finger, so they skip the barre and span limits.
         if (pos > 0) {

            /* check the barring for this note.  Once three or more
               strings are fretted, the lowest fret before the first
               open string is taken as a barre, and the note is
               skipped if more than three fretted notes would lie
               above that barre.  */

            int count = 0, i;
            for (i = 0; i < string; i++)
               if (fingering[i] > 0)
                  count++;
            // Example: lower strings at frets 3, 5, 5, 4 and a new note at 5. Four strings are
            // fretted, the barre is 3, and 5, 5, 4 plus the new 5 make four notes above it, more
            // than three, so the note is skipped.
            if (count >= 3) {
               int barre = pos;
               for (i = 0; i < string; i++) {
                  if (fingering[i] == 0)
                     break;
                  if (fingering[i] >= 0
                     &&
                     fingering[i] < barre) {
                     barre =
                        fingering[i];
                  }
               }

               // The count is taken again, now of the strings above the barre rather than all
               // fretted strings.
               count = 0;
               for (i = 0; i < string; i++)
                  if (fingering[i] > barre)
                     count++;

               if (pos > barre)
                  count++;

               if (count > 3)
                  continue;
            }

            /* check the fret number span for this note.  If the span
               is greater than three, don't bother continuing. */

            int min, max;
            // Span example: a lower string at fret 2 and a new note at fret 6 spans 4 frets, more
            // than 3, so the note is skipped. Open and muted strings do not count.
            max = min = pos;
            for (i = 0; i < string; i++) {
               if (fingering[i] > 0 &&
                  fingering[i] >
                  max)
                  max =
                     fingering[i];
               if (fingering[i] > 0 &&
                  fingering[i] <
                  min)
                  min =
                     fingering[i];
            }

            if (max - min > 3)
               continue;
         }

         // Choose, recurse, then restore to -1, so when the loop moves to the next chord tone this
         // string and all higher strings are back to undecided.
         fingering[string] = pos;
         consider_string(results, chord, fingering, notes, string + 1);
         fingering[string] = -1;
      }

      /* check if any note has been selected.  If not, then the
       * string isn't played */

      for (int i = 0; i < string; i++)
         if (fingering[i] >= 0)
            return;
      // Muting is tried only while every lower string is muted, so muted strings in the results
      // lie at the low end, or at the high end through the match test on entry, never between two
      // played strings.
      fingering[string] = -1;
      consider_string(results, chord, fingering, notes, string + 1);
   }

   /**
    * Returns the parsed Chrd with interval qualities, or null when any part fails or text is left
    * over.
    */
   public Chrd parse_chord(String name) {
      StringBuffer inbuf = new StringBuffer();

      // Spaces, tabs and line breaks are dropped and letters lowercased, so "C m7" and "cm7" parse
      // the same.
      for (int i=0; i < name.length(); i++) {
         char ch = name.charAt(i);
         if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n')
            inbuf.append(Character.toLowerCase(ch)); 
      }
      
      Chrd rchord = new Chrd();

      if ((rchord.root = parse_note(inbuf)) < 0)
         return null;

      // Each chord starts as a major triad; minor and the modifiers override these slots.
      rchord.notes[3] = TMAJOR; /* major third */
      rchord.notes[5] = TPERFECT; /* perfect fifth */

      if (!parse_minor(inbuf, rchord))
         return null;

      if (!parse_mods(inbuf, rchord))
         return null;

      if (!parse_bass(inbuf, rchord))
         return null;

      // Anything not consumed, except a NUL character, rejects the name; "cx" fails here.
      if (inbuf.length() > 0 && inbuf.charAt(0) != (char) 0) /* trailing garbage */
         return null;

      return rchord;
   }

   /**
    * Removes and returns the first character, or NUL when the buffer is empty; the buffer passed
    * in is changed in place.
    */
   public static char shift(StringBuffer buffer) {
      if (buffer.length() > 0) {
         char result=buffer.charAt(0);
         buffer=buffer.deleteCharAt(0);
         return result;
      }
      return (char) 0;
   }

   // if result is -1, there is no input at all
   public int parse_note(StringBuffer inbuf) {
      if (inbuf.length() <= 0)
         return -1;

      // A letter from a to g is looked up in steps, which findvoice must already have filled.
      if (inbuf.charAt(0) >= 'a' && inbuf.charAt(0) <= 'g') {
         int note = shift(inbuf);
         note = ((Integer)steps.get((char) note)).intValue();
         if (inbuf.length() == 0)
            return note;
         // Each '#' adds a half step; "c##" gives 2.
         if (inbuf.charAt(0) == '#') {
            while (inbuf.length() > 0 && inbuf.charAt(0) == '#') {
               shift(inbuf);
               note++;
            }
            if (note >= 12)
               note = note - 12;
         }
         else if (inbuf.charAt(0) == 'b' ||
            inbuf.charAt(0) == '!') {
            // A 'b' right after the letter is always read as a flat, so "bb" gives B flat (10) and
            // "cb5" gives C flat (11) with "5" left for the modifiers.
            while (inbuf.length() > 0 && (inbuf.charAt(0) == 'b' ||
               inbuf.charAt(0) == '!')) {
               shift(inbuf);
               note--;
            }
            // Only one wrap is done, which covers a single accidental below C or above B, e.g.
            // "cb" gives -1 and then 11.
            if (note < 0)
               note = note + 12;
         }
         return note;
      }
      return -1;
   }

   /**
    * Never fails; a leading 'm' that does not start "maj" makes the third minor and consumes "m"
    * or "min".
    */
   public boolean parse_minor(StringBuffer inbuf, Chrd rchord) {
      if (inbuf.length() == 0)
         return true;
      if (inbuf.charAt(0) != 'm')
         return true;
      // "maj" is left in the buffer for parse_mod, so "cmaj7" keeps its major third.
      if (inbuf.length() >= 3 &&
         inbuf.charAt(1) == 'a' &&
         inbuf.charAt(2) == 'j') {
         return true;
      }

      shift(inbuf);
      if (inbuf.length() >= 2 &&
         inbuf.charAt(0) == 'i' &&
         inbuf.charAt(1) == 'n') {
         shift(inbuf);
         shift(inbuf);
      }
      rchord.notes[3] = TMINOR;
      return true;
   }

   /**
    * Calls parse_mod until it reports that nothing more was recognised (0), and returns false as
    * soon as one reports an error (-1).
    */
   public boolean parse_mods(StringBuffer inbuf, Chrd rchord) {
      int res = parse_mod(inbuf, rchord);
      while (res != 0) {
         if (res < 0)
            return false;
         res = parse_mod(inbuf, rchord);
      }
      return true;
   }

   /**
    * Returns 1 after consuming one modifier, 0 when the text does not start a modifier (the list
    * ends there), and -1 on an error. Rejected interval numbers come back from parse_number as 0
    * and fall to each case's default.
    */
   public int parse_mod(StringBuffer inbuf, Chrd rchord) {
      int n;
      if (inbuf.length() == 0)
         return 0;

      switch (inbuf.charAt(0)) {
         case 's':
            if (inbuf.length() < 3)
               return 0;
            // "sus" is taken off, with an optional 'p' after it, and the number, 4 by default,
            // names the interval that replaces the third.
            if (inbuf.charAt(1) == 'u' && inbuf.charAt(2) == 's') {
               inbuf=inbuf.delete(0, 3);
               if (inbuf.length() > 0 && inbuf.charAt(0) == 'p')
                  shift(inbuf);
               n = parse_number(inbuf);
               if (n == 0)
                  n = 4;
               // The third is absent after "no3" or "5", so there is nothing to suspend.
               if (rchord.notes[3] == -1) {
                  err_mesg("no third to suspend?");
                  return -1;
               }
               // The new interval takes over the third's quality; csus4 gives intervals[TMAJOR][4]
               // = 5 half steps (F), csus2 gives 2 (D). Setting the third to 0 makes findvoice
               // skip it.
               rchord.notes[n] = rchord.notes[3];
               rchord.notes[3] = 0;
               return 1;
            }
            return 0;
         case 'n':
            if (inbuf.length() < 3)
               return 0;
            if (inbuf.charAt(1) == 'o' && inbuf.charAt(2) == '3') {
               inbuf=inbuf.delete(0, 3);
               // The third becomes absent, unlike sus, which sets it to 0.
               rchord.notes[3] = -1;
               return 1;
            }
            return 0;
         case 'm':
            if (inbuf.length() < 3)
               return 0;
            if (inbuf.charAt(1) == 'a' && inbuf.charAt(2) == 'j') {
               inbuf=inbuf.delete(0, 3);
               n = parse_number(inbuf);
               if (n == 0)
                  n = 7;
               // A major interval above the 7th brings a major 7th with it, so cmaj9 sets slot 7
               // and slot 9 to TMAJOR.
               if (n > 7)
                  rchord.notes[7] = TMAJOR;
               rchord.notes[n] = TMAJOR;
               return 1;
            }
            return 0;
         case '+':
            rchord.notes[5] = TAUGMENTED;
            // This sees the '+' just matched, so exactly one '+' is consumed.
            if (inbuf.length() > 0 && inbuf.charAt(0) == '+')
               shift(inbuf);
            return 1;
         case '#':
            shift(inbuf);
            n = parse_number(inbuf);
            // A '#' with no number after it is consumed but changes nothing. c7#9 gives 0 +
            // intervals[TAUGMENTED][9] = 15, which wraps to 3.
            if (n != 0)
               rchord.notes[n] = TAUGMENTED;
            return 1;
         case '-':
         case 'b':
            shift(inbuf);
            n = parse_number(inbuf);
            // With no number the fifth is flattened: c-5 gives intervals[TMINOR][5] = 6. c7b9
            // gives intervals[TMINOR][9] = 13, pitch class 1.
            if (n == 0)
               n = 5;
            rchord.notes[n] = TMINOR;
            return 1;
         case '(':
            shift(inbuf);
            // Modifiers inside parentheses are parsed the same way and must end with ')'.
            if (!parse_mods(inbuf, rchord))
               return -1;
            if (inbuf.length() == 0 || inbuf.charAt(0) != ')') {
               err_mesg("unbalanced parentheses");
               return -1;
            }
            shift(inbuf);
            return 1;
         case 'a':
            if (inbuf.length() < 3)
               return 0;
            if (inbuf.charAt(1) == 'd' && inbuf.charAt(2) == 'd') {
               inbuf=inbuf.delete(0, 3);
               n = parse_number(inbuf);
               if (n == 0) {
                  err_mesg("No interval to add");
                  return -1;
               }
               // An interval already set with a quality is refused; a third cleared to 0 by sus
               // can be added again.
               if (rchord.notes[n] > 0) {
                  err_mesg("interval " + n + " already in chord");
                  return -1;
               }
               // An added interval is always major: cadd9 gives intervals[TMAJOR][9] = 14, pitch
               // class 2 (D).
               rchord.notes[n] = TMAJOR;
               return 1;
            }
            else if (inbuf.charAt(1) == 'u' && inbuf.charAt(2) == 'g') {
               inbuf=inbuf.delete(0, 3);
               rchord.notes[5] = TAUGMENTED;
               // As with '+', one '+' directly after "aug" is also consumed.
               if (inbuf.length() > 0 && inbuf.charAt(0) == '+')
                  shift(inbuf);
               return 1;
            }
            return 0;
         case 'd':
            if (inbuf.length() < 3)
               return 0;
            if (inbuf.charAt(1) == 'i' && inbuf.charAt(2) == 'm') {
               inbuf=inbuf.delete(0, 3);
               rchord.notes[3] = TMINOR;
               rchord.notes[5] = TDIMINISHED;

               n = parse_number(inbuf);
               // A bare "dim" returns 0 after consuming its text, which ends the modifier list, so
               // only a slash bass can follow it.
               if (n == 0)
                  return 0;

               // cdim7 gives intervals[TDIMINISHED][7] = 9 half steps for the seventh, alongside
               // the minor third and the 6 half steps of the diminished fifth.
               rchord.notes[n] = TDIMINISHED;
               return 1;
            }
            return 0;
         case '5':
            // "5" gives a chord without a third, the root and fifth only; the number itself is
            // just consumed.
            parse_number(inbuf);
            rchord.notes[3] = -1;
            return 1;
         case '1':
         case '2':
         case '3':
         case '4':
         case '6':
         case '7':
         case '8':
         case '9':
            // A number adds that interval as major and, from 7 up, a minor 7th unless a 7th is
            // already set. c9 gives a minor 7th (10 half steps) and a major 9th (14, D); cm7 keeps
            // its minor third and gets the minor 7th.
            n = parse_number(inbuf);
            if (n >= 7 && rchord.notes[7] == -1)
               rchord.notes[7] = TMINOR; /* minor 7th */
            if (rchord.notes[n] == -1)
               rchord.notes[n] = TMAJOR; /* major interval */
            // The "6/9" form also adds a major 9th, so c6/9 sets slots 6 and 9.
            if (inbuf.length() > 1 && n == 6 && inbuf.charAt(0) == '/' &&
               inbuf.charAt(1) == '9') {
               shift(inbuf);
               shift(inbuf);
               if (rchord.notes[9] == -1)
                  rchord.notes[9] = TMAJOR;
            }
            return 1;
         case '/':
            // A slash before a letter starts the bass, so it is left for parse_bass, as is a slash
            // at the end. Any other slash is skipped.
            if (inbuf.length() < 2)
               return 0;
            if (inbuf.charAt(1) >= 'a' &&
               inbuf.charAt(1) <= 'g') {
               return 0;
            }
            // The slash is skipped and the next modifier is parsed in the same call.
            shift(inbuf);
            return parse_mod(inbuf, rchord);
         default:
            return 0;
      }
   }

   public boolean parse_bass(StringBuffer inbuf, Chrd rchord) {
      // Without a slash the bass is the root; check_match needs bassnote set either way.
      rchord.bassnote = rchord.root;
      if (inbuf.length() == 0)
         return true;
      if (inbuf.charAt(0) != '/')
         return true;
      shift(inbuf);
      
      if (rchord.bassnote > 0 && rchord.bassnote != rchord.root) {
         err_mesg("bass note is already set :" + rchord.bassnote);
         return false;
      }
      // The remaining text is saved before parse_note consumes it, to keep the bass as written for
      // spelling.
      String saveBuffer=inbuf.toString();
      rchord.bassnote = parse_note(inbuf);
      if (rchord.bassnote < 0)
         return false;
      rchord.bassTone=Util.capitalizeFirstLetter(saveBuffer);
      return true;
   }

   /**
    * Reads an interval number from 1 to 15 at the front of the buffer, or returns 0 when none can
    * be read.
    */
   public int parse_number(StringBuffer inbuf) {
      char ch = 0;
      String val = "";

      /* no leading zeroes allowed */
      if (inbuf.length() > 0 && (inbuf.charAt(0) < '1' || inbuf.charAt(0) > '9'))
         return 0;

      // Digits are consumed even when the value is then rejected below.
      while (inbuf.length() > 0 && (ch = inbuf.charAt(0)) >= '0' && ch <= '9') {
         ch = shift(inbuf);
         val += ch;
      }
      int value;
      try {
         value=Integer.parseInt(val);
      }
      catch (NumberFormatException ex) {
         // An empty digit string or one too long for int is given the value 99 so the range check
         // below rejects it.
         value=99;
      }
      // Keeping the value at 15 or below keeps it a valid index into Chrd.notes.
      if (value > 15) {
         err_mesg("disallowing intervals greater than a fifteenth");
         return 0;
      }
      return value;
   }
      
   /**
    * One candidate voicing: the fret on each string plus the chord it sounds. Its score orders the
    * results, and the rest turns the frets into fingers, note names, text and HTML.
    */
   public class Fingering extends ObjectEx implements Comparable {
      /**
       * One entry per string, lowest string first: -1 muted, 0 open, otherwise the fret.
       */
      int fretOnString[]=new int[6];
      /**
       * The pitch-class form of the chord built by findvoice, so chord.notes holds pitch classes,
       * not qualities.
       */
      Chrd chord;
      String chordName;
      
      /** Scores this fingering; a higher score means an easier, fuller voicing.
       * @return a score indicating how successful this fingering is
       */ 
      public int score() {
         // Worked example, frets x32010 (open C): -3 for the highest fret, -1 for one low muted
         // string, +2 for two open strings, -2 for the span 3 - 1, and -2 from fingeringScore of
         // fingers 3, 2, 1, for a score of -6.
         int myScore=0;
         
         myScore += -maxFret();
         myScore += -(highUnplayedStrings()*5);
         myScore += -(lowUnplayedStrings());
         myScore += openStrings();
         // More than two muted strings costs far more than any other term.
         if (unplayedStrings() > 2)
            myScore -= 100;
         int span=(maxFret()-minFret());
         myScore += -span;
         myScore += -(5*countOfRepeatedExtendedTones());
         myScore += -(3*unisonCount());
         // look for problematic fingerings.
         int [] fingering=fingering();
         // fingering() gives all -1 when no string is fretted or the fingers run out, and such
         // fingerings lose 100.
         if (lastFingeredString(fingering, fingering.length-1) == -1)
            myScore -= 100;
         // isBarre is set by the fingering() call just above, so that call must come first;
         // nothing sets it back to false.
         if (isBarre)
            myScore++;
         else
            myScore += fingeringScore(fingering);
         return myScore;
      }
      
      @Override
      public int compareTo(Object o) {
         Fingering other=(Fingering) o;
         // Negated so that sorting puts the higher score first.
         return -(new Integer(score())).compareTo(new Integer(other.score()));
      }

      @Override
      public boolean equals(Object obj) {
         if (obj==null)
            return false;
         if (! (obj instanceof Fingering))
            return false;
         Fingering other=(Fingering)obj;
         // Fingerings with the same frets are equal whatever their chord or name; consider_string
         // relies on this to drop duplicates.
         return Arrays.equals(fretOnString, other.fretOnString);
      }

      /**
       * Counts muted strings from the low end up to the first played string; x32010 gives 1.
       */
      public int lowUnplayedStrings() {
         int result=0;
         for (int i=0;
              i < fretOnString.length && fretOnString[i] == -1;
              i++)
            result++;
         return result;
      }

      /**
       * Same count from the high end, weighted five times as heavily in score.
       */
      public int highUnplayedStrings() {
         int result=0;
         for (int i=fretOnString.length-1;
              i >= 0 && fretOnString[i] == -1;
              i--)
            result++;
         return result;
      }

      public int openStrings() {
         return Util.count(fretOnString, 0);
      }
      
      public int unplayedStrings() {
         return Util.count(fretOnString, -1);
      }
      
      public int minFret() {
         // 999 stands in for "none yet" and is replaced by 0 when no string is fretted above the
         // nut.
         int result=999;
         for (int i=0; i < fretOnString.length; i++)
            if (fretOnString[i] > 0)
               result=Math.min(result, fretOnString[i]);
         if (result==999)
            result=0;
         return result;
      }
      
      public int maxFret() {
         int result=Util.max(fretOnString);
         // A result of zero or below is reported as 0.
         return result <= 0 ? 0 : result;
      }
      
      /** Finds the first string, from the low end, with a fret above 0.
       *
       * @return the index of that string, or -1 if none is fretted.
       */
      public int firstFrettedString() {
         for (int i=0; i < fretOnString.length; i++)
            if (fretOnString[i] > 0) {
               return i;
            }
         return -1;
      }
     
      /** This method finds the last fingered string, searching down from the start index.
       * 
       * @return the index of that string, or -1 if none is fingered.
       */
      public int lastFingeredString(int [] fingersOnString, int start) {
         for (int i=start; i >= 0; i--)
            if (fingersOnString[i] != -1)
               return i;
         return -1;
      }
      
      /** Scores a fingering as found in the fingering() method: going across
       *  the fingered strings, each rise in finger number counts +1 and each
       *  drop counts -1.
       */
      public int fingeringScore(int [] fingering) {
         // Only fretted strings count, and the first one sets the starting finger; fingers 3, 2, 1
         // across the strings give -2.
         int score=0;
         int lastFinger=-1;
         for (int i=0; i < fingering.length; i++)
            if (fingering[i] > 0) {
               if (lastFinger > 0) {
                  if (fingering[i] > lastFinger)
                     score++;
                  else if (fingering[i] < lastFinger)
                     score--;
               }
               lastFinger=fingering[i];
            }
         
         return score;
      }
      
      public int numberOfFingersUsed(int [] fingering)
      {
         // Distinct finger numbers, so a first-finger barre over three strings counts as one
         // finger.
         java.util.Set fingerSet=new HashSet();
         for (int i=0; i < fingering.length; i++)
            if (fingering[i] > 0)
               fingerSet.add(new Integer(fingering[i]));
         
         return fingerSet.size();
      }
      
      public int firstUnusedFinger(int [] fingering) {
         // Lowest of fingers 1 to 4 not yet on any string, or -1 when all four are used.
         for (int i=1; i <= 4; i++)
            if (! ArrayUtils.contains(fingering, i))
               return i;
         return -1;
      }
      
      /**
       * Set by fingering() when it lays a first-finger barre; score then adds 1 instead of
       * fingeringScore.
       */
      private boolean isBarre=false;
      
      /** Assigns fingers 1 to 4 to the fretted strings.  A first finger barre
       *  is used when no string is open and the lowest fret occurs more than
       *  once.  Returns all -1 when the chord can't be fingered.
       */
      public int [] fingering() {
         // -1 means no finger on that string; muted and open strings keep it.
         int [] fingerOnString={-1, -1, -1, -1, -1, -1};
         // first find first fretted string.
         int string=firstFrettedString();
         if (string == -1)
            return fingerOnString;

         if (openStrings()==0) {
            // Example 133211: no open string and the lowest fret 1 occurs three times, so strings
            // 0, 4 and 5 all get finger 1.
            if (Util.count(fretOnString, minFret()) > 1) {
               isBarre=true;
               for (int stringIdx=0;
                      stringIdx < fretOnString.length;
                      stringIdx++)
                  if (fretOnString[stringIdx] == minFret()) {
                     fingerOnString[stringIdx]=1;
                  }
            }
         }
         // The first fretted string gets a finger from its distance above the lowest fret: 0 gives
         // 1, 1 gives 2, 2 gives 3, more gives 4. For x32010 the fret 3 string gets finger 3.
         if (fretOnString[string] == minFret()) {
            fingerOnString[string]=1;
         } else if (fretOnString[string]==minFret()+1) {
            fingerOnString[string]=2;
         } else {
            if (fretOnString[string]==minFret()+2) {
               fingerOnString[string]=3;
            } else {
               fingerOnString[string]=4;
            }
         }
         for (int i=string+1; i < fretOnString.length; i++) {
            if (fingerOnString[i]==-1 && fretOnString[i] > 0) {

               // Another fretted string needs a finger but four are already placed, so the chord
               // cannot be fingered.
               if (numberOfFingersUsed(fingerOnString) >= 4) {
                  return new int [] {-1, -1, -1, -1, -1, -1};
               }
               // The new finger is set relative to the nearest fingered string below this one; one
               // always exists because the first fretted string has a finger.
               int fretDifference=(fretOnString[i] - fretOnString[lastFingeredString(fingerOnString, i)]);
               if (fretDifference==0)
               {
                  // The same fret as the string below is treated as one fret higher, so the next
                  // finger up is used.
                  fretDifference=1;
               }
               int fingerToUse=(fingerOnString[lastFingeredString(fingerOnString, i)]+fretDifference);
               // An occupied finger is passed over in the direction of the fret change, until a
               // finger not yet placed is reached, which may fall outside 1 to 4. For 133211,
               // string 3 (fret 2) follows finger 4 at fret 3, wants 3, finds it taken and takes
               // 2.
               while (ArrayUtils.contains(fingerOnString,fingerToUse)) {
                  if (fretDifference > 0)
                     fingerToUse++;
                  else
                     fingerToUse--;
               }               
              
               if (fingerToUse < 1 || fingerToUse > 4)
               {
                  int lastString=lastFingeredString(fingerOnString, i);
                  int lastFinger=fingerOnString[lastString];
                  // When the previous fingered string is not the first fretted one, its finger
                  // moves to this string and the loop continues from that previous string, which
                  // is then fingered again.
                  if (lastString != firstFrettedString()) {
                     // move the previous finger here and redo from the previous string
                     fingerOnString[lastString]=-1;
                     fingerOnString[i]=lastFinger;
                     i=lastString - 1;
                     continue;
                  }
                  else
                  {
                     if (numberOfFingersUsed(fingerOnString) >= 4) {
                        return new int [] {-1, -1, -1, -1, -1, -1};
                     }
                     // Otherwise the lowest free finger is used; the check above ensures one of 1
                     // to 4 is still free.
                     fingerToUse=firstUnusedFinger(fingerOnString);
                  }
               }
               fingerOnString[i]=fingerToUse;
            }
         }
         
         return fingerOnString;
      }

      /** Returns the pitch class (0 = C) sounded on each string, or -1 for unplayed strings. */
      public int [] pitches() {
         int [] result={-1, -1, -1, -1, -1, -1};
         for (int string=0; string < fretOnString.length; string++)
            if (fretOnString[string] >= 0) {
               // Uses stringbase, so findvoice must have set it.
               int pitch=stringbase[string]+fretOnString[string];
               while (pitch >= 12)
                  pitch -= 12;
               while (pitch < 0)
                  pitch += 12;
               result[string]=pitch;
            }
         return result;
      }

      /** Counts the tones beyond the 3rd, 5th, 7th, octave, 10th and 12th
       *  that are sounded on more than one string.
       */
      public int countOfRepeatedExtendedTones() {
         int result=0;
         List extendedTones=new ArrayList();
         // Skips the root, the added bass and the 3rd, 5th, 7th, octave, 10th and 12th, and
         // compares the pitch classes left with pitches(). A 9th sounded on two strings adds 1.
         for (int i=2; i < chord.notes.length; i++)
            if (chord.notes[i] != -1 && i != 3 && i != 5 && i != 7 && i != 8 && i != 10 && i != 12)
               extendedTones.add(new Integer(chord.notes[i]));
         int [] pitches=pitches();
         for (int i=0; i < extendedTones.size(); i++) {
            int count=Util.count(pitches, ((Integer)extendedTones.get(i)).intValue());
            if (count > 1)
               result++;
         }
         return result;
      }

      /** Counts adjacent string pairs that sound the same pitch. */
      public int unisonCount() {
         int result=0;
         // Each test is a fret that matches the next higher open string: five frets for most
         // adjacent pairs, four between strings 3 and 4, following the 5, 5, 5, 4, 5 half-step
         // spacing of stringbase. Other unisons are not counted.
         if (fretOnString[0] == 5 && fretOnString[1] == 0)
            result++;
         if (fretOnString[1] == 5 && fretOnString[2] == 0)
            result++;
         if (fretOnString[2] == 5 && fretOnString[3] == 0)
            result++;
         if (fretOnString[3] == 4 && fretOnString[4] == 0)
            result++;
         if (fretOnString[4] == 5 && fretOnString[5] == 0)
            result++;
         return result;
      }

      /**
       * Open-string note numbers, lowest string first, spaced 5, 5, 5, 4, 5 half steps like the
       * tuning in findvoice; adding the capo and the fret gives the sounded note.
       */
      private int [] jfugueStringPitches={40, 45, 50, 55, 59, 64};
      
      public String jfugueString() 
      {
         return jfugueString(0);
      }

      /** This method creates a string for jfugue program for this guitar
       *   chord.
       * @param capo number of frets to move the chord up
       * @return a jfugue chord string for this guitar fingering.
       */
      public String jfugueString(int capo)
      {
         String result="";
         for (int i=0; i < fretOnString.length; i++)
         {
            if (fretOnString[i] != -1)
            {
               // A "+" joins each note to the one before it.
               if (result.length() > 0)
               {
                  result+="+";
               }
               // For frets x32010 and capo 0 the result is "[48]+[52]+[55]+[60]+[64]q ".
               result=result+"["+(jfugueStringPitches[i]+capo+fretOnString[i])+"]";
            }
         }
         result+="q ";
         return result;
      }
      
      /**
       * Names the chord's notes starting from the bass. Am7 gives A, C, E, G: each interval slot
       * is named from the last name added, so the 5th is a third above C and the 7th a third above
       * E.
       */
      public String[] spelling() {
         List result=new ArrayList(3);
         String rootTone;
         // The second character of the name as typed decides flat or sharp names for the root,
         // e.g. "Bb7" gives "Bb" and "A#7" gives "A#".
         if (chordName.length() > 1 && chordName.charAt(1)=='b')
            rootTone=flatTones[chord.root];
         else
            rootTone=sharpTones[chord.root];
            
         // With a different slash bass the list starts with the bass as written, then the root;
         // C/E gives E, C, G.
         if (chord.root==chord.bassnote)
            result.add(rootTone);
         else
         {
            result.add(chord.bassTone);
            result.add(rootTone);
         }
         int prevNoteIdx=1;
         for (int i=2; i < chord.notes.length; i++) {
            if (chord.notes[i] < 0)
               continue;
            // A tone equal to the bass is left out and prevNoteIdx is not moved, so the next tone
            // is measured from the last name added; for C/E the G is taken as a fifth above C.
            if (chord.notes[i]==chord.bassnote)
               continue;
            // The wanted letter interval is the slot distance plus one, e.g. slot 7 after slot 5
            // wants a third.
            String tone=textForPitch(chord.notes[i], (String)result.get(result.size()-1), i - prevNoteIdx + 1);
            if (! result.contains(tone))
               result.add(tone);
            prevNoteIdx=i;
         }
         return (String []) result.toArray(new String[result.size()]);
      }

      /**
       * The spelling joined with ", " and without brackets, e.g. "A, C, E, G".
       */
      public String spellingString() {
         String spelling=Arrays.toString(spelling());
         return spelling.substring(1, spelling.length()-1);
      }
      
      /** Names the pitch so that it lies the wanted interval above the previous
       * tone, trying the flat name, then the sharp name, and otherwise adding
       * a further flat or sharp to a neighbouring tone.
       * 
       * @return the name of the tone for the pitch.
       */
      protected String textForPitch(int halfStepsAboveC, String previousPitch, int intervalFromPreviousPitch)
      {
         // Flat name first: from "C" a minor third (pitch 3) gives "Eb", letters C to E, a third,
         // accepted.
         String possibleTone=flatTones[halfStepsAboveC];
         int interval=intervalBetween(previousPitch, possibleTone);
         if (interval == intervalFromPreviousPitch)
            return possibleTone;
         
         possibleTone=sharpTones[halfStepsAboveC];
         interval=intervalBetween(previousPitch, possibleTone);
         if (interval == intervalFromPreviousPitch)
            return possibleTone;
         
         // When neither name fits, a name one letter higher with a flat or one letter lower with a
         // sharp is built. For Cdim7, pitch 9 after "Gb" wants a third and gets "Bbb"; in C#
         // major, pitch 5 after "C#" gives "E#".
         if (interval < intervalFromPreviousPitch) {
            int index=halfStepsAboveC+1;
            if (index >= flatTones.length)
               index-=flatTones.length;
            possibleTone=flatTones[index]+'b';
         }
         else {
            int index=halfStepsAboveC-1;
            if (index < 0)
               index=sharpTones.length + index;
            possibleTone=sharpTones[index]+'#';
         }
         return possibleTone;
      }
      
      /** This method returns the interval number from the first tone up to the
       * second, counted by letter names (a second is 2, a third is 3); the same
       * letter gives 0.
       * 
       * @param tone as 'C' 'D' 'A#' 'Bb' 
       * @param tone2
       * @return the interval number between tone and tone2
       */
      public int intervalBetween(String tone, String tone2) {
         // Both tones must start with one of the capital letters in letters. A to C walks A, B, C,
         // two steps, giving 3; C to G gives 5.
         char letter=tone.charAt(0);
         char letter2=tone2.charAt(0);
         int letterVal=ArrayUtils.indexOf(letters, letter);
         int letter2Val=letterVal;
         int interval=0;
         while (letters[letter2Val]!=letter2) {
            letter2Val++;
            if (letter2Val>=letters.length)
               letter2Val=0;
            interval++;
         }
         // Any non-zero count gets one added, so a step is a second; the same letter stays 0.
         if (interval > 0)
            interval=interval+1;
         return interval;
      }
      
      public String toTextDiagram()
      {
         // Chord name, a colon, then one character per string from low to high, e.g. "C:x32010";
         // frets above 9 would take two characters.
         StringBuffer result=new StringBuffer(fretOnString.length);
         result.append(chordName+":");
         for (int i=0; i < fretOnString.length; i++)
            if (fretOnString[i]==-1)
               result.append('x');
            else
               result.append(fretOnString[i]);
         return result.toString();
      }
      
      @Override
      public String toString()
      {
         // Four lines: the text diagram, the finger on each string, the spelling and the score.
         StringBuffer result=new StringBuffer(fretOnString.length);
         result.append(toTextDiagram());
         result.append("\n");
         result.append("Fingering: "+Arrays.toString(fingering()));
         result.append("\n");
         result.append("Spelling: ");
         String spelling=Arrays.toString(spelling());
         result.append(spelling.substring(1, spelling.length()-1));
         result.append("\n");
         result.append("Score: "+score());
         return result.toString();
      }
      
      public boolean showLeadingFretNumber() {
         // True under the same condition that shifts the images in imageUrls and toHTML to start
         // near the lowest fret.
         if (maxFret() > 4) {
            return true;
         }
         return false;
      }

      /**
       * Gives one image URL per string: a left image, four middle ones and a right one.
       */
      public String[] imageUrls()
      {
         List imageUrls=new ArrayList(6);
         int min=0;
         if (maxFret() > 4)
         {
            // Above fret 4 the frets are shifted so the lowest fret shows as 1; frets 5,7,7,6,5,5
            // become 1,3,3,2,1,1.
            min=minFret()-1;
         }
         int [] fingering=fingering();
         int fret;
         // Open and muted strings keep 0 and -1 unshifted, so x32010 starts with
         // "imgLeft-1-1.gif".
         if (fretOnString[0] > 0)
            fret=fretOnString[0]-min;
         else
            fret=fretOnString[0];
         // The file name joins the shown fret and the finger, e.g. fret 1 with finger 1 gives
         // "imgLeft11.gif", under ChordChartController.appDataDir.
         String image=ChordChartController.appDataDir+"diagram"+fileSep+"left"
                      +fileSep+"imgLeft"+fret+fingering[0]
                      +".gif";
         image=Util.toURL("file:///"+image);
         imageUrls.add(image);
         // Strings 1 to 4 use the middle images; the first and last strings have their own.
         for (int i=1; i < fretOnString.length - 1; i++)
         {
            if (fretOnString[i] > 0)
               fret=fretOnString[i]-min;
            else
               fret=fretOnString[i];
            image=ChordChartController.appDataDir+"diagram"
                  +fileSep+"mid"+fileSep+"imgMid"+fret
                  +fingering[i]+".gif";
            image=Util.toURL("file:///"+image);
            imageUrls.add(image);
         }
         if (fretOnString[fretOnString.length - 1] > 0)
            fret=fretOnString[fretOnString.length - 1]-min;
         else
            fret=fretOnString[fretOnString.length - 1];
         image=ChordChartController.appDataDir
               +"diagram"+fileSep+"right"+fileSep+"imgRight"
               +fret+fingering[fingering.length - 1]
               +".gif";
         image=Util.toURL("file:///"+image);
         imageUrls.add(image);
         return (String [])imageUrls.toArray(new String [imageUrls.size()]);
      }
      
      /**
       * @return the diagram as HTML, without name or spelling.
       */
      public String toHTML()
      {
         return toHTML(false, false);
      }
      
      /**
       * Builds the diagram from one image per string (left, middle and right
       * images).  When the highest fret is above 4, the diagram starts one
       * fret below the lowest fret and that fret number is shown first.
       * 
       * @return an HTML div with the string images.
       */
      public String toHTML(boolean includeName, boolean includeSpelling) {
         // Fixed width and no page break inside, so several diagrams can sit side by side.
         StringBuffer result=new StringBuffer();
         result.append("<div style=\"text-align: center; width: 110px;"+
                       " float: left; margin-bottom: 12px; font-weight: bold;"+
                       " page-break-inside: avoid;\">");
         if (includeName)
            result.append(chordName+"<br />");
         int min=0;
         if (maxFret() > 4)
         {
            min=minFret()-1;
            // The number shown before the images is the fret that shown fret 1 stands for, e.g. 5
            // for frets 5,7,7,6,5,5.
            result.append(minFret());
         }
         int [] fingering=fingering();
         int fret;
         if (fretOnString[0] > 0)
            fret=fretOnString[0]-min;
         else
            fret=fretOnString[0];
         String image=ChordChartController.appDataDir+"diagram"+fileSep+"left"
                      +fileSep+"imgLeft"+fret+fingering[0]
                      +".gif";
         image=Util.toURL("file://"+image);
         // The alt text is the fret as in toTextDiagram, "x" for a muted string.
         result.append("<img src=\""+image+"\" alt=\""
                       +textFret(0)+"\" align=\"top\"></img>");
         for (int i=1; i < fretOnString.length - 1; i++)
         {
            if (fretOnString[i] > 0)
               fret=fretOnString[i]-min;
            else
               fret=fretOnString[i];
            image=ChordChartController.appDataDir+"diagram"
                  +fileSep+"mid"+fileSep+"imgMid"+fret
                  +fingering[i]+".gif";
            image=Util.toURL("file://"+image);
            result.append("<img src=\""+image+"\" alt=\""+textFret(i)
                          +"\" align=\"top\"></img>");
         }
         if (fretOnString[fretOnString.length - 1] > 0)
            fret=fretOnString[fretOnString.length - 1]-min;
         else
            fret=fretOnString[fretOnString.length - 1];
         image=ChordChartController.appDataDir
               +"diagram"+fileSep+"right"+fileSep+"imgRight"
               +fret+fingering[fingering.length - 1]
               +".gif";
         image=Util.toURL("file://"+image);
         result.append("<img src=\""+image+"\" alt=\""
                       +textFret(fretOnString.length - 1)
                       +"\" align=\"top\"></img>");
         if (includeSpelling) {
            String spelling=Arrays.toString(spelling());
            // The spelling appears in parentheses without spaces, e.g. "(A,C,E,G)".
            spelling="<br />("+spelling.substring(1, spelling.length()-1).replace(" ", "")+")";
            result.append(spelling);
         }
         result.append("</div>");
         return result.toString();
      }
      
      /**
       * "x" for a muted string, otherwise the fret number, with 0 for an open string.
       */
      private String textFret(int string) {
         if (fretOnString[string] == -1)
            return "x";
         else
            return ""+fretOnString[string];
      }
   }
}
