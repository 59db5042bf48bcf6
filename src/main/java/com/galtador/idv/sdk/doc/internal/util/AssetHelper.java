/*
 * Keeps a file on disk in step with the app asset of the same name. ensureAsset copies the asset
 * when the file is missing; otherwise it copies only when needsUpdate finds that the digests of
 * the file and the asset differ. Copying and hashing both read through 8 KB buffers, and checked
 * I/O failures are caught and logged, not thrown. Log messages and the digest algorithm name are
 * rebuilt at run time by decodeString and decodeInts from the static key tables. toRgbaBytes
 * stands apart and turns a Bitmap into raw pixel bytes.
 */
package com.galtador.idv.sdk.doc.internal.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.selvarel.block.BlockCipher;
import com.galtador.idv.sdk.doc.jna.IDVLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Copy the assets to file system
 */

public final class AssetHelper {
    /**
     * Read by decodeString only when keyBytes is null; its entries are combined with shift and
     * xorKey just as keyBytes entries are.
     */
    private static short[] keyShorts;
    /**
     * Added to the firstChar argument of decodeString to form the first character; the char cast
     * keeps the low 16 bits of the sum.
     */
    private static int charOffset = -1843090523;
    /**
     * Added to the index argument so decodeString can address keyBytes or keyShorts.
     */
    private static int indexOffset = 1792440157;
    /**
     * Added to the length argument of decodeString; a sum of -1 selects the stored-length path, so
     * a length of -8 plus this 7 gives -1.
     */
    private static int lengthOffset = 7;
    /**
     * Preferred table in decodeString; keyShorts is used only when this is null, so an empty array
     * still takes this branch.
     */
    private static byte[] keyBytes = {};
    /**
     * Key for BlockCipher.processBlock in decodeInts, which passes a copy of it.
     */
    private static int[] keyInts = {};

    /**
     * Does nothing without a context. The path names the target file, and its file name is also
     * the asset name that copyAsset and needsUpdate open.
     */
    public static void ensureAsset(Context context, String to) {
        if (context == null) {
            return;
        }

        final File toFile = new File(to);
        if (!toFile.exists()) {
            // A missing parent directory is created first; if mkdirs fails, the error is logged
            // but the copy is still attempted, and copyAsset then logs its own failure.
            if (!toFile.getParentFile().exists()) {
                if (!toFile.getParentFile().mkdirs()) {
                    // Each argument is built from platform calls that return a fixed value for
                    // these inputs, such as Color.red(0) giving 0, so decodeString receives the
                    // same numbers on every call.
                    IDVLog.error(String.format(decodeString(-1792440157 - Color.red(0),
                            (byte) (View.resolveSize(0, 0) - 118), (short) (-1 - TextUtils.indexOf("", '0', 0)),
                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1843090590,
                            (KeyEvent.getMaxKeyCode() >> 16) - 8).intern(), toFile.getAbsoluteFile()));
                }
            }
            copyAsset(context, toFile);
            return;
        }
        // An existing file is rewritten only when both digests were computed and differ, so a
        // failed read leaves it untouched.
        if (needsUpdate(context, toFile)) {
            copyAsset(context, toFile);
        }
    }

    /* Compares the digest of the asset in the assets catalog with the one in the filesystem
     * returns true if needs to be copied
     */
    private static boolean needsUpdate(Context context, File assetFileLocation) {
        // The streams start as null so the finally block closes only those that opened; if the
        // file opens but the asset does not, both digests stay null.
        FileInputStream assetFile = null;
        String assetDigest = null;
        InputStream catalogFile = null;
        String catalogDigest = null;
        final AssetManager assets = context.getAssets();

        try {
            assetFile = new FileInputStream(assetFileLocation);
            catalogFile = assets.open(assetFileLocation.getName());
            assetDigest = digestStream(assetFile);
            catalogDigest = digestStream(catalogFile);
        } catch (IOException e) {
            // The failure is only logged; the null digests below make the method return false, so
            // a file that cannot be checked is kept.
            IDVLog.error(String.format(decodeInts(new int[]{}, 20 - Color.green(0)).intern(),
                    e.getLocalizedMessage()));
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (assetFile != null) {
                try {
                    assetFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (catalogFile != null) {
                try {
                    catalogFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // digestStream also returns null on its own failures, which likewise yields false.
        boolean result = false;
        if (assetDigest != null && catalogDigest != null)
            result = !assetDigest.equals(catalogDigest);

        // When an update is needed, three debug lines are written: the second is formatted with
        // the file digest and the third with the asset digest.
        if (result) {
            IDVLog.debug(decodeInts(new int[]{}, View.getDefaultSize(0, 0) + 36).intern());
            IDVLog.debug(String.format(decodeInts(new int[]{}, Color.alpha(0) + 24).intern(), assetDigest));
            float scrollFriction = ViewConfiguration.getScrollFriction();
            IDVLog.debug(String.format(decodeInts(new int[]{},
                    23 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern(), catalogDigest));
        }

        return result;
    }

    private static void copyAsset(Context context, File out) {
        final AssetManager assets = context.getAssets();
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // Opening the output first truncates an existing file even when the asset then cannot
            // be opened.
            outputStream = new FileOutputStream(out);
            inputStream = assets.open(out.getName());
            copyStream(inputStream, outputStream);
        } catch (IOException e) {
            // A partly written copy is removed, so the next ensureAsset copies the asset again.
            out.delete();
            IDVLog.error(String.format(decodeInts(new int[]{}, 17 - TextUtils.getOffsetBefore("", 0)).intern(),
                    e.getLocalizedMessage()));
        } finally {
            // The input is closed before the output, and close failures are only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the digest as hexadecimal text, or null when the algorithm is unavailable or reading
     * fails; the stream is read to its end but left open for the caller to close.
     */
    private static String digestStream(InputStream inputStream) {
        MessageDigest digest;
        try {
            // The algorithm name comes from decodeInts with a fixed length, since getTrimmedLength
            // of an empty string is 0.
            digest = MessageDigest.getInstance(decodeInts(new int[]{}, TextUtils.getTrimmedLength("") + 7).intern());
        } catch (NoSuchAlgorithmException e) {
            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
            IDVLog.error(String.format(decodeString(-1792440112 - (ViewConfiguration.getLongPressTimeout() >> 16),
                    (byte) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 31),
                    (short) TextUtils.indexOf("", ""), 1843090592 - Color.alpha(0),
                    -8 - TextUtils.getOffsetAfter("", 0)).intern(), e.getLocalizedMessage()));
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            // Reads until read reports no bytes; read returns -1 at end of stream and cannot
            // return 0 with a non-empty buffer, so every byte is hashed.
            while (true) {
                read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
        } catch (IOException | NumberFormatException e) {
            float complexValue = TypedValue.complexToFloat(0);
            IDVLog.error(String.format(decodeInts(new int[]{},
                    (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1) + 38).intern(),
                    e.getLocalizedMessage()));
            return null;
        }
        byte[] md5sum = digest.digest();
        // Signum 1 makes the digest non-negative even when its first byte has the high bit set;
        // toString(16) drops leading zero digits, so a digest starting with byte 0x0A gives text
        // beginning with 'a'.
        BigInteger bigInt = new BigInteger(1, md5sum);
        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        // Any space in the formatted hex text is turned into '0' by replace.
        return String.format(decodeString(AndroidCharacter.getMirror('0') - 1792440126,
                (byte) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 66),
                (short) View.resolveSize(0, 0),
                (ViewConfiguration.getFadingEdgeLength() >> 16) + 1843090560,
                -8 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern(), bigInt.toString(16)).replace(' ', '0');
    }

    /**
     * Copies until read returns -1; both streams stay open for the caller to close.
     */
    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {

        byte[] buffer = new byte[8192];

        int read;
        while ((read = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, read);
        }
    }

		/* Converts from bitmap to RGBA byte buffer format */
    public static byte[] toRgbaBytes(Bitmap bitmap) {
        // Drawing through an identity color matrix leaves colors unchanged while moving the pixels
        // of any source config into a new ARGB_8888 bitmap of the same size.
        final ColorMatrix identityMatrix = new ColorMatrix();
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(identityMatrix);
        final Bitmap argbCopy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(argbCopy);
        final Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Shift binds looser than multiplication, so this is width * height * 4, one byte per
        // channel: a 640 x 480 bitmap gives 1,228,800 bytes.
        final ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() << 2); // * 4 : rgba
        argbCopy.copyPixelsToBuffer(buffer);
        // ByteBuffer.allocate makes a heap buffer, so array() returns its backing array holding
        // the copied pixels.
        return buffer.array();
    }

    /* Decodes a string stored in obfuscated form in the key tables */
    private static String decodeString(int index, byte xorKey, short shift, int firstChar, int length) {
        StringBuilder builder = new StringBuilder();
        int offset = lengthOffset;
        int count = length + offset;
        // a length of -1 means the real length is stored in the key table
        boolean storedLength = count == -1;
        if (storedLength) {
            if (keyBytes != null) {
                // The stored entry, sign-extended by the byte or short cast, plus lengthOffset
                // becomes the count; the entries after it hold the character steps, hence the +1
                // in position below.
                count = (byte) (keyBytes[indexOffset + index] + offset);
            } else {
                count = (short) (keyShorts[indexOffset + index] + offset);
            }
        }
        // A count of zero or less returns the empty string.
        if (count > 0) {
            // Steps are read backwards: for count 4 without a stored length, position runs from
            // index + indexOffset + 2 down to index + indexOffset, giving three steps after the
            // first character; with a stored length each entry sits one place later.
            int position = index + count - 2 + indexOffset + (storedLength ? 1 : 0);
            char current = (char) (firstChar + charOffset);
            builder.append(current);
            for (int i = 1; i < count; i++) {
                if (keyBytes == null) {
                    // Each step adds (entry + shift), cut to short or byte and then XORed with
                    // xorKey, to the previous character; the compound assignment wraps the sum to
                    // 16 bits.
                    current += (short) (keyShorts[position] + shift) ^ xorKey;
                } else {
                    current += (byte) (keyBytes[position] + shift) ^ xorKey;
                }
                position--;
                builder.append(current);
            }
        }
        return builder.toString();
    }

		/* Decodes a string stored as enciphered blocks of two ints each */
		private static String decodeInts(int[] encoded, int length) {
		    
		    char[] decBlock = new char[4];
		    // Each int carries two chars, so the output holds twice as many chars as there are
		    // ints.
		    char[] decoded = new char[encoded.length << 1];
		    // A copy of keyInts is passed, so changes processBlock makes to its key array cannot
		    // reach the shared table.
		    int[] key = keyInts.clone();

		    // Steps two ints at a time, so encoded needs an even length.
		    for (int i = 0; i < encoded.length; i += 2) {
		        // The high then the low 16 bits of each int fill the four-char block in order.
		        decBlock[0] = (char) (encoded[i] >> 16);
		        decBlock[1] = (char) encoded[i];
		        decBlock[2] = (char) (encoded[i + 1] >> 16);
		        decBlock[3] = (char) encoded[i + 1];

		        // The block is changed in place, with false as the third argument, then copied to
		        // position 2i of the output.
		        BlockCipher.processBlock(decBlock, key, false);

		        decoded[i << 1] = decBlock[0];
		        decoded[(i << 1) + 1] = decBlock[1];
		        decoded[(i << 1) + 2] = decBlock[2];
		        decoded[(i << 1) + 3] = decBlock[3];
		    }

		    // Only the first length chars form the result; any chars past that in the last block
		    // are dropped.
		    return new String(decoded, 0, length);
		}
}
