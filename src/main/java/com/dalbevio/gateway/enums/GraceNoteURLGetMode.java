/*
 * Lists image targets for a URL request. Each getMode returns exactly its constant's name, so
 * renaming a constant without its string would make name() and getMode() disagree.
 */
package com.dalbevio.gateway.enums;

public enum GraceNoteURLGetMode {

	TVCHANNEL_IMAGE {
		@Override
		public String getMode() {
			return "TVCHANNEL_IMAGE";
		}
	},
	TVPROGRAM_IMAGE {
		@Override
		public String getMode() {
			return "TVPROGRAM_IMAGE";
		}
	},
	AV_WORK_IMAGE {
		@Override
		public String getMode() {
			return "AV_WORK_IMAGE";
		}
	},
	CONTRIBUTOR_IMAGE {
		@Override
		public String getMode() {
			return "CONTRIBUTOR_IMAGE";
		}
	},
	IPGCATEGORY_IMAGE {
		@Override
		public String getMode() {
			return "IPGCATEGORY_IMAGE";
		}
	};

	public abstract String getMode();
}
