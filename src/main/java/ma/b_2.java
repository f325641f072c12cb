/*
 * Abstract Observable base that keeps one constructor-given value in field a, visible within its
 * package.
 */
package ma;

import io.reactivex.Observable;

public abstract class b_2 extends Observable {
   final Object a;

   protected b_2(Object value) {
      this.a = value;
   }
}
