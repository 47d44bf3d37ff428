/*
 * Pairs each kind of GraceNote request with a query-type string and with a cast applied to a
 * returned IGraceNoteItem. Every constant overrides both abstract methods, so callers can work
 * from the constant alone without a switch.
 */
package com.dalbevio.gateway.enums;

import com.dalbevio.engine.interfaces.datatypes.gracenote.IGraceNoteItem;

public enum GraceNoteDataType {

	USER {
		@Override
		public <User extends IGraceNoteItem> User castReturnData(IGraceNoteItem data) {
			return (User) data;
		}

		@Override
		public String getQueryType() {
			return "REGISTER";
		}
	},
	CONTIBUTOR {
		@Override
		public <T extends IGraceNoteItem> T castReturnData(IGraceNoteItem data) {
			return null;
		}

		@Override
		public String getQueryType() {
			return "CONTRIBUTOR_FETCH";
		}
	},
	AV_WORK {
		@Override
		public <T extends IGraceNoteItem> T castReturnData(IGraceNoteItem data) {
			return null;
		}

		@Override
		public String getQueryType() {
			return "AV_WORK_FETCH";
		}
	},
	SERIES {
		@Override
		public <T extends IGraceNoteItem> T castReturnData(IGraceNoteItem data) {
			return null;
		}

		@Override
		public String getQueryType() {
			return "SERIES_FETCH";
		}

	},

	SEASON {
		@Override
		public <T extends IGraceNoteItem> T castReturnData(IGraceNoteItem data) {
			return null;
		}

		@Override
		public String getQueryType() {
			return "SEASON_FETCH";
		}
	},
	URL_GET {
		@Override
		public <T extends IGraceNoteItem> T castReturnData(IGraceNoteItem data) {
			return null;
		}

		@Override
		public String getQueryType() {
			return "URL_GET";
		}
	};

	public abstract <T extends IGraceNoteItem> T castReturnData(IGraceNoteItem data);

	public abstract String getQueryType();
}
