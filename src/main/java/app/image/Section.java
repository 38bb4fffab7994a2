/*
 * items is a raw vector, so code that reads it must cast each element to ItemSlot.
 */
package app.image;

import java.util.Vector;

/**
 * A section of a segment: its header record (null when it has none) and its rows, as ItemSlots.
 */
final class Section {
    ItemRecord header;
    Vector items = new Vector();

    Section() {
    }

    Section(ItemRecord header) {
        this.header = header;
    }
}
