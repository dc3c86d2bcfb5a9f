/*
 * Stream data: three stream-name constants, StreamConfig with one stream's encoder settings
 * (written by PutXMLString.getStreamXml), and Capability and CodecCapability records. Those
 * records are gathered in two lists that start null. All nested fields are uninitialized, so they
 * are null until assigned.
 */
package com.velleno.vantech.model.xmlconfig;

import java.util.List;
import java.util.Map;

public class STREAMS {
	public static final String STREAM_MAIN = "main";
	public static final String STREAM_SUB = "sub";
	public static final String STREAM_SEC = "sec";

	public static class StreamConfig {
		public String ID;
		public String StreamType;
		public String VideoCodecType;
		public String ResolutionWidth;
		public String ResolutionHeigth;
		public String FrameRate;
		public String BitrateType;
		public String Bitrate;
		public String FixedQuality;
		public String keyFrameInterval;
		/**
		 * getStreamXml does not write this field; it appears only in toString here, while
		 * Transport_RTSPURI fills the Transport element.
		 */
		public String Transport;
		public String Transport_RTSPURI;

		/**
		 * Runs labels straight into values with no separators, e.g. ID "1" and StreamType "2"
		 * begin the output as ID:1StreamType:2.
		 */
		@Override
		public String toString() {
			return "ID:"+ID+"StreamType:"+StreamType+"VideoCodecType:"+VideoCodecType+"ResolutionWidth:"+ResolutionWidth+"ResolutionHeigth:"+
					ResolutionHeigth+"FrameRate:"+FrameRate+"BitrateType:"+BitrateType+"Bitrate:"+Bitrate+"FixedQuality:"+FixedQuality+"keyFrameInterval:"+keyFrameInterval+"Transport:"+Transport+"Transport_RTSPURI:"+Transport_RTSPURI;
		}
	}
	

	/**
	 * One resolution entry with its maximum frame rate, all as strings.
	 */
	public static class Capability {
		public String ID;
		public String ResolutionWidth;
		public String ResolutionHeigth;
		public String MaxFrameRate;

		@Override
		public String toString() {
			return "ID:"+ID+"Width:"+ResolutionWidth+"Height"+ResolutionHeigth+"MaxRate:"+MaxFrameRate;
		}
	}
	/**
	 * Pairs an ID with a codec name.
	 */
	public static class CodecCapability{
		public String ID;
		public String Codec;

		@Override
		public String toString() {
			return "ID:"+ID+"Codec:"+Codec;
		}
	}

	/**
	 * Each element maps a string key to a list of capabilities; both lists stay null until
	 * assigned.
	 */
	public List<Map<String, List<Capability>>> capList = null;
	public List<CodecCapability> codecList = null;
}
