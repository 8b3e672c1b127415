package harass.detect;

/**
 * Three string values, set in the constructor and read through static getters, each from the
 * instance it is given.
 */
public class StringTriple {
    private final String valueOne;
    private final String valueTwo;
    private final String valueThree;

    public StringTriple(String one, String two, String three) {
        valueOne = one;
        valueTwo = two;
        valueThree = three;
    }

    public static String getValueTwo(StringTriple stringTriple) {
        return stringTriple.valueTwo;
    }

    public static String getValueThree(StringTriple stringTriple) {
        return stringTriple.valueThree;
    }

    public static String getValueOne(StringTriple stringTriple) {
        return stringTriple.valueOne;
    }
}
