/*
 * Keeps the last parsed value in a field; call parse before getArabic, which gives "0" otherwise.
 */
package semantic;

/**
 * A Chinese numeral read as a number: "一百二十三" is 123, "两千零五" is 2005; numerals without units,
 * "一二三", read digit by digit.
 */
public class ChineseNumber {
    private static final String DIGITS = "零一二三四五六七八九";
    private long value;

    public void parse(String text) {
        if (!text.matches(".*[十百千万亿].*")) {
            // The leading "0" makes empty text read as 0; a character that is not a numeral adds
            // -1 to the string and makes parseLong throw.
            StringBuilder sb = new StringBuilder("0");
            for (char c : text.toCharArray()) sb.append(digit(c));
            value = Long.parseLong(sb.toString());
            return;
        }
        long total = 0, section = 0, number = 0;
        for (char c : text.toCharArray()) {
            int d = digit(c);
            if (d >= 0) {
                number = d;
            } else if (c == '亿') {
                // 亿 scales everything so far; e.g. 一亿二千万: total becomes 100000000, then 二千万 adds
                // 20000000.
                total = (total + section + number) * 100000000L;
                section = number = 0;
            } else if (c == '万') {
                section = (section + number) * 10000L;
                number = 0;
            } else {
                long unit = c == '十' ? 10 : c == '百' ? 100 : 1000;
                // A bare 十 means ten: 十五 gives section 10, then number 5, total 15.
                section += (number == 0 && c == '十' ? 1 : number) * unit;
                number = 0;
            }
        }
        value = total + section + number;
    }

    public String getArabic() {
        return String.valueOf(value);
    }

    private static int digit(char c) {
        return c == '两' ? 2 : DIGITS.indexOf(c);
    }
}
