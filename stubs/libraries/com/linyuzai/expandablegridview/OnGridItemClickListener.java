// Stand-in for linyuzai's OnGridItemClickListener (library not served here): hears a tapped grid cell.
package com.linyuzai.expandablegridview;

import android.view.View;

public interface OnGridItemClickListener {

    void onGridItemClick(View view, int gridGroup, int gridChild);
}
