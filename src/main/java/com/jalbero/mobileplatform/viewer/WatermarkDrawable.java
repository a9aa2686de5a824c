/*
 * Draws a tiled text watermark across its bounds over a translucent fill. The canvas is rotated by
 * the given angle, and the text lines are repeated in rows. Each row places copies two text-widths
 * apart, and every other row is shifted by one text-width so the copies stagger. The alpha and
 * colour given to the constructor are used in draw; the setAlpha and setColorFilter overrides do
 * nothing.
 */
package com.jalbero.mobileplatform.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.List;

public class WatermarkDrawable extends Drawable {
    private List<String> texts;
    private Paint paint = new Paint();
    private Context context;
    private long angle;
    private int textSize;
    private int alpha;
    private int color;


    public WatermarkDrawable(Context context, List<String> texts, long angle, int textSize, int alpha, int color)
    {
        this.texts = texts;
        this.context = context;
        this.angle = angle;
        this.textSize = textSize;
        this.alpha = alpha;
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The right and bottom bounds are used as width and height, which assumes the bounds start
        // at 0,0.
        int maxWidth = getBounds().right;
        int maxHeight = getBounds().bottom;
        canvas.drawColor(Color.parseColor("#40F3F5F9"));//设置水印铺底的半透明背景
        paint.setColor(color);// 设置水印文字颜色
        paint.setAlpha(alpha);// 设置水印文字的透明度
        paint.setAntiAlias(true);// 设置抗锯齿效果
        paint.setTextSize(spToPx(context, textSize));// 设置水印文字大小
        canvas.save();// 将画布的当前状态保存到栈中
        // The rotation is about the origin, so rows start at -maxWidth to cover the area that
        // rotates into view.
        canvas.rotate(angle);// 旋转画布,设置水印的倾斜度数

        // Spacing is based only on the first line's width, so texts must hold at least one entry,
        // or get(0) throws.
        float fontWidth = paint.measureText(texts.get(0));// 文字的宽度
        // The row step is maxHeight/10 + 80. For a height of 1000, rows fall at y 100, 280, 460,
        // 640, 820 and 1000, six in all, because the end is inclusive.
        int x = maxHeight / 10;// 垂直方向上水印的间距
        int y = maxHeight / 10;// 第一行水印的纵坐标
        int row = 0;

        // 循环画布的高度
        for (int positionY = y; positionY <= maxHeight; positionY += x + 80)
        {
            // 循环画布的宽度，同一行的水印之间相隔一个文本宽度
            // 偶数行的第一个水印从画布左侧之外开始
            // 奇数行的第一个水印向右偏移一个文本宽度
            float positionXPlus = row++ % 2 * fontWidth;
            // With fontWidth 200 and width 1080, row 0 draws at x -1080, -680, -280, 120, 520 and
            // 920. Row 1 starts at -880.
            for (float positionX = -maxWidth + positionXPlus; positionX < maxWidth; positionX += 2 * fontWidth)
            {
                int marginTop = 0;// 多行文字之间的纵向偏移
                // 循环文字行列表，绘制水印的具体文字
                for (String text : texts)
                {
                    canvas.drawText(text, positionX, positionY + marginTop, paint);
                    // Extra lines are offset by textSize*3, using the constructor's textSize as
                    // given rather than the pixel size set on the paint.
                    marginTop += textSize * 3;
                }
            }
        }
        canvas.restore();// 恢复画布到之前保存的状态
    }

    public static int spToPx(Context context, float fontSize)
    {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // sp is scaled by scaledDensity and rounded half up. For example, 14 sp at 2.75 gives 38.5
        // + 0.5, which truncates to 39 px.
        return (int) (fontSize * fontScale + 0.5f);
    }

    @Override
    public void setAlpha(int alpha)
    {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
    }

    @Override
    public int getOpacity()
    {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }
}
