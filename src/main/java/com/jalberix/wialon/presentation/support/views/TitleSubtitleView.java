/*
 * Builds a clickable, vertically centred row whose first child is a column of two text views. The
 * title is a small text read once from the layout's android:text. The subtitle is a larger text
 * that callers set and read, with an optional image at its end.
 */
package com.jalberix.wialon.presentation.support.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * A row with a title (the layout's android:text) over a subtitle; the views the layout puts in it
 * follow on the right. A Java class, so that Kotlin callers may set the subtitle both as a
 * property and with its setter.
 */
public class TitleSubtitleView extends LinearLayout {

    private final TextView title;
    private final TextView subtitle;

    public TitleSubtitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        subtitle = new TextView(context);
        // Only android:text is read, and the array is recycled straight after.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
        title.setTextSize(12);
        subtitle.setTextSize(16);
        subtitle.setCompoundDrawablePadding(8);
        texts.addView(title);
        texts.addView(subtitle);
        // Width 0 with weight 1 gives the text column whatever width the other children leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    @Nullable
    public String getSubtitle() {
        // A subtitle set to null reads back as an empty string, because TextView keeps null text
        // as empty.
        return subtitle.getText().toString();
    }

    public void setSubtitle(@Nullable String text) {
        subtitle.setText(text);
    }

    /** An image after the subtitle. */
    public void setSubtitleImage(@DrawableRes int image) {
        // Zero for the other three sides leaves them empty, and passing 0 as the image removes it.
        subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, image, 0);
    }
}
