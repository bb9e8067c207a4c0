package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one action of an Animation at a screen position: action is its index, step the step
 * within it. State bits: 2 a new step began on the last update, 4 the action has ended
 * (for a looping action only on the update that wrapped), 8 hold the current step for one update.
 */
public class AnimationPlayer {
    public Animation animation;
    public int x, y;
    public int action;
    public int step;
    public int tick;
    public int flip = 1;
    public int state;

    public AnimationPlayer(Animation animation, int x, int y, int action) {
        this.animation = animation;
        this.x = x;
        this.y = y;
        setFrame(action);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Starts the given action from its first step.
     */
    public void setFrame(int action) {
        this.action = action;
        step = 0;
        tick = 0;
        state = 2;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean hasFlag(int flag) {
        return (state & flag) != 0;
    }

    public void setFlag(int flag) {
        state |= flag;
    }

    public void clearFlag(int flag) {
        state &= ~flag;
    }

    public int frameCount(int action) {
        return animation == null ? 0 : animation.duration(action);
    }

    /**
     * The sheet frame shown now, or -1.
     */
    public int currentFrame() {
        if (animation == null || animation.actions == null || action < 0 || action >= animation.actions.length
                || animation.actions[action].length == 0) {
            return -1;
        }
        return animation.actions[action][step * 2];
    }

    /**
     * Advances one tick. A one-shot action stops on its last step with bit 4 set; a looping action
     * starts over and sets bit 4 for that update only.
     */
    public void update() {
        if (hasFlag(8)) {
            clearFlag(8);
            return;
        }
        clearFlag(2);
        if (animation == null || animation.actions == null || action < 0 || action >= animation.actions.length) {
            setFlag(4);
            return;
        }
        short[] steps = animation.actions[action];
        boolean loop = animation.loops[action];
        if (loop) {
            clearFlag(4);
        } else if (hasFlag(4)) {
            return;
        }
        if (steps.length == 0) {
            setFlag(4);
            return;
        }
        if (++tick < steps[step * 2 + 1]) {
            return;
        }
        tick = 0;
        if (++step * 2 >= steps.length) {
            setFlag(4);
            if (!loop) {
                step--;
                return;
            }
            step = 0;
        }
        setFlag(2);
    }

    public void paint(Graphics g) {
        if (animation != null) {
            animation.drawFrame(g, currentFrame(), x, y, flip);
        }
    }

    /**
     * Paints clipped to clip {left, top, right, bottom} when it is given, otherwise as paint does.
     */
    public void paintWith(Graphics g, short[] clip) {
        if (clip != null) {
            g.setClip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
        }
        paint(g);
        if (clip != null) {
            g.setClip(0, 0, 320, 240);
        }
    }

    public void release() {
        animation = null;
        state = 4;
    }
}
