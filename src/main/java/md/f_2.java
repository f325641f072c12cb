/*
 * Unchecked exception that stores its cause in its own field a and returns it from getCause
 * instead of passing it to the RuntimeException constructor.
 */
package md;

public class f_2 extends RuntimeException {

   private Throwable a;

   public f_2(String message, Throwable cause) {
      super(message);
      this.a = cause;
   }

   @Override
   public Throwable getCause() {
      return this.a;
   }
}
