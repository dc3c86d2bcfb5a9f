/*
 * Turns XML replies into model objects using dom4j. Each parse method reads the reply with its own
 * reader from newSAXReader, and most of them check the root element's name. Child elements are
 * then matched by exact, case-sensitive name, and their text is copied into fields of a new object
 * or list; unknown names are skipped. After a DocumentException most parse methods return null,
 * parseP2p, parseIPAddressList and parseFirmwares return an empty list, and parseUpdateStatus and
 * parseUpdateResult return an unfilled object. escapeXml prepares text for XML bodies, and
 * parseAll with listNodes logs a whole tree.
 */
package com.velleno.vantech.util;

import android.util.Log;

import com.velleno.vantech.model.xmlconfig.AUDIO;
import com.velleno.vantech.model.xmlconfig.CAP_ALARM;
import com.velleno.vantech.model.xmlconfig.DEVICECAP;
import com.velleno.vantech.model.xmlconfig.DISK;
import com.velleno.vantech.model.xmlconfig.EMAIL;
import com.velleno.vantech.model.xmlconfig.EXCEPTION;
import com.velleno.vantech.model.xmlconfig.FTP;
import com.velleno.vantech.model.xmlconfig.IMAGE;
import com.velleno.vantech.model.xmlconfig.IPADDRESS;
import com.velleno.vantech.model.xmlconfig.IRCUT;
import com.velleno.vantech.model.xmlconfig.MOVE;
import com.velleno.vantech.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.vantech.model.xmlconfig.OSD;
import com.velleno.vantech.model.xmlconfig.OSD.DisplayName;
import com.velleno.vantech.model.xmlconfig.OSD.DisplayTime;
import com.velleno.vantech.model.xmlconfig.P2PV2;
import com.velleno.vantech.model.xmlconfig.RECORD_SCHEDULE;
import com.velleno.vantech.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vantech.model.xmlconfig.STREAMS;
import com.velleno.vantech.model.xmlconfig.STREAMS.Capability;
import com.velleno.vantech.model.xmlconfig.STREAMS.CodecCapability;
import com.velleno.vantech.model.xmlconfig.STREAMS.StreamConfig;
import com.velleno.vantech.model.xmlconfig.TIME;
import com.velleno.vantech.model.xmlconfig.TIME_NTP;
import com.velleno.vantech.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.vantech.model.xmlconfig.UPDATE_RESULT;
import com.velleno.vantech.model.xmlconfig.UPDATE_STATUS;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Holds no fields. Each method uses only its arguments and locals, so calls need no particular
 * order and share nothing between them.
 */
public class XmlUtils {

	/** User text put into an XML body: "&", "<" and ">" as entities; null stays null. */
	public static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// The "&" must be replaced first, or the "&" inside each "&lt;" and "&gt;" just produced
		// would be escaped again into "&amp;lt;". Example: "a<b&c" becomes "a<b&amp;c" and then
		// "a&lt;b&amp;c". Double quotes and apostrophes pass through unchanged.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// 外部实体一律解析为空内容，不读取本地或远程资源
	private static SAXReader newSAXReader() {
		// Every parse method builds a new reader here once per call, so no reader or resolver is
		// kept or shared between calls.
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// The same empty source is returned whatever publicId and systemId are, so an
				// external DTD or entity reference gives the parser nothing from that reference
				// instead of loading it.
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}

	/**
	 * Reads an "OSD" root into one OSD holding a DisplayName part and a DisplayTime part. Returns
	 * null when the root has another name or the text is not well-formed XML.
	 */
	public static OSD parseOSD(String response) {
		SAXReader reader = newSAXReader();
		OSD osd = null;
		try {
			// dom4j's read throws DocumentException for text that is not well-formed XML, and that
			// is the only exception this method catches.
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootOSD = document.getRootElement();
			if ("OSD".equals(rootOSD.getName())) {
				osd = new OSD();
				for (Iterator itOSD = rootOSD.elementIterator(); itOSD
						.hasNext();) {
					Element eleOSD = (Element) itOSD.next();

					// Only "DisplayName" is tested by name. Every other child of the root is read
					// as a DisplayTime, so if several such children appear, the last one assigned
					// to osd.displayTime wins.
					if ("DisplayName".equals(eleOSD.getName())) {
						DisplayName attr = new DisplayName();
						for (Iterator itDisplayName = eleOSD.elementIterator(); itDisplayName
								.hasNext();) {
							Element eleDisplayName = (Element) itDisplayName
									.next();
							if ("Enable".equals(eleDisplayName.getName())) {
								attr.enable = eleDisplayName.getText();
							} else if ("PosX".equals(eleDisplayName.getName())) {
								// PosX and PosY go through Integer.parseInt, so non-numeric or
								// empty text throws NumberFormatException out of this method,
								// because only DocumentException is caught. Example:
								// "<PosX>12</PosX>" gives posX 12.
								attr.posX = Integer.parseInt(eleDisplayName
										.getText());
							} else if ("PosY".equals(eleDisplayName.getName())) {
								attr.posY = Integer.parseInt(eleDisplayName
										.getText());
							} else if ("Name".equals(eleDisplayName.getName())) {
								attr.name = eleDisplayName.getText();
							}
						}
						// The part is assigned only after its children are read, so tags missing
						// from the reply leave its fields as the new DisplayName starts with them.
						osd.displayName = attr;
					} else {
						// DisplayTime reads the same Enable, PosX and PosY children but has no
						// Name, so a Name child here is ignored.
						DisplayTime attr = new DisplayTime();
						for (Iterator itDisplayTime = eleOSD.elementIterator(); itDisplayTime
								.hasNext();) {
							Element eleDisplayTime = (Element) itDisplayTime
									.next();
							if ("Enable".equals(eleDisplayTime.getName())) {
								attr.enable = eleDisplayTime.getText();
							} else if ("PosX".equals(eleDisplayTime.getName())) {
								attr.posX = Integer.parseInt(eleDisplayTime
										.getText());
							} else if ("PosY".equals(eleDisplayTime.getName())) {
								attr.posY = Integer.parseInt(eleDisplayTime
										.getText());
							}
						}
						osd.displayTime = attr;
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return osd;
	}

	/**
	 * Reads stream capabilities without checking the root's name. Any root's
	 * "MainStreamCapabilityList" child fills streams.capList, and its "CodecCapabilityList"
	 * children fill streams.codecList. Returns null only when the text cannot be read as XML.
	 */
	public static STREAMS parseSTREAMS(String response) {
		SAXReader reader = newSAXReader();
		// Created before the read, so a readable reply without either list still returns an object
		// holding two empty lists.
		STREAMS streams = new STREAMS();
		try {
			if(response.length() == 0){
				
			}
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootSTREAMS = document.getRootElement();
			List<Map<String, List<Capability>>> list = new ArrayList<Map<String, List<Capability>>>();
			List<CodecCapability> listCodec = new ArrayList<CodecCapability>();
			for (Iterator itSTREAMS = rootSTREAMS.elementIterator(); itSTREAMS
					.hasNext();) {
				Element eleSTREAMS = (Element) itSTREAMS.next();
				if ("MainStreamCapabilityList".equals(eleSTREAMS.getName())) {
					// This replaces the list, so with two MainStreamCapabilityList elements only
					// the second one is kept.
					list = parseStreamsCapList(eleSTREAMS);
				} else if ("CodecCapabilityList".equals(eleSTREAMS.getName())) {
					// The same listCodec is passed in and returned, so entries from several
					// CodecCapabilityList elements accumulate in document order. Example: lists of
					// 2 and 3 entries give 5 entries.
					listCodec = parseStreamsCodecList(eleSTREAMS, listCodec);
				}
			}
			streams.capList = list;
			streams.codecList = listCodec;
		} catch (DocumentException e) {
			e.printStackTrace();
			streams = null;
		}
		return streams;
	}

	/**
	 * Reads one stream's settings from a "StreamConfig" root into a StreamConfig, keeping every
	 * value as text. Returns null for another root or for unreadable XML.
	 */
	public static StreamConfig  parseSTREAMSConfig(String response) {
		SAXReader reader = newSAXReader();
		StreamConfig streamConfig = null;
		try {
			if(response.length() == 0){
				
			}
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootSTREAMS = document.getRootElement();
			if("StreamConfig".equals(rootSTREAMS.getName())){
				streamConfig = new StreamConfig();
				for (Iterator itSTREAMS = rootSTREAMS.elementIterator(); itSTREAMS
						.hasNext();) {
					Element sonElement = (Element) itSTREAMS.next();
					if ("ID".equals(sonElement.getName())) {
						streamConfig.ID = sonElement.getText();
					}else if ("StreamType".equals(sonElement.getName())) {
						streamConfig.StreamType = sonElement.getText();
					}else if ("VideoCodecType".equals(sonElement.getName())) {
						streamConfig.VideoCodecType = sonElement.getText();
					}else if ("ResolutionWidth".equals(sonElement.getName())) {
						streamConfig.ResolutionWidth = sonElement.getText(); 
					}else if ("ResolutionHeigth".equals(sonElement.getName())) {
						streamConfig.ResolutionHeigth = sonElement.getText();
					}else if ("FrameRate".equals(sonElement.getName())) {
						streamConfig.FrameRate = sonElement.getText();
					}else if ("BitrateType".equals(sonElement.getName())) {
						streamConfig.BitrateType = sonElement.getText();
					}else if ("Bitrate".equals(sonElement.getName())) {
						streamConfig.Bitrate = sonElement.getText();
					}else if ("FixedQuality".equals(sonElement.getName())) {
						streamConfig.FixedQuality = sonElement.getText();
					}else if ("keyFrameInterval".equals(sonElement.getName())) {
						streamConfig.keyFrameInterval = sonElement.getText();
					}else if ("Transport".equals(sonElement.getName())) {
						// Transport becomes the empty string whenever a Transport element is
						// present. Of its children only RTSPURI is kept, in Transport_RTSPURI.
						streamConfig.Transport = "";
						for (Iterator itSubConfig = sonElement.elementIterator(); itSubConfig
								.hasNext();) {
							Element subConfig = (Element) itSubConfig.next();
							if("RTSPURI".equals(subConfig.getName())){
								streamConfig.Transport_RTSPURI = subConfig.getText();
							}
						}
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			streamConfig = null;
		}
		return streamConfig;
	}
	
	
	/**
	 * Turns each child of MainStreamCapabilityList into one map. The child's own ID,
	 * ResolutionWidth, ResolutionHeigth and MaxFrameRate become a single Capability under key
	 * "main". A nested SubStreamCapabilityList goes under "sub" and a SecondStreamCapabilityList
	 * under "sec", both read by parseSubCapList. Example: an entry with both nested lists yields a
	 * map with three keys, and "main" always holds exactly one element.
	 */
	private static List<Map<String, List<Capability>>> parseStreamsCapList(
			Element eleSTREAMS) {
		List<Map<String, List<Capability>>> listFinal = new ArrayList<Map<String, List<Capability>>>();
		for (Iterator itList = eleSTREAMS.elementIterator(); itList.hasNext();) {
			Element eleMap = (Element) itList.next();
			Capability attr = new Capability();
			List<Capability> list = new ArrayList<Capability>();
			Map<String, List<Capability>> map = new HashMap<String, List<Capability>>();
			for (Iterator itString = eleMap.elementIterator(); itString
					.hasNext();) {
				Element eleString = (Element) itString.next();
				if ("ID".equals(eleString.getName())) {
					attr.ID = eleString.getText();
				} else if ("ResolutionWidth".equals(eleString.getName())) {
					attr.ResolutionWidth = eleString.getText();
				} else if ("ResolutionHeigth".equals(eleString.getName())) {
					attr.ResolutionHeigth = eleString.getText();
				} else if ("MaxFrameRate".equals(eleString.getName())) {
					attr.MaxFrameRate = eleString.getText();
				} else if ("SubStreamCapabilityList".equals(eleString
						.getName())) {
					list = parseSubCapList(eleString);
					// A second SubStreamCapabilityList in the same entry replaces the first under
					// "sub"; "sec" works the same way.
					map.put("sub", list);
				} else if ("SecondStreamCapabilityList".equals(eleString
						.getName())) {
					list = parseSubCapList(eleString);
					map.put("sec", list);
				}
			}
			// A fresh list is made for "main", so it never shares the list object just stored
			// under "sub" or "sec".
			list = new ArrayList<Capability>();
			list.add(attr);
			map.put("main", list);
			listFinal.add(map);
		}
		return listFinal;

	}

	/**
	 * Every child of the given element becomes one Capability, whatever the child is named. Only
	 * the four known property names are copied; other names are ignored. An element with no
	 * children gives an empty list.
	 */
	private static List<Capability> parseSubCapList(Element eleString) {
		List<Capability> listCap = new ArrayList<Capability>();
		// 解析串流列表
		for (Iterator itCap = eleString.elementIterator(); itCap.hasNext();) {
			Element eleCap = (Element) itCap.next();
			Capability cap = new Capability();
			// 解析具体串流属性
			for (Iterator itCapProperty = eleCap.elementIterator(); itCapProperty
					.hasNext();) {
				Element eleCapProperty = (Element) itCapProperty.next();
				if ("ID".equals(eleCapProperty.getName())) {
					cap.ID = eleCapProperty.getText();
				} else if ("ResolutionWidth"
						.equals(eleCapProperty.getName())) {
					cap.ResolutionWidth = eleCapProperty.getText();
				} else if ("ResolutionHeigth"
						.equals(eleCapProperty.getName())) {
					cap.ResolutionHeigth = eleCapProperty.getText();
				} else if ("MaxFrameRate".equals(eleCapProperty.getName())) {
					cap.MaxFrameRate = eleCapProperty.getText();
				}
			}
			listCap.add(cap);
		}
		return listCap;

	}

	/**
	 * Appends to the caller's list instead of creating one, and returns that same list. Children
	 * not named "streamCodecCapability" add nothing.
	 */
	private static List<CodecCapability> parseStreamsCodecList(Element element,
			List<CodecCapability> list) {
		for (Iterator itCodec = element.elementIterator(); itCodec.hasNext();) {
			Element eleCodec = (Element) itCodec.next();
			if ("streamCodecCapability".equals(eleCodec.getName())) {
				CodecCapability attr = new CodecCapability();
				for (Iterator itString = eleCodec.elementIterator(); itString
						.hasNext();) {
					Element elementString = (Element) itString.next();
					if ("ID".equals(elementString.getName())) {
						attr.ID = elementString.getText();
					} else if ("Codec".equals(elementString.getName())) {
						attr.Codec = elementString.getText();
					}
				}
				list.add(attr);
			}
		}
		return list;
	}

	/**
	 * Reads mail settings from an "EMail" root into EMAIL. Returns null for another root or for
	 * unreadable XML. The flags, the TLS mode, up to three receivers and the refresh interval are
	 * converted; the other values are copied as text.
	 */
	public static EMAIL parseEmail(String response) {
		SAXReader reader = newSAXReader();
		EMAIL email = null;
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootEmail = document.getRootElement();
			if ("EMail".equals(rootEmail.getName())) {
				email = new EMAIL();
				for (Iterator itEmail = rootEmail.elementIterator(); itEmail
						.hasNext();) {
					Element eleEmail = (Element) itEmail.next();

					if ("Enable".equals(eleEmail.getName())) {
						// Any Enable text except the exact string "false" turns mail on, including
						// empty text or "False". AttachedSnapshot follows the same rule for
						// email.img.
						if ("false".equals(eleEmail.getText()))
							email.enable = false;
						else
							email.enable = true;
					} else if ("SMTPTLSConfig".equals(eleEmail.getName())) {
						for (Iterator itSMTPTLSConfig = eleEmail
								.elementIterator(); itSMTPTLSConfig.hasNext();) {
							Element eleSMTPTLSConfig = (Element) itSMTPTLSConfig
									.next();
							// Maps the SMTPTLS text to the value stored in smtpTLS: "off" becomes
							// "NONE", "on" becomes "SSL", and "TLS" and "STARTTLS" are kept as
							// they are. Any other text leaves smtpTLS unchanged.
							if ("SMTPTLS".equals(eleSMTPTLSConfig.getName())) {
								if ("off".equals(eleSMTPTLSConfig.getText())) {
									email.smtpTLS = "NONE";
								} else if ("on".equals(eleSMTPTLSConfig
										.getText())) {
									email.smtpTLS = "SSL";
								} else if ("TLS".equals(eleSMTPTLSConfig
										.getText())) {
									email.smtpTLS = "TLS";
								} else if ("STARTTLS".equals(eleSMTPTLSConfig
										.getText())) {
									email.smtpTLS = "STARTTLS";
								}
							}

						}
					} else if ("SMTPPort".equals(eleEmail.getName())) {
						email.smtpPort = eleEmail.getText();
					} else if ("SMTPServer".equals(eleEmail.getName())) {
						email.smtpServer = eleEmail.getText();
					} else if ("SenderEmailAddress".equals(eleEmail.getName())) {
						email.senderAdd = eleEmail.getText();
					} else if ("SenderEmailPassword".equals(eleEmail.getName())) {
						email.senderPwd = eleEmail.getText();
					} else if ("Topic".equals(eleEmail.getName())) {
						email.topic = eleEmail.getText();
					} else if ("Message".equals(eleEmail.getName())) {
						email.message = eleEmail.getText();
					} else if ("AttachedSnapshot".equals(eleEmail.getName())) {
						if ("false".equals(eleEmail.getText()))
							email.img = false;
						else
							email.img = true;
					} else if ("ReceiverList".equals(eleEmail.getName())) {
						for (Iterator itReceiverList = eleEmail
								.elementIterator(); itReceiverList.hasNext();) {
							Element eleReceiverList = (Element) itReceiverList
									.next();
							if ("Receiver".equals(eleReceiverList.getName())) {
								// rid is reset for each Receiver. An EmailAddress is stored only
								// after an ID of 1, 2 or 3 has been read in the same Receiver.
								// Example: ID 2 followed by EmailAddress "x" sets receiver2. If
								// EmailAddress comes before ID, or the ID is 4, rid is outside 1
								// to 3 and the address is dropped.
								int rid = 0;
								for (Iterator itReceiver = eleReceiverList
										.elementIterator(); itReceiver
										.hasNext();) {
									Element eleReceiver = (Element) itReceiver
											.next();
									if ("ID".equals(eleReceiver.getName())) {
										// A non-numeric ID is only printed. rid stays 0, so that
										// receiver's address is skipped.
										try {
											rid = Integer
													.parseInt(eleReceiver
															.getText());
										} catch (Exception e) {
											e.printStackTrace();
										}

									} else if ("EmailAddress"
											.equals(eleReceiver.getName())) {
										if (rid == 1) {
											email.receiver1 = eleReceiver
													.getText();
										} else if (rid == 2) {
											email.receiver2 = eleReceiver
													.getText();
										} else if (rid == 3) {
											email.receiver3 = eleReceiver
													.getText();
										}
									}
								}
							}
						}
					} else if ("RefreshIntervals".equals(eleEmail.getName())) {
						// A non-numeric RefreshIntervals value is printed and leaves
						// email.interval at the value it held before.
						try {
							email.interval = Integer.parseInt(eleEmail
									.getText());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return email;
	}

	/**
	 * Reads a "ResponseStatus" root into RESPONSESTATUS, keeping requestURL and statusCode as
	 * text. Returns null for another root or for unreadable XML.
	 */
	public static RESPONSESTATUS parseResponse(String response) {
		RESPONSESTATUS responseStatus = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootEmail = document.getRootElement();
			if ("ResponseStatus".equals(rootEmail.getName())) {
				responseStatus = new RESPONSESTATUS();
				for (Iterator itRESPONSESTATUS = rootEmail.elementIterator(); itRESPONSESTATUS
						.hasNext();) {
					Element eleResource = (Element) itRESPONSESTATUS.next();
					if ("requestURL".equals(eleResource.getName())) {
						responseStatus.requestURL = eleResource.getText();
					} else if ("statusCode".equals(eleResource.getName())) {
						responseStatus.statusCode = eleResource.getText();
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return responseStatus;
	}

	/**
	 * Reads an "FTP" root. The XML names IPAddress, TransferContentTypeMask, FTPMode and
	 * StorageDirectory are stored in server, contentMask, mode and file. Returns null for another
	 * root or for unreadable XML.
	 */
	public static FTP parseFTP(String response) {
		FTP ftp = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootFTP = document.getRootElement();
			if ("FTP".equals(rootFTP.getName())) {
				ftp = new FTP();
				for (Iterator itFTP = rootFTP.elementIterator(); itFTP
						.hasNext();) {
					Element eleFTP = (Element) itFTP.next();
					if ("Enable".equals(eleFTP.getName())) {
						// Only the exact text "true" sets enable. Any other value leaves the field
						// as the new FTP object holds it.
						if ("true".equals(eleFTP.getText()))
							ftp.enable = true;
					} else if ("UserName".equals(eleFTP.getName())) {
						ftp.userName = eleFTP.getText();
					} else if ("IPAddress".equals(eleFTP.getName())) {
						ftp.server = eleFTP.getText();
					} else if ("Port".equals(eleFTP.getName())) {
						ftp.port = eleFTP.getText();
					} else if ("TransferContentTypeMask".equals(eleFTP
							.getName())) {
						ftp.contentMask = eleFTP.getText();
					} else if ("FTPMode".equals(eleFTP.getName())) {
						ftp.mode = eleFTP.getText();
					} else if ("StorageDirectory".equals(eleFTP.getName())) {
						ftp.file = eleFTP.getText();
					} else if ("Status".equals(eleFTP.getName())) {
						ftp.status = eleFTP.getText();
					}

				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return ftp;
	}

	/**
	 * Reads a "Motion" root into MOVE: sensitivity, trigger actions, a schedule of seven time
	 * blocks, and regions given by corner coordinates. Boolean flags are only ever set to true
	 * here, so anything but the exact text "true" leaves them as the new MOVE holds them. Returns
	 * null for another root or for unreadable XML.
	 */
	public static MOVE parseMove(String response) {
		MOVE move = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootMove = document.getRootElement();
			if ("Motion".equals(rootMove.getName())) {
				move = new MOVE();
				for (Iterator itMove = rootMove.elementIterator(); itMove
						.hasNext();) {
					Element eleMove = (Element) itMove.next();
					if ("Enable".equals(eleMove.getName())) {
						if ("true".equals(eleMove.getText()))
							move.enable = true;
					} else if ("Senstive".equals(eleMove.getName())) {
						move.senstive = eleMove.getText();
					} else if ("Trigger".equals(eleMove.getName())) {
						for (Iterator itTrigger = eleMove.elementIterator(); itTrigger
								.hasNext();) {
							Element eleTri = (Element) itTrigger.next();
							if ("Mail".equals(eleTri.getName())) {
								// Mail, Ftp, Snapshot and Record each compare only the text of
								// their first child element, whatever that child is named. Each of
								// these elements needs at least one child, because next() on an
								// empty iterator throws NoSuchElementException, which is not
								// caught here.
								if ("true".equals(eleTri.elementIterator()
										.next().getText()))
									move.mail = true;
							} else if ("Ftp".equals(eleTri.getName())) {
								if ("true".equals(eleTri.elementIterator()
										.next().getText()))
									move.ftp = true;
							} else if ("Snapshot".equals(eleTri.getName())) {
								if ("true".equals(eleTri.elementIterator()
										.next().getText()))
									move.snapshot = true;
							} else if ("Record".equals(eleTri.getName())) {
								if ("true".equals(eleTri.elementIterator()
										.next().getText()))
									move.record = true;
							} else if ("Push".equals(eleTri.getName())) {
								for (Iterator itPush = eleTri
										.elementIterator(); itPush.hasNext();) {
									Element elePush = (Element) itPush.next();
									// Push is kept as the string "true" or "false". Any other
									// Enable text leaves move.push unchanged.
									if ("Enable".equals(elePush.getName())) {
										if ("true".equals(elePush.getText()
												.toString())) {
											move.push = "true";
										} else if ("false".equals(elePush
												.getText().toString())) {
											move.push = "false";
										}
									}
								}
							}

						}
					} else if ("Schedule".equals(eleMove.getName())) {
						for (Iterator itSchedule = eleMove.elementIterator(); itSchedule
								.hasNext();) {
							Element eleSche = (Element) itSchedule.next();
							// AllDay becomes a boolean here, while parseRecordSche keeps its
							// AllDay as text.
							if ("AllDay".equals(eleSche.getName())) {
								if ("true".equals(eleSche.getText()))
									move.allday = true;
							} else if ("TimeBlockList".equals(eleSche
									.getName())) {
								// The children TimeBlock_0 to TimeBlock_6 go to the matching seven
								// fields as raw text; other names are skipped.
								for (Iterator itTimeBlockList = eleSche
										.elementIterator(); itTimeBlockList
										.hasNext();) {
									Element eleTimeBlockList = (Element) itTimeBlockList
											.next();
									if ("TimeBlock_0".equals(eleTimeBlockList
											.getName())) {
										move.timeBlock_0 = eleTimeBlockList
												.getText();
									} else if ("TimeBlock_1"
											.equals(eleTimeBlockList.getName())) {
										move.timeBlock_1 = eleTimeBlockList
												.getText();
									} else if ("TimeBlock_2"
											.equals(eleTimeBlockList.getName())) {
										move.timeBlock_2 = eleTimeBlockList
												.getText();
									} else if ("TimeBlock_3"
											.equals(eleTimeBlockList.getName())) {
										move.timeBlock_3 = eleTimeBlockList
												.getText();
									} else if ("TimeBlock_4"
											.equals(eleTimeBlockList.getName())) {
										move.timeBlock_4 = eleTimeBlockList
												.getText();
									} else if ("TimeBlock_5"
											.equals(eleTimeBlockList.getName())) {
										move.timeBlock_5 = eleTimeBlockList
												.getText();
									} else if ("TimeBlock_6"
											.equals(eleTimeBlockList.getName())) {
										move.timeBlock_6 = eleTimeBlockList
												.getText();
									}
								}

							}
						}
					} else if ("MotionRegionList".equals(eleMove.getName())) {
						// Each MotionRegionList element starts a new list, so with two such
						// elements only the regions of the last one remain.
						move.regionList = new ArrayList<MOVE.Region>();
						for (Iterator itMotionRegionList = eleMove
								.elementIterator(); itMotionRegionList
								.hasNext();) {
							Element eleMRL = (Element) itMotionRegionList
									.next();
							if ("Region".equals(eleMRL.getName())) {
								MOVE.Region region = new MOVE.Region();
								for (Iterator itRegion = eleMRL
										.elementIterator(); itRegion.hasNext();) {
									Element eleRegion = (Element) itRegion
											.next();

									if ("ID".equals(eleRegion.getName())) {
										// isRegion becomes true as soon as any Region has an ID
										// child, and it stays true for the rest of the parse.
										move.isRegion = true;
										region.ID = eleRegion.getText();
									} else if ("TopLeftX".equals(eleRegion
											.getName())) {
										region.TopLeftX = eleRegion.getText();
									} else if ("TopLeftY".equals(eleRegion
											.getName())) {
										region.TopLeftY = eleRegion.getText();
									} else if ("BottomRightX".equals(eleRegion
											.getName())) {
										region.BottomRightX = eleRegion
												.getText();
									} else if ("BottomRightY".equals(eleRegion
											.getName())) {
										region.BottomRightY = eleRegion
												.getText();
									}
								}
								// A Region is added even when none of its ID or coordinate
								// children were present.
								move.regionList.add(region);
							}
						}
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return move;
	}

	/**
	 * Collects each "P2P" child of a "P2PList" root as a P2PV2 holding its ID and UUID. The list
	 * is made before the read, so the result is never null; another root or unreadable XML gives
	 * an empty list.
	 */
	public static List<P2PV2> parseP2p(String response) {
		SAXReader reader = newSAXReader();
		List<P2PV2> list = new ArrayList<P2PV2>();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootList = document.getRootElement();
			if ("P2PList".equals(rootList.getName())) {
				for (Iterator itList = rootList.elementIterator(); itList
						.hasNext();) {
					Element eleP2P = (Element) itList.next();
					// 如果为P2P
					if ("P2P".equals(eleP2P.getName())) {
						P2PV2 p2p = new P2PV2();
						for (Iterator itP2P = eleP2P.elementIterator(); itP2P
								.hasNext();) {
							Element e = (Element) itP2P.next();
							if ("ID".equals(e.getName())) {
								p2p.id = e.getText();
							} else if ("UUID".equals(e.getName())) {
								p2p.uuid = e.getText();
							}
						}
						list.add(p2p);
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads alarm capabilities from a "Device" root by following only the root's first child,
	 * which must be FunctionListAboutChannel, and that element's first child, which must be
	 * ChannelList. Each Channel found there creates a new CAP_ALARM, so the result describes the
	 * last Channel. Returns null if no Channel is reached or the XML is unreadable.
	 */
	public static CAP_ALARM parseCAP(String response) {
		CAP_ALARM cap = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootFunc = document.getRootElement();
			if ("Device".equals(rootFunc.getName())) {
				// 只取第一个子节点
				Iterator itFunc = rootFunc.elementIterator();
				// next() is called without hasNext(), so the root, and on the next step
				// FunctionListAboutChannel, must each have at least one child element; otherwise
				// NoSuchElementException escapes this method.
				Element eleFunc = (Element) itFunc.next();
				if ("FunctionListAboutChannel".equals(eleFunc.getName())) {
					Iterator itList = eleFunc.elementIterator();
					Element eleList = (Element) itList.next();
					if ("ChannelList".equals(eleList.getName())) {
						for (Iterator itAlarm = eleList
								.elementIterator(); itAlarm.hasNext();) {
							Element eleAlarm = (Element) itAlarm.next();
							if ("Channel".equals(eleAlarm.getName())) {
								cap = new CAP_ALARM();
								Attribute id = null;
								for (Iterator attrs = eleAlarm
										.attributeIterator(); attrs
										.hasNext();) {
									// ChannelID takes the value of each attribute in turn, so it
									// ends with the last attribute's value, whatever that
									// attribute is named.
									id = (Attribute) attrs.next();
									cap.ChannelID = id.getValue();
								}

								for (Iterator itCap = eleAlarm
										.elementIterator(); itCap
										.hasNext();) {
									Element eleCap = (Element) itCap
											.next();
									if ("ColorNight".equals(eleCap
											.getName())) {
										// ColorNight and IntelligentNight are set only for the
										// upper-case text "TRUE", while the sensitivity levels
										// below need the lower-case "true".
										if ("TRUE".equals(eleCap
												.getText()))
											cap.ColorNight = true;
										else
											continue;
									} else if ("IntelligentNight"
											.equals(eleCap.getName())) {
										if ("TRUE".equals(eleCap
												.getText()))
											cap.IntelligentNight = true;
										else
											continue;
									} else if ("MotionSenstive"
											.equals(eleCap.getName())) {
										// Each of the five levels from Highest to Lowest becomes
										// its own flag, so several can be true at once.
										for (Iterator itMotionSenstive = eleCap
												.elementIterator(); itMotionSenstive
												.hasNext();) {
											Element eleMotionSenstive = (Element) itMotionSenstive
													.next();
											if ("Highest"
													.equals(eleMotionSenstive
															.getName())) {
												if ("true"
														.equals(eleMotionSenstive
																.getText()))
													cap.Highest = true;
												else
													continue;
											} else if ("High"
													.equals(eleMotionSenstive
															.getName())) {
												if ("true"
														.equals(eleMotionSenstive
																.getText()))
													cap.High = true;
												else
													continue;
											} else if ("Middle"
													.equals(eleMotionSenstive
															.getName())) {
												if ("true"
														.equals(eleMotionSenstive
																.getText()))
													cap.Middle = true;
												else
													continue;
											} else if ("Low"
													.equals(eleMotionSenstive
															.getName())) {
												if ("true"
														.equals(eleMotionSenstive
																.getText()))
													cap.Low = true;
												else
													continue;
											} else if ("Lowest"
													.equals(eleMotionSenstive
															.getName())) {
												if ("true"
														.equals(eleMotionSenstive
																.getText()))
													cap.Lowest = true;
												else
													continue;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return cap;
	}

	/**
	 * Reads the root named exactly "IrCutFillter" into IRCUT, copying all seven known values as
	 * text. Returns null for another root or for unreadable XML.
	 */
	public static IRCUT parseIRCUT(String response) {
		IRCUT ircut = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			Element rootFunc = document.getRootElement();
			if ("IrCutFillter".equals(rootFunc.getName())) {
				ircut = new IRCUT();
				for (Iterator itIr = rootFunc.elementIterator(); itIr.hasNext();) {
					Element eleIr = (Element) itIr.next();
					if ("Mode".equals(eleIr.getName())) {
						ircut.Mode = eleIr.getText();
					} else if ("DayStartTime".equals(eleIr.getName())) {
						ircut.DayStartTime = eleIr.getText();
					} else if ("DayEndTime".equals(eleIr.getName())) {
						ircut.DayEndTime = eleIr.getText();
					} else if ("Sensitivity".equals(eleIr.getName())) {
						ircut.Sensitivity = eleIr.getText();
					} else if ("SwitchTime".equals(eleIr.getName())) {
						ircut.SwitchTime = eleIr.getText();
					} else if ("IrCutReverse".equals(eleIr.getName())) {
						ircut.IrCutReverse = eleIr.getText();
					} else if ("ColorLastTime".equals(eleIr.getName())) {
						ircut.ColorLastTime = eleIr.getText();
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return ircut;
	}

	/**
	 * Reads an "NTP" root into TIME_NTP, keeping Enable, ServerName, TimeZone and TimeSyncInterval
	 * as text. Returns null for another root or for unreadable XML.
	 */
	public static TIME_NTP parseNTP(String response) {
		TIME_NTP ntp = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootFunc = document.getRootElement();
			if ("NTP".equals(rootFunc.getName())) {
				ntp = new TIME_NTP();
				for (Iterator itNTP = rootFunc.elementIterator(); itNTP
						.hasNext();) {
					Element eleNTP = (Element) itNTP.next();
					if ("Enable".equals(eleNTP.getName())) {
						ntp.Enable = eleNTP.getText();
					} else if ("ServerName".equals(eleNTP.getName())) {
						ntp.ServerName = eleNTP.getText();
					} else if ("TimeZone".equals(eleNTP.getName())) {
						ntp.TimeZone = eleNTP.getText();
					} else if ("TimeSyncInterval".equals(eleNTP.getName())) {
						ntp.TimeSyncInterval = eleNTP.getText();
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return ntp;
	}
	
	/**
	 * Reads one address from an "IPAddress" root. The nested DHCP and DNS groups are flattened
	 * into fields prefixed DHCP_ and DNS_. Names are case-sensitive: "ipVersion" and "ipAddress"
	 * start lower-case while "SubnetMask" does not. Returns null for another root or for
	 * unreadable XML.
	 */
	public static IPADDRESS parseIPAddress(String response){
		IPADDRESS ip = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootFunc = document.getRootElement();
			if ("IPAddress".equals(rootFunc.getName())) {
				ip = new IPADDRESS();
				for (Iterator itNTP = rootFunc.elementIterator(); itNTP
						.hasNext();) {
					Element eleNTP = (Element) itNTP.next();
					if ("ipVersion".equals(eleNTP.getName())) {
						ip.ipVersion = eleNTP.getText();
					} else if ("ipAddress".equals(eleNTP.getName())) {
						ip.ipAddress = eleNTP.getText();
					} else if ("SubnetMask".equals(eleNTP.getName())) {
						ip.SubnetMask = eleNTP.getText();
					} else if ("Gateway".equals(eleNTP.getName())) {
						ip.Gateway = eleNTP.getText();
					} else if ("MacAddress".equals(eleNTP.getName())) {
						ip.MacAddress = eleNTP.getText();
					} else if ("IPAdaptive".equals(eleNTP.getName())) {
						ip.IPAdaptive = eleNTP.getText();
					} else if ("DHCP".equals(eleNTP.getName())) {
						for(Iterator itDHCP = eleNTP.elementIterator(); itDHCP.hasNext();){
							Element eleDHCP = (Element) itDHCP.next();
							if("Enable".equals(eleDHCP.getName())){
								ip.DHCP_Enable = eleDHCP.getText();
							}else if("Status".equals(eleDHCP.getName())){
								ip.DHCP_Status = eleDHCP.getText();
							}
						}
						
					} else if ("DNS".equals(eleNTP.getName())) {
						for(Iterator itDNS = eleNTP.elementIterator(); itDNS.hasNext();){
							Element eleDNS = (Element) itDNS.next();
							if("Enable".equals(eleDNS.getName())){
								ip.DNS_Enable = eleDNS.getText();
							}else if("PrimaryDNS".equals(eleDNS.getName())){
								ip.DNS_PrimaryDNS = eleDNS.getText();
							}else if("SecondaryDNS".equals(eleDNS.getName())){
								ip.DNS_SecondaryDNS = eleDNS.getText();
							}
						}
					} 
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return ip;
	}
	
	/**
	 * Reads an "InterfaceList" root into one IPADDRESS per "Interface" child. ID and
	 * NetworkCardMode come from the Interface itself, and the other fields come from its nested
	 * IPAddress element, read the same way as in parseIPAddress. The list is never null; another
	 * root or unreadable XML gives an empty list.
	 */
	public static List<IPADDRESS> parseIPAddressList(String response){
		List<IPADDRESS> list = new ArrayList<IPADDRESS>();
		IPADDRESS ip = null;
		SAXReader reader = newSAXReader();
		try{
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootFunc = document.getRootElement();
			if("InterfaceList".equals(rootFunc.getName())){
				for(Iterator itInterfaceList = rootFunc.elementIterator(); itInterfaceList.hasNext();){
					Element eleInterfaceList = (Element) itInterfaceList.next();
					if("Interface".equals(eleInterfaceList.getName())){
						Iterator itInterface = eleInterfaceList.elementIterator();
						// A new object per Interface keeps interfaces from sharing fields, even
						// though ip is declared outside the loop.
						ip = new IPADDRESS();
						while(itInterface.hasNext()){
							Element eleInterface = (Element) itInterface.next();
					
							if("ID".equals(eleInterface.getName())){
								ip.ID= eleInterface.getText();
							}else if("NetworkCardMode".equals(eleInterface.getName())){
								ip.NetworkCardMode = eleInterface.getText();
							}else if("IPAddress".equals(eleInterface.getName())){
								Iterator itIP = eleInterface.elementIterator();
								while(itIP.hasNext()){
									Element eleIp = (Element) itIP.next();
									 if ("ipVersion".equals(eleIp.getName())) {
										ip.ipVersion = eleIp.getText();
									} else if ("ipAddress".equals(eleIp.getName())) {
										ip.ipAddress = eleIp.getText();
									} else if ("SubnetMask".equals(eleIp.getName())) {
										ip.SubnetMask = eleIp.getText();
									} else if ("Gateway".equals(eleIp.getName())) {
										ip.Gateway = eleIp.getText();
									} else if ("MacAddress".equals(eleIp.getName())) {
										ip.MacAddress = eleIp.getText();
									} else if ("IPAdaptive".equals(eleIp.getName())) {
										ip.IPAdaptive = eleIp.getText();
									} else if ("DHCP".equals(eleIp.getName())) {
										for(Iterator itDHCP = eleIp.elementIterator(); itDHCP.hasNext();){
											Element eleDHCP = (Element) itDHCP.next();
											if("Enable".equals(eleDHCP.getName())){
												ip.DHCP_Enable = eleDHCP.getText();
											}else if("Status".equals(eleDHCP.getName())){
												ip.DHCP_Status = eleDHCP.getText();
											}
										}
										
									} else if ("DNS".equals(eleIp.getName())) {
										for(Iterator itDNS = eleIp.elementIterator(); itDNS.hasNext();){
											Element eleDNS = (Element) itDNS.next();
											if("Enable".equals(eleDNS.getName())){
												ip.DNS_Enable = eleDNS.getText();
											}else if("PrimaryDNS".equals(eleDNS.getName())){
												ip.DNS_PrimaryDNS = eleDNS.getText();
											}else if("SecondaryDNS".equals(eleDNS.getName())){
												ip.DNS_SecondaryDNS = eleDNS.getText();
											}
										}
									} 
								}
							}
						}
						// Added even when the Interface had no IPAddress child; then only ID and
						// NetworkCardMode can be set.
						list.add(ip);
						
					}
				}
			}
		}catch(DocumentException e){
			e.printStackTrace();
		}
		return list;
		
	}

	/**
	 * Reads a "Device" root into DEVICECAP, keeping _4G and cloud_upgrade as text from every
	 * FunctionList child. parseCAP reads the same root name but follows only the first child; this
	 * method scans all children, and a later FunctionList overwrites an earlier one. Returns null
	 * for another root or for unreadable XML.
	 */
	public static DEVICECAP parseCap(String response) {
		DEVICECAP cap = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootFunc = document.getRootElement();
			if ("Device".equals(rootFunc.getName())) {
				cap = new DEVICECAP();
				for (Iterator itNTP = rootFunc.elementIterator(); itNTP
						.hasNext();) {
					Element eleNTP = (Element) itNTP.next();
					if ("FunctionList".equals(eleNTP.getName())) {
						for (Iterator it = eleNTP.elementIterator(); it
								.hasNext();) {
							Element e = (Element) it.next();
							if ("_4G".equals(e.getName())) {
								cap._4G = e.getText();
							} else if ("cloud_upgrade".equals(e.getName())) {
								cap.cloud_upgrade = e.getText();
							}
						}
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return cap;
	}
	
	/**
	 * Reads a "FirmwareList" root into one UPDATE_FIRMWARE per "Firmware" child, also splitting
	 * Desc into langEn and langCn. The list is never null; another root or unreadable XML gives an
	 * empty list.
	 */
	public static List<UPDATE_FIRMWARE> parseFirmwares(String response){
		SAXReader reader = newSAXReader();
		List<UPDATE_FIRMWARE> list = new ArrayList<UPDATE_FIRMWARE>();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootFunc = document.getRootElement();
			if("FirmwareList".equals(rootFunc.getName())){
				for(Iterator itInterfaceList = rootFunc.elementIterator(); itInterfaceList.hasNext();){
					Element eleFirmware = (Element) itInterfaceList.next();
					// An object is made for every child but added only for Firmware children; the
					// others are dropped.
					UPDATE_FIRMWARE firm = new UPDATE_FIRMWARE();
					if("Firmware".equals(eleFirmware.getName())){
						Iterator itFirmware = eleFirmware.elementIterator();
						while(itFirmware.hasNext()){
							Element e = (Element) itFirmware.next();
							if("Name".equals(e.getName())){
								firm.Name = e.getText();
							}else if("Version".equals(e.getName())){
								firm.Version = e.getText();
							}else if("TotalSize".equals(e.getName())){
								firm.TotalSize = e.getText();
							}else if("Desc".equals(e.getName())){
								firm.Desc = e.getText();
								// The Desc text has &lt; and &gt; turned back into angle brackets,
								// and the text between each tag pair is taken. Example: if getText
								// returns "&lt;langEn&gt;Fix bug&lt;/langEn&gt;", then temp is
								// "<langEn>Fix bug</langEn>", the start is 0 + 8 = 8, the end is
								// 15, and langEn is "Fix bug". Desc itself keeps the unconverted
								// text.
								String temp = firm.Desc.replace("&lt;", "<").replace("&gt;", ">");
								
								// If "</langEn>" (or "</langCn>" on the next line) is absent, the
								// end index is -1 and substring throws
								// StringIndexOutOfBoundsException, which is not caught, since only
								// DocumentException is handled.
								firm.langEn = temp.substring(temp.indexOf("<langEn>")+"<langEn>".length(), temp.indexOf("</langEn>"));
								firm.langCn = temp.substring(temp.indexOf("<langCn>")+"<langCn>".length(), temp.indexOf("</langCn>"));
							}
						}
						list.add(firm);
					}
				}
			}
		}catch(DocumentException de){
			de.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads a "Status" root, whose own child named "Status" fills Status alongside TotalSize,
	 * SentSize and Passport. The object is made before the read, so another root or unreadable XML
	 * returns an UPDATE_STATUS with no fields filled, never null.
	 */
	public static UPDATE_STATUS parseUpdateStatus(String response){
		SAXReader reader = newSAXReader();
		UPDATE_STATUS server = new UPDATE_STATUS();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootFunc = document.getRootElement();
			if("Status".equals(rootFunc.getName())){
				for(Iterator itServer = rootFunc.elementIterator(); itServer.hasNext();){
					Element eleServer = (Element) itServer.next();
					if("Status".equals(eleServer.getName())){
						server.Status = eleServer.getText();
					}else if("TotalSize".equals(eleServer.getName())){
						server.TotalSize = eleServer.getText();
					}else if("SentSize".equals(eleServer.getName())){
						server.SentSize = eleServer.getText();
					}else if("Passport".equals(eleServer.getName())){
						server.Passport = eleServer.getText();
					}
				}
			}
		}catch(DocumentException de){
			de.printStackTrace();
		}
		return server;
	}
	
	/**
	 * Reads an "UpgradeStatus" root into UPDATE_RESULT. Like parseUpdateStatus, it never returns
	 * null: on another root or unreadable XML the object comes back unfilled.
	 */
	public static UPDATE_RESULT parseUpdateResult(String response){
		SAXReader reader = newSAXReader();
		UPDATE_RESULT result = new UPDATE_RESULT();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootFunc = document.getRootElement();
			if("UpgradeStatus".equals(rootFunc.getName())){
				for(Iterator itServer = rootFunc.elementIterator(); itServer.hasNext();){
					Element eleServer = (Element) itServer.next();
					if("Status".equals(eleServer.getName())){
						result.Status = eleServer.getText();
					}else if("Passport".equals(eleServer.getName())){
						result.Passport = eleServer.getText();
					}else if("FirmwareName".equals(eleServer.getName())){
						result.FirmwareName = eleServer.getText();
					}
				}
			}
		}catch(DocumentException de){
			de.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads an "Image" root into IMAGE. Each group element (Scene, Basic, Color, Exposure,
	 * WhiteBlance) is flattened into fields prefixed with the group's name, all kept as text.
	 * Returns null for another root or for unreadable XML.
	 */
	public static IMAGE parseImage(String response) {
		SAXReader reader = newSAXReader();
		IMAGE image = null;
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootImage = document.getRootElement();
			if ("Image".equals(rootImage.getName())) {
				image = new IMAGE();
				for (Iterator itImage = rootImage.elementIterator(); itImage
						.hasNext();) {
					Element eleImage = (Element) itImage.next();
					if ("ID".equals(eleImage.getName())) {
						image.ID = eleImage.getText();
					} else if ("Scene".equals(eleImage.getName())) {
						// "Mode" appears in Scene, Color and WhiteBlance, and the group being read
						// decides which of the three fields it fills.
						for (Iterator itScene = eleImage.elementIterator(); itScene
								.hasNext();) {
							Element eleScene = (Element) itScene.next();
							if ("Support".equals(eleScene.getName())) {
								image.Scene_Support = eleScene.getText();
							} else if ("Mode".equals(eleScene.getName())) {
								image.Scene_Mode = eleScene.getText();
							} else if ("LDC".equals(eleScene.getName())) {
								image.Scene_LDC = eleScene.getText();
							} else if ("Fog".equals(eleScene.getName())) {
								image.Scene_Fog = eleScene.getText();
							} else if ("FogValue".equals(eleScene.getName())) {
								image.Scene_FogValue = eleScene.getText();
							} else if ("Corridor".equals(eleScene.getName())) {
								image.Scene_Corridor = eleScene.getText();
							} else if ("Gamma".equals(eleScene.getName())) {
								image.Scene_Gamma = eleScene.getText();
							}
						}
					} else if ("Basic".equals(eleImage.getName())) {
						for (Iterator itBasic = eleImage.elementIterator(); itBasic
								.hasNext();) {
							Element eleBasic = (Element) itBasic.next();
							if ("powerLineFrequencyMode".equals(eleBasic
									.getName())) {
								image.Basic_powerLineFrequencyMode = eleBasic
										.getText();
							} else if ("NoiseReduce".equals(eleBasic.getName())) {
								image.Basic_NoiseReduce = eleBasic.getText();
							} else if ("BLC".equals(eleBasic.getName())) {
								image.Basic_BLC = eleBasic.getText();
							} else if ("WDR".equals(eleBasic.getName())) {
								image.Basic_WDR = eleBasic.getText();
							} else if ("FlipMode".equals(eleBasic.getName())) {
								image.Basic_FlipMode = eleBasic.getText();
							}
						}
					} else if ("Color".equals(eleImage.getName())) {
						for (Iterator itScene = eleImage.elementIterator(); itScene
								.hasNext();) {
							Element eleColor = (Element) itScene.next();
							if ("Mode".equals(eleColor.getName())) {
								image.Color_Mode = eleColor.getText();
							} else if ("Brightness".equals(eleColor.getName())) {
								image.Color_Brightness = eleColor.getText();
							} else if ("Contrast".equals(eleColor.getName())) {
								image.Color_Contrast = eleColor.getText();
							} else if ("Saturation".equals(eleColor.getName())) {
								image.Color_Saturation = eleColor.getText();
							} else if ("Hue".equals(eleColor.getName())) {
								image.Color_Hue = eleColor.getText();
							} else if ("Sharpness".equals(eleColor.getName())) {
								image.Color_Sharpness = eleColor.getText();
							}
						}
					} else if ("Exposure".equals(eleImage.getName())) {
						for (Iterator itScene = eleImage.elementIterator(); itScene
								.hasNext();) {
							Element eleExposure = (Element) itScene.next();
							// Names are matched case-sensitively, so only lower-case "shutter"
							// fills Exposure_shutter, and "Shuttermode" fills a separate field.
							if ("IrisType".equals(eleExposure.getName())) {
								image.Exposure_IrisType = eleExposure.getText();
							} else if ("shutter".equals(eleExposure.getName())) {
								image.Exposure_shutter = eleExposure.getText();
							} else if ("Gain".equals(eleExposure.getName())) {
								image.Exposure_Gain = eleExposure.getText();
							} else if ("Shuttermode".equals(eleExposure
									.getName())) {
								image.Exposure_Shuttermode = eleExposure
										.getText();
							}
						}
					} else if ("WhiteBlance".equals(eleImage.getName())) {
						for (Iterator itScene = eleImage.elementIterator(); itScene
								.hasNext();) {
							Element eleWhiteBlance = (Element) itScene.next();
							if ("Mode".equals(eleWhiteBlance.getName())) {
								image.WhiteBlance_Mode = eleWhiteBlance
										.getText();
							} else if ("GainRed".equals(eleWhiteBlance
									.getName())) {
								image.WhiteBlance_GainRed = eleWhiteBlance
										.getText();
							} else if ("GainBlue".equals(eleWhiteBlance
									.getName())) {
								image.WhiteBlance_GainBlue = eleWhiteBlance
										.getText();
							}
						}
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Reads a "Time" root into TIME, keeping DateTimeFormat, TimeFormat and SystemTime as text.
	 * Returns null for another root or for unreadable XML.
	 */
	public static TIME parseTime(String response) {
		TIME time = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootTime = document.getRootElement();
			if ("Time".equals(rootTime.getName())) {
				time = new TIME();
				for (Iterator itTime = rootTime.elementIterator(); itTime
						.hasNext();) {
					Element eleTime = (Element) itTime.next();
					if ("DateTimeFormat".equals(eleTime.getName())) {
						time.DateTimeFormat = eleTime.getText();
					} else if ("TimeFormat".equals(eleTime.getName())) {
						time.TimeFormat = eleTime.getText();
					} else if ("SystemTime".equals(eleTime.getName())) {
						time.SystemTime = eleTime.getText();
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Reads an "AudioStream" root into AUDIO, copying the input method, codec and the two volumes
	 * as text. Returns null for another root or for unreadable XML.
	 */
	public static AUDIO parseAudio(String response) {
		AUDIO audio = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootAudio = document.getRootElement();
			if ("AudioStream".equals(rootAudio.getName())) {
				audio = new AUDIO();
				for (Iterator itAudio = rootAudio.elementIterator(); itAudio
						.hasNext();) {
					Element eleAudio = (Element) itAudio.next();
					if ("AudioInMethod".equals(eleAudio.getName())) {
						audio.AudioInMethod = eleAudio.getText();
					} else if ("AudioInCodec".equals(eleAudio.getName())) {
						audio.AudioInCodec = eleAudio.getText();
					} else if ("AudioInVolume".equals(eleAudio.getName())) {
						audio.AudioInVolume = eleAudio.getText();
					} else if ("AudioOutVolume".equals(eleAudio.getName())) {
						audio.AudioOutVolume = eleAudio.getText();
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return audio;
	}

	/**
	 * Reads a "RecordSchedule" root: StreamType, plus a Schedule holding AllDay and TimeBlock_0 to
	 * TimeBlock_6, all kept as text. Returns null for another root or for unreadable XML.
	 */
	public static RECORD_SCHEDULE parseRecordSche(String response) {
		RECORD_SCHEDULE record = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element root = document.getRootElement();
			if ("RecordSchedule".equals(root.getName())) {
				record = new RECORD_SCHEDULE();
				for (Iterator itRecord = root.elementIterator(); itRecord
						.hasNext();) {
					Element eleAudio = (Element) itRecord.next();
					if ("StreamType".equals(eleAudio.getName())) {
						record.StreamType = eleAudio.getText();
					} else if ("Schedule".equals(eleAudio.getName())) {
						for (Iterator itSche = eleAudio.elementIterator(); itSche
								.hasNext();) {
							Element eleSche = (Element) itSche.next();
							if ("AllDay".equals(eleSche.getName())) {
								record.AllDay = eleSche.getText();
							} else if ("TimeBlockList".equals(eleSche
									.getName())) {
								for (Iterator itBlockList = eleSche
										.elementIterator(); itBlockList
										.hasNext();) {
									Element eleBlockList = (Element) itBlockList
											.next();
									if ("TimeBlock_0".equals(eleBlockList
											.getName())) {
										record.TimeBlock_0 = eleBlockList
												.getText();
									} else if ("TimeBlock_1"
											.equals(eleBlockList.getName())) {
										record.TimeBlock_1 = eleBlockList
												.getText();
									} else if ("TimeBlock_2"
											.equals(eleBlockList.getName())) {
										record.TimeBlock_2 = eleBlockList
												.getText();
									} else if ("TimeBlock_3"
											.equals(eleBlockList.getName())) {
										record.TimeBlock_3 = eleBlockList
												.getText();
									} else if ("TimeBlock_4"
											.equals(eleBlockList.getName())) {
										record.TimeBlock_4 = eleBlockList
												.getText();
									} else if ("TimeBlock_5"
											.equals(eleBlockList.getName())) {
										record.TimeBlock_5 = eleBlockList
												.getText();
									} else if ("TimeBlock_6"
											.equals(eleBlockList.getName())) {
										record.TimeBlock_6 = eleBlockList
												.getText();
									}
								}
							}
						}
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * Reads the lower-case "exception" root. Four trigger groups (TriggerHddError,
	 * TriggerIilegalAccess, TriggerBrokenline, TriggerHddFull) each hold BeepAlert, Mail and
	 * NotifyAMS children, and the Enable text under each fills one of twelve fields. Example:
	 * TriggerHddFull/Mail/Enable goes to HddFull_Mail, and NotifyAMS goes to the fields ending in
	 * _Notify. Returns null for another root or for unreadable XML.
	 */
	public static EXCEPTION parseException(String response) {
		EXCEPTION exception = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootException = document.getRootElement();
			if ("exception".equals(rootException.getName())) {
				exception = new EXCEPTION();
				for (Iterator itException = rootException.elementIterator(); itException
						.hasNext();) {
					Element eleException = (Element) itException.next();
					if ("TriggerHddError".equals(eleException.getName())) {
						for (Iterator itError = eleException.elementIterator(); itError
								.hasNext();) {
							Element eleError = (Element) itError.next();
							if ("BeepAlert".equals(eleError.getName())) {
								for (Iterator itSon = eleError.elementIterator(); itSon
										.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.HddError_BeepAlert = eleSon
												.getText();
									}
								}
							} else if ("Mail".equals(eleError.getName())) {
								for (Iterator itSon = eleError.elementIterator(); itSon
										.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.HddError_Mail = eleSon
												.getText();
									}
								}
							} else if ("NotifyAMS".equals(eleError.getName())) {
								for (Iterator itSon = eleError.elementIterator(); itSon
										.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.HddError_Notify = eleSon
												.getText();
									}
								}

							}
						}
					} else if ("TriggerIilegalAccess".equals(eleException
							.getName())) {
						for (Iterator itAccess = eleException.elementIterator(); itAccess
								.hasNext();) {
							Element eleAccess = (Element) itAccess.next();
							if ("BeepAlert".equals(eleAccess.getName())) {
								for (Iterator itSon = eleAccess
										.elementIterator(); itSon.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.IilegalAccess_BeepAlert = eleSon
												.getText();
									}
								}
							} else if ("Mail".equals(eleAccess.getName())) {
								for (Iterator itSon = eleAccess
										.elementIterator(); itSon.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.IilegalAccess_Mail = eleSon
												.getText();
									}
								}
							} else if ("NotifyAMS".equals(eleAccess.getName())) {
								for (Iterator itSon = eleAccess
										.elementIterator(); itSon.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.IilegalAccess_Notify = eleSon
												.getText();
									}
								}

							}
						}
					} else if ("TriggerBrokenline".equals(eleException
							.getName())) {
						for (Iterator itLine = eleException.elementIterator(); itLine
								.hasNext();) {
							Element eleLine = (Element) itLine.next();
							if ("BeepAlert".equals(eleLine.getName())) {
								for (Iterator itSon = eleLine.elementIterator(); itSon
										.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.Brokenline_BeepAlert = eleSon
												.getText();
									}
								}
							} else if ("Mail".equals(eleLine.getName())) {
								for (Iterator itSon = eleLine.elementIterator(); itSon
										.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.Brokenline_Mail = eleSon
												.getText();
									}
								}
							} else if ("NotifyAMS".equals(eleLine.getName())) {
								for (Iterator itSon = eleLine.elementIterator(); itSon
										.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.Brokenline_Notify = eleSon
												.getText();
									}
								}
							}
						}
					} else if ("TriggerHddFull".equals(eleException.getName())) {
						for (Iterator itFull = eleException.elementIterator(); itFull
								.hasNext();) {
							Element eleFull = (Element) itFull.next();
							if ("BeepAlert".equals(eleFull.getName())) {
								for (Iterator itSon = eleFull.elementIterator(); itSon
										.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.HddFull_BeepAlert = eleSon
												.getText();
									}
								}
							} else if ("Mail".equals(eleFull.getName())) {
								for (Iterator itSon = eleFull.elementIterator(); itSon
										.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.HddFull_Mail = eleSon
												.getText();
									}
								}
							} else if ("NotifyAMS".equals(eleFull.getName())) {
								for (Iterator itSon = eleFull.elementIterator(); itSon
										.hasNext();) {
									Element eleSon = (Element) itSon.next();
									if ("Enable".equals(eleSon.getName())) {
										exception.HddFull_Notify = eleSon
												.getText();
									}
								}
							}
						}
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return exception;
	}

	/**
	 * Reads a "DiskList" root into a list of DISK, keeping all values as text. Unlike parseP2p,
	 * parseIPAddressList and parseFirmwares, it returns null instead of an empty list for another
	 * root or for unreadable XML.
	 */
	public static List<DISK> parseDiskList(String response) {
		List<DISK> list = null;
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootDiskList = document.getRootElement();
			if ("DiskList".equals(rootDiskList.getName())) {
				list = new ArrayList<DISK>();
				for (Iterator itDiskList = rootDiskList.elementIterator(); itDiskList
						.hasNext();) {
					Element eleDisk = (Element) itDiskList.next();
					// One DISK is added for every child of the root. A child not named "Disk" adds
					// an entry with no fields set, so the list size always equals the child count.
					DISK disk = new DISK();
					if ("Disk".equals(eleDisk.getName())) {
						for (Iterator itdisk = eleDisk.elementIterator(); itdisk
								.hasNext();) {
							Element eledisk = (Element) itdisk.next();
							if ("DiskID".equals(eledisk.getName())) {
								disk.DiskID = eledisk.getText();
							} else if ("DiskTypeName".equals(eledisk.getName())) {
								disk.DiskTypeName = eledisk.getText();
							} else if ("TotalCapacity".equals(eledisk.getName())) {
								disk.TotalCapacity = eledisk.getText();
							} else if ("AvailableCapacity".equals(eledisk.getName())) {
								disk.AvailableCapacity = eledisk.getText();
							} else if ("DiskStorageType".equals(eledisk.getName())) {
								disk.DiskStorageType = eledisk.getText();
							} else if ("DiskStorageAttribute".equals(eledisk.getName())) {
								disk.DiskStorageAttribute = eledisk.getText();
							} else if ("PictureCapacityPercent".equals(eledisk.getName())) {
								disk.PictureCapacityPercent = eledisk.getText();
							} else if ("RecordCapacityPercent".equals(eledisk.getName())) {
								disk.RecordCapacityPercent = eledisk.getText();
							} else if ("DiskFormatStatus".equals(eledisk.getName())) {
								disk.DiskFormatStatus = eledisk.getText();
							}
						}
					}
					list.add(disk);
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Reads a "MotionRegionListV2" root into MOVE_REGIONSV2, copying the twelve values RegionX_0
	 * to RegionX_11 as text and skipping other children. Returns null for another root or for
	 * unreadable XML.
	 */
	public static MOVE_REGIONSV2 parseMoveRegionsV2(String response){
		MOVE_REGIONSV2 regions = null;
		SAXReader reader = newSAXReader();
		try{
			Document document = reader.read(HttpUtils.str2Is(response));
			Element root = document.getRootElement();
			if("MotionRegionListV2".equals(root.getName())){
				regions = new MOVE_REGIONSV2();
				for(Iterator itRegions = root.elementIterator(); itRegions.hasNext();){
					Element eleRegions = (Element) itRegions.next();
					if("RegionX_0".equals(eleRegions.getName())){
						regions.RegionX_0 = eleRegions.getText();
					}else if("RegionX_1".equals(eleRegions.getName())){
						regions.RegionX_1 = eleRegions.getText();
					}else if("RegionX_2".equals(eleRegions.getName())){
						regions.RegionX_2 = eleRegions.getText();
					}else if("RegionX_3".equals(eleRegions.getName())){
						regions.RegionX_3 = eleRegions.getText();
					}else if("RegionX_4".equals(eleRegions.getName())){
						regions.RegionX_4 = eleRegions.getText();
					}else if("RegionX_5".equals(eleRegions.getName())){
						regions.RegionX_5 = eleRegions.getText();
					}else if("RegionX_6".equals(eleRegions.getName())){
						regions.RegionX_6 = eleRegions.getText();
					}else if("RegionX_7".equals(eleRegions.getName())){
						regions.RegionX_7 = eleRegions.getText();
					}else if("RegionX_8".equals(eleRegions.getName())){
						regions.RegionX_8 = eleRegions.getText();
					}else if("RegionX_9".equals(eleRegions.getName())){
						regions.RegionX_9 = eleRegions.getText();
					}else if("RegionX_10".equals(eleRegions.getName())){
						regions.RegionX_10 = eleRegions.getText();
					}else if("RegionX_11".equals(eleRegions.getName())){
						regions.RegionX_11 = eleRegions.getText();
					}
				}
			}
		}catch(DocumentException e){
			e.printStackTrace();
		}
		return regions;
	}
	
	
	
	/**
	 * Reads any reply and passes its root to listNodes, which logs the whole tree. Nothing is
	 * returned, and unreadable XML is only printed.
	 */
	public static void parseAll(String response){
		SAXReader reader = newSAXReader();
		try {
			Document document = reader.read(HttpUtils.str2Is(response));
			// 获取根元素
			Element rootResource = document.getRootElement();
			listNodes(rootResource);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	* 通过递归的方式来遍历每个节点,并展示节点名称和属性名称
	* @param node 传入一个节点
	*/
	public static void listNodes(Element node){
	    // Every node name, attribute and non-blank text is logged at error level under the tag
	    // "dev_osd", whatever the document is.
	    Log.e("dev_osd", "当前节点的名称：" + node.getName());
	    //首先获取当前节点的所有属性节点
	    List<Attribute> list = node.attributes();
	    //遍历属性节点
	    for(Attribute attr : list){
	       Log.e("dev_osd", "属性"+attr.getName() +":" + attr.getValue());
	    }
	    //如果当前节点内容不为空，则输出
	    if(!(node.getTextTrim().equals(""))){
	         // The trimmed text decides whether to log, so whitespace-only content between child
	         // elements is skipped, but the untrimmed text is what gets logged.
	         Log.e("dev_osd", node.getName() + "：" + node.getText());
	    }
	    //同时迭代当前节点下面的所有子节点
	    //使用递归
	    Iterator<Element> iterator = node.elementIterator();
	    while(iterator.hasNext()){
	       Element e = iterator.next();
	       // The recursion visits elements depth-first in document order, each parent before its
	       // children, so the call depth equals the element nesting depth.
	       listNodes(e);
	    }
	 }
	
}
