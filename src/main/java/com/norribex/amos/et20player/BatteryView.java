/*
 * Draws a battery icon at fixed pixel positions: a white outline, a fill whose colour and width
 * come from the code given to setPower, a terminal nub, and a bitmap for codes above 100. setPower
 * stores the code and invalidates, so onDraw redraws with it.
 */
package com.norribex.amos.et20player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {
    /**
     * Codes 120, 150 and 200 give an orange, green or gray full fill; -1 gives no fill; below 20
     * gives red at one fifth of the width; anything else is green at full width.
     */
    private int mPower = 100;
    private boolean verticalScreen = false;

    public BatteryView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public BatteryView(Context c) {
        super(c);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        int orientation = 0;


        // In vertical mode the outline is 2 pixels shorter, 38 instead of 40, while the fill keeps
        // its height of 3 to 37.
        if (verticalScreen) {
            orientation = 2;
        }

        //画电量显示外框
        canvas.drawRect(new Rect(0, 0, 100, 40 - orientation), p);

        // Fill colour and level depend on the power state code
        Paint p2 = new Paint(p);
        float power = 1f;

        if (mPower == 120) {
            p2.setColor(Color.argb(255, 253, 146, 22));
        } else if (mPower == 150) {
            p2.setColor(Color.GREEN);
        } else if (mPower == 200) {
            p2.setColor(Color.GRAY);
        } else if (mPower == -1) {
            p2.setColor(Color.GREEN);
            power = 0f;
        } else if (mPower < 20) {
            p2.setColor(Color.RED);
            power = 0.2f;
        } else {
            p2.setColor(Color.GREEN);
        }

        p2.setStyle(Paint.Style.FILL);

        if (power < 0f) {
            power = 0f;
        }
        if (power != 0f) {
            // At 0.2 the fill runs from x=3 to x=19, since 97 * 0.2 truncates to 19; at full power
            // it reaches 97.
            canvas.drawRect(new Rect(3, 3, 0 + (int) (97 * power), 37), p2);
        }

        //画电量显示外框右边的小长方形
        Paint p3 = new Paint(p);
        p3.setColor(Color.WHITE);
        p3.setStyle(Paint.Style.FILL);
        canvas.drawRect(new Rect(100, 14, 109, 26), p3);

        // Codes 120, 150, 200 and any other above 100 also get the bitmap, drawn inside the
        // outline from x 40 to 69.
        if (mPower > 100) {
            Bitmap img1 = BitmapFactory.decodeResource(getResources(), R.mipmap.m_battery);
            canvas.drawBitmap(img1, null, new RectF(40, 10, 69, 30), p3);
        }
    }

    public void setPower(int power, boolean vertical) {
        mPower = power;
        verticalScreen = vertical;
        invalidate();
    }
}
