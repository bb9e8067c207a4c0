package unnamed;

public class Npc extends Entity {
}
