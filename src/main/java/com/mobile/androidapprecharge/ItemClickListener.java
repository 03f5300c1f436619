/*
 * Callback UpiAdapter uses to report a tapped row's view and position.
 */
package com.mobile.androidapprecharge;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
