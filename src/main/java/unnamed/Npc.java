package unnamed;

/**
 * The actors that are not enemies (MainCanvas.createActorShell). The player talks to one whose
 * record names a script (field 14) by pressing fire while touching it: the script starts.
 * Behaviour 9 (a crystal) lights up when hit in action 0 (a shot of the player marks the hit, see
 * Enemy.updateProjectile, and so does a blow): it plays action 1 and runs its script. Behaviour
 * 1000 is a cutscene controller (its parameter 16399 is the camera mode of the cutscenes it leads);
 * one that is always active (record attribute 4) watches the map's triggers.
 */
public class Npc extends Entity {
    public boolean update() {
        if (!super.update() || hasStatus(DISABLED)) {
            return false;
        }
        switch (EntityTypes.behaviors[typeId]) {
            case 9:
                lightUp();
                break;
            case 1000:
                if ((flags & 4) != 0) {
                    QuestQuery.checkTriggers();
                }
                break;
            default:
                talk();
                break;
        }
        return true;
    }

    private void talk() {
        Player player = MainCanvas.player;
        int script = getAttribute(14);
        if (script >= 0 && canStart() && player.attrs[0] > 0 && Input.isPressed(Input.FIRE) && intersects(player)) {
            Input.clear();
            faceTowards(player);
            QuestQuery.start(script);
        }
    }

    private void lightUp() {
        if (!hasStatus(HIT)) {
            return;
        }
        clearStatus(HIT);
        if (animId != 0) {
            return;
        }
        setAction(1);
        int script = getAttribute(14);
        if (script >= 0 && canStart()) {
            QuestQuery.start(script);
        }
    }

    /**
     * Scripts start only in free play: on the world screen, with no script running.
     */
    private static boolean canStart() {
        return MainCanvas.screenState == 4 && QuestQuery.current == null;
    }
}
