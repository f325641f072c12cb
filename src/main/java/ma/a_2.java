/*
 * Abstract k_2 subtype whose e wraps this in a c2_2 and passes it to oa.a_2.m.
 */
package ma;

import aa.f_2;

import ga.c2_2;

import x9.k_2;

public abstract class a_2 extends k_2 {
   public abstract void d(f_2 observer);

   public k_2 e() {
      return oa.a_2.m(new c2_2(this));
   }
}
