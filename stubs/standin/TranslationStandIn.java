/*
 * Stand-in for the online translation service that GarnoNix asks, which can't be had here.
 * It translates from a word table file (setting "translation.table"), one entry a line:
 * "source<TAB>target language<TAB>translation". A line found whole gives its translation; else
 * each known word in it is replaced, longest first; a line with no known word gives null.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class TranslationStandIn {

    public static String translate(String text, String srcLang, String dstLang) {
        List<String[]> words = new ArrayList<>();
        String table = System.getProperty("translation.table");
        try {
            for (String line : Files.readAllLines(Paths.get(String.valueOf(table)), StandardCharsets.UTF_8)) {
                String[] entry = line.split("\t");
                if (entry.length == 3 && entry[1].equals(dstLang)) {
                    if (entry[0].equals(text)) {
                        return entry[2];
                    }
                    words.add(entry);
                }
            }
        } catch (Exception e) {
            return null;
        }
        words.sort((a, b) -> b[0].length() - a[0].length());
        String result = text;
        for (String[] word : words) {
            result = result.replace(word[0], word[2]);
        }
        return result.equals(text) ? null : result;
    }
}
