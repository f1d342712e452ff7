/*
 * Holds the target view, text anchor, line point and title for one help element, with plain
 * getters and setters and no logic linking the fields.
 */
package com.lordetro.captune.view.help;

import android.view.View;

public class HelperViewUtilDetails {

	private View circleView;
    private Float[] textLayoutXY;
    private Float[] lineXY;
    private String title;
    
    public View getCircleView() {
        return circleView;
    }
    public void setCircleView(View circleView) {
        this.circleView = circleView;
    }

    public Float[] getTextLayoutXY() {
        return textLayoutXY;
    }

    public void setTextLayoutXY(Float[] textLayoutXY) {
        this.textLayoutXY = textLayoutXY;
    }

    public Float[] getLineXY() {
        return lineXY;
    }

    public void setLineXY(Float[] lineXY) {
        this.lineXY = lineXY;
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
