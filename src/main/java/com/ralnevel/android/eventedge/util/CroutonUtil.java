/*
 * Announces earned gamification points in a banner and awards bonus points for a rule.
 * consumeBonusPoints fetches the earned bonus rules from GamificationDAO, including linked rules.
 * It posts each one through GamificationAPI and shows the banner with their total. Nothing happens
 * unless feature 25 is enabled and the block_gamification_admin preference is false.
 */
package com.ralnevel.android.eventedge.util;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import com.ralnevel.android.eventedge.gamification.GamificationAPI;
import com.ralnevel.android.eventedge.gamification.GamificationDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.ui.CustomTextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;

public class CroutonUtil {

	/**
	 * One earned bonus: the master rule it belongs to, its points, and the id posted with it.
	 */
	public static class BonusRule {
		public int masterRuleId;
		public int point;
		public String id;
	}

	/**
	 * Passed to GamificationDAO to choose how id is matched.
	 */
	public enum RuleMatch {Exact, Contains}

	/**
	 * The bold span starts at character 16, so it only covers the points while the label text
	 * before them stays 16 characters long. Tapping the message layout hides the banner.
	 */
	public static void showCroutonOnTop(final Activity activity, String earnedPoints) {

		View view = activity.getLayoutInflater().inflate(R.layout.croutom_custom_view, null);
		CustomTextView tv = (CustomTextView) view.findViewById(R.id.txtLable);
		SpannableStringBuilder sb = new SpannableStringBuilder(activity.getResources().getString(R.string.lable_earned_points, earnedPoints));
		StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold

		// the points start at a fixed offset of the label
		sb.setSpan(bss, 16, 16 + earnedPoints.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(sb);

		final Crouton crouton = Crouton.make(activity, view);
		crouton.show(200);
		view.findViewById(R.id.msgLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Crouton.hide(crouton);
			}
		});
	}

	public static void consumeBonusPoints(final Activity activity, final int masterRuleId) {
		consumeBonusPoints(activity, masterRuleId, null, null);
	}

	public static void consumeBonusPoints(final Activity activity, final int masterRuleId, String id, RuleMatch ruleMatch) {
		if (CommonsDAO.hasFeature(25) && !SharedPreferenceUtil.getBoolean("block_gamification_admin", false)) {
			// The list from each lookup is passed into the next one, and only the last returned
			// list is posted.
			ArrayList<BonusRule> earnedRules = GamificationDAO.getEarnedBonusByRule(masterRuleId, id, ruleMatch,null);
			// rules 1 and 3 also count toward rule 2, rule 7 toward rule 5, rule 8 toward rule 6
			if(masterRuleId == 3 || masterRuleId == 1 ){
				earnedRules = GamificationDAO.getEarnedBonusByRule(2 , id, ruleMatch,earnedRules);
			}
			if(masterRuleId == 7){
				// The linked lookups for rules 7 and 8 always use Exact, whatever ruleMatch the
				// caller gave.
				earnedRules = GamificationDAO.getEarnedBonusByRule(5 , id, RuleMatch.Exact,earnedRules);
			}
			if(masterRuleId == 8){
				earnedRules = GamificationDAO.getEarnedBonusByRule(6 , id, RuleMatch.Exact,earnedRules);
			}
			// A null or empty result awards nothing; otherwise every rule is posted, even those
			// worth 0 points.
			if (earnedRules != null && earnedRules.size() > 0) {
				int totalPointsEarned = 0;
				for (BonusRule rule : earnedRules) {
					totalPointsEarned += rule.point;
					GamificationAPI.postBonusActivity(activity, rule);
				}
				// The banner appears only when the summed points are positive.
				if (totalPointsEarned > 0) {
					showCroutonOnTop(activity, String.valueOf(totalPointsEarned));
				}
			}
		}
	}
}
