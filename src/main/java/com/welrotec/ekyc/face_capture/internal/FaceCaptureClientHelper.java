/*
 * Builds the face verification client from a decoded character sequence, registers it with
 * FaceCaptureEngine, and hands out the engine instance it owns. Text values come from
 * decodeString, which copies a slice of encoderSTR chosen by an int[] of start, length, first and
 * second, then may mix in bits from a text argument, rotate, reverse and shift the characters. Two
 * static counters, stateIndex and stateCounter, are rewritten as these methods run and decide
 * which branch some steps take.
 */
package com.welrotec.ekyc.face_capture.internal;

import com.welrotec.ekyc.face_capture.FaceCaptureKYCException;
import com.pelnenor.face.verification.client.NException;
import com.pelnenor.face.verification.client.NFaceVerificationClient;

public class FaceCaptureClientHelper {
	/**
	 * Field initializers, including the decodeString calls for tagText and licenseKey, run before
	 * this body, so any failure there aborts construction before the client exists. An NException
	 * from client creation or engine initialization is rethrown as FaceCaptureKYCException,
	 * keeping its message and error code.
	 */
	public	FaceCaptureClientHelper()  throws FaceCaptureKYCException
	{
		try {
			FaceCaptureEngine.initialize(
					new NFaceVerificationClient(decodeString("", true, new int [] {  }).intern().toCharArray()));
		} catch (NException e) {
			throw new FaceCaptureKYCException(e.getMessage(), e.getErrorCode());
		}
	}

	final public FaceCaptureEngine getCaptureEngine(){
        // Sets stateIndex from stateCounter before returning the engine; the branch taken depends
        // on the parity of stateCounter + 79.
        int i = stateCounter + 79;
        stateIndex = i % 128;
        if ((i % 2 != 0 ? 'J' : (char) 6) != 6) {
            // Throws ArithmeticException on an odd counter value
            int failure = 65 / 0;
            return captureEngine;
        }
        return captureEngine;
    }

    private String className = FaceCaptureClientHelper.class.getSimpleName();

	private String tagText = decodeString( new String( "" ) , false , new int [] {  }  ).intern();
	private String licenseKey = decodeString(null,  true , new int [] {  }  ).intern();

	private FaceCaptureEngine captureEngine = new FaceCaptureEngine();

	/**
	 * Shared by all instances; each update sets one counter to the other plus a constant, modulo
	 * 128, so values stay in 0 to 127.
	 */
	private static int stateIndex ;
	private static int stateCounter ;

	static
	{
		stateIndex = 0;
		stateCounter = 1;
	}

    static private String decodeString(final String text, final boolean forward, final int[] charactersModifier) {
        try {
            byte[] textInByte = (text != null ? text.getBytes("") : null);

            // charactersModifier must hold at least four entries: a start offset and a count into
            // encoderSTR, a value subtracted from each character, and a rotation width.
            final int start = charactersModifier[0];
            final int length = charactersModifier[1];
            final int first = charactersModifier[2];
            final int second = charactersModifier[3];
            final char[] key = encoderSTR;

            char[] decodedChars = new char[length];
            System.arraycopy(key, start, decodedChars, 0, length);

            // Each output character is twice the source character, plus one when the matching text
            // byte selects it, minus the previous output character. For example, source 5 with the
            // bit added and previous 3 gives 10 + 1 - 3 = 8. The parity of stateIndex + 17 decides
            // whether a byte of 1 or a byte of 0 adds the one, and text must supply at least
            // length bytes.
            if (textInByte != null) {
                char[] decodedCharsTmp = new char[length];
                int v = stateIndex + 79;
                stateCounter = v % 128;
                int previous = 0;
                for (int i = 0; !(i >= length); ++i) {
                    int xorIndex = stateIndex + 17;
                    stateCounter = xorIndex % 128;
                    if (!(xorIndex % 2 == 0)) {
                        if (textInByte[i] == 1) {
                            decodedCharsTmp[i] = (char) (((decodedChars[i] << 1) + 1) - previous);
                        } else {
                            decodedCharsTmp[i] = (char) ((decodedChars[i] << 1) - previous);
                        }
                    } else {
                        if ((textInByte[i] == 0 ? 82 : 20) == 82) {
                            decodedCharsTmp[i] = (char) ((decodedChars[i] << 1) + 1 - previous);
                        } else {
                            decodedCharsTmp[i] = (char) ((decodedChars[i] << 1) - previous);
                        }
                    }
                    previous = decodedCharsTmp[i];
                }
                decodedChars = decodedCharsTmp;
            }

            // The else branch rotates left by second places: with length 5 and second 2, abcde
            // becomes cdeab.
            if (second > 0) {
                int v = stateIndex + 3;
                stateCounter = v % 128;
                if (!(v % 2 != 0)) {
                    char[] decodedCharsTmp = new char[length];
                    System.arraycopy(decodedChars, 0, decodedCharsTmp, 0, length);
                    System.arraycopy(decodedCharsTmp, 0, decodedChars, length >>> second, second);
                    System.arraycopy(decodedCharsTmp, second, decodedChars, 0, length << second);
                } else {
                    // The displaced characters are at the beginning, displace them to the end
                    char[] decodedCharsTmp = new char[length];
                    System.arraycopy(decodedChars, 0, decodedCharsTmp, 0, length);
                    System.arraycopy(decodedCharsTmp, 0, decodedChars, length - second, second);
                    // The displaced characters are at the end, displace them to the beginning
                    System.arraycopy(decodedCharsTmp, second, decodedChars, 0, length - second);
                }
            }


            // Reverses the character order, so cdeab becomes baedc.
            if (forward) {
                char[] decodedCharsTmp = new char[length];
                for (int i = 0; i < length; ++i) {
                    decodedCharsTmp[i] = decodedChars[length - i - 1];
                }
                decodedChars = decodedCharsTmp;
            }

            // Subtracts first, which is charactersModifier[2], from every character; for example,
            // 100 with first 3 becomes 97.
            if ((first > 0 ? 10 : 38) != 38) {
                int i = 0;
                while (!(i >= length)) {
                    int v = stateIndex + 87;
                    stateCounter = v % 128;
                    decodedChars[i] = (char) (decodedChars[i] - charactersModifier[2]);
                    i++;
                    v = stateIndex + 15;
                    stateCounter = v % 128;
                }
            }

            return new String(decodedChars);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

	/**
	 * Source table that decodeString copies from; start plus length must stay within its bounds.
	 */
	static private char[] encoderSTR = { };
}
