/*
 * Holds one deferred accusation action in static fields. Callers set S_TYPE and its arguments,
 * hasPendingAction tells whether one is waiting, and call runs it and clears the state.
 */
package com.sellevan.igo.utils;

import com.sellevan.igo.entity.CommentInfo;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.interesting.view.actions.CommentAccusationAction;
import com.sellevan.igo.interesting.view.actions.InterestingAccusationAction;

public class LoginPendingAction {

	public static int S_TYPE = 0;/* 0=nothing 1=interestingAccusation
									2=commentAccusation */
	public static InterestingInfo S_INTERESTING;
	public static CommentInfo S_COMMENT;
	public static long S_CURR_PAGE_START_ID;
	public static int S_REASON_TYPE = 999;

	public static boolean hasPendingAction() {
		return S_TYPE != 0;
	}

	public static void reset() {
		S_TYPE = 0;
		S_INTERESTING = null;
		S_COMMENT = null;
		S_CURR_PAGE_START_ID = 0;
		S_REASON_TYPE = 999;
	}

	/**
	 * Other S_TYPE values do nothing. The finally block resets even if the action throws, so the
	 * action runs at most once.
	 */
	public static void call() {
		try {
			if (S_TYPE == 1) {
				InterestingAccusationAction.call(S_INTERESTING, S_CURR_PAGE_START_ID, S_REASON_TYPE, false);
			} else if (S_TYPE == 2) {
				CommentAccusationAction.call(S_COMMENT, S_REASON_TYPE, false);
			}
		} catch (Exception e) {

		} finally {
			reset();
		}
	}
}
