package com.galtador.idv.sdk.doc.jna;

import android.os.Build;
import android.view.ViewConfiguration;

import com.selvarel.block.ArithmeticUtils;
import com.sun.jna.Structure;

@Structure.FieldOrder({"device_manufacturer", "device_model", "sdk_version", "os_platform", "os_version", "uuid"})
public class DeviceInfo extends Structure {
  public String device_manufacturer = Build.MANUFACTURER;
  public String device_model = Build.MODEL;

  public String sdk_version = decode("", 5 - (ViewConfiguration.getTapTimeout() >> 16),
          (byte) (92 - (ViewConfiguration.getWindowTouchSlop() >> 8))).intern();

  public String os_platform = decode("", 7 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
          (byte) (23 - (android.os.Process.myTid() >> 22))).intern();
  public String os_version = Build.VERSION.RELEASE;
  public String uuid;
  private static int branchCounter = 0;
  private static int branchState = 1;
  private static char cipherKey = '\u0004';
  private static char[] cipherTable = {};

  public DeviceInfo(String uuid) {
    this.uuid = uuid;
  }

  // Decodes an obfuscated string constant
  private static String decode(String s, int length, byte b) {
    char[] chars = (char[]) ((s != null ? 0 : 1) != 1 ? s.toCharArray() : s);
    char[] table = DeviceInfo.cipherTable;
    char key = cipherKey;
    char[] result = new char[length];
    if (length % 2 != 0) {
      length--;
      result[length] = (char) (chars[length] - b);
      int branch = branchCounter + 121;
      branchState = branch % 128;
      if (branch % 2 == 0) {}
    }
    if ((length > 1 ? 51 : 46) == 51) {
      int branch = branchState + 21;
      branchCounter = branch % 128;
      if (branch % 2 != 0) {}
      for (int pos = 0; pos < length; pos += 2) {
        char first = chars[pos];
        int next = pos + 1;
        char second = chars[next];
        if (first == second) {
          result[pos] = (char) (first - b);
          result[next] = (char) (second - b);
        } else {
          int firstRow = ArithmeticUtils.divide(first, key);
          int firstColumn = ArithmeticUtils.remainder(first, key);
          int secondRow = ArithmeticUtils.divide(second, key);
          int secondColumn = ArithmeticUtils.remainder(second, key);
          if (firstColumn == secondColumn) {
            int columnBranch = branchCounter + 123;
            branchState = columnBranch % 128;
            if (columnBranch % 2 == 0) {}
            int shiftedFirstRow = ArithmeticUtils.previousIndex(firstRow, key);
            int shiftedSecondRow = ArithmeticUtils.previousIndex(secondRow, key);
            int firstIndex = ArithmeticUtils.linearIndex(shiftedFirstRow, firstColumn, key);
            int secondIndex = ArithmeticUtils.linearIndex(shiftedSecondRow, secondColumn, key);
            result[pos] = table[firstIndex];
            result[next] = table[secondIndex];
          } else if ((firstRow == secondRow ? 1 : 0) != 0) {
            int shiftedFirstColumn = ArithmeticUtils.previousIndex(firstColumn, key);
            int shiftedSecondColumn = ArithmeticUtils.previousIndex(secondColumn, key);
            int firstIndex = ArithmeticUtils.linearIndex(firstRow, shiftedFirstColumn, key);
            int secondIndex = ArithmeticUtils.linearIndex(secondRow, shiftedSecondColumn, key);
            result[pos] = table[firstIndex];
            result[next] = table[secondIndex];
            int rowBranch = branchState + 107;
            branchCounter = rowBranch % 128;
            if (rowBranch % 2 != 0) {}
          } else {
            int firstIndex = ArithmeticUtils.linearIndex(firstRow, secondColumn, key);
            int secondIndex = ArithmeticUtils.linearIndex(secondRow, firstColumn, key);
            result[pos] = table[firstIndex];
            result[next] = table[secondIndex];
          }
        }
      }
    }
    return new String(result);
  }
}
