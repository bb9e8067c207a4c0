package unnamed;

/**
 * What a game has gone through besides its quests and triggers (MainCanvas.resetQuests clears
 * those): the tutorials still to show, a running script and the countdown.
 */
public class GameProgress {
    /**
     * Before the first game, as for a new one.
     */
    public static void init() {
        newGame();
    }

    /**
     * Every tutorial waits to be shown again; no script and no countdown runs.
     */
    public static void newGame() {
        for (int i = 0; i < Tutorial.pending.length; i++) {
            Tutorial.pending[i] = true;
            Tutorial.shown[i] = false;
        }
        QuestQuery.current = null;
        MainCanvas.showTimeLabel = false;
    }
}
