/*
 * Supplies the rows of a chooser list from a ChooserHistoryModel. Activity rows come from the
 * model, capped at maxActivityCount, optionally skipping the model's default entry, with an
 * optional trailing footer row labelled with a see-all string. getCount, getItemViewType, getItem
 * and getView all work positions out from the same flags, so they stay consistent only while those
 * flags hold still. The setters call notifyDataSetChanged only when a value really changes.
 * setDataModel moves the host view's observer from the old model to the new one while the view is
 * shown.
 */
package com.mivorio.dev315366.app339868;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter
{

    /**
     * When false and the model has a default entry, that entry (model index 0) is hidden and every
     * later row shifts up by one.
     */
    private boolean showDefaultActivity;
    final ActivityChooserView view;
    private ChooserHistoryModel model;
    /**
     * Caps the activity rows only; the footer is added on top of this cap. Starts at 4.
     */
    private int maxActivityCount;
    private boolean highlightDefault;
    private boolean showFooter;

    private ActivityChooserAdapter(ActivityChooserView chooserView)
    {
        maxActivityCount = 4;
        showDefaultActivity = true;
        view = chooserView;
    }

    ActivityChooserAdapter(ActivityChooserView chooserView, byte marker)
    {
        this(chooserView);
    }

    // Measures the widest item with the activity count limit lifted.
    public final int measureContentWidth()
    {
        int savedMaxCount = maxActivityCount;
        maxActivityCount = Integer.MAX_VALUE;
        // UNSPECIFIED mode lets each row report its natural width.
        int widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = getCount();
        View itemView = null;
        int contentWidth = 0;
        for(int i = 0; i < count; i++)
        {
            // Handing the previous row back in lets getView reuse one view for every position
            // whose id matches, so measuring does not inflate a new row each time.
            itemView = getView(i, itemView, null);
            itemView.measure(widthSpec, heightSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }

        // The cap must be restored before returning, or the list would go on showing every model
        // entry; the footer row, when on, is measured too.
        maxActivityCount = savedMaxCount;
        return contentWidth;
    }

    public final void setMaxActivityCount(int i)
    {
        if(maxActivityCount != i)
        {
            maxActivityCount = i;
            notifyDataSetChanged();
        }
    }

    public final void setDataModel(ChooserHistoryModel dataModel)
    {
        // The old model is read through the host view's adapter, where the observer was
        // registered. Unregistering is only tried while the view is shown, and an
        // IllegalStateException from it is ignored so the swap still goes on.
        ChooserHistoryModel oldModel = view.adapter.model;
        if(oldModel != null && view.isShown())
            try
            {
                oldModel.unregisterObserver(view.modelDataSetObserver);
            }
            catch(IllegalStateException e) { }
        model = dataModel;
        // The observer is attached only while the view is shown, the same condition used for
        // detaching above.
        if(dataModel != null && view.isShown())
            dataModel.registerObserver(view.modelDataSetObserver);
        notifyDataSetChanged();
    }

    public final void setShowFooter(boolean show)
    {
        if(showFooter != show)
        {
            showFooter = show;
            notifyDataSetChanged();
        }
    }

    public final void setShowDefaultActivity(boolean show, boolean highlight)
    {
        if(showDefaultActivity != show || highlightDefault != highlight)
        {
            showDefaultActivity = show;
            highlightDefault = highlight;
            notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity()
    {
        return model.getDefaultResolveInfo();
    }

    public final int getActivityCount()
    {
        return model.getCount();
    }

    public final int getMaxActivityCount()
    {
        return maxActivityCount;
    }

    public final ChooserHistoryModel getDataModel()
    {
        return model;
    }

    public final boolean showsDefaultActivity()
    {
        return showDefaultActivity;
    }

    @Override
    public final int getCount()
    {
        // Example: 5 model entries with a default, showDefaultActivity false, cap 4, footer on
        // gives 5 - 1 = 4, min(4, 4) = 4, then 4 + 1 = 5.
        int i = model.getCount();
        if(!showDefaultActivity && model.getDefaultResolveInfo() != null)
            i--;
        i = Math.min(i, maxActivityCount);
        if(showFooter)
            i++;
        return i;
    }

    @Override
    public final Object getItem(int i)
    {
        Object obj = null;
        switch(getItemViewType(i))
        {
        case 0: // '\0'
            // With the default hidden, list position 0 reads model index 1, and so on. The footer
            // type returns null.
            if(!showDefaultActivity && model.getDefaultResolveInfo() != null)
                i++;
            obj = model.getResolveInfo(i);
            break;

        case 1: // '\001'
            break;

        default:
            throw new IllegalArgumentException();
        }
        return obj;
    }

    @Override
    public final long getItemId(int i)
    {
        return (long)i;
    }

    @Override
    public final int getItemViewType(int i)
    {
        // The footer is the last position, and only when showFooter is set; every other position
        // is an activity row.
        return showFooter && i == getCount() - 1 ? 1 : 0;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent)
    {
        View itemView;
        switch(getItemViewType(i))
        {
        case 0: // '\0'
            // A recycled view is reused only if it carries the activity row id. Footer rows are
            // given id 1, so they are never refilled as activities.
            if(convertView == null || convertView.getId() != R.id.abs__list_item)
                convertView = LayoutInflater.from(view.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
            PackageManager packagemanager = view.context.getPackageManager();
            ImageView imageview = (ImageView)convertView.findViewById(R.id.abs__icon);
            ResolveInfo resolveinfo = (ResolveInfo)getItem(i);
            imageview.setImageDrawable(resolveinfo.loadIcon(packagemanager));
            ((TextView)convertView.findViewById(R.id.abs__title)).setText(resolveinfo.loadLabel(packagemanager));
            // Activation is set only on Honeycomb-or-later builds. It is cleared explicitly so
            // that a recycled row does not keep a highlight meant for row 0.
            if(ActivityChooserView.isHoneycomb)
            {
                if(showDefaultActivity && i == 0 && highlightDefault)
                    convertView.setActivated(true);
                else
                    convertView.setActivated(false);
            }
            itemView = convertView;
            break;

        case 1: // '\001'
            // The footer reuses a view tagged with id 1. Otherwise it inflates the activity row
            // layout, tags it with id 1 and shows only the see-all title.
            if(convertView != null && convertView.getId() == 1)
            {
                itemView = convertView;
                break;
            }
            itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
            itemView.setId(1);
            ((TextView)itemView.findViewById(R.id.abs__title)).setText(view.context.getString(R.string.activity_chooser_view_see_all));
            break;

        default:
            throw new IllegalArgumentException();
        }
        return itemView;
    }

    @Override
    public final int getViewTypeCount()
    {
        return 3;
    }
}
