/*
 * Builds XML request bodies from the config objects. Each static method holds a template with
 * numbered %n$s placeholders and fills it with String.format from one object's fields, so the
 * argument list must stay in the same order as the placeholders. Values go in as they are: a null
 * field prints as the text null, and a boolean prints as true or false. Only getAlarmMoveXml and
 * getExceptionXml choose between variants of their output; the other methods have a fixed shape.
 */
package com.velleno.vantech.model.xmlconfig;

public class PutXMLString {

	/**
	 * Placeholder 1 takes ID, and placeholders 2 to 26 fill the Scene, Basic, Color, Exposure and
	 * WhiteBlance sections inside Image. Moving a tag without moving its argument puts the wrong
	 * value under that tag.
	 */
	public static String getImagePutString(IMAGE image) {
		String strImage = 
				"<Image Version=\"1.0\">\n" +
					"<ID>%1$s</ID>\n" +
					"<Scene Version=\"1.0\">\n" +
						"    <Support>%2$s</Support>\n" + 
						"    <Mode>%3$s</Mode>\n" +
						"    <LDC>%4$s</LDC>\n" +
						"    <Fog>%5$s</Fog>\n" +
						"    <FogValue>%6$s</FogValue>\n" +
						"    <Corridor>%7$s</Corridor>\n" +
						"    <Gamma>%8$s</Gamma>\n" +
					"</Scene>\n" +
			
					"<Basic Version=\"1.0\">\n" +
						"    <powerLineFrequencyMode>%9$s</powerLineFrequencyMode>\n" +
						"    <NoiseReduce>%10$s</NoiseReduce>\n" +
						"    <BLC>%11$s</BLC>\n" +
						"    <WDR>%12$s</WDR>\n" +
						"    <FlipMode>%13$s</FlipMode>\n" +
					"</Basic>\n" +
			
					"<Color Version=\"1.0\">\n" +
						"    <Mode>%14$s</Mode>\n" +
						"    <Brightness>%15$s</Brightness>\n" +
						"    <Contrast>%16$s</Contrast>\n" +
						"    <Saturation>%17$s</Saturation>\n" +
						"    <Hue>%18$s</Hue>\n" +
						"    <Sharpness>%19$s</Sharpness>\n" +
					"</Color>\n" +
			
					"<Exposure Version=\"1.0\">\n" +
						"    <IrisType>%20$s</IrisType>\n" +
						"    <shutter>%21$s</shutter>\n" +
						"    <Gain>%22$s</Gain>\n" +
						"    <Shuttermode>%23$s</Shuttermode>\n" +
					"</Exposure>\n" +
		
					"<WhiteBlance Version=\"1.0\">\n" +
						"    <Mode>%24$s</Mode>\n" +
						"    <GainRed>%25$s</GainRed>\n" +
						"    <GainBlue>%26$s</GainBlue>\n" +
					"</WhiteBlance>\n" +
				"</Image>";
		
		// One source line of arguments per XML section keeps the count at 26; an argument too few
		// makes String.format throw MissingFormatArgumentException.
		String resultXML = String.format(strImage, image.ID,
				image.Scene_Support,image.Scene_Mode,image.Scene_LDC,image.Scene_Fog,image.Scene_FogValue,image.Scene_Corridor,image.Scene_Gamma,
				image.Basic_powerLineFrequencyMode,image.Basic_NoiseReduce,image.Basic_BLC,image.Basic_WDR,image.Basic_FlipMode,
				image.Color_Mode,image.Color_Brightness,image.Color_Contrast,image.Color_Saturation,image.Color_Hue,image.Color_Sharpness,
				image.Exposure_IrisType,image.Exposure_shutter,image.Exposure_Gain,image.Exposure_Shuttermode,
				image.WhiteBlance_Mode,image.WhiteBlance_GainRed,image.WhiteBlance_GainBlue);
		return resultXML;
	}


	/**
	 * Writes the seven IRCUT fields as same-named child elements, in declaration order.
	 */
	public static String getIrcutXML(IRCUT ircut) {
		String strIrcut = "<IrCutFillter Version=\"1.0\">\n" +
				"<Mode>%1$s</Mode>\n" +
		        "<DayStartTime>%2$s</DayStartTime>\n" +
				"<DayEndTime>%3$s</DayEndTime>\n" +
				"<Sensitivity>%4$s</Sensitivity>\n" +
				"<SwitchTime>%5$s</SwitchTime>\n" +
				"<IrCutReverse>%6$s</IrCutReverse>\n" +
				"<ColorLastTime>%7$s</ColorLastTime>\n" +
				"</IrCutFillter>";

		String resultXML = String.format(strIrcut, ircut.Mode, ircut.DayStartTime, ircut.DayEndTime, ircut.Sensitivity, ircut.SwitchTime,ircut.IrCutReverse,ircut.ColorLastTime);

		return resultXML;
	}

	

	
	/**
	 * Wraps the four AUDIO fields in an AudioStream element, one child per field in declaration
	 * order.
	 */
	public static String getAudio(AUDIO audio) {
		String strNtp = "<AudioStream Version=\"1.0\">\n" +
				"<AudioInMethod>%1$s</AudioInMethod>\n" +
		        "<AudioInCodec>%2$s</AudioInCodec>\n" +
				"<AudioInVolume>%3$s</AudioInVolume>\n" +
				"<AudioOutVolume>%4$s</AudioOutVolume>\n" +
				"</AudioStream>";
		String result = String.format(strNtp,audio.AudioInMethod,audio.AudioInCodec,audio.AudioInVolume,audio.AudioOutVolume);
		return result;
	}

	
	
	
	/**
	 * TIME fields start null, so any field left unset comes out as the text null inside its
	 * element.
	 */
	public static String getTimeXml(TIME time){
		String strTime = 
				"<Time Version=\"1.0\">\n" +
					"<DateTimeFormat>%1$s</DateTimeFormat>\n" +
					"<TimeFormat>%2$s</TimeFormat>\n" +
					"<SystemTime>%3$s</SystemTime>\n" +
				"</Time>";
		String resultXML = String.format(strTime, time.DateTimeFormat, time.TimeFormat, time.SystemTime);
		return resultXML;
	}
	
	/**
	 * TIME_NTP starts Enable as "false", so an untouched object yields <Enable>false</Enable>
	 * followed by three empty elements.
	 */
	public static String getTimeNTPXml(TIME_NTP ntp) {
		String strNtp = "<NTP Version=\"1.0\">\n" +
				"<Enable>%1$s</Enable>\n" +
		        "<ServerName>%2$s</ServerName>\n" +
				"<TimeZone>%3$s</TimeZone>\n" +
				"<TimeSyncInterval>%4$s</TimeSyncInterval>\n" +
				"</NTP>";
		String result = String.format(strNtp, ntp.Enable, ntp.ServerName, ntp.TimeZone, ntp.TimeSyncInterval);
		return result;
	}

	/**
	 * Assembles Motion from up to four formatted pieces, in this order: str1 (enable, sensitivity
	 * and four trigger flags), an optional Push block, str2 (which closes Trigger and adds the
	 * schedule) and str6 (the optional region list plus the closing tag). SnapshotMask and
	 * RecordMask are always written as 1.
	 */
	public static String getAlarmMoveXml(MOVE mMove) {
		String str1 = "<Motion Version=\"1.0\">\n" +
				"<Enable>%1$s</Enable>\n" +
		        "<Senstive>%2$s</Senstive>\n" +

				"<Trigger Version=\"1.0\">\n" +
				"   <Mail Version=\"1.0\">\n" +
				"   <Enable>%3$s</Enable>\n" +
				"   </Mail>\n" +
				"   <Ftp Version=\"1.0\">\n" +
		        "   <Enable>%4$s</Enable>\n" +
				"   </Ftp>\n" +
				"   <Snapshot Version=\"1.0\">\n" +
				"   <Enable>%5$s</Enable>\n" +
				"<SnapshotMask>1</SnapshotMask>" +
				"   </Snapshot>\n" +

				"   <Record Version=\"1.0\">\n" +
		        "   <Enable>%6$s</Enable>\n" +
				"<RecordMask>1</RecordMask>" +
				"   </Record>\n";
		// Formatted on its own, so its only placeholder is %1$s. It has to sit inside Trigger,
		// which is why it goes between str1 and str2.
		String strPush = "<Push Version=\"1.0\">\n" +
				"   <Enable>%1$s</Enable>\n" +
				"   </Push>\n";
		// Starts by closing Trigger, so it must follow str1 and any Push block; its placeholders
		// restart at 1, with the all-day flag first.
		String str2 = "</Trigger>\n" +
				"<Schedule Version=\"1.0\">\n" +
		        "   <AllDay>%1$s</AllDay>\n" +
				"   <TimeBlockList Version=\"1.0\">\n" +
				"       <TimeBlock_0>%2$s</TimeBlock_0>\n" +
				"       <TimeBlock_1>%3$s</TimeBlock_1>\n" +
		        "       <TimeBlock_2>%4$s</TimeBlock_2>\n" +
				"       <TimeBlock_3>%5$s</TimeBlock_3>\n" +
				"       <TimeBlock_4>%6$s</TimeBlock_4>\n" +
				"       <TimeBlock_5>%7$s</TimeBlock_5>\n" +
				"       <TimeBlock_6>%8$s</TimeBlock_6>\n" +
				"   </TimeBlockList>\n" +
				"</Schedule>\n";
		// Template for one region, filled and appended once per list entry.
		String str4 = "   <Region Version=\"1.0\">\n" +
				"   <ID>%1$s</ID>\n" +
				"   <TopLeftX>%2$s</TopLeftX>\n" +
		        "   <TopLeftY>%3$s</TopLeftY>\n" +
				"   <BottomRightX>%4$s</BottomRightX>\n" +
				"   <BottomRightY>%5$s</BottomRightY>\n" +
				"   </Region>\n";
		String str6 = "</Motion>";
		StringBuffer sb = new StringBuffer();
		// A null or empty list adds no MotionRegionList; otherwise it goes last, before </Motion>.
		if (mMove.regionList!=null&&mMove.regionList.size()>0) {
			for (int i = 0; i < mMove.regionList.size(); i++) {
				MOVE.Region region = mMove.regionList.get(i);
				String str = String.format(str4, region.ID, region.TopLeftX, region.TopLeftY, region.BottomRightX, region.BottomRightY);
				sb.append(str);
			}
			// Example: with two regions, str6 becomes a MotionRegionList holding two Region
			// blocks, followed by </Motion>.
			str6 = "<MotionRegionList Version=\"1.0\">\n" + sb + "</MotionRegionList>\n" + str6;
		}

		// A null or empty push leaves out the Push element entirely. For example, push "1" adds
		// <Push Version="1.0"><Enable>1</Enable></Push> just before </Trigger>.
		if(mMove.push!=null&&mMove.push.length()>0) {
			return String.format(str1, mMove.enable,mMove.senstive,mMove.mail,mMove.ftp,mMove.snapshot,mMove.record)+String.format(strPush,mMove.push)+
					String.format(str2, mMove.allday, mMove.timeBlock_0, mMove.timeBlock_1, mMove.timeBlock_2, mMove.timeBlock_3, mMove.timeBlock_4, mMove.timeBlock_5, mMove.timeBlock_6)+str6;
		}else {
			return String.format(str1,mMove.enable,mMove.senstive,mMove.mail,mMove.ftp,mMove.snapshot,mMove.record)+
					String.format(str2, mMove.allday, mMove.timeBlock_0, mMove.timeBlock_1, mMove.timeBlock_2, mMove.timeBlock_3, mMove.timeBlock_4, mMove.timeBlock_5, mMove.timeBlock_6)+str6;
		}
	}

	/**
	 * Writes StreamType, then a Schedule holding AllDay and seven time blocks, using placeholders
	 * 1 to 9 in field order.
	 */
	public static String getRecordScheXml(RECORD_SCHEDULE record) {
		String str =  "<RecordSchedule Version=\"1.0\">\n" +
				"<StreamType>%1$s</StreamType>\n" +
				"<Schedule Version=\"1.0\">\n" +
				"<AllDay>%2$s</AllDay>\n" +
				"<TimeBlockList Version=\"1.0\">\n" +
				"<TimeBlock_0>%3$s</TimeBlock_0>\n" +
		        "<TimeBlock_1>%4$s</TimeBlock_1>\n" +
				"<TimeBlock_2>%5$s</TimeBlock_2>\n" +
				"<TimeBlock_3>%6$s</TimeBlock_3>\n" +
				"<TimeBlock_4>%7$s</TimeBlock_4>\n" +
		        "<TimeBlock_5>%8$s</TimeBlock_5>\n" +
				"<TimeBlock_6>%9$s</TimeBlock_6>\n" +
				"</TimeBlockList>\n" +
				"</Schedule>\n" +
				"</RecordSchedule>";

		return String.format(str, record.StreamType, record.AllDay, record.TimeBlock_0, record.TimeBlock_1, record.TimeBlock_2, record.TimeBlock_3, record.TimeBlock_4, record.TimeBlock_5, record.TimeBlock_6);
	}

	/**
	 * Builds the XML for one event, chosen by position: 0 is HddError, 1 is IilegalAccess and 2 is
	 * Brokenline; any other value, negatives included, falls to HddFull. FullScreen is always
	 * written as disabled.
	 */
	public static String getExceptionXml(EXCEPTION exception,int position) {
		String str0 = "TriggerHddError";
		String str1 = "TriggerIilegalAccess";
		String str2 = "TriggerBrokenline";
		String str3 = "TriggerHddFull";
		// Begins with the rest of an opening tag, so each branch prepends "<" plus the element
		// name and closes with the same name. Arguments go in as notify, beep, mail to match
		// NotifyAMS, BeepAlert and Mail, while EXCEPTION declares them as beep, notify, mail.
		String str = " Version=\"1.0\">\n"+
				"<NotifyAMS Version=\"1.0\">\n" +
				"    <Enable>%1$s</Enable>\n" +
				"</NotifyAMS>\n" +
				"<BeepAlert Version=\"1.0\">\n" +
				"    <Enable>%2$s</Enable>\n" +
				"</BeepAlert>\n"+
				"<FullScreen Version='1.0'><Enable>false</Enable></FullScreen>"+
				"<Mail Version=\"1.0\">\n" +
				"    <Enable>%3$s</Enable>\n" +
				"</Mail>\n";

		if (position == 0) {
			// Example: position 0 yields <exception Version='1.0'><TriggerHddError Version="1.0">
			// with the three settings inside, then </TriggerHddError></exception>.
			return "<exception Version='1.0'><" + str0 + String.format(str, exception.HddError_Notify,exception.HddError_BeepAlert, exception.HddError_Mail) + "</" + str0 + "></exception>";
		} else if (position == 1) {
			return "<exception Version='1.0'><" + str1 + String.format(str, exception.IilegalAccess_Notify, exception.IilegalAccess_BeepAlert, exception.IilegalAccess_Mail) + "</" + str1 + "></exception>";
		} else if (position == 2) {
			return "<exception Version='1.0'><" + str2 + String.format(str, exception.Brokenline_Notify, exception.Brokenline_BeepAlert, exception.Brokenline_Mail) + "</" + str2 + "></exception>";
		} else {
			return "<exception Version='1.0'><" + str3 + String.format(str, exception.HddFull_Notify, exception.HddFull_BeepAlert, exception.HddFull_Mail) + "</" + str3 + "></exception>";
		}
	}
	
	/**
	 * Writes ten StreamConfig fields as elements and puts Transport_RTSPURI inside a Transport
	 * element; the Transport field itself is not written.
	 */
	public static String getStreamXml(STREAMS.StreamConfig tmpConfig) {
		String str= "<StreamConfig Version=\"1.0\">\n" +
				"<ID>%1$s</ID>\n" +
				"<StreamType>%2$s</StreamType>\n" +
				"<VideoCodecType>%3$s</VideoCodecType>\n" +
				"<ResolutionWidth>%4$s</ResolutionWidth>\n" +
				"<ResolutionHeigth>%5$s</ResolutionHeigth>\n" +
				"<FrameRate>%6$s</FrameRate>\n" +
				"<BitrateType>%7$s</BitrateType>\n" +
				"<Bitrate>%8$s</Bitrate>\n" +
				"<FixedQuality>%9$s</FixedQuality>\n" +
				"<keyFrameInterval>%10$s</keyFrameInterval>\n" +
					"<Transport Version=\"1.0\">\n" +
					"<RTSPURI>%11$s</RTSPURI>\n"+
					"</Transport>\n"+
				"</StreamConfig>";
		String resultStr = String.format(str,tmpConfig.ID,tmpConfig.StreamType,tmpConfig.VideoCodecType,tmpConfig.ResolutionWidth,
				tmpConfig.ResolutionHeigth,tmpConfig.FrameRate,tmpConfig.BitrateType,tmpConfig.Bitrate,tmpConfig.FixedQuality,tmpConfig.keyFrameInterval,tmpConfig.Transport_RTSPURI);
		
					
		return resultStr;
	}
	/**
	 * Unlike the other roots here, MotionRegionListV2 has no Version attribute, and the output
	 * ends with a newline.
	 */
	public static String getMove_RegionsXml(MOVE_REGIONSV2 regions) {
	String str = "<MotionRegionListV2>\n"+
			"<RegionX_0>%1$s</RegionX_0>\n"+
			"<RegionX_1>%2$s</RegionX_1>\n"+
			"<RegionX_2>%3$s</RegionX_2>\n"+
			"<RegionX_3>%4$s</RegionX_3>\n"+
			"<RegionX_4>%5$s</RegionX_4>\n"+
			"<RegionX_5>%6$s</RegionX_5>\n"+
			"<RegionX_6>%7$s</RegionX_6>\n"+
			"<RegionX_7>%8$s</RegionX_7>\n"+
			"<RegionX_8>%9$s</RegionX_8>\n"+
			"<RegionX_9>%10$s</RegionX_9>\n"+
			"<RegionX_10>%11$s</RegionX_10>\n"+
			"<RegionX_11>%12$s</RegionX_11>\n"+
			"</MotionRegionListV2>\n";

		String resultStr = String.format(str,
				regions.RegionX_0,regions.RegionX_1,regions.RegionX_2,regions.RegionX_3,
				regions.RegionX_4,regions.RegionX_5,regions.RegionX_6,regions.RegionX_7,
				regions.RegionX_8,regions.RegionX_9,regions.RegionX_10,regions.RegionX_11);

		return resultStr;
	}


}
