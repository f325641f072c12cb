/*
 * Abstract checked exception whose getCause returns private field a, while its only constructor
 * sets just the message.
 */
package md;

public abstract class e_2 extends Exception {

   private Throwable a;

   public e_2(String s) {
      super(s);
   }

   @Override
   public Throwable getCause() {
      return this.a;
   }
}
