package harass.detect;

/**
 * Three string values, set in the constructor and read through static getters.
 */
public class StringTriple {
    private static String valueOne;
    private static String valueTwo;
    private static String valueThree;

    public StringTriple(String one, String two, String three) {
        valueOne = one;
        valueTwo = two;
        valueThree = three;
    }

    public static String getValueTwo(StringTriple stringTriple) {
        return valueTwo;
    }

    public static String getValueThree(StringTriple stringTriple) {
        return valueThree;
    }

    public static String getValueOne(StringTriple stringTriple) {
        return valueOne;
    }
}
