/*
 * Draws a rolling bar graph of amplitude values. Callers append raw samples, which are averaged in
 * blocks of DIVISION into bars; the bars are drawn from the right edge leftward, each centered
 * vertically. Sizes are recomputed in onSizeChanged into static fields, so every instance shares
 * the latest values.
 */
package com.evroren.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velrotor.ui.R;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {

  // CONSTANTS
  private static float LINE_SCALE            = 30f;
  private static float LINE_WIDTH            = 1f;
  private static int MAX_AMPLITUDE           = 2184;
  private static int LINE_SPACE_RATIO        = 1;
  private static float NO_LINES              = 20f;

  // CONTROL
  private static int DIVISION                = 10;

  // DATA
  private ArrayList<Integer> amplitudes      = new ArrayList<Integer>();
  private List<Integer> data                 = new ArrayList<Integer>();

  // APPEARANCE
  private Paint linePaint;
  private int visualizerColor;


  public VisualizerView(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a =
        context.getTheme().obtainStyledAttributes(attrs, R.styleable.VisualizerView, 0, 0);

    try {
      // The color comes from the visualizerColor attribute, or -1 when the attribute is absent,
      // which as an ARGB int is opaque white.
      visualizerColor = a.getInteger(R.styleable.VisualizerView_visualizerColor, -1);
    } finally {
      a.recycle();
    }

    // CACHE APPEARANCE CHOSEN
    linePaint = new Paint();
    linePaint.setColor(visualizerColor);
    linePaint.setStrokeWidth(LINE_WIDTH);
  }


  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    amplitudes = new ArrayList<Integer>();
    data.clear();
    // Integer division: h = 200 gives 2184 / 200 = 10, so a bar's drawn height is its average
    // divided by 10.
    LINE_SCALE = MAX_AMPLITUDE / h;
    Log.d("VisualizerView", "width = " + w);
    LINE_WIDTH = w / (NO_LINES * 1);
    // With NO_LINES at 20, DIVISION becomes 90 samples per bar, and w = 400 gives bars 20 pixels
    // wide.
    DIVISION = (int) (1800 / NO_LINES);
  }


  public void clear() {
    amplitudes.clear();
    data.clear();
    invalidate();
  }


  public void addAmplitude(int amplitude) {
    amplitudes.add(amplitude);
    // Once the bars fill the width, the oldest DIVISION samples are dropped so the graph scrolls.
    if (getWidth() > 0 && data.size() * (LINE_WIDTH * 1) >= getWidth()) {
      amplitudes.subList(0, DIVISION).clear();
    }

    calculateData();
    invalidate();
  }


  @Override
  public void onDraw(Canvas canvas) {
    float x = getWidth();
    for (int i = 0; i < data.size(); i++) {
      float scaledHeight = data.get(i) / LINE_SCALE;
      x -= LINE_WIDTH;
      canvas.drawLine(x, getHeight() / 2 - scaledHeight / 2, x, getHeight() / 2 + scaledHeight / 2,
          linePaint);
      x -= LINE_WIDTH / 3f;
    }
  }


  private List<Integer> calculateData() {
    data.clear();
    // Only full blocks are averaged, and the condition also skips the last full one: 270 samples
    // at DIVISION 90 give two bars, from samples 0-89 and 90-179.
    for (int i = 0; i < amplitudes.size() - DIVISION; i += DIVISION) {
      int sum = 0;
      for (int j = i; j < DIVISION + i; j++) {
        sum += amplitudes.get(j);
      }
      data.add(sum / DIVISION);
    }

    return data;
  }


  /**
   * Returns the live list, not a copy.
   */
  public List<Integer> getAmplitudes() {
    return amplitudes;
  }
}
