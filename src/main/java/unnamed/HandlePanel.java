package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The list behind the menu screens: what it holds depends on the mode, up and down move the
 * selection (wrapping at both ends) and a window of rows scrolls with it.
 * <p>
 * Modes: 0 the three equipment slots (the worn weapon, armour and accessory, null where none);
 * 1, 2, 3 the owned weapons, armour and accessories not worn, after a back row (null) at index 0;
 * 4 to 7 the items of tab 0 to 3 (used, materials, gems, other); 8 and 9 the shop's two tabs;
 * 10 the skills in the player's skill slots.
 */
public class HandlePanel {
    /**
     * Rows shown at once, by mode, as the screens' layouts have them.
     */
    private static final int[] VISIBLE = {3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 3};
    private static final short[] EQUIPMENT_TYPES = {0, 1, 4};
    public static HandlePanel instance = new HandlePanel();
    private int mode;
    private Vector items = new Vector();
    private int selected;
    private int scroll;
    /**
     * Selection and scroll each mode had when it was left, taken back by setMode without reset.
     */
    private int[] savedSelected = new int[VISIBLE.length];
    private int[] savedScroll = new int[VISIBLE.length];

    /**
     * Lists what mode holds. reset starts at the first row; otherwise the mode's last row is kept.
     */
    public void setMode(int mode, boolean reset) {
        savedSelected[this.mode] = selected;
        savedScroll[this.mode] = scroll;
        this.mode = mode;
        selected = reset ? 0 : savedSelected[mode];
        scroll = reset ? 0 : savedScroll[mode];
        refresh();
    }

    /**
     * Up and down move the selection one row and are used up (Input.clear), as the other menus
     * do. Returns whether the selection moved.
     */
    public boolean handleInput() {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        int before = selected;
        if (Input.isPressed(Input.UP)) {
            selected = selected > 0 ? selected - 1 : count - 1;
            Input.clear();
        } else if (Input.isPressed(Input.DOWN)) {
            selected = selected < count - 1 ? selected + 1 : 0;
            Input.clear();
        }
        clampCursor();
        return selected != before;
    }

    /**
     * Keeps the selection on the list and the window of rows around it.
     */
    public void clampCursor() {
        int count = items.size();
        selected = Math.max(0, Math.min(selected, count - 1));
        int visible = getVisibleCount();
        if (selected < scroll) {
            scroll = selected;
        } else if (selected >= scroll + visible) {
            scroll = selected - visible + 1;
        }
        scroll = Math.max(0, Math.min(scroll, count - visible));
    }

    /**
     * Lists the mode again, after the player's items changed.
     */
    public void refresh() {
        items.removeAllElements();
        Player player = MainCanvas.player;
        if (mode == 0) {
            for (int i = 0; i < EQUIPMENT_TYPES.length; i++) {
                int id = player.attrs[i == 0 ? 20 : i == 1 ? 21 : 24];
                items.addElement(id < 0 ? null : player.itemTable.get(String.valueOf(id)));
            }
        } else if (mode <= 3) {
            short type = EQUIPMENT_TYPES[mode - 1];
            int worn = player.attrs[mode == 1 ? 20 : mode == 2 ? 21 : 24];
            items.addElement(null);
            addSorted(player, Item.EQUIPMENT, type, worn);
        } else if (mode <= 7) {
            addSorted(player, Item.ITEM, (short) (mode - 4), -1);
        } else if (mode <= 9) {
            Item[] wares = Store.stock[mode - 8];
            for (int i = 0; i < wares.length; i++) {
                items.addElement(wares[i]);
            }
        } else {
            for (int i = 0; i < player.skillSlots.length; i++) {
                if (player.skillSlots[i] != null) {
                    items.addElement(player.skillSlots[i]);
                }
            }
        }
        clampCursor();
    }

    /**
     * Adds the player's items of kind and type, by id, leaving out the one with id except.
     */
    private void addSorted(Player player, short kind, short type, int except) {
        int start = items.size();
        for (Enumeration e = player.itemTable.elements(); e.hasMoreElements();) {
            Item item = (Item) e.nextElement();
            if (item.data[0] != kind || item.getType() != type || item.getId() == except) {
                continue;
            }
            int at = start;
            while (at < items.size() && ((Item) items.elementAt(at)).getId() < item.getId()) {
                at++;
            }
            items.insertElementAt(item, at);
        }
    }

    /**
     * Empties the list when its screen closes.
     */
    public void release() {
        items.removeAllElements();
        selected = 0;
        scroll = 0;
    }

    public Item getSelected() {
        return getItem(selected);
    }

    /**
     * The item at a list index, or null past the list (and for empty slots and the back row).
     */
    public Item getItem(int index) {
        return index >= 0 && index < items.size() ? (Item) items.elementAt(index) : null;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public int getItemCount() {
        return items.size();
    }

    public int getVisibleCount() {
        return VISIBLE[mode];
    }

    public int getScrollOffset() {
        return scroll;
    }

    /**
     * The selected row within the window.
     */
    public int getCursorRow() {
        return selected - scroll;
    }
}
