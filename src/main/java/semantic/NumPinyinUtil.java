/*
 * Splits the number into four-digit sections from the low end, renders each with 十百千 and its
 * section suffix, and inserts 零 for gaps.
 */
package semantic;

/** Digits to Chinese numerals. */
public class NumPinyinUtil {
    private static final String DIGITS = "零一二三四五六七八九";
    private static final String[] UNITS = {"", "十", "百", "千"};
    private static final String[] SECTIONS = {"", "万", "亿", "万亿"};

    /** the Chinese reading of a digit run, e.g. "105" gives "一百零五", "12" gives "十二" */
    public static String digitsToChinese(String digits) {
        long value = Long.parseLong(digits);
        if (value == 0) {
            return "零";
        }
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int section = 0; value > 0; section++, value /= 10000) {
            int part = (int) (value % 10000);
            StringBuilder partSb = new StringBuilder();
            boolean partZero = false;
            for (int unit = 0, n = part; n > 0; unit++, n /= 10) {
                int d = n % 10;
                if (d == 0) {
                    // A zero after a nonzero lower digit calls for one 零; trailing zeros, as in
                    // 10, add none.
                    partZero = partSb.length() > 0;
                } else {
                    if (partZero) partSb.insert(0, '零');
                    partZero = false;
                    partSb.insert(0, UNITS[unit]).insert(0, DIGITS.charAt(d));
                }
            }
            if (part > 0) {
                if (zero) sb.insert(0, '零');
                sb.insert(0, partSb.append(SECTIONS[section]));
            }
            // A lower section under 1000 needs 零 before it once a higher section is written: 10005
            // gives 一万零五.
            zero = part < 1000 && (part > 0 || sb.length() > 0);
        }
        String text = sb.toString();
        // Drops the leading 一 of 一十, so 10 and 100000 give 十 and 十万.
        return text.startsWith("一十") ? text.substring(1) : text;
    }
}
