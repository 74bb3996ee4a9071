/*
 * One choice of a profile question: its icon, its label, whether the user picked it, and the
 * code that is sent for it.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

public class SurveyAnswerItem {

    private final int imageResource;
    private final String text;
    private boolean selected;
    private final String value;

    public SurveyAnswerItem(int imageResource, String text, boolean selected, String value) {
        this.imageResource = imageResource;
        this.text = text;
        this.selected = selected;
        this.value = value;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }
}
