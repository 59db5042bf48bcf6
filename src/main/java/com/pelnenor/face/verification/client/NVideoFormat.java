/*
 * Describes one video format as plain ints: frame size, a minimum and maximum frame rate and a
 * media subtype code. Only code in this package can fill it, through the setters.
 * getMediaSubTypeAsString names the subtype from the constants at the end, and clone, equals and
 * hashCode all work over the same five ints.
 */
package com.pelnenor.face.verification.client;

/**
 * Represents basic information on video format.
 */
public class NVideoFormat implements Cloneable {

	private int width = 0;
	private int height = 0;
	private int subType = 0;
	/**
	 * Index 0 holds the minimum rate and index 1 the maximum, as setFrameRate stores them; the
	 * array is made once per instance and only its elements change.
	 */
	private int[] framerate = new int[2];

	/**
	 * Gets frame width.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Gets frame height.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Gets frame rate.
	 */
	public int[] getFrameRate() {
		// Returns the internal array, not a copy, so writing into it alters this format and what
		// equals and hashCode see.
		return framerate;
	}

	/**
	 * Returns the media subtype code.
	 */
	public int getMediaSubType() {
		return subType;
	}

	/**
	 * Returns FourCC to string representation if it does not match any of the FourCC return {@code UNKNOWN}.
	 */
	public String getMediaSubTypeAsString() {
		// Case labels must be distinct constants, so each code below maps to exactly one name. Any
		// other value, including the default subtype 0 (UNKNOWN), falls to default: NV12 gives
		// "NV12" and 0 gives "UNKNOWN".
		switch (getMediaSubType()) {
			case RGB24:
				return "RGB24";
			case RGB32:
				return "RGB32";
			case ARGB32:
				return "ARGB32";
			case DVC:
				return "DVC";
			case DVH1:
				return "DVH1";
			case DVSD:
				return "DVSD";
			case DVSL:
				return "DVSL";
			case RGB555:
				return "RGB555";
			case RGB565:
				return "RGB565";
			case RGB8:
				return "RGB8";
			case L8:
				return "L8";
			case L16:
				return "L16";
			case I420:
				return "I420";
			case IYUV:
				return "IYUV";
			case NV11:
				return "NV11";
			case NV12:
				return "NV12";
			case NV21:
				return "NV21";
			case YVU9:
				return "YVU9";
			case YV12:
				return "YV12";
			case Y210:
				return "Y210";
			case Y216:
				return "Y216";
			case Y410:
				return "Y410";
			case Y416:
				return "Y416";
			case Y41T:
				return "Y41T";
			case Y41P:
				return "Y41P";
			case Y42T:
				return "Y42T";
			case YUY2:
				return "YUY2";
			case YVYU:
				return "YVYU";
			case AYUV:
				return "AYUV";
			case UYVY:
				return "UYVY";
			case V210:
				return "V210";
			case V410:
				return "V410";
			case V216:
				return "V216";
			case DV25:
				return "DV25";
			case DV50:
				return "DV50";
			case DVHD:
				return "DVHD";
			case DX50:
				return "DX50";
			case H264:
				return "H264";
			case MPG1:
				return "MPG1";
			case MJPG:
				return "MJPG";
			case MP43:
				return "MP43";
			case MP4S:
				return "MP4S";
			case MP4V:
				return "MP4V";
			case M4S2:
				return "M4S2";
			case WMV1:
				return "WMV1";
			case WMV2:
				return "WMV2";
			case WMV3:
				return "WMV3";
			case WVC1:
				return "WVC1";
			case MSS1:
				return "MSS1";
			case MSS2:
				return "MSS2";
			case AI44:
				return "AI44";
			case P010:
				return "P010";
			case P016:
				return "P016";
			case P210:
				return "P210";
			case P216:
				return "P216";
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * Protected, so only this package and subclasses can call it; it returns Object and the caller
	 * casts.
	 */
	@Override
	protected Object clone() {
		// Builds a new instance rather than calling super.clone, which would share the framerate
		// array; the copy gets its own array with both values copied.
		NVideoFormat result = new NVideoFormat();
		result.setWidth(width);
		result.setHeight(height);
		result.setFrameRate(getFrameRate()[0], getFrameRate()[1]);
		result.setMediaSubType(subType);

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also returns false for null, so no separate null check is needed; subclass
		// instances can still compare equal.
		if (!(obj instanceof NVideoFormat)) {
			return false;
		}
		NVideoFormat other = (NVideoFormat) obj;
		// Frame rates are compared element by element, since == on the arrays would compare
		// references.
		return (width == other.getWidth()) && (height == other.getHeight()) && (framerate[0] == other.getFrameRate()[0]) && (framerate[1] == other.getFrameRate()[1]) && (subType == other.getMediaSubType());
	}

	@Override
	public int hashCode() {
		// The same fields as equals, so equal formats hash alike.
		return java.util.Arrays.hashCode(new int[]{width, height, framerate[0], framerate[1], subType});
	}

	/**
	 * Setters are package-private and check nothing, so zero or negative sizes are stored as
	 * given.
	 */
	void setWidth(int width) {
		this.width = width;
	}

	void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Arguments go min then max, with no check that min is at most max.
	 */
	void setFrameRate(int frameRateMin, int frameRateMax) {
		framerate[0] = frameRateMin;
		framerate[1] = frameRateMax;
	}

	void setMediaSubType(int type) {
		subType = type;
	}

	/**
	 * UNKNOWN equals the initial subType, so a new format reports it until setMediaSubType runs. A
	 * code added below needs a matching case in getMediaSubTypeAsString, or it is named UNKNOWN.
	 */
	public static final int UNKNOWN = 0x0;
	// RGB
	public static final int RGB8 = 41;
	public static final int RGB555 = 24;
	public static final int RGB565 = 23;
	public static final int RGB24 = 20;
	public static final int RGB32 = 22;
	public static final int ARGB32 = 21;

	// DV
	public static final int DVC = 0x20637664;
	public static final int DVH1 = 0x31687664;
	public static final int DVSD = 0x64737664;
	public static final int DVSL = 0x6C737664;

	// Luminance and YUV
	public static final int L8 = 50;
	public static final int L16 = 81;
	public static final int I420 = 0x30323449;
	public static final int IYUV = 0x56555949;
	public static final int NV11 = 0x3131564E;
	public static final int NV12 = 0x3231564E;
	public static final int NV21 = 0x3132564E;
	public static final int YVU9 = 0x39555659;
	public static final int YV12 = 0x32315659;
	public static final int Y210 = 0x30313259;
	public static final int Y216 = 0x36313259;
	public static final int Y410 = 0x30313459;
	public static final int Y416 = 0x36313459;
	public static final int Y41T = 0x54313459;
	public static final int Y41P = 0x50313459;
	public static final int Y42T = 0x54323459;
	public static final int YUY2 = 0x32595559;
	public static final int YVYU = 0x55595659;
	public static final int AYUV = 0x56555941;
	public static final int UYVY = 0x59565955;
	public static final int V210 = 0x30313276;
	public static final int V410 = 0x30313476;
	public static final int V216 = 0x36313276;

	public static final int P010 = 0x30313050;
	public static final int P016 = 0x36313050;
	public static final int P210 = 0x30313250;
	public static final int P216 = 0x36313250;

	// DV
	public static final int DV25 = 892499556;
	public static final int DV50 = 808810084;
	public static final int DVHD = 1684567652;

	// Compressed
	public static final int H264 = 875967048;
	public static final int DX50 = 808802372;
	public static final int MPG1 = 826757197;
	public static final int MJPG = 1196444237;
	public static final int MP4S = 1395937357;
	public static final int MP4V = 1446269005;
	public static final int M4S2 = 844313677;
	public static final int MP43 = 859066445;
	public static final int WMV1 = 827739479;
	public static final int MSS1 = 827544397;
	public static final int MSS2 = 844321613;
	public static final int WMV2 = 844516695;
	public static final int WMV3 = 861293911;
	public static final int WVC1 = 826496599;

	public static final int AI44 = 875841857;

}
