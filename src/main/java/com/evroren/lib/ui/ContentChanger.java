/*
 * Lets a caller swap the shown content by position or fragment.
 */
package com.evroren.lib.ui;

import android.app.Fragment;

public interface ContentChanger {

    void changeContentData(int position);

    void changeContentFragment(Fragment fragment, int contentId);
}
