/*
 * Holds an item list, an int value and a flag; the list is copied on construction, so later
 * changes to the caller's list do not affect it.
 */
package codec;

import java.util.ArrayList;
import java.util.List;

final class EncodedBlock {
    private final List items;
    private final int value;
    private final boolean flag;

    EncodedBlock(List items, int value, boolean flag) {
        this.items = new ArrayList(items);
        this.value = value;
        this.flag = flag;
    }

    List getItems() {
        return this.items;
    }

    int getValue() {
        return this.value;
    }

    /**
     * Compares items only, ignoring value and flag.
     */
    boolean matchesItems(List items) {
        return this.items.equals(items);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EncodedBlock)) {
            return false;
        } else {
            EncodedBlock block = (EncodedBlock)o;
            // Equality and hashCode use items and flag but not value, so blocks differing only in
            // value are equal.
            return this.items.equals(block.getItems()) && this.flag == block.flag;
        }
    }

    @Override
    public int hashCode() {
        return this.items.hashCode() ^ Boolean.valueOf(this.flag).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + this.items + " }";
    }
}
