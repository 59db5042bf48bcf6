/*
 * Models a document card by its physical width and height, stores a fixed aspect ratio for three
 * preset sizes and computes one for any other size, and groups the presets into lists. The static
 * block fills a key table that unscramble later uses to build the format string in toString, while
 * equals and hashCode work from the size alone.
 */
package com.galtador.idv.sdk.doc.api;

import android.text.TextUtils;

import com.selvarel.block.BlockCipher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Document {

    static {
        // This runs before the constants below, and because keys has no initializer further down,
        // the table it sets is not cleared afterwards.
        initKeys();
    }

    public static final Document DocumentTD1 = new Document(85.6f, 53.98f); // ISO/IEC 7810 ID-1
    public static final Document DocumentTD2 = new Document(105f, 74f); // ISO/IEC 7810 ID-2
    public static final Document DocumentTD3 = new Document(125f, 88f); // ISO/IEC 7810 ID-3/Passport

    /**
     * These lists are mutable, so code that adds to one changes it for every user.
     */
    public static final List<Document> DocumentModeIdDocument = new ArrayList<Document>() {{
        add(DocumentTD1);
        add(DocumentTD2);
    }};
    public static final List<Document> DocumentModePassport = new ArrayList<Document>() {{
        add(DocumentTD3);
    }};
    public static final List<Document> DocumentModeICAO = new ArrayList<Document>() {{
        add(DocumentTD1);
        add(DocumentTD2);
        add(DocumentTD3);
    }};

    private float width;

    private float height;

    private boolean icao;

    private double aspectRatio;

    /**
     * Preset sizes are matched by exact float equality, so only these literal values set icao
     * true; for example 100 by 50 falls through with icao false and a ratio of 2.0.
     */
    public Document(float width, float height) {
        this.width = width;
        this.height = height;
        this.icao = true;
        if (width == 85.6f && height == 53.98f) { // AR 1.5858
            aspectRatio = 1.5858000516891480d;
        } else if (width == 105f && height == 74f) { // AR 1.4188
            aspectRatio = 1.418799996376037597656250d;
        } else if (width == 125f && height == 88f) { // AR 1.4204
            aspectRatio = 1.42040002346038818359375d;
        } else {
            icao = false;
            // The division is done in float and the result is then widened to double.
            aspectRatio = width / height;
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public double aspectRatio() {
        return aspectRatio;
    }

    public boolean isICAO() {
        return icao;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) return false;
        Document document = (Document) o;

        // icao is not compared, but since it is derived from width and height, equal documents
        // always agree on it.
        if (Float.compare(document.width, width) != 0 || Float.compare(document.height, height) != 0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The integer parts of width and height take 13 bits each; for the first preset 85 + (53
        // << 13) = 434261, plus 1 for icao gives 434262.
        int result = ((int) width & 0x1fff) + (((int) height & 0x1fff) << 13);
        result += icao ? 1 : 0;
        return result;
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the number format the same whatever the device locale.
        return String.format(Locale.ROOT, unscramble(new int[]{-1120817021, -787310824, 687076172, 1629086731, 14368803, 2118413189}, TextUtils.indexOf("", '0', 0, 0) + 10).intern(), Float.valueOf(width), Float.valueOf(height));
    }

    private static int[] keys;

    static void initKeys() {
        keys = new int[]{
                -2001591761,
                1506481372,
                765761165,
                2081255063,
                -683034696,
                152570456,
                -85846189,
                112088253,
                -1192126193,
                -4742644,
                688152417,
                1506847984,
                -159290681,
                -610963913,
                -835081612,
                -1934538386,
                1152761019,
                -169178573
        };
    }

    // Each pair of ints holds four chars that are decoded in place with the key table.
    private static String unscramble(int[] v, int len) {
        char[] block = new char[4];
        char[] out = new char[(v.length << 1)];
        // The copy keeps the shared table untouched by whatever processBlock does with its array.
        int[] keysLocal = keys.clone();

        for (int i = 0; i < v.length; i += 2) {
            // Each int is split into its high and low 16 bits, one char each; v needs an even
            // length since v[i + 1] is read.
            block[0] = (char) (v[i] >> 16);
            block[1] = (char) v[i];
            block[2] = (char) (v[i + 1] >> 16);
            block[3] = (char) v[i + 1];
            BlockCipher.processBlock(block, keysLocal, false);
            out[i << 1] = block[0];
            out[(i << 1) + 1] = block[1];
            out[(i << 1) + 2] = block[2];
            out[(i << 1) + 3] = block[3];
        }
        // Six ints yield twelve chars, of which only the first len are kept.
        return new String(out, 0, len);
    }
}
