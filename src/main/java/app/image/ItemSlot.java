/*
 * Wraps one record; a section's items vector holds these slots.
 */
package app.image;

/**
 * A row's place in its section.
 */
final class ItemSlot {
    final ItemRecord record;

    ItemSlot(ItemRecord record) {
        this.record = record;
    }
}
