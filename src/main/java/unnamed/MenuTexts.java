package unnamed;

public class MenuTexts {
    public static String[] soundOptions = {"B\u1eadt", "T\u1eaft"};
}
