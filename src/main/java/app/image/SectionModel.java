package app.image;

import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Keeps sections of rows, each with an optional header, between optional header and footer rows,
 * and maps flat positions to section/row pairs and back. Flat order is header rows, then each
 * section's header and its rows, then footer rows.
 */
public final class SectionModel {
  static {
    Boolean.valueOf(true);
    Boolean.valueOf(false);
  }

  protected int selectionBehavior;
  protected int defaultSelectionBehavior;

  // all sections of this segGridView
  private Vector sections;

  // cached total item count, including header and footer rows
  private int cachedCount = 0;

  protected boolean hasSectionHeaders = false;
  protected boolean retainSelection   = false;

  protected boolean autoGrow = false;
  protected int selectedSection = -1;
  protected int selectedRow = -1;
  protected ItemRecord selectedItem = null;

  protected Skin sectionHeaderSkin;
  protected Skin rowSkin;
  protected Skin alternateRowSkin;
  protected Skin rowFocusSkin;
  protected Skin pressedSkin;

  protected LinkedHashMap itemsByKey;
  protected LuaTable visibleAnimation = null;
  protected LuaTable invisibleAnimation = null;

  private Vector headers;
  private Vector footers;

  public SectionModel(Vector sections) {
    this.sections = sections;
    itemsByKey = new LinkedHashMap();
  }

  // Set content for header and footer rows
  public final void setHeaders(Vector hdrs) {
    headers = hdrs;
  }

  public final void setFooters(Vector ftrs) {
    footers = ftrs;
  }

  private int countHeaders() {
    int numHeaders = 0;
    int size = sections.size();

    for (int i = 0; i < size; i++) {
      if (((Section)sections.get(i)).header != null) {
        numHeaders++;
      }
    }
    return numHeaders;
  }

  // recount total items currently in this segGridView
  public final int recount() {
    int numItems = 0;
    int numHeaders = 0;
    int numFooters = 0;

    if (headers != null) {
      numHeaders = headers.size();
      numItems += numHeaders;
    }

    int size = sections.size();
    for (int i = 0; i < size; i++) {
      numItems += ((Section)sections.get(i)).items.size();
    }

    if (footers != null) {
      numFooters = footers.size();
      numItems += numFooters;
    }

    // Section headers count only when hasSectionHeaders is set. Example: 1 header row, sections of
    // 3 and 2 rows with one section header, 1 footer row gives 1+5+1+1 = 8.
    if (hasSectionHeaders) {
      numItems += countHeaders();
    }

    // Only recount writes cachedCount.
    cachedCount = numItems;
    return numItems;
  }

  // Flatten 2-D segmentation offsets to 1-D array-like sequential index
  public final int flatIndex(int sec, int row) {
    // Row -1 addresses the section's header. A section header counts whenever one is set, whatever
    // hasSectionHeaders says. Example: 2 header rows, section 0 with header and 3 rows, section 1
    // with header, (1, 0) gives 2 + 4 + 1 = 7.
    int searchOffset = 0;
    boolean found = false;

    int numSections = sections.size();

    if (numSections > 0 && sec >= 0 && sec < sections.size()) {
      for (int idx = 0; idx < numSections; idx++) {
        Section slice = (Section)sections.get(idx);
        int numItems = slice.items.size();

        if (idx == sec) {
          if (row != -1 && row < numItems) {
            searchOffset += row + (slice.header == null ? 0 : 1);
          } else if (row == -1 && slice.header == null) {
            // no header row to point at
            break;
          }
          // any other row resolves to the start of the section (its header, if any)
          found = true;
          break;
        }
        else {
          searchOffset += numItems + (slice.header == null ? 0 : 1);
        }
      }
    }

    // An unknown section, or row -1 with no header, returns -1. So does a negative offset, e.g.
    // row -2 in the first section.
    if (!found || searchOffset < 0) {
      searchOffset = -1;
      return searchOffset;
    }

    int idx = headers != null ? headers.size() : 0;
    idx += searchOffset;
    return idx;
  }

  // ----------------------------------------------------
  // support methods for updating data
  // ----------------------------------------------------

  protected final int countRows() {
    // Counts the section area only: rows, plus section headers when hasSectionHeaders is set.
    // Header and footer rows are not included.
    int numRows = 0;
    int size = sections.size();

    for (int idx = 0; idx < size; idx++) {
      numRows += ((Section)sections.get(idx)).items.size();
    }

    if (hasSectionHeaders) {
      numRows += countHeaders();
    }

    return numRows;
  }

  private ItemRecord itemAt(int index) {
    // The index is relative to the first section. With section headers, position 0 of each section
    // is its header. Past the last row this returns null.
    if (hasSectionHeaders) {
      int count = sections.size();

      for (int secIdx = 0; secIdx < count; secIdx++) {
        Section slice = (Section)sections.get(secIdx);
        Vector v = slice.items;
        int sz = v.size();

        int sliceCount = sz + (slice.header != null ? 1 : 0);
        if (index < sliceCount) {
          ItemSlot retval = null;

          if (index == 0 && slice.header != null) {
            return slice.header;
          } else {
            retval = (ItemSlot)v.get(index - (slice.header != null ? 1 : 0));
            return retval.record;
          }
        } else {
          index -= sliceCount;
        }
      }
      return null;
    } else {
      // fast case, no section headers
      int count = sections.size();

      for (int secIdx = 0; secIdx < count; secIdx++) {
        Vector v = ((Section)sections.get(secIdx)).items;
        int sz = v.size();

        if (index < sz) {
          ItemSlot retval = (ItemSlot)v.get(index);
          return retval.record;
        } else {
          index -= sz;
        }
      }
      return null;
    }
  }

  // get item at absolute position in control list (including header and footer rows)
  public final ItemRecord getItem(int index) {
    ItemRecord retval = null;
    // A negative index gives null. Without footers, positions past the section rows also give
    // null.
    if (index < 0) {
      return retval;
    }

    // start with header and footer items if any
    int numHeaders = headers != null ? headers.size() : 0;
    int numMain = countRows();

    if (index < numHeaders) {
      retval = (ItemRecord)headers.get(index);
      return retval;
    }

    if (index < (numMain + numHeaders)) {
      return itemAt(index - numHeaders);
    }

    if (footers != null && footers.size() > 0) {
      if (index >= (numMain + numHeaders)) {
        retval = (ItemRecord)footers.get(index - (numMain + numHeaders));
        return retval;
      }
    }
    return retval;
  }

  public final ItemRecord getKeyedItem(int id) {
    return (ItemRecord)itemsByKey.get(id);
  }

  public final int getItemType(int index) {
    int retval = 0;

    // start with header and footer items if any
    int numHeaders = headers != null ? headers.size() : 0;
    int numMain = countRows();

    if (index < numHeaders) {
      ItemRecord item = (ItemRecord)headers.get(index);
      retval = item.widgetIndex;
      return retval;
    }

    if (index < (numMain + numHeaders)) {
      index = index - numHeaders;
      ItemRecord item = itemAt(index);
      // 0 stands for "no item".
      retval = (item != null) ? item.widgetIndex : 0;

      return retval;
    }

    if (footers != null && footers.size() > 0) {
      if (index >= (numMain + numHeaders)) {
        ItemRecord item = (ItemRecord)footers.get(index - (numMain + numHeaders));
        retval = item.widgetIndex;
        return retval;
      }
    }

    return retval;
  }

  /**
   * Convert a linear row index into a section/row pair.
   * @param index position of the row, counting rows of all sections
   * @return 2D array of section/row values, or null if no such row
   */
  public final int[] sectionOf(int index) {
    if (index < 0) {
      return null;
    }

    // the section counter starts before the first section and counts each one, header or not
    int section = -1;
    int lastIdx = sections.size() - 1;
    int numItemsInSlice = 0;

    boolean result = false;

    Section slice;
    for (Iterator i = sections.iterator(); i.hasNext(); ) {
      slice = (Section)i.next();
      section++;
      numItemsInSlice = slice.items.size();

      if (index < numItemsInSlice) {
        result = true;
        break;
      }
      index -= numItemsInSlice;

      // Ending here leaves result false, so the call returns null.
      if (index == 0 && section == lastIdx) {
        break;
      }
    }
    return result ? new int[]{section, index} : null;
  }

  public final int[] positionToPath(int position) {
    int[] rt;

    if (sections != null && !sections.isEmpty()) {
      // Header rows come before the sections, so they are subtracted first.
      int rel = position - (headers != null ? headers.size() : 0);
      if (rel < 0) {
        return null;
      } else {
        // Without section headers only section 0 is mapped.
        if (!hasSectionHeaders) {
          if (rel < ((Section)sections.get(0)).items.size()) {
            rt = new int[]{0, rel};
            return rt;
          } else {
            return null;
          }
        } else {
          int idx = 0;

          Section sec;
          for(Iterator it = sections.iterator(); it.hasNext(); ++idx) {
            sec = (Section)it.next();
            int numItems = sec.items.size() + (sec.header != null ? 1 : 0);

            if (rel < numItems) {
              // A section header maps to row -1. Example: 1 header row, section 0 with header and
              // 2 rows, position 4 gives {1, -1}.
              rt = sec.header == null ? new int[]{idx, rel} : (rel == 0 ? new int[]{idx, -1} : new int[]{idx, rel - 1});
              return rt;
            } else {
              rel -= numItems;
            }
          }
          return null;
        }
      }
    } else {
      return null;
    }
  }

  // Return the start position of the section that contains pos
  public final int sectionStart(int pos) {
    // pos is not offset by header rows, and section headers count whenever set. Example: sections
    // of (header + 2 rows) and 4 rows, pos 5 gives 3. A pos past the end returns the total.
    int itemCount = sections.size();
    if (itemCount <= 0) {
      return -1;
    }
    int idx = 0;
    int sum = 0;

    while (idx < itemCount) {
      Section sec = (Section)sections.get(idx);
      idx += 1;
      int sliceCount = sec.items.size() + (sec.header != null ? 1 : 0);

      if (pos < sliceCount) {
        return sum;
      }
      pos -= sliceCount;
      sum += sliceCount;
    }
    return sum;
  }

  /**
   * Return the position of the specified data item, or -1 if it is not found.
   */
  public final int indexOf(ItemRecord item) {
    int retval = -1;

    if (item == null) {
      return retval;
    }

    // Items are matched by identity. A header-row hit returns its index in the header list.
    if (headers != null && headers.size() > 0) {
      retval = headers.indexOf(item);

      if (retval != -1) {
        return retval;
      }
    }

    if (hasSectionHeaders) {
      if (sections != null) {
        int numSections = sections.size();
        int itemsTotal = 0;
        for (int idx = 0; idx < numSections; idx++) {
          Section slice = (Section)sections.get(idx);

          if (slice.header == item) {
            // Both branches give itemsTotal, which is still 0 for the first section.
            if (idx != 0) {
              // number of items in all previous sections
              retval = itemsTotal;
              break;
            } else {              // header of the first section is the first item
              retval = 0;
              break;
            }
          }

          int indexInSection = indexOfItem(slice.items, item);
          if (indexInSection != -1) {
            itemsTotal = itemsTotal + indexInSection; // (rows)
            // Skips this section's own header slot.
            itemsTotal = itemsTotal + (slice.header != null ? 1 : 0);

            // Counted from the first section; the header rows are added below.
            retval = itemsTotal;
            break;
          } else {
            itemsTotal += slice.items.size();
            itemsTotal += (slice.header != null ? 1 : 0);
          }
        }

        if (retval == -1) {
          // refresh the cached item count
          recount();
        }
      }
    } else {
      // Without section headers only section 0 is searched.
      if (sections != null && !sections.isEmpty()) {
        retval = indexOfItem(((Section)sections.get(0)).items, item);
      }
    }

    if (retval != -1) {
      return retval + (headers != null ? headers.size() : 0);
    }

    if (footers != null && footers.size() > 0) {
      // A footer hit returns its index within the footer list.
      retval = footers.indexOf(item);

      if (retval != -1) {
        return retval;
      }
    }
    return retval;
  }

  // Return the index into v of the specified item, or -1 if not found
  public static int indexOfItem(Vector v, ItemRecord item) {
    // Compares ItemSlot.record by identity. v must hold only ItemSlot entries.
    int retval = -1;

    if (item == null) {
      return retval;
    }

    int sz = v.size();

    for (int idx = 0; idx < sz; idx++) {
      ItemSlot s = (ItemSlot)v.get(idx);
      if (s.record == item) {
        retval = idx;
        break;
      }
    }
    return retval;
  }

  /**
   * Swap two rows of one section, or move the item at initialPosAddress into another section.
   * @param initialPosAddress 2 element array initial index of item to move
   * @param targetPosAddress 2 element array target index; its section may be decremented
   */
  public final void swapItems(int[] initialPosAddress, int[] targetPosAddress) {
    int targetSec = targetPosAddress[0];
    int targetRow = targetPosAddress[1];

    int initialSec = initialPosAddress[0];
    int initialRow = initialPosAddress[1];

    // determine if we are moving items across sections, or just within one
    boolean moveWithinSection = false;

    // Both lookups come before any change, because removing a row shifts the later rows.
    ItemSlot itemToRemove = lookupItem(initialSec, initialRow);
    ItemSlot itemToSwap = lookupItem(targetSec, targetRow);

    // both positions are regular rows of the same section: swap them
    if (initialSec == targetSec && initialRow >= 0 && targetRow >= 0) {
      Section section = (Section)sections.get(initialSec);

      // remove initial row from section and copy in row to be swapped
      insertItem(section.items, initialRow, itemToSwap, true, -1);

      // remove swap row from section and copy in initial row
      section = (Section)sections.get(targetSec);
      insertItem(section.items, targetRow, itemToRemove, true, -1);
      return;
    }

    // same section with a header position: append to the end of the previous section
    if (initialSec == targetSec) {
      // there is no previous section for section 0
      if (targetSec == 0) {
        return;
      }
      // Writes back into the caller's array, so the caller sees the changed section.
      targetSec--;
      targetPosAddress[0] = targetSec;
      moveWithinSection = true;
    }

    // remove the item from its initial position
    removeItem(((Section)sections.get(initialSec)).items, initialRow);

    // insert the item where it belongs
    insertItem(((Section)sections.get(targetSec)).items, targetRow, itemToRemove, false, moveWithinSection ? 0 : 1);
  }

  /**
   * Return item at specified 2-D index, or null if no such item.
   */
  private ItemSlot lookupItem(int section, int row) {
    ItemSlot retval = null;
    // Negative coordinates and empty sections give null. A row past the end makes Vector.get
    // throw.
    if (section >= 0 && row >= 0) {
      Section sec = (Section)sections.get(section);
      if (sec.items != null && sec.items.size() > 0) {
        retval = (ItemSlot)sec.items.get(row);
      }
    }
    return retval;
  }

  private void insertItem(Vector sectionItems, int row, ItemSlot item, boolean copy, int sectionIndex) {
    if (copy) {
      removeItem(sectionItems, row);

      // An out-of-range row appends instead.
      if (row < 0 || row > sectionItems.size()) {
        sectionItems.add(item);
      } else {
        sectionItems.add(row, item);
      }
    } else {
      // 0 appends at the end; 1 inserts at the start
      if (sectionIndex == 0) {
        sectionItems.add(sectionItems.size(), item);
      } else if (sectionIndex == 1) {
        sectionItems.add(0, item);
      }
    }
  }

  private static void removeItem(Vector sectionItems, int position) {
    // An out-of-range position is ignored, so callers may pass -1.
    if (position < 0 || position > sectionItems.size() - 1) {
      return;
    }
    sectionItems.remove(position);
  }
}
