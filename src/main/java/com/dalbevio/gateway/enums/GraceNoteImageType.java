/*
 * Names five image sizes. getImageType returns each constant's own name, so name() and
 * getImageType() give the same string for every value.
 */
package com.dalbevio.gateway.enums;

public enum GraceNoteImageType {
	THUMBNAIL {
		@Override
		public String getImageType() {
			return "THUMBNAIL";
		}
	},
	SMALL {
		@Override
		public String getImageType() {
			return "SMALL";
		}
	},
	MEDIUM {
		@Override
		public String getImageType() {
			return "MEDIUM";
		}
	},
	LARGE {
		@Override
		public String getImageType() {
			return "LARGE";
		}
	},
	XLARGE {
		@Override
		public String getImageType() {
			return "XLARGE";
		}
	};

	public abstract String getImageType();
}
