/*
 * Compares two characters, optionally ignoring case, and forwards e to v_2.a.
 */
package mb;

abstract class c_2 extends b_2 {
   public static final boolean d(char c_a, char c_b, boolean ignoreCase) {
      if (c_a == c_b) {
         return true;
      } else if (!ignoreCase) {
         return false;
      } else {
         char c_a_upper = Character.toUpperCase(c_a);
         char c_b_upper = Character.toUpperCase(c_b);
         // With ignoreCase set, chars match if their upper-case forms are equal, or if
         // lower-casing those upper-case forms makes them equal.
         if (c_a_upper != c_b_upper && Character.toLowerCase(c_a_upper) != Character.toLowerCase(c_b_upper)) {
            return false;
         }
         return true;
      }
   }

   public static String e(char c) {
      return v_2.a(c);
   }
}
