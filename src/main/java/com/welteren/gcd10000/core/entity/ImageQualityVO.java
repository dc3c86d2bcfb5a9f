/*
 * An immutable serializable wrapper that keeps the constructor's quality string in a nested Video
 * reached through getVideo. Video's constructor is package-private, so it is created only through
 * this class or its package.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 一个通道的画质 (命令204 应答的 video 部分)
 */
public class ImageQualityVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Video video;

	public ImageQualityVO(String quality) {
		video = new Video(quality);
	}

	public Video getVideo() {
		return video;
	}

	public static class Video implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String quality;

		Video(String quality) {
			this.quality = quality;
		}

		public String getQuality() {
			return quality;
		}
	}
}
