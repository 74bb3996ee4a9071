/*
 * Builds the fixed answer choices for profile questions, each as a new array of SurveyAnswerItem
 * that the answers adapter can show. Every item gets a drawable id, a label read from the given
 * Resources, a selected flag of false and a short code string. A fresh array is built on each
 * call, so selecting an answer in one list does not mark the same choice in a list built later.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.content.res.Resources;

import com.ixtarel.ixtarel_app.R;

public class SurveysUtils {

    /**
     * Kinds of profile question. In this class, answer lists exist for sex, education, occupation,
     * children and marital status, while mail, postal code and birth date have none.
     */
    public enum QuestionType {
        MAIL,
        SEX,
        POSTAL_CODE,
        BIRTH_DATE,
        EDUCATION,
        OCCUPATION,
        CHILDREN,
        MARITAL_STATUS
    }

    /**
     * Two choices with codes "m" and "f".
     */
    public static SurveyAnswerItem[] getSexAnswers(Resources res) {
        return new SurveyAnswerItem[] {
            new SurveyAnswerItem(R.drawable.ic_male, res.getString(R.string.male),  false, "m"),
            new SurveyAnswerItem(R.drawable.ic_female, res.getString(R.string.female), false, "f")
        };
    }

    /**
     * Codes run from "0" to "3" in list order, from no studies to university.
     */
    public static SurveyAnswerItem[] getEducationAnswers(Resources res) {
        return new SurveyAnswerItem[] {
                new SurveyAnswerItem(R.drawable.ic_nostudies, res.getString(R.string.no_studies),  false, "0"),
                new SurveyAnswerItem(R.drawable.ic_school, res.getString(R.string.obligatory_education), false, "1"),
                new SurveyAnswerItem(R.drawable.ic_student, res.getString(R.string.seconday_education),  false, "2"),
                new SurveyAnswerItem(R.drawable.ic_university, res.getString(R.string.universitary_education),  false, "3")
        };
    }

    /**
     * Ten choices coded "1" to "10". The icons repeat the four education drawables in the same
     * cycle, so the first, fifth and ninth rows share the no-studies icon.
     */
    public static SurveyAnswerItem[] getOccupationAnswers(Resources res) {
        return new SurveyAnswerItem[] {
                new SurveyAnswerItem(R.drawable.ic_nostudies, res.getString(R.string.student),  false, "1"),
                new SurveyAnswerItem(R.drawable.ic_school, res.getString(R.string.full_time_worker), false, "2"),
                new SurveyAnswerItem(R.drawable.ic_student, res.getString(R.string.part_time_worker),  false, "3"),
                new SurveyAnswerItem(R.drawable.ic_university, res.getString(R.string.self_employed),  false, "4"),
                new SurveyAnswerItem(R.drawable.ic_nostudies, res.getString(R.string.military_service), false, "5"),
                new SurveyAnswerItem(R.drawable.ic_school, res.getString(R.string.maternity_paternity), false, "6"),
                new SurveyAnswerItem(R.drawable.ic_student, res.getString(R.string.retired),  false, "7"),
                new SurveyAnswerItem(R.drawable.ic_university, res.getString(R.string.unemployed),  false, "8"),
                new SurveyAnswerItem(R.drawable.ic_nostudies, res.getString(R.string.housewife),  false, "9"),
                new SurveyAnswerItem(R.drawable.ic_school, res.getString(R.string.work_leave), false, "10")
        };
    }

    /**
     * Seven choices coded "0" to "6", where "6" goes with the more-than-five label rather than a
     * literal count. For example, picking four children gives "4", while picking more than five
     * gives "6".
     */
    public static SurveyAnswerItem[] getChildrenAnswers(Resources res) {
        return new SurveyAnswerItem[] {
                new SurveyAnswerItem(R.drawable.ic_nochildren, res.getString(R.string.zero),  false, "0"),
                new SurveyAnswerItem(R.drawable.ic_onechild, res.getString(R.string.one), false, "1"),
                new SurveyAnswerItem(R.drawable.ic_twochildren, res.getString(R.string.two),  false, "2"),
                new SurveyAnswerItem(R.drawable.ic_threechildren, res.getString(R.string.three),  false, "3"),
                new SurveyAnswerItem(R.drawable.ic_fourchildren, res.getString(R.string.four), false, "4"),
                new SurveyAnswerItem(R.drawable.ic_fivechildren, res.getString(R.string.five), false, "5"),
                new SurveyAnswerItem(R.drawable.ic_manychildren, res.getString(R.string.more_than_five), false, "6")
        };
    }

    /**
     * Six choices coded "1" to "6", starting at single. There is no "0" code here, unlike the
     * education and children lists.
     */
    public static SurveyAnswerItem[] getMaritalAnswers(Resources res) {
        return new SurveyAnswerItem[] {
                new SurveyAnswerItem(R.drawable.ic_single, res.getString(R.string.single),  false, "1"),
                new SurveyAnswerItem(R.drawable.ic_livingpartner, res.getString(R.string.partner), false, "2"),
                new SurveyAnswerItem(R.drawable.ic_married, res.getString(R.string.married),  false, "3"),
                new SurveyAnswerItem(R.drawable.ic_separated, res.getString(R.string.separated),  false, "4"),
                new SurveyAnswerItem(R.drawable.ic_divorced, res.getString(R.string.divorced), false, "5"),
                new SurveyAnswerItem(R.drawable.ic_widowed, res.getString(R.string.widower), false, "6")
        };
    }
}
