/*
 * Draws a circular progress ring: a full background circle with a front arc on top of it. The
 * front arc starts at the top and sweeps clockwise by the current angle. XML attributes give the
 * progress value, the animation duration and both colors. Paints and bounds are built in init,
 * which runs on the first global layout and on every size change. Until init has run, onDraw draws
 * nothing. setAnim attaches a CircleAnimation that grows the angle toward progressValue * 3.6
 * degrees, so progress 100 gives a full 360.
 */
package com.evroren.lib.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.velrotor.ui.R;

public class SimpleCircleView extends View {

    /**
     * Default animation length in milliseconds, used when circleAnimationDuration is not set in
     * XML.
     */
    private static final int ANIMATION_DURATION         = 15000;
    /**
     * In Canvas.drawArc, -90 degrees is twelve o'clock, so the front arc starts at the top.
     */
    private static final int START_ANGLE_POINT          = -90;
    private static final int START_BCK_ANGLE_POINT      = 0;
    private static final int STOP_BCK_ANGLE_POINT       = 360;


    private Paint       arcCirclePaint1;
    private Paint       arcCirclePaint2;
    private RectF       rect;

    private int         arcCircleColor1;
    private int         arcCircleColor2;

    private float       externalStrokeWidth;
    private float       internalStrokeWidth;

    /**
     * Sweep of the front arc in degrees. onDraw reads it and CircleAnimation writes it.
     */
    private float       angle       = 0;
    private int         animationDuration;
    private int         progressValue;


    private String      progressText;

    public SimpleCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the view's XML attributes, falling back to the theme, for progress, duration and
        // colors.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleCircleView, 0, 0);


        try{
            // indexes into the SimpleCircleView styleable
            this.progressValue = array.getInteger(R.styleable.SimpleCircleView_circleProgressValue, 0);
            this.animationDuration = array.getInteger(R.styleable.SimpleCircleView_circleAnimationDuration, ANIMATION_DURATION);
            this.arcCircleColor1 = array.getInteger(R.styleable.SimpleCircleView_circleBackColor, getColor(R.color.chat_voice_note_back_circle));
            this.arcCircleColor2 = array.getInteger(R.styleable.SimpleCircleView_circleFrontColor, getColor(R.color.chat_voice_note_front_circle));
        } finally {
            // The TypedArray is recycled in finally so it is returned even if a read throws.
            array.recycle();
        }


        // Makes sure onDraw is invoked for this plain View.
        setWillNotDraw(false);

        // Width and height are zero during construction. This one-shot listener runs init once the
        // first layout has given the view its real size.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself, so later layouts do not rebuild the paints;
                    // onSizeChanged covers resizes. The older method name is used below Jelly
                    // Bean.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                init();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before init has run there are no bounds or paints, so nothing is drawn.
        if(rect == null){
            return;
        }
        canvas.drawArc(rect,START_BCK_ANGLE_POINT,STOP_BCK_ANGLE_POINT,false,arcCirclePaint1);
        canvas.drawArc(rect,START_ANGLE_POINT,angle,false,arcCirclePaint2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init();
    }

    private void init(){
        internalStrokeWidth = getResources().getDimensionPixelSize(R.dimen.voice_note_circle_stroke);
        externalStrokeWidth = getResources().getDimensionPixelSize(R.dimen.voice_note_circle_stroke);


        arcCirclePaint1 = new Paint();
        arcCirclePaint1.setAntiAlias(true);
        arcCirclePaint1.setStyle(Paint.Style.STROKE);
        arcCirclePaint1.setStrokeWidth(internalStrokeWidth);
        arcCirclePaint1.setColor(arcCircleColor1);

        arcCirclePaint2 = new Paint();
        arcCirclePaint2.setAntiAlias(true);
        arcCirclePaint2.setStyle(Paint.Style.STROKE);
        arcCirclePaint2.setStrokeWidth(externalStrokeWidth);
        arcCirclePaint2.setColor(arcCircleColor2);
        arcCirclePaint2.setStrokeCap(Paint.Cap.ROUND);

        // The bounds are inset by half the stroke width on every side, so the stroke stays inside
        // the view. For example, a 100x100 view with a 10px stroke gets the rect (5, 5, 95, 95).
        rect = new RectF(
                    externalStrokeWidth/2,
                    externalStrokeWidth/2,
                    getWidth() - externalStrokeWidth/2,
                    getHeight() - externalStrokeWidth/2
                );
    }


    private int getColor(int resourceId){
        return getResources().getColor(resourceId);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
    }


    /**
     * Resets the angle to 0 before the animation captures it as oldAngle. setAnimation only
     * attaches the animation; it does not start it.
     */
    public void setAnim() {
        this.angle = 0;
        Animation anim = new CircleAnimation();
        setAnimation(anim);
    }



    private class CircleAnimation extends Animation{

        private float oldAngle;
        private float newAngle;

        CircleAnimation(){
            setDuration(animationDuration);
            this.oldAngle = getAngle();
            // Progress is treated as a percentage of a full turn. For example, 50 gives 180
            // degrees.
            this.newAngle = getProgressValue()*3.60f;
        }



        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // oldAngle is 0 when the animation comes from setAnim, so the angle is newAngle *
            // interpolatedTime. With progress 50, halfway through the animation the angle is 90.
            float angle = oldAngle + ((newAngle+oldAngle)*interpolatedTime);
            setAngle(angle);
            requestLayout();
        }


    }

}
