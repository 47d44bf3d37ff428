package com.dalbevio.gateway.downloadmanager;

/**
 * This class is an engine which evaluates the resulting state of the queue,
 * and of QueueItems, given the current state and a wanted state.
 */
public class QueueStateEngine {
	/*
	 * Queue state:
	 */

	/**
	 * Evaluates what queue state there will be giving current state and wanted
	 * state.
	 * 
	 * @param oldState
	 *            Current queue state.
	 * @param newState
	 *            Wanted queue state.
	 * @return The resulting queue state.
	 */
	public static int getQueueState(int oldState, int newState) {
		// Returns the old state unchanged for any transition not listed, including unknown states.
		// Allowed moves are 0 to 1 or 3, 1 to 2 or 3, 2 to 0, and 3 to 0 or 2.
		int returnState = oldState;
		switch (oldState) {
		case 0:
			switch (newState) {
			case 1:
				returnState = 1;
				break;
			case 3:
				returnState = 3;
				break;
			}
			break;
		case 1:
			switch (newState) {
			case 2:
				returnState = 2;
				break;
			case 3:
				returnState = 3;
				break;
			}
			break;
		case 2:
			switch (newState) {
			case 0:
				returnState = 0;
				break;
			}
			break;
		case 3:
			switch (newState) {
			case 0:
				returnState = 0;
				break;
			case 2:
				returnState = 2;
				break;
			}
			break;
		}
		return returnState;
	}

	/*
	 * QueueItem State:
	 */

	/**
	 * Evaluates what queue item state there will be giving current state and
	 * wanted state.
	 * 
	 * @param oldState
	 *            Current queue item state.
	 * @param newState
	 *            Wanted queue item state.
	 * @return The resulting queue item state.
	 */
	public static int getQueueItemState(int oldState, int newState) {
		// Requests are not always applied literally: from 2, a request for 4 gives 3 and a request
		// for 6 gives 5. From 5, a request for 3, 4 or 6 gives 6, and from 6, a request for 3 or 4
		// gives 3. State 4 has no way out, and 7 can only go to 0. Any other request leaves the
		// state unchanged.
		int returnState = oldState;
		switch (oldState) {
		case 0:
			switch (newState) {
			case 1:
				returnState = 1;
				break;
			case 5:
				returnState = 5;
				break;
			}
			break;
		case 1:
			switch (newState) {
			case 2:
				returnState = 2;
				break;
			}
			break;
		case 2:
			switch (newState) {
			case 4:
				returnState = 3;
				break;
			case 6:
				returnState = 5;
				break;
			}
			break;
		case 3:
			switch (newState) {
			case 4:
				returnState = 4;
				break;
			}
			break;
		case 5:
			switch (newState) {
			case 3:
			case 4:
			case 6:
				returnState = 6;
				break;
			}
			break;
		case 6:
			switch (newState) {
			case 3:
			case 4:
				returnState = 3;
				break;
			}
			break;
		case 7:
			switch (newState) {
			case 0:
				returnState = 0;
				break;
			}
			break;
		}

		return returnState;
	}
}
