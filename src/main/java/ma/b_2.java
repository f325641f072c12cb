package ma;

import x9.k_2;

/**
 * Holds the constructor value in a final field, fixed for the object's lifetime.
 */
public abstract class b_2 extends k_2 {
   final Object a;

   protected b_2(Object value) {
      this.a = value;
   }
}
