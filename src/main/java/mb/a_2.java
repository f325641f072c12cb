/*
 * Public entry point that forwards a to b_2.a and e to c_2.e.
 */
package mb;

public abstract class a_2 extends c_2 {
   public static int a(int i) {
      return b_2.a(i);
   }

   public static String e(char c) {
      return c_2.e(c);
   }
}
