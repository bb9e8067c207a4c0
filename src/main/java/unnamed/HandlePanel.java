package unnamed;

public class HandlePanel {
    public static HandlePanel instance = new HandlePanel();

    public void setMode(int mode, boolean reset) { }
    public boolean handleInput() { return false; }
    public void clampCursor() { }
    public void refresh() { }
    public void release() { }
    public Item getSelected() { return null; }
    public Item getItem(int index) { return null; }
    public int getSelectedIndex() { return 0; }
    public int getItemCount() { return 0; }
    public int getVisibleCount() { return 0; }
    public int getScrollOffset() { return 0; }
    public int getCursorRow() { return 0; }
}
