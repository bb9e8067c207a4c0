package unnamed;

public class Store {
    public static void reset() { }
}
