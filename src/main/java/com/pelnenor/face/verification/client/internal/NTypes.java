package com.pelnenor.face.verification.client.internal;

import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.StringArray;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Conversions between Java values and the native library's types. Strings cross as
 * NUL-terminated narrow strings, the ASCII option set the bindings use off Windows.
 */
public final class NTypes {

	private NTypes() {
	}

	public static Pointer stringToPointer(String value) {
		if (value == null) {
			return null;
		}
		byte[] data = Native.toByteArray(value);
		Memory memory = new Memory(data.length);
		memory.write(0, data, 0, data.length);
		return memory;
	}

	public static Pointer stringToPointer(char[] value) {
		return value == null ? null : stringToPointer(new String(value));
	}

	/**
	 * A NULL-terminated array of string pointers; the returned memory keeps the strings alive.
	 */
	public static Pointer stringArrayToPointer(String[] values) {
		return new StringArray(values);
	}

	public static Pointer getPointerForCallback(Callback callback) {
		return CallbackReference.getFunctionPointer(callback);
	}

	public static <E extends Enum<E> & NEnum> Map<Integer, E> getEnumMap(Class<E> type) {
		Map<Integer, E> map = new HashMap<Integer, E>();
		for (E constant : type.getEnumConstants()) {
			map.put(constant.getValue(), constant);
		}
		return map;
	}

	public static <E extends NEnum> E getEnum(int value, Map<Integer, E> lookup) {
		return lookup.get(value);
	}

	/**
	 * The constants whose bits are all set in value.
	 */
	public static <E extends Enum<E> & NEnum> EnumSet<E> getEnumSet(int value, Map<Integer, E> lookup, Class<E> type) {
		EnumSet<E> set = EnumSet.noneOf(type);
		for (E constant : lookup.values()) {
			if ((value & constant.getValue()) == constant.getValue()) {
				set.add(constant);
			}
		}
		return set;
	}
}
