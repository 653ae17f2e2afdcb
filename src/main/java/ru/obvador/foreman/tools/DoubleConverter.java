/*
 * Turns a decimal number string such as "1234567.5" into words and back. The constructor splits
 * the input with Splitter into up to three digit groups (millions, thousands, units) plus the part
 * after the dot; conversionToText looks each group up in WordDictionary's 0–999 table and joins
 * them with миллион, тысяча, dollar(s) and cent(s). conversionBack parses that text with a new
 * Splitter and reverses the lookups. It replaces the shared done field, so conversionToText must
 * run before it.
 */
package ru.obvador.foreman.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ru.obvador.foreman.tools.utils.Logger;

public class DoubleConverter {

    public DoubleConverter(String input) {
        done = new Splitter(input);
    }
    /**
     * Reassigned in every switch branch, so a repeated call does not add onto an earlier result.
     */
    String strVersion = "";
    int firstThree;
    int secondThree;
    int thirdThree;
    WordDictionary dict = new WordDictionary();
    String convertedBack;
    /**
     * Holds the numeric split after construction and the text split after conversionBack.
     */
    Splitter done;

    public void run() {
        // Both conversionToText calls are evaluated before conversionBack's body replaces done, so
        // both see the numeric split.
        Logger.L("converted to text: " + conversionToText() + "\n" + "converted back: " + conversionBack(conversionToText()));
    }

    public String conversionToText() {
        try {
            // nullElement is the index of the last filled group. For example, "1234567" splits
            // into "1", "234", "567" with index 2, and 234 becomes "два сто and тридцать четыре".
            switch (done.getNullElement()) {
                case 2:
                    firstThree = Integer.parseInt(done.getSplitted()[0]);
                    secondThree = Integer.parseInt(done.getSplitted()[1]);
                    thirdThree = Integer.parseInt(done.getSplitted()[2]);
                    // A zero thousands group is left out, so the text has no тысяча and
                    // conversionBack reads that group as 0.
                    if (secondThree != 0)
                        strVersion = dict.fullDictionary.get(firstThree) + " миллион " + dict.fullDictionary.get(secondThree) + " тысяча " + dict.fullDictionary.get(thirdThree);
                    else
                        strVersion = dict.fullDictionary.get(firstThree) + " миллион " + dict.fullDictionary.get(thirdThree);
                    break;

                case 1:
                    firstThree = Integer.parseInt(done.getSplitted()[0]);
                    secondThree = Integer.parseInt(done.getSplitted()[1]);
                    strVersion = dict.fullDictionary.get(firstThree) + " тысяча " + dict.fullDictionary.get(secondThree);
                    break;
                case 0:
                    firstThree = Integer.parseInt(done.getSplitted()[0]);
                    strVersion = dict.fullDictionary.get(firstThree);
                    break;
            }

            // The decimal part is looked up as a number 0–999, and a single digit counts as tens,
            // so "5" maps to the same word as "50". A null decimal throws, and the catch below
            // turns that into an IllegalArgumentException.
            String subNumbers = dict.fullDictionary.get(Integer.parseInt(done.getDecimal().length() == 1 ? done.getDecimal() + "0" : done.getDecimal()));
            // Only key 0 maps to the empty string, so a decimal of 0 or 00 ends at dollar(s) with
            // no cents part.
            if (subNumbers.equals(""))
                strVersion += " dollar(s)";
            else
                strVersion += " dollar(s) " + subNumbers + " cent(s)";
            return strVersion;

        } catch (Exception e) {
            // Failures such as a non-digit character, or a decimal above 999 whose lookup gives
            // null, all end up as this one exception.
            throw new IllegalArgumentException("Error, maybe too big number or not a number");
        }

    }


    public String conversionBack(String text) {
        done = new Splitter(text);
        int i = 0;
        int num = 0;
        // Groups are weighted 1,000,000, 1,000 and 1 by position; the text Splitter fills absent
        // groups with "", which maps back to 0. The largest sum, 999,999,999, fits in an int.
        for (int id_for_back_conversion = 0; id_for_back_conversion != 3; id_for_back_conversion++) {
            // A word with no dictionary entry returns null, and unboxing it into num throws a
            // NullPointerException.
            num = dict.getKeyByValue(dict.fullDictionary, done.getSplitted()[id_for_back_conversion]);

            switch (id_for_back_conversion) {
                case 0:
                    num *= 1000000;
                    break;
                case 1:
                    num *= 1000;
                    break;
                case 2:
                    break;
            }

            i += num;
        }

        convertedBack = Integer.toString(i);
        String cents;
        // decimal is null when the text has no cent part, giving .00; a single-digit value is
        // zero-padded, so 5 becomes "05".
        if (done.getDecimal() == null) {
            cents = "00";
        } else {

            if (dict.getKeyByValue(dict.fullDictionary, done.getDecimal()) < 10) {
                cents = "0" + dict.getKeyByValue(dict.fullDictionary, done.getDecimal());
            } else cents = Integer.toString(dict.getKeyByValue(dict.fullDictionary, done.getDecimal()));
        }
        convertedBack += "." + cents;
        return convertedBack;
    }


    public static class WordDictionary {

        /**
         * The maps are built in declaration order, each initializer reading the maps above it, so
         * that order has to stay.
         */
        public final Map<Integer, String> singleDigits = new HashMap<Integer, String>() {{
            put(9, "девять");
            put(8, "восемь");
            put(7, "семь");
            put(6, "шесть");
            put(5, "пять");
            put(4, "четыре");
            put(3, "три");
            put(2, "два");
            put(1, "один");
            put(0, "");
        }};

        public final Map<Integer, String> tenAndHundreds = new HashMap<Integer, String>() {{
            for (int i : singleDigits.keySet()) {
                // This also puts 0 as " сто"; putAll(singleDigits) below overwrites it with "", so
                // 0 ends as the empty string. For example, 300 becomes "три сто".
                put(i * 100, singleDigits.get(i) + " сто");
            }
            put(90, "девяносто");
            put(80, "восемьдесят");
            put(70, "семьдесят");
            put(60, "шестьдесят");
            put(50, "пятьдесят");
            put(40, "сорок");
            put(30, "тридцать");
            put(20, "двадцать");
            put(19, "девятьнадцать");
            put(18, "восемьнадцать");
            put(17, "семьнадцать");
            put(16, "шестнадцать");
            put(15, "пятьнадцать");
            put(14, "четырнадцать");
            put(13, "тринадцать");
            put(12, "двенадцать");
            put(11, "одинадцать");
            put(10, "десять");
            putAll(singleDigits);
        }};

        public final Map<Integer, String> between21and99 = new HashMap<Integer, String>() {{

            // Multiples of ten are skipped here and come from tenAndHundreds; for example, 34
            // becomes "тридцать четыре".
            for (int i = 21; i < 100; i++) {

                int iDigit = i % 10;

                if (iDigit != 0) {
                    int iTen = (i / 10) * 10;
                    String text = tenAndHundreds.get(iTen) + " " + singleDigits.get(iDigit);
                    put(i, text);
                }
            }

            putAll(tenAndHundreds);

        }};

        public final Map<Integer, String> fullDictionary = new HashMap<Integer, String>() {{

            // Hundreds with a remainder become the hundreds word, " and ", and the 1–99 word, so
            // 305 becomes "три сто and пять". The putAll adds 0–99 and round hundreds, so every
            // key from 0 to 999 is present.
            for (int i = 101; i < 1000; i++) {
                int iDigit = i % 100;
                if (iDigit != 0) {
                    int iTen = (i / 100) * 100;
                    String text = tenAndHundreds.get(iTen) + " and " + between21and99.get(iDigit);

                    put(i, text);
                }
            }

            putAll(between21and99);
        }};

        /**
         * Scans linearly and returns the key of the first entry whose value equals the argument,
         * or null when none does.
         */
        public <Integer, String> Integer getKeyByValue(Map<Integer, String> map, String value) {
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                if (Objects.equals(value, entry.getValue())) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    public static class Splitter {
        String input;
        boolean isNum = true;
        int mod;
        int quotient;
        String decimal;
        /**
         * Text input fills all three slots, using "" for absent groups; numeric input leaves
         * unused slots null.
         */
        String[] splitted = new String[3];
        /**
         * Set only by numChecker for numeric input; it stays 0 for text.
         */
        int nullElement;

        public Splitter(String input) {

            if (Character.isDigit(input.charAt(0))) {
                int i = 0;
                // Numeric input must contain a dot, or this scan runs past the end and throws
                // StringIndexOutOfBoundsException.
                while (input.charAt(i) != '.') {
                    i++;
                }
                this.input = input.substring(0, i);
                decimal = input.substring(i + 1);

            } else {
                int s = input.indexOf("dollar");
                int dec = input.indexOf("cent");
                this.input = input.substring(0, s - 1);
                if (dec != -1) {
                    // The +10 skips "dollar(s) " and the -1 drops the space before "cent", so
                    // decimal holds only the cent words.
                    decimal = input.substring(s + 10, dec - 1);
                }
                isNum = false;
            }
            Split();

        }

        public String[] getSplitted() {
            return splitted;
        }

        public String getDecimal() {
            return decimal;
        }

        public int getNullElement() {
            return nullElement;
        }

        public void Split() {
            if (isNum) {
                // mod is the length of the leading short group, and quotient the number of full
                // three-digit groups.
                mod = input.length() % 3;
                quotient = input.length() / 3;
                splitNum();
                numChecker();
            } else splitText();
        }

        public void splitText() {
            if (input.indexOf("тысяча") != -1 && input.indexOf("миллион") != -1) {
                // +8 and +7 skip the marker word and the space after it, and -1 drops the space
                // before it.
                splitted[0] = input.substring(0, input.indexOf("миллион") - 1);
                splitted[1] = input.substring(input.indexOf("миллион") + 8, input.indexOf("тысяча") - 1);
                splitted[2] = input.substring(input.indexOf("тысяча") + 7);
            } else if (input.indexOf("тысяча") != -1 && input.indexOf("миллион") == -1) {
                splitted[0] = "";
                splitted[1] = input.substring(0, input.indexOf("тысяча") - 1);
                splitted[2] = input.substring(input.indexOf("тысяча") + 7);
            } else if (input.indexOf("тысяча") == -1 && input.indexOf("миллион") != -1) {
                splitted[0] = input.substring(0, input.indexOf("миллион") - 1);
                splitted[1] = "";
                splitted[2] = input.substring(input.indexOf("миллион") + 8);
            } else if (input.indexOf("тысяча") == -1 && input.indexOf("миллион") == -1) {
                splitted[0] = "";
                splitted[1] = "";
                splitted[2] = input;
            }
        }

        public void splitNum() {
            // Groups fill from slot 0, leaving later slots null. "12345" (mod 2, quotient 1) gives
            // "12", "345", null; "123456" gives "123", "456", null.
            switch (quotient) {
                case 3:
                    splitted[0] = input.substring(0, 3);
                    splitted[1] = input.substring(3, 6);
                    splitted[2] = input.substring(6);
                    break;
                case 2:
                    if (mod == 0) {
                        splitted[0] = input.substring(0, 3);
                        splitted[1] = input.substring(3, 6);
                    } else {
                        splitted[0] = input.substring(0, mod);
                        splitted[1] = input.substring(mod, mod + 3);
                        splitted[2] = input.substring(mod + 3, mod + 6);
                    }
                    break;
                case 1:
                    if (mod == 0) splitted[0] = input.substring(0, 3);
                    else {
                        splitted[0] = input.substring(0, mod);
                        splitted[1] = input.substring(mod, mod + 3);
                    }
                    break;
                case 0:
                    splitted[0] = input;
                    break;
            }

        }

        public void numChecker() {

            nullElement = 2;

            if (splitted[2] != null)
                nullElement = 2;
            // Walks back from slot 2 to the last non-null group. With 12 or more digits no case
            // fills any slot, so the walk reaches -1 and throws ArrayIndexOutOfBoundsException.
            while (splitted[nullElement] == null) {
                nullElement--;
            }
        }

    }
}
