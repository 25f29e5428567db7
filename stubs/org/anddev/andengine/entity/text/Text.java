/* Stand-in for the GLES1 game engine of package org.anddev.andengine, written from the calls the game makes. */
package org.anddev.andengine.entity.text;

import android.graphics.Paint;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * A line of text. Its size is the text measured in its font.
 */
public class Text extends Shape {

	private final Font mFont;
	private final String mText;
	private final HorizontalAlign mHorizontalAlign;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT);
	}

	public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
		super(pX, pY, measureWidth(pFont, pText), pFont.getSize());
		mFont = pFont;
		mText = pText;
		mHorizontalAlign = pHorizontalAlign;
	}

	private static float measureWidth(final Font pFont, final String pText) {
		final Paint paint = new Paint();
		paint.setTypeface(pFont.getTypeface());
		paint.setTextSize(pFont.getSize());
		return paint.measureText(pText);
	}
}
