/*
 * Pairs a display-name setting with a display-time setting. Neither field is initialized, so
 * toString throws NullPointerException while either nested object is still null; once both are
 * set, it joins their fields with colons.
 */
package com.velleno.vantech.model.xmlconfig;

public class OSD {
	public DisplayName displayName;
	public DisplayTime displayTime;

	@Override
	public String toString() {
		return displayName.enable+":"+displayName.name+":"+displayName.posX+":"+displayName.posY+":"+displayTime.enable+":"+displayTime.posX+":"+displayTime.posY;
	}

	public static class DisplayName {
		public String enable;
		public String name;
		public int posX;
		public int posY;
	}
	public static class DisplayTime {
		public String enable;
		public int posX;
		public int posY;
	}
}
