/*
 * Maps a server selection index to a base URL and supplies display labels for the selector.
 * getServerName builds a new array on each call, and its positions line up with PrefixIndex values
 * 0 to 7. getServerURL switches on those same indices. PrefixName holds short text prefixes for
 * the non-production entries.
 */
package com.zendeto.androidlelibrary.config;

public final class UrlPrefixUtils {

	public static final String[] getServerName() {
		// Position, not name, links a label to its PrefixIndex: for example, label 5, PARTNER,
		// pairs with index 5.
		return new String[] {
				"PRODUCTION",
				"STAGING",
				"QA",
				"DEVELOPMENT",
				"TEST",
				"PARTNER",
				"QAPARTNER"
				,"HUB"
		};
	}

	public static final String getServerURL(final int index) {
		switch (index) {
			case PrefixIndex.PRODUCTION:
				return "https://portal.platform-a.example/";

			case PrefixIndex.STAGING:
				return "https://portal-stg.platform-a.example/";

			case PrefixIndex.QA:
				return "https://portal-qa.platform-a.example/";

			case PrefixIndex.DEVELOPMENT:
				return "https://portal-dev.platform-a.example/";

			case PrefixIndex.TEST:
				return "https://test.platform-b.example/";

			case PrefixIndex.SWIRE:
				return "https://portal.platform-c.example/";

			case PrefixIndex.QASWIRE:
				return "https://portal-qa.platform-c.example/";
			case PrefixIndex.VISIONIOT:
				return "https://virtualhub.platform-d.example/";

			// Any index outside 0 to 7, such as -1 or 8, falls back to the same URL as PRODUCTION.
			default:
				return "https://portal.platform-a.example/";
		}
	}

	public static final class PrefixName {

		public static final String DEVELOPMENT = "dev:";
		public static final String QA = "qa:";
		public static final String STAGING = "stg:";
		public static final String TEST = "test:";
		public static final String SWIRE = "sw:";
		public static final String QASWIRE = "swqa:";
		public static final String VISIONIOT = "vi:";
	}

	public static final class PrefixIndex {

		public static final int PRODUCTION = 0;
		public static final int STAGING = 1;
		public static final int QA = 2;
		public static final int DEVELOPMENT = 3;
		public static final int TEST = 4;
		public static final int SWIRE = 5;
		public static final int QASWIRE = 6;

		public static final int VISIONIOT = 7;
	}
}
