/*
 * Empty package-private abstract layer over r_2 that adds no members.
 */
package mb;

abstract class s_2 extends r_2 {
}
