/*
 * Concrete checked exception built from e_2 that carries only a message.
 */
package md;

public class d_2 extends e_2 {
   public d_2(String message) {
      super(message);
   }
}
