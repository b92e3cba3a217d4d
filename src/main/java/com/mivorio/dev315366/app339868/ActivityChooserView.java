package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The view that lists share targets from a ChooserHistoryModel in a popup (the counterpart of
 * ActionBarSherlock's chooser view; the screens use ActionBarSherlock's own ShareActionProvider).
 * It is enabled only while its model offers at least one activity.
 */
class ActivityChooserView extends LinearLayout {
    /** Row activation (View.setActivated) exists from Honeycomb on. */
    static final boolean isHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    final Context context;
    final ActivityChooserAdapter adapter;
    /** Registered on the model by the adapter while this view is shown. */
    final DataSetObserver modelDataSetObserver;
    /** The action provider told when the popup (its sub-UI) becomes visible; may be null. */
    ActionProvider a;
    private ListPopupWindow listPopup;

    ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        this.adapter = new ActivityChooserAdapter(this, (byte) 0);
        this.modelDataSetObserver = new ChooserDataObserver(this);
        this.adapter.registerDataSetObserver(new ChooserDataObserver2(this));
    }

    /** Whether the popup list is showing. */
    final boolean c() {
        return listPopup != null && listPopup.isShowing();
    }

    /** The popup list over the adapter, anchored to this view; made on first use. */
    final ListPopupWindow f() {
        if (listPopup == null) {
            listPopup = new ListPopupWindow(context);
            listPopup.setAdapter(adapter);
            listPopup.setAnchorView(this);
            listPopup.setModal(true);
        }
        return listPopup;
    }

    /** The adapter's data changed: enable the view only if there is an activity to choose. */
    static void onDataChanged(ActivityChooserView view) {
        ChooserHistoryModel model = view.adapter.getDataModel();
        view.setEnabled(model != null && model.getCount() > 0);
    }
}
