package unnamed;

public class SoundLoader {
    public static Sound create() { return new Sound(); }
}
