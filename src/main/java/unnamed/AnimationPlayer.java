package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimationPlayer {
    public int state;
    public int frame;

    public AnimationPlayer(Animation animation, int x, int y, int frame) { this.frame = frame; }
    public void setX(int x) { }
    public void setY(int y) { }
    public void setFrame(int frame) { this.frame = frame; }
    public void setFlip(int flip) { }
    public void setState(int state) { this.state = state; }
    public boolean hasFlag(int flag) { return (state & flag) != 0; }
    public void setFlag(int flag) { state |= flag; }
    public void clearFlag(int flag) { state &= ~flag; }
    public int frameCount(int action) { return 0; }
    public void update() { }
    public void paint(Graphics g) { }
    public void paintWith(Graphics g, short[] offset) { }
    public void release() { }
}
