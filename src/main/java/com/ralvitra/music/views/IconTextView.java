package com.ralvitra.music.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvitra.music.R;

public class IconTextView extends RelativeLayout
{
    TextView mTextView;
    ImageView mIconImageView;

    public IconTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Parse the parameters needed
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawerMenuTextView, 0, 0);

        // Label and image
        String label = a.getString(R.styleable.DrawerMenuTextView_itvText);
        Drawable image = a.getDrawable(R.styleable.DrawerMenuTextView_itvIcon);

        // Inflate the layout
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children findable below, so inflating must
        // come before the lookups.
        inflater.inflate(R.layout.icontextview, this, true);

        // Save the ImageView and TextView
        mIconImageView = (ImageView)findViewById(R.id.image);
        mTextView = (TextView)findViewById(R.id.text);

        // Set the label
        mTextView.setText(label);

        // Set the image color
        int imageColor = context.getResources().getColor(R.color.white);
        mIconImageView.setImageDrawable(image);
        // SRC_ATOP tints only the icon's drawn pixels white, so its shape is kept.
        mIconImageView.setColorFilter(imageColor, PorterDuff.Mode.SRC_ATOP);

        // Recycle the resource
        a.recycle();
    }

    /** Returns the text from the TextView **/
    public String getText()
    {
        return mTextView.getText().toString();
    }

    /**
     * Sets the text from the TextView
     * @param text
     */
    public void setText(String text)
    {
        mTextView.setText(text);
    }
}
