/*
 * Declares the queries that pull-to-zoom containers expose: zoom and header state, the header and
 * zoom views, and the typed root view.
 */
package com.evroren.lib.ui.views.pulltozoom;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom <T extends View>  {



    void handleStyledAttributes(TypedArray attrs);
    
    
    boolean isZooming();

    boolean isPullToZoomEnabled();

    boolean isHideHeader();

    boolean isParallax();

    View getHeaderView();

    View getZoomView();

    T getPullRootView();

}
