/*
 * Returns two fixed-length byte blocks, 2772 and 2972 bytes, each read from an ISO-8859-1 encoded
 * string literal. Every call builds and returns fresh arrays.
 */
package com.galtador.idv.sdk.doc.camera.yuv;

public final class Quadrangle {
  /**
   * Sizes of the arrays handed to callers.
   */
  private static int firstBlockLength = 2772;
  private static int secondBlockLength = 2972;

  public static byte[] firstBlock(){
    return copyFirstBlock();
  }

  private static byte[] readFirstBlock(){
    try {
      byte[] buf1 = new byte[2772];
      // Copies exactly 2772 bytes from the encoded literal, and any failure, including a checked
      // encoding exception, leaves through sneakyThrow.
      System.arraycopy(""
          .getBytes("ISO-8859-1"), 0, buf1, 0, 2772);
      return buf1;
    } catch (Throwable t){
      throw sneakyThrow(t);
    }
  }

  private static byte[] copyFirstBlock(){
    byte[] buf1 = new byte[firstBlockLength];
    // Copies the read block into a second array sized by the field.
    System.arraycopy(readFirstBlock(), 0, buf1, 0, 2772);
    return buf1;
  }

  public static byte[] secondBlock(){
    return copySecondBlock();
  }

  private static byte[] readSecondBlock(){
    try {
      byte[] buf2 = new byte[2972];
      System.arraycopy(""
          .getBytes("ISO-8859-1"), 0, buf2, 0, 2972);
      return buf2;
    } catch (Throwable t){
      throw sneakyThrow(t);
    }
  }

  private static byte[] copySecondBlock(){
    byte[] buf2 = new byte[secondBlockLength];
    System.arraycopy(readSecondBlock(), 0, buf2, 0, 2972);
    return buf2;
  }

  // Rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
